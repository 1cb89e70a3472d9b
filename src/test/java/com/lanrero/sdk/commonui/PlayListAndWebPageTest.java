/*
 * Opens the two modes of PlayListActivity, topic and timing, and the feedback H5 page through the
 * AppDriver helpers, asserting mostly on the texts shown. Each test starts from toMain, taps an
 * entry, then builds the opened activity from the recorded intent with start(..., nextStarted()).
 * The tall "w360dp-h2000dp" qualifier gives a long window, so the ordered texts(root) list that
 * the subList and indexOf checks read covers many rows. The web-page test switches the network off
 * and back on, and restores Wi-Fi in a finally block.
 */
package com.lanrero.sdk.commonui;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.player.SinglePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The play lists (topic and timing) and the plain H5 page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class PlayListAndWebPageTest {

    @Test
    public void topicPlayListHasItsBannerHeaderAndPlaysInline() {
        tap(homePage(toMain(), 0), "专题"); // show_tp 2: the topic 61
        // nextStarted yields the intent the preceding tap fired, so the tap must come first; start
        // then creates the activity from that intent.
        PlayListActivity playList = start(PlayListActivity.class, nextStarted());
        View root = playList.getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.v2_home_resource_list);
        assertTrue(waitFor(() -> find(list, "大唐长歌") != null));
        List<String> texts = texts(root);
        assertEquals(Arrays.asList("热门专题", "古装传奇专题", "大唐长歌"), texts.subList(0, 3)); // title, banner header, feed
        assertTrue(texts.indexOf("欢乐周末") < texts.indexOf("城市之光")); // in the topic's order
        // seedItem hands back the backend's own JSON for video 3, so the play reported by the app
        // shows up in its view_counts, which is read before the click.
        JsonObject video = seedItem("videos", 3); // 大唐长歌
        int views = video.get("view_counts").getAsInt();
        // Position 0 is the banner header, so position 1 is the first feed row.
        ViewGroup cover = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.small_video_cover_container);
        cover.performClick();
        assertTrue(waitFor(() -> video.get("view_counts").getAsInt() == views + 1));
        // After the click the inline player sits inside that row's cover container and is found by
        // SinglePlayerView.listTag.
        assertNotNull(cover.findViewWithTag(SinglePlayerView.listTag));
    }

    @Test
    public void timingPlayListListsTheComingVideos() {
        View recommended = homePage(toMain(), 0);
        // The "更多" is looked up inside the parent of the "即将上线" label, so the tap hits that
        // module's link and not another module's.
        tap((View) find(recommended, "即将上线").getParent(), "更多");
        PlayListActivity playList = start(PlayListActivity.class, nextStarted());
        View root = playList.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "抢先看就到这里啦，等会可以去看全集噢") != null)); // the poller saw the end
        List<String> texts = texts(root);
        assertEquals("即将上线", texts.get(0));
        // texts.get(1) is the first item title, and index 0 of getCompoundDrawables is the
        // drawable left of the text, which must be set.
        assertNotNull(((TextView) find(root, texts.get(1))).getCompoundDrawables()[0]); // the timing mark on each title
    }

    @Test
    public void webPageShowsTitleAndUrlAndRetriesOnceOnline() {
        MainActivity main = toMain();
        View root = main.getWindow().getDecorView();
        tap(root, "我的");
        // network(-1) cuts the connection before the page opens, so the page loads into its
        // offline state.
        network(-1);
        try {
            tap(root, "意见反馈");
            CommonH5Activity page = start(CommonH5Activity.class, nextStarted());
            assertEquals("意见反馈", ((TextView) page.findViewById(R.id.top_bar_title_view)).getText().toString());
            WebView web = findShown(page.getWindow().getDecorView(), WebView.class);
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("/h5/advice?app_id="));
            View offline = page.findViewById(R.id.rl_no_network);
            assertEquals(View.VISIBLE, offline.getVisibility());
            offline.performClick(); // still offline: nothing happens
            assertEquals(View.VISIBLE, offline.getVisibility());
            // No reload was issued while the click found no network.
            assertEquals(0, shadowOf(web).getReloadInvocations());

            network(android.net.ConnectivityManager.TYPE_WIFI);
            // Once Wi-Fi is back, the same click hides the offline layer and reloads the WebView
            // exactly once.
            offline.performClick();
            assertEquals(View.GONE, offline.getVisibility());
            assertEquals(1, shadowOf(web).getReloadInvocations());
        } finally {
            // Wi-Fi is restored even if an assertion fails, so the network is not left off for
            // what runs next.
            network(android.net.ConnectivityManager.TYPE_WIFI);
        }
    }
}
