/*
 * Opens two screens behind modules of the movies page: the hot list, reached from a card's 全部榜单,
 * and the film list, reached from the row's more footer. The hot-list test caps backend pages at
 * two items through page_cap, which @After removes, so paging and a refresh from page one can be
 * told apart. The film-list test pads the seeded module to 21 entries and trims it back in
 * finally. names filters list texts so that comparisons see titles and footers only.
 */
package com.lanrero.sdk.home;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.MoreDataFooter;
import com.lanrero.sdk.commonui.HighScoreResourceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home modules' own screens: the hot list and the film list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class HomeSubPagesTest {

    @After
    public void uncap() {
        // Runs even after a failure, because the backend data is shared with later tests.
        BACKEND.data().getAsJsonObject("config").remove("page_cap");
    }

    /** The names a list shows, top to bottom. */
    static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        for (String text : texts(list)) {
            // Drops texts starting with 演员 or 評分-style 评分 and any all-digit text; e.g. ["星河远征",
            // "评分9.1", "12"] becomes ["星河远征"].
            if (!text.startsWith("演员") && !text.startsWith("评分") && !text.matches("\\d+")) names.add(text);
        }
        return names;
    }

    @Test
    public void hotListHasATabPerSubCategoryPagesFollowsAndRefreshesFromPageOne() {
        useBackend();
        login("13912000007");
        View movies = homePage(toMain(), 1);
        // Set after the home page has loaded, so the hot list's pages come in twos.
        BACKEND.data().getAsJsonObject("config").addProperty("page_cap", 2);
        RecyclerView cards = ((View) find(movies, "分类精选").getParent()).findViewById(R.id.item3_recyclerview);
        scrollToEnd(cards); // to the second card, 电影
        tap((View) find(cards, "电影").getParent(), "全部榜单");
        HotListActivity hot = start(HotListActivity.class, nextStarted());
        ViewPager pager = hot.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount()); // 动作, 电影
        // The pager opens on the tapped card's tab, 电影 at index 1.
        assertEquals(1, pager.getCurrentItem());
        View page = currentPage(pager);
        RecyclerView list = page.findViewById(R.id.list_view);
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList("星河远征", "雨夜迷踪"))));

        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        // A refresh starts again from page one, so two items show rather than three.
        assertTrue(waitFor(() -> !refresh.isRefreshing() && names(list).equals(Arrays.asList("星河远征", "雨夜迷踪"))));

        scrollToEnd(list);
        // The second page adds 未来之城 and the footer's end text.
        assertTrue(waitFor(() -> names(list).equals(Arrays.asList("星河远征", "雨夜迷踪", "未来之城", "已经全部加载完毕"))));

        // The review-mode helper also works on this list's cards.
        HomeReviewModeTest.favorIcon(list, "未来之城", true);
        assertTrue(waitFor(() -> HomeReviewModeTest.favorIcon(list, "未来之城", false) == R.mipmap.icon_favor_red_full));
    }

    @Test
    public void filmListShowsEverySubModuleAndEachOpensItsHighScoreList() {
        JsonArray films = seedItem("modules", 5).getAsJsonArray("list"); // 热门标签
        // Serves both as the source for padding and as the original size that the finally block
        // trims back to.
        JsonArray seeded = films.deepCopy();
        while (films.size() <= 20) films.add(seeded.get(films.size() % 2).deepCopy()); // over 20: the row ends in "more"
        try {
            View movies = homePage(toMain(), 1);
            RecyclerView row = ((View) find(movies, "热门标签").getParent()).findViewById(R.id.item5_recyclerview);
            scrollToEnd(row);
            findShown(row, MoreDataFooter.class).performClick();
            FilmListActivity filmList = start(FilmListActivity.class, nextStarted());
            assertEquals("热门标签", ((TextView) filmList.findViewById(R.id.top_bar_title_view)).getText().toString());
            RecyclerView covers = filmList.findViewById(R.id.list_view);
            // The film list shows every entry of the padded module, 21 here.
            assertEquals(21, covers.getAdapter().getItemCount());

            covers.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageView).performClick();
            Intent highScore = nextStarted();
            assertEquals(HighScoreResourceActivity.class.getName(), highScore.getComponent().getClassName());
            // The first cover opens category 60 under the title 高分, taken from the first seeded
            // entry.
            assertEquals(60, highScore.getIntExtra("key_id", 0));
            assertEquals("高分", highScore.getStringExtra("key_title"));
        } finally {
            while (films.size() > seeded.size()) films.remove(films.size() - 1);
        }
    }
}
