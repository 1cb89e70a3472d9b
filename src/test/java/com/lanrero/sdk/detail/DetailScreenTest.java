/*
 * Tests the long-video detail screen YSDetailActivityN: loading, the player and its stream,
 * episode choice in the strip and the grid, stream lines, highlights and related videos, follow,
 * download and the comment count. Every test runs under the longEpisodes(1, 3) rule. The
 * statically imported helpers main, fromHome, detail, player, untilPlaying, play and playUntil
 * open the screen and advance playback. Several checks compare the screen with what the backend or
 * the SDK holds: the follow list from ResourceApi, the stored download list from DogeManager, and
 * the comment count from CommentApi. A selected episode or line is recognised by the text colour
 * #ff6c87.
 */
package com.lanrero.sdk.detail;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elvetro.support.DogeInfoManager;
import com.elvetro.support.DogeManager;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.phone.MainActivity;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.sdk.R;
import com.lanrero.sdk.download.YSMyDownloadActivity;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoNumBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The long-video detail screen (YSDetailActivityN), reached from the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DetailScreenTest {

    @Rule
    public final TestRule longEpisodes = longEpisodes(1, 3);

    static String title(CTMediaPlayView player) {
        // Reads the player's name label, which for a series carries the episode, as in "大唐长歌 第1集".
        return ((TextView) player.findViewById(R.id.tv_video_name)).getText().toString();
    }

    static String url(CTMediaPlayView player) {
        // The converter's video name is the stream URL being played, and the tests compare it with
        // backend URLs.
        return player.getCtMediaConverter().getVideoName();
    }

    @Test
    public void detailLoadsAndThePlayerPlaysTheEpisodeStreamFromTheServer() {
        YSDetailActivityN detail = fromHome(main());
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "简介", "热聊", "星河远征", "2021年", "导演：陈远", "一支舰队穿越星河寻找新的家园。", "标清", "高清")));

        CTMediaPlayView player = player(detail);
        untilPlaying(player);
        assertEquals("星河远征", title(player));
        // The standard line plays the base stream URL with no vtype query.
        assertEquals(BACKEND.baseUrl() + "/media/long.wav", url(player));
        long at = player.getCurrentTime();
        play(2000);
        assertTrue(player.isPlaying());
        assertEquals(8000, player.getTotalTime());
        // The total is 8000 ms, and after play(2000) the position must have moved at least 1500
        // ms, which allows 500 ms of slack.
        assertTrue(player.getCurrentTime() + " after " + at, player.getCurrentTime() >= at + 1500);
    }

    @Test
    public void episodesAreChosenInTheStripAndInTheGrid() {
        YSDetailActivityN detail = detail(main(), 3, "1", 2);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("主演：林星辰,苏晓雨")); // a series names its cast
        CTMediaPlayView player = player(detail);
        untilPlaying(player);
        assertEquals("大唐长歌 第1集", title(player));
        play(2500);

        // Picking "2" in the episode strip must switch the title within 3000 ms of playback.
        click(detail.findViewById(R.id.ys_episode_list_tv), "2");
        assertTrue(playUntil(() -> title(player).equals("大唐长歌 第2集"), 3000));
        assertEquals("2", player.getResourceBean().getEpisode());
        // Episode 1 had run 2500 ms, so a position below 2000 shows that episode 2 started over
        // from its beginning.
        assertTrue("the new episode starts from its beginning", playUntil(() -> player.getCurrentTime() < 2000, 6000));

        detail.findViewById(R.id.ys_episode_bt).performClick();
        // play(500) lets the grid open before isShown is checked.
        play(500);
        View grid = detail.findViewById(R.id.ys_resource_detail_episode_tv);
        assertTrue(grid.isShown());
        click(grid, "3");
        assertTrue(playUntil(() -> title(player).equals("大唐长歌 第3集"), 3000));
        // A choice made in the grid also marks "3" in the strip with the selected colour.
        assertEquals(Color.parseColor("#ff6c87"), ((TextView) find(detail.findViewById(R.id.ys_episode_list_tv), "3")).getCurrentTextColor());
    }

    @Test
    public void aLineChoiceReloadsThePlayerWithThatStream() {
        YSDetailActivityN detail = fromHome(main());
        CTMediaPlayView player = player(detail);
        untilPlaying(player);
        View lines = detail.findViewById(R.id.ys_episode_list_stream);
        click(lines, "高清");
        // Choosing "高清" reloads the same stream with ?vtype=2; the current URL is the failure
        // message.
        assertTrue(url(player), playUntil(() -> (BACKEND.baseUrl() + "/media/long.wav?vtype=2").equals(url(player)), 6000));
        // The line row is looked up again, since the reload may have rebuilt its views.
        lines = detail.findViewById(R.id.ys_episode_list_stream);
        assertEquals(Color.parseColor("#ff6c87"), ((TextView) find(lines, "高清")).getCurrentTextColor());
        // The line that is no longer chosen goes back to #1a1b1c.
        assertEquals(Color.parseColor("#1a1b1c"), ((TextView) find(lines, "标清")).getCurrentTextColor());
        play(1000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void highlightsAndRelatedVideosOpenTheirDetail() {
        YSDetailActivityN detail = fromHome(main());
        View root = detail.getWindow().getDecorView();
        List<String> shown = texts(root);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("精彩看点", "星河远征幕后花絮", "相关推荐", "雨夜迷踪")));
        // From "相关推荐" to the end of the texts, the video's own title "星河远征" must not appear.
        assertFalse("the related list leaves out the video itself", shown.subList(shown.indexOf("相关推荐"), shown.size()).contains("星河远征"));

        tap(root, "星河远征幕后花絮");
        // Opening a highlight finishes the detail screen.
        assertTrue(detail.isFinishing());
        SmallDetailActivity highlight = opened(SmallDetailActivity.class);
        assertTrue(texts(highlight.getWindow().getDecorView()).contains("星河远征幕后花絮"));

        // A detail screen is opened again from the highlight to reach its related list.
        detail = detail(highlight, 1, "", 1);
        tap(detail.getWindow().getDecorView(), "雨夜迷踪");
        YSDetailActivityN related = opened(YSDetailActivityN.class);
        assertEquals("雨夜迷踪", title(player(related)));
    }

    @Test
    public void followIsKeptByTheServerAndShownOnTheDetail() {
        MainActivity main = main();
        login("13800000101");
        YSDetailActivityN detail = detail(main, 3, "1", 2);
        View root = detail.getWindow().getDecorView();
        CTMediaPlayView player = player(detail);
        click(detail.findViewById(R.id.ys_episode_list_tv), "2"); // another episode first
        assertTrue(playUntil(() -> title(player).equals("大唐长歌 第2集"), 3000));
        tap(root, "追剧");
        assertTrue(waitFor(() -> texts(root).contains("已追剧")));
        // The server's follow list holds exactly id 3, the series, even though episode 2 was
        // playing.
        assertEquals(Arrays.asList(3), ids(ResourceApi.getCollectVideoList(1, "", 20)));

        tap(root, "已追剧");
        assertTrue(waitFor(() -> texts(root).contains("追剧")));
        // Unfollowing empties the server's list.
        assertTrue(ResourceApi.getCollectVideoList(1, "", 20).isEmpty());
    }

    /**
     * Maps the beans to their ids in list order, so a follow list can be compared as a plain list.
     */
    static List<Integer> ids(List<ResourceBean> list) {
        List<Integer> ids = new java.util.ArrayList<>();
        for (ResourceBean bean : list) {
            ids.add(bean.getId());
        }
        return ids;
    }

    @Test
    public void aDownloadRequestAppearsInTheDownloadsScreen() {
        YSDetailActivityN detail = fromHome(main());
        tap(detail.getWindow().getDecorView(), "下载");
        // The most recent window is taken as the download menu just opened.
        View menu = windows().get(windows().size() - 1);
        assertTrue(texts(menu).containsAll(Arrays.asList("标清", "高清")));
        tap(menu, "高清");
        assertEquals("已添加到我的下载", ShadowToast.getTextOfLatestToast());
        // the task is recorded once the video's info has come in, as the user opens the screen later
        assertTrue(waitFor(() -> DogeManager.readDownloadList(detail).length() > 2));

        // The listener count is recorded before the screen opens; after leave it must be the same,
        // so the screen removes whatever listener it added.
        int listeners = DogeInfoManager.downloadListeners.size();
        YSMyDownloadActivity.start(detail);
        YSMyDownloadActivity downloads = opened(YSMyDownloadActivity.class);
        assertTrue(waitFor(() -> texts(downloads.getWindow().getDecorView()).contains("星河远征")));
        leave(downloads); // the SDK no longer reports to the closed screen
        assertEquals(listeners, DogeInfoManager.downloadListeners.size());
    }

    @Test
    public void theCommentCountIsTheServers() {
        YSDetailActivityN detail = fromHome(main());
        // A one-element array lets the anonymous callback store a result the waiting lambda can
        // read, and -1 means nothing has arrived yet.
        int[] count = {-1};
        CommentApi.getCommentVideoNum(1, 0, new SimpleHttpCallback<CommentVideoNumBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ParsedResponse<CommentVideoNumBean> response) {
                count[0] = response.getResult().getAll_comment_num();
            }
        });
        // The wait is for >= 0 because zero comments is a valid answer.
        assertTrue(waitFor(() -> count[0] >= 0));
        assertEquals(String.valueOf(count[0]), ((TextView) detail.findViewById(R.id.sub_num_tv)).getText().toString());
    }

    @Test
    public void atTheEndOfAnEpisodeTheNextOnePlays() {
        YSDetailActivityN detail = detail(main(), 3, "1", 2);
        CTMediaPlayView player = player(detail);
        untilPlaying(player);
        assertEquals("大唐长歌 第1集", title(player));
        // There is no click here: reaching episode 2 within 12000 ms of playback relies on episode
        // 1 ending.
        assertTrue(playUntil(() -> title(player).equals("大唐长歌 第2集"), 12000));
        play(500);
        assertTrue(player.isPlaying());
        // 500 ms after the switch the position is below 3000, so the next episode starts near its
        // beginning, and the strip marks "2" as selected.
        assertTrue(player.getCurrentTime() < 3000);
        assertEquals(Color.parseColor("#ff6c87"), ((TextView) find(detail.findViewById(R.id.ys_episode_list_tv), "2")).getCurrentTextColor());
    }
}
