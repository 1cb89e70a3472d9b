package com.lanrero.sdk.home;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** Home in full mode (the seed's store_mode 1): HomeFragment2 and the small-video tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeFullModeTest {

    @Test
    public void onePagePerCategoryTypeAfterTheRecommendations() {
        MainActivity main = toMain();
        View root = main.getWindow().getDecorView();
        ViewPager pager = main.findViewById(R.id.ys_classify_pager);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        assertEquals(4, pager.getAdapter().getCount()); // tp 3 only: not 小视频 (tp 2) nor 即将上线 (tp 4)
        List<String> texts = texts(root);
        assertEquals(Arrays.asList("推荐", "电影", "电视剧", "综艺"), texts.subList(1, 5));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(texts.contains("小视频"));
    }

    @Test
    public void moduleRowsOfEveryTypeAreFilledFromTheServer() throws Exception {
        // the ad cache lives as long as the process; Robolectric keeps it from the tests before
        Field cached = AdCache.class.getDeclaredField("categoryAds");
        cached.setAccessible(true);
        ((SparseArray<?>) cached.get(null)).clear();
        useBackend();
        login("13912000005");
        ResourceBean followed = new ResourceBean();
        followed.setId(5);
        Object[] done = new Object[1];
        ResourceApi.follow(followed, response -> done[0] = response);
        assertTrue(waitFor(() -> done[0] != null));

        View movies = homePage(toMain(), 1);
        List<String> texts = texts(movies);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "悬疑推理",                   // 0 banner of category 1
                "动作", "全部", "星河远征",     // 1 tabbed pager: a tab per sub-module, its page
                "我的追剧", "欢乐周末",         // 2 binge row: the user's follows
                "分类精选", "全部榜单",          // 3 hot lists
                "即将上映", "未来之城",          // 4 coming soon: the month schedule
                "热门标签",                    // 5 film lists
                "全部电影", "科幻新片",          // 6 documentary row
                "动作专区")));                 // 7 classify grid
        RecyclerView films = (RecyclerView) ((View) find(movies, "热门标签").getParent()).findViewById(R.id.item5_recyclerview);
        assertEquals(2, films.getAdapter().getItemCount());
        // -100: the category's interstitial slot at position 2 puts an ad row there, holding the server's own advert
        RecyclerView modules = movies.findViewById(R.id.v2_home_resource_list);
        View adRow = modules.getLayoutManager().findViewByPosition(2);
        assertNotNull(adRow.findViewById(R.id.image_view));
    }

    @Test
    public void pullToRefreshLoadsTheModulesAgain() {
        View movies = homePage(toMain(), 1);
        assertNotNull(find(movies, "全部电影"));
        JsonObject module = seedItem("modules", 6); // 全部电影
        module.addProperty("nickname", "电影片库");
        try {
            pullToRefresh(movies.findViewById(R.id.v2_home_list_refresh));
            assertTrue(waitFor(() -> find(movies, "电影片库") != null));
            assertEquals(null, find(movies, "全部电影"));
        } finally {
            module.addProperty("nickname", "全部电影");
        }
    }

    @Test
    public void aClassifyMoreSelectsItsTab() {
        MainActivity main = toMain();
        View recommended = homePage(main, 0);
        View tvRow = (View) find(recommended, "电视剧").getParent();
        tap(tvRow, "更多");
        assertEquals(2, ((ViewPager) main.findViewById(R.id.ys_classify_pager)).getCurrentItem());
    }

    @Test
    public void featuredSmallVideoPageShowsTagsAndTheWonderfulFeed() {
        MainActivity main = toMain();
        View root = main.getWindow().getDecorView();
        tap(root, "小视频");
        assertTrue(waitFor(() -> texts(root).contains("精选") && texts(root).contains("街头吉他弹唱")));
        List<String> texts = texts(root);
        // tags of home type 6, then the wonderful list, hottest first
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("搞笑", "音乐", "星河远征幕后花絮", "猫咪的日常", "街头吉他弹唱")));
        assertTrue(texts.indexOf("星河远征幕后花絮") < texts.indexOf("猫咪的日常"));
    }
}
