/*
 * Drives the detail screen's video player through its own controls and checks what each control
 * does to playback, the picture or device settings. Each test but the mobile-data one starts in
 * open, which reaches the detail screen from home and waits until the player plays. Most then call
 * fullScreen, because the definition, speed, settings, lock and screenshot buttons are used from
 * the full-screen layout. The helpers find views inside the player, read their text, reach the
 * ExoPlayer behind the player view, and replay finger drags on the video box.
 */
package com.lanrero.sdk.player;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.YSDetailActivityN;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The player's controls on the detail screen of 星河远征 (portrait, and full screen where they live there). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PlayerControlsTest {
    private YSDetailActivityN detail;
    private CTMediaPlayView player;

    @Rule
    public final TestRule longEpisodes = longEpisodes(1);

    @After
    public void restore() {
        // The flag is static, so a value set in one test would otherwise carry into later tests in
        // the same JVM.
        CTMediaPlayView.allowMobilePlayback = false;
    }

    /**
     * Later tests compare positions against getCurrentTime, so playback must already be running
     * before any control is touched.
     */
    private void open() {
        detail = fromHome(main());
        player = player(detail);
        untilPlaying(player);
        play(1000);
    }

    private void fullScreen() {
        v(R.id.app_video_full_screen).performClick();
        play(200);
        assertTrue(detail.findViewById(R.id.player_container_l).isShown());
    }

    private View v(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private Player exo() {
        return ((PlayerView) player.getVideoPlayerView()).getPlayer();
    }

    /** A finger drag over the video, from one point to another (in the player's coordinates). */
    private void drag(float x0, float y0, float x1, float y1) {
        // Sends a DOWN, then ten MOVEs to evenly spaced points 20 ms apart, then an UP at 220 ms.
        // For a drag from 0.9h to 0.4h each move rises by 0.05h, so the gesture arrives as a
        // continuous slide rather than as one jump.
        View box = v(R.id.app_video_box);
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            box.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void theDefinitionSwitchPlaysTheChosenStreamFromThePosition() {
        open();
        fullScreen();
        assertEquals("标清", text(R.id.app_video_choose_definition));
        v(R.id.app_video_choose_definition).performClick();
        play(100);
        View list = v(R.id.custom_video_definition_change);
        assertTrue(list.isShown());
        long at = player.getCurrentTime();
        tap(list, "高清");
        assertEquals(BACKEND.baseUrl() + "/media/long.wav?vtype=2", player.getCtMediaConverter().getVideoName());
        assertEquals("高清", text(R.id.app_video_choose_definition));
        play(1000);
        assertTrue(player.isPlaying());
        // The position is read after open's play(1000). A stream restarted from zero would sit
        // near 1000 ms after the further second, below at + 500.
        assertTrue(player.getCurrentTime() + " after " + at, player.getCurrentTime() >= at + 500);
        assertEquals("已切换至: 高清", text(R.id.tv_video_change));
    }

    @Test
    public void aChosenSpeedIsTheSpeedOfPlay() {
        open();
        fullScreen();
        v(R.id.app_video_speed).performClick();
        play(100);
        tap(v(R.id.custom_video_speed_setting), "1.5X");
        assertEquals(1.5f, exo().getPlaybackParameters().speed, 0.01f);
        long at = player.getCurrentTime();
        // At 1.5X, 2000 ms of play covers 3000 ms of media, and the bound of 2700 leaves 300 ms
        // for timing slack.
        play(2000);
        assertTrue(player.getCurrentTime() + " after " + at, player.getCurrentTime() - at >= 2700);
    }

    @Test
    public void theRatioChoicesShapeThePicture() {
        open();
        fullScreen();
        v(R.id.iv_video_share).performClick();
        play(100);
        View settings = v(R.id.custom_video_setting_menu);
        assertTrue(settings.isShown());
        AspectRatioFrameLayout frame = player.getVideoPlayerView().findViewById(R.id.exo_content_frame);

        tap(settings, "4:3");
        play(100);
        // The frame's measured width over height must match the chosen ratio within 0.02, for
        // example about 1.333 for 4:3.
        assertEquals(4 / 3f, (float) frame.getWidth() / frame.getHeight(), 0.02f);
        tap(settings, "16:9");
        play(100);
        assertEquals(16 / 9f, (float) frame.getWidth() / frame.getHeight(), 0.02f);
        tap(settings, "铺满");
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, frame.getResizeMode());
    }

    @Test
    public void dragsSetTheVolumeTheBrightnessAndThePosition() {
        open();
        View box = v(R.id.app_video_box);
        float w = box.getWidth(), h = box.getHeight();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume starts at 0, so the next drag's effect is measured from a known level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);

        // An upward drag on the right of the box over half its height is expected to set half the
        // range. With a maximum of 15 that is 7, and the label shows 7 * 100 / 15 = 46, so "46%".
        drag(w * 0.8f, h * 0.9f, w * 0.8f, h * 0.4f);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((max / 2) * 100 / max + "%", text(R.id.app_video_volume));

        // A drag on the left of the box changes the window brightness instead; its label is the
        // brightness times 100, truncated.
        drag(w * 0.2f, h * 0.5f, w * 0.2f, h * 0.2f);
        float brightness = detail.getWindow().getAttributes().screenBrightness;
        assertEquals(0.8f, brightness, 0.02f);
        assertEquals((int) (brightness * 100) + "%", text(R.id.app_video_brightness));

        long at = player.getCurrentTime();
        // A horizontal drag over half the width seeks forward. The label shows a "+" offset, and
        // the position ends at least 2000 ms past where it was.
        drag(w * 0.1f, h * 0.5f, w * 0.6f, h * 0.5f);
        assertTrue(text(R.id.app_video_fastForward).startsWith("+"));
        play(300);
        assertTrue(player.getCurrentTime() + " after " + at, player.getCurrentTime() >= at + 2000);
    }

    @Test
    public void theLockHidesTheControlsAndStopsSeeking() {
        open();
        fullScreen();
        v(R.id.iv_play_lock).performClick();
        assertTrue(v(R.id.iv_play_lock).isSelected());
        assertFalse(v(R.id.app_video_bottom_box).isShown());
        assertFalse(v(R.id.app_video_top_box).isShown());
        View box = v(R.id.app_video_box);
        long at = player.getCurrentTime();
        // While the controls are locked, a drag across 80% of the width must not seek. After 300
        // ms the position stays under at + 1000.
        drag(box.getWidth() * 0.1f, box.getHeight() * 0.5f, box.getWidth() * 0.9f, box.getHeight() * 0.5f);
        play(300);
        assertTrue("no seek while locked", player.getCurrentTime() < at + 1000);

        v(R.id.iv_play_lock).performClick();
        assertTrue(v(R.id.app_video_bottom_box).isShown());
    }

    @Test
    public void aScreenshotIsShownAndOfferedForSharing() {
        open();
        fullScreen();
        // The screenshot appears in a window of its own, so the window count rises by one and the
        // newest window holds the shot.
        int before = windows().size();
        v(R.id.iv_play_shot).performClick();
        settle(500); // the shot is saved meanwhile
        assertEquals(before + 1, windows().size());
        View shot = windows().get(windows().size() - 1);
        assertTrue(shot.findViewById(R.id.iv_shot).isShown());
        shot.findViewById(R.id.iv_share_wechat).performClick();
        settle(100);
        assertEquals("需要安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(before, windows().size());
    }

    @Test
    public void onMobileDataPlayWaitsForConsent() {
        MainActivity main = main();
        // Mobile data is set before the detail screen opens, so the player meets the consent check
        // on its first start.
        network(ConnectivityManager.TYPE_MOBILE);
        detail = fromHome(main);
        player = player(detail);
        play(1000);
        assertTrue(v(R.id.app_video_status).isShown());
        assertEquals("您正在使用非WIFI网络，播放将消耗流量费用", text(R.id.app_video_status_text));
        assertFalse(player.isPlaying());

        tap(v(R.id.app_video_status), "继续播放");
        play(500);
        assertTrue(player.isPlaying());
        assertTrue(v(R.id.tv_message_use_mobile).isShown());
        assertFalse(v(R.id.app_video_status).isShown());
    }

    @Test
    public void losingTheNetworkShowsItsViewAndRetryPlaysAgain() {
        open();
        network(-1);
        play(1000);
        assertTrue(v(R.id.app_video_status).isShown());
        assertEquals("网络未连接，请检查网络后重试", text(R.id.app_video_status_text));
        assertFalse(player.isPlaying());
        // A retry while still offline only shows the toast and keeps the status view. After
        // switching to Wi-Fi, the same retry restarts playback.
        tap(v(R.id.app_video_status), "点击重试");
        assertEquals("网络不可用，请稍后再试", ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI);
        tap(v(R.id.app_video_status), "点击重试");
        play(1000);
        assertTrue(player.isPlaying());
        assertFalse(v(R.id.app_video_status).isShown());
    }
}
