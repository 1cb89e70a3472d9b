/*
 * Tests the community tab, NewsActivity with its nested pagers, and the news page in
 * CommunityH5Activity with its JavaScript bridge. communityTab opens the main screen, switches to
 * "社区" and waits for "明星动态" before returning the root, so callers can read the loaded tab. newsRow
 * and likes find a news row by its title and read its like counter as an int. Each action (like
 * tap, news read, bridge call) is checked by waiting for its effect: the counter, the user's donut
 * balance, or the JavaScript the page last evaluated.
 */
package com.lanrero.sdk.community;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.community.news.NewsActivity;
import com.lanrero.sdk.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The community tab, its news screen and the news page with its like bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CommunityNewsTest {

    @After
    public void uncap() {
        BACKEND.data().getAsJsonObject("config").remove("page_cap");
    }

    static View communityTab() {
        MainActivity main = toMain();
        View root = main.getWindow().getDecorView();
        tap(root, "社区");
        // The section heading appearing is taken as the sign that the tab's data has arrived.
        assertTrue(waitFor(() -> find(root, "明星动态") != null));
        return root;
    }

    /** The news row showing the title. */
    static View newsRow(View root, String title) {
        return rowWith(root, title, R.id.favor_view_layout);
    }

    static int likes(View root, String title) {
        // parseInt throws NumberFormatException if the counter text is empty or not a plain
        // number.
        return Integer.parseInt(((TextView) newsRow(root, title).findViewById(R.id.favor_view)).getText().toString());
    }

    @Test
    public void tabShowsBannerNoticesStarVideosAndNewsThatTakeLikes() {
        useBackend();
        login("13912000003");
        View root = communityTab();
        List<String> texts = texts(root);
        assertEquals(Arrays.asList("太空场景是怎样拍成的", "公告", "投喂甜甜圈赢周边", "明星动态", "更多",
                "大唐长歌", "欢乐周末", "城市之光", "星河远征", "雨夜迷踪", "娱乐资讯", "更多", "苏晓雨新剧定档"),
                texts.subList(2, 15)); // banner, notices, star videos (most played first), news (newest first)

        int likes = likes(root, "苏晓雨新剧定档");
        newsRow(root, "苏晓雨新剧定档").findViewById(R.id.favor_view_layout).performClick();
        // The count is read before the click and must rise by exactly one.
        assertTrue(waitFor(() -> likes(root, "苏晓雨新剧定档") == likes + 1));
        ImageView liked = newsRow(root, "苏晓雨新剧定档").findViewById(R.id.favor_img);
        // A liked row's icon is created from icon_small_like.
        assertEquals(R.mipmap.icon_small_like, shadowOf(liked.getDrawable()).getCreatedFromResId());

        tap(root, "更多"); // of 明星动态
        assertEquals(NewsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp")
    public void newsScreenHasStarAndEntNewsNewestAndHottestAndPages() {
        NewsActivity.start(toMain()); // as the tab's 明星动态 "more" does
        NewsActivity news = start(NewsActivity.class, nextStarted());
        View root = news.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "星河远征幕后花絮") != null)); // the stars' small videos

        tap(root, "娱乐资讯");
        // passTime lets the pager finish switching before currentPage reads it.
        passTime(root, 1000);
        View ent = currentPage((ViewPager) root.findViewById(R.id.custom_scroll_view_pager));
        // The entertainment page holds its own pager with the same id for its sort pages, so the
        // lookup starts from ent and not from root.
        ViewPager sorts = ent.findViewById(R.id.custom_scroll_view_pager);
        assertTrue(waitFor(() -> find(currentPage(sorts), "苏晓雨新剧定档") != null));
        List<String> newestFirst = texts(ent);
        assertTrue(newestFirst.indexOf("苏晓雨新剧定档") < newestFirst.indexOf("《星河远征》幕后特辑发布"));

        // With a cap of 2, the pull-to-refresh reloads the first page as 2 items, and scrolling to
        // the end appends the rest, 1 more, making 3.
        BACKEND.data().getAsJsonObject("config").addProperty("page_cap", 2);
        View newest = currentPage(sorts);
        RecyclerView list = newest.findViewById(R.id.ys_resource_list_view);
        pullToRefresh(newest.findViewById(R.id.ys_resource_refresh));
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        scrollToEnd(list);
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 3));

        tap(ent, "最热");
        View hottest = currentPage(sorts);
        assertTrue(waitFor(() -> find(hottest, "《大唐长歌》开播首日热度破纪录") != null));
        assertEquals("《大唐长歌》开播首日热度破纪录", texts(hottest).get(0)); // 30 likes
    }

    @Test
    public void newsPageCountsTheReadAndLikesThroughItsBridge() {
        useBackend();
        login("13912000004");
        // The configured new-user donut count is the balance of the freshly logged-in user;
        // reading the news should raise it to donuts + 1.
        int donuts = BACKEND.data().getAsJsonObject("config").getAsJsonObject("new_user").get("donuts").getAsInt();
        View root = communityTab();
        int likes = likes(root, "苏晓雨新剧定档");
        tap(root, "苏晓雨新剧定档");
        CommunityH5Activity page = start(CommunityH5Activity.class, nextStarted());
        WebView web = findShown(page.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must start with the backend base, the news type and id 3, the inApp flag and the
        // uid parameter; the full URL is the failure message.
        assertTrue(url, url.startsWith(BACKEND.baseUrl() + "/community/guide?type=1&id=3&inApp=true&uid="));
        // reading a news counts as the day's read task: the user's donuts grow
        assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getDonuts() == donuts + 1));

        // The object registered as "Android" is taken from the WebView shadow and called directly,
        // as the page's script would call it.
        CommunityH5Activity.JsBridge bridge = (CommunityH5Activity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
        bridge.like("{\"id\":3,\"likes\":" + likes + "}"); // what the page's like button calls
        // The bridge answers by evaluating likeCallback with result true and the new count, likes
        // + 1.
        assertTrue(waitFor(() -> ("javascript:likeCallback('{\"result\":true,\"like\":" + (likes + 1) + "}')")
                .equals(shadowOf(web).getLastEvaluatedJavascript())));
    }
}
