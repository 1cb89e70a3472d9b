/*
 * Opens SmallDetailActivity in three ways: from the small-video tab, from a home section and from
 * the community tab. For each way it checks the key_type extra that entry sets (0, 1 and 2), that
 * the player runs, and the comment tab. Entry goes through DetailScreens: taps on texts, opened()
 * to start the activity the app asked for, and play() to move the device clock. Videos 3, 6 and 8
 * are served as the long media file, so playback lasts through the checks.
 */
package com.lanrero.sdk.detail;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanrero.phone.MainActivity;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.sdk.R;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.resource.api.CommentApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** SmallDetailActivity: normal videos (small-video list), short ones (a category tab) and playlists (community). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SmallDetailTest {

    @Rule
    public final TestRule longEpisodes = longEpisodes(3, 6, 8);

    /** The small-video tab of the start, then a tab of it, then a video's title. */
    static SmallDetailActivity fromSmallVideos(MainActivity main, String tab, String title) {
        View root = main.getWindow().getDecorView();
        tap(root, "小视频");
        // 500 ms of device clock between taps lets each tab load its list before the next tap
        // looks for a text.
        play(500);
        if (tab != null) {
            tap(root, tab);
            play(500);
        }
        tap(root, title);
        return opened(SmallDetailActivity.class);
    }

    static int type(SmallDetailActivity detail) {
        // Gives -1 when the intent carries no key_type.
        return detail.getIntent().getIntExtra("key_type", -1);
    }

    @Test
    public void aNormalVideoShowsItsSummaryAndPlays() {
        SmallDetailActivity detail = fromSmallVideos(main(), null, "猫咪的日常");
        assertEquals(0, type(detail));
        // The summary tab must list the title, tag, uploader and count for this video.
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("简介", "热聊", "猫咪的日常", "萌宠", "阿猫日记", "35")));
        CTMediaPlayView player = player(detail);
        untilPlaying(player);
        // The player's media is the long file, which shows the rule reached this video.
        assertEquals(BACKEND.baseUrl() + "/media/long.wav", player.getCtMediaConverter().getVideoName());
        long at = player.getCurrentTime();
        play(1500);
        assertTrue(player.isPlaying());
        // Over 1500 ms of clock the position must grow by at least 1000 ms, so playback is not
        // stalled.
        assertTrue(player.getCurrentTime() >= at + 1000);
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp") // the home's timing videos come after its other sections
    public void aShortVideoGoesOnToTheNextOneOfItsCategory() {
        MainActivity main = main();
        // The timing section must be loaded before its item is tapped.
        assertTrue(texts(main.getWindow().getDecorView()).contains("即将上线"));
        tap(main.getWindow().getDecorView(), "【中字】猫咪的日常");
        SmallDetailActivity detail = opened(SmallDetailActivity.class);
        assertEquals(1, type(detail));
        CTMediaPlayView player = player(detail);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("星河远征幕后花絮"));
        // Gives up to 12 s for the player to move on by itself to the next video of the category,
        // recognised by its name.
        assertTrue(playUntil(() -> "星河远征幕后花絮".equals(player.getResourceBean().getName()), 12000));
        play(1000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aPlaylistFromTheCommunityPlaysAndCountsTheWatchTask() {
        MainActivity main = main();
        login("13800000201");
        // The donut count is read before watching; the playlist's watch task should add exactly
        // one.
        int donuts = LoginManager.getInstance().getUserInfo().getDonuts();
        View root = main.getWindow().getDecorView();
        tap(root, "社区");
        play(500);
        tap(root, "大唐长歌");
        SmallDetailActivity detail = opened(SmallDetailActivity.class);
        assertEquals(2, type(detail));
        CTMediaPlayView player = player(detail);
        play(1000);
        assertTrue(player.isPlaying());
        assertEquals("大唐长歌", player.getResourceBean().getName());

        // Asks the backend for the user info again, with no callback; the wait below polls the
        // count this brings.
        LoginRequests.getUserInfo(null);
        assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getDonuts() == donuts + 1));
    }

    @Test
    public void theCommentPageListsTheVideosCommentsWithItsInputBar() {
        MainActivity main = main();
        login("13800000202");
        boolean[] posted = {false};
        // A comment on video 7 is posted first, so the comment tab has one to list.
        CommentApi.postComment(7, "弹得真好", response -> posted[0] = response.isSuccess());
        assertTrue(waitFor(() -> posted[0]));

        SmallDetailActivity detail = fromSmallVideos(main, null, "街头吉他弹唱");
        View bar = detail.findViewById(R.id.new_comment_layout);
        // The input bar stays hidden on the summary tab and shows only after the comment tab is
        // tapped.
        assertFalse(bar.isShown());
        tap(detail.getWindow().getDecorView(), "热聊");
        play(500);
        assertTrue(bar.isShown());
        View root = detail.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root).contains("弹得真好")));
        settle(300);
        // After another 300 ms the comment must still appear once, so a second load does not list
        // it twice.
        assertEquals("listed once", 1, java.util.Collections.frequency(texts(root), "弹得真好"));
    }
}
