/*
 * Drives the app through its screens with DetailScreens and AppDriver to check play records
 * against the shared BACKEND data. Each test logs in with a different account number. The first
 * two tests reopen the detail screen from the home's record button and check where playback
 * resumes. The third shortens a watch task in BACKEND's data and puts it back in a finally block.
 * The last follows two videos through ResourceApi and edits the binge list.
 */
package com.lanrero.sdk.detail;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.binge_watching.VideoBingeWatchingActivity;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Play records: the position kept on leaving and resumed on return, watch time, and the binge list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PlayRecordTest {

    /**
     * Video 1 is served as BACKEND's long media file during each test and reset after it.
     */
    @Rule
    public final TestRule longEpisodes = longEpisodes(1);

    @Test
    public void thePositionIsKeptOnLeavingAndTheCentreButtonResumesThere() {
        MainActivity main = main();
        login("13800000601");
        YSDetailActivityN detail = fromHome(main);
        CTMediaPlayView player = player(detail);
        untilPlaying(player);
        // At least 5000 ms must be played within 8000 ms of device clock; the later checks count
        // from this point.
        assertTrue(playUntil(() -> player.getCurrentTime() >= 5000, 8000));
        leave(detail);
        settle(300);

        ResourceBean onServer = SdkFacade.getResource().getResource(1, "1", true);
        int remain = onServer.getCurrentVideo().getRemainTimeSecond();
        // The backend keeps the time left in whole seconds, so leaving at 5000 ms or a little
        // later gives about 3 s of the 8000 ms the test counts as the episode; 1 to 3 s allows for
        // that rounding.
        assertTrue(remain + " s left", remain >= 1 && remain <= 3);

        main.findViewById(R.id.ys_main_record_img).performClick();
        YSDetailActivityN back = opened(YSDetailActivityN.class);
        CTMediaPlayView again = player(back);
        // The expected resume point is 8000 - remain × 1000 ms, with 500 ms of slack: for remain =
        // 3 the player must reach 4500 ms within 2.5 s, which it cannot do if it starts again from
        // 0.
        assertTrue("resumed near " + (8000 - remain * 1000) + " ms",
                playUntil(() -> again.getCurrentTime() >= 8000 - remain * 1000 - 500, 2500));
        assertTrue(again.getVideoPlayerView().isShown());
    }

    @Test
    public void aRecordWithTheWholeEpisodeLeftPlaysItInView() {
        MainActivity main = main();
        login("13800000604");
        ResourceBean record = SdkFacade.getResource().getResource(1, "1", true);
        record.getCurrentVideo().setRemainTime(8); // all of the 8 s episode: none of it watched yet
        // The altered record is posted back under its category, so the home's record button opens
        // it with the whole episode left.
        SdkFacade.getResource().reportPlayRecord(record, record.getCategoryId());
        main.findViewById(R.id.ys_main_record_img).performClick();
        CTMediaPlayView player = player(opened(YSDetailActivityN.class));
        untilPlaying(player);
        // Once the video plays, its player view must be on screen within 2.5 s.
        assertTrue(playUntil(() -> player.getVideoPlayerView().isShown(), 2500));
    }

    @Test
    @Config(instrumentedPackages = "com.lanrero.sdk.detail.playback") // its wall clock is the device's clock
    public void aMinuteWatchedIsReportedOnLeaving() {
        // The last task in BACKEND's list that has a minutes field is used, so the data must hold
        // at least one.
        JsonObject watchTask = null;
        for (JsonElement task : BACKEND.data().getAsJsonArray("tasks")) {
            if (task.getAsJsonObject().has("minutes")) {
                watchTask = task.getAsJsonObject();
            }
        }
        int minutes = watchTask.get("minutes").getAsInt();
        watchTask.addProperty("minutes", 1); // the task is done after one minute watched
        // The original minutes go back even when an assertion fails, so later tests read the
        // task's own length.
        try {
            MainActivity main = main();
            login("13800000602");
            int credit = LoginManager.getInstance().getUserInfo().getCredit();
            YSDetailActivityN detail = fromHome(main);
            // 61 s of device clock, which is 610 steps of 100 ms, passes the one-minute mark with
            // the detail screen open.
            play(61_000);
            leave(detail);
        settle(300);
            int award = watchTask.get("credit").getAsInt();
            // Credit must rise by exactly the task's award over the balance read right after
            // login.
            assertTrue(waitFor(() -> LoginManager.getInstance().getUserInfo().getCredit() == credit + award));
        } finally {
            watchTask.addProperty("minutes", minutes);
        }
    }

    @Test
    public void theBingeListListsEditsAndDeletesFollows() {
        main();
        login("13800000603");
        for (int id : new int[]{1, 3}) {
            ResourceBean bean = new ResourceBean();
            bean.setId(id);
            boolean[] done = {false};
            // The one-element array lets the callback set a flag that the lambda could not assign
            // as a local; waitFor polls it.
            ResourceApi.follow(bean, response -> done[0] = response.isSuccess());
            assertTrue(waitFor(() -> done[0]));
        }
        // The binge list is started directly with an Intent rather than through the app's screens.
        VideoBingeWatchingActivity binge = start(VideoBingeWatchingActivity.class, new Intent(app(), VideoBingeWatchingActivity.class));
        View root = binge.getWindow().getDecorView();
        assertTrue(waitFor(() -> texts(root).containsAll(Arrays.asList("我的追剧", "星河远征", "大唐长歌"))));

        // Edit mode with one title chosen makes the delete button count 1.
        tap(root, "编辑");
        tap(root, "星河远征");
        assertTrue(texts(root).contains("删除（1）"));
        tap(root, "删除（1）");
        // After the delete, the chosen title leaves the list, the other one stays, and edit mode
        // ends.
        assertTrue(waitFor(() -> !texts(root).contains("星河远征")));
        assertTrue(texts(root).contains("大唐长歌"));
        assertFalse(texts(root).contains("取消"));
        // The backend's follow list now holds only video 3.
        assertEquals(Arrays.asList(3), DetailScreenTest.ids(ResourceApi.getCollectVideoList(1, "", 20)));
        tap(root, "编辑"); // a new edit starts with nothing chosen
        assertTrue(texts(root).contains("删除（0）"));
    }
}
