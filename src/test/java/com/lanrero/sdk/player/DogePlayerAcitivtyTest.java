package com.lanrero.sdk.player;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import com.elvetro.support.DmpStd;
import com.elvetro.support.DogeManager;
import com.elvetro.support.DogePlayer;
import com.lanrero.sdk.R;
import com.lanrero.sdk.download.DogeEnv;
import com.lanrero.sdk.download.info.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.player.AsyncLoader;
import app.player.VideoPlayer;

/** The offline player opened on the finished download of 星河远征 (vtype 1), as the downloads screen opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DogePlayerAcitivtyTest.VideoDecoder.class)
public class DogePlayerAcitivtyTest {
    /** How long the device's decoder takes to open a stream, in the device's clock. */
    private static final int PREPARE_MS = 1000;
    private DogeEnv env;
    private DogePlayerAcitivty screen;
    private DmpStd player;
    private AsyncLoader c;

    @Before
    public void setUp() throws Exception {
        env = new DogeEnv();
        env.download("vc0101");
        // The device's decoder opens the files that are there, taking PREPARE_MS. Robolectric's clock
        // runs with each frame, so the media lasts long enough not to end during a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String uri = ReflectionHelpers.getField(source, "dataSource");
            return uri.startsWith("file:") && !new File(Uri.parse(uri).getPath()).exists() ? null : new ShadowMediaPlayer.MediaInfo(600000, PREPARE_MS);
        });
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The device's decoder reports the picture size of a prepared video: the seed's streams are 640x360. */
    @Implements(MediaPlayer.class)
    public static class VideoDecoder extends ShadowMediaPlayer {
        @RealObject
        private MediaPlayer mediaPlayer;

        @Override
        public void invokePreparedListener() {
            ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener"))
                    .onVideoSizeChanged(mediaPlayer, 640, 360);
            super.invokePreparedListener();
        }
    }

    @Test
    public void playsOfflineWithItsControls() throws Exception {
        open(1);
        play(() -> c.currentState == 3 && player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(screen.findViewById(android.R.id.content), player.playerLayout.getParent());
        assertEquals("星河远征", c.titleText.getText().toString());
        // a tap shows the controls, the next hides them
        tap();
        assertEquals(View.VISIBLE, c.bottomContainer.getVisibility());
        tap();
        assertEquals(View.GONE, c.bottomContainer.getVisibility());
        c.playButton.performClick();
        idle(0);
        assertFalse(player.isPlaying());
        assertFalse(c.playButton.isSelected());
        c.playButton.performClick();
        idle(0);
        assertTrue(player.isPlaying());
        // dragging the bar to the middle seeks to half of the 500 ms the backend gave
        c.onStartTrackingTouch(c.seekBar);
        c.seekBar.setProgress(500);
        c.onStopTrackingTouch(c.seekBar);
        idle(0);
        assertEquals(250, player.getCurrentPosition());

        c.settingButton.performClick();
        assertTrue(c.settingPopup.isShowing());
        c.speedTexts[4].performClick();
        c.loopOpenText.performClick();
        c.mirrorOpenText.performClick();
        c.scale169Text.performClick();
        idle(0);
        VideoPlayer core = (VideoPlayer) player.mCore;
        assertEquals(1.5f, core.speed, 0);
        assertEquals(c.themeColor.getColor(), c.speedTexts[4].getCurrentTextColor());
        assertEquals(Color.WHITE, c.speedTexts[2].getCurrentTextColor());
        assertTrue(player.isLooping());
        assertEquals(c.themeColor.getColor(), c.loopOpenText.getCurrentTextColor());
        assertEquals(-1f, core.playerView.getScaleX(), 0);
        assertEquals(4, core.playerView.aspectMode);
        assertEquals(c.themeColor.getColor(), c.scale169Text.getCurrentTextColor());

        // locked, back only shows the tip; unlocked, back leaves fullscreen and the screen
        c.lockButton.performClick();
        screen.onBackPressed();
        idle(0);
        assertTrue(c.lockButton.isSelected());
        assertEquals("屏幕已锁定，请先解锁", c.noticeText.getText().toString());
        assertFalse(screen.isFinishing());
        c.lockButton.performClick();
        screen.onBackPressed();
        idle(0);
        assertFalse(player.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void errorRetryOfflineNotFoundAndQualitySwitch() throws Exception {
        File file = new File(env.folder("vc0101"), "video.wav");
        File away = new File(file.getPath() + ".away");
        assertTrue(file.renameTo(away));
        open(1);
        await(() -> c.statusView.getParent() == c);
        assertEquals("视频加载失败", c.statusView.messageView.getText().toString());
        assertTrue(away.renameTo(file));
        c.statusView.statusButton.performClick(); // 重试
        play(() -> c.currentState == 3);
        assertEquals(null, c.statusView.getParent());

        // vtype 2 was never downloaded: the not-found view, and online play of the copy there is
        open(2);
        play(() -> player.isPlaying() && "标清(已下载)".equals(c.rateText.getText().toString())
                && "正在播放本地缓存".equals(c.noticeText.getText().toString())); // the notice is posted from the player's report
        assertEquals(c, c.statusView.getParent());
        assertEquals("未找到离线视频", c.statusView.messageView.getText().toString());
        assertEquals("正在播放本地缓存", c.noticeText.getText().toString());
        c.rateText.performClick();
        assertTrue(c.ratePopup.isShowing());
        assertEquals("高清", c.rateViews.get(1).getText().toString());
        c.rateViews.get(1).performClick();
        idle(0);
        VideoPlayer core = (VideoPlayer) player.mCore;
        surfaceReady(core.playerView);
        surfaceReady(core.nextPlayerView);
        surfaceReady(core.nextPlayerView); // attached again: its kept texture goes back on it
        assertSame(core.nextSurfaceTexture, core.nextPlayerView.getSurfaceTexture());
        assertEquals("高清", c.rateText.getText().toString());
        assertEquals(2, player.getPlayingQuality());
        idle(16000); // the new stream buffers 15 s ahead and takes over when playback gets there
        assertEquals("已切换至高清", c.noticeText.getText().toString());
        assertFalse(core.switchPending);
    }

    /** Opens the player as the downloads screen does for a row of 星河远征 in vtype's quality. */
    private void open(int vtype) throws InterruptedException {
        DownloadInfo row = new DownloadInfo();
        row.setProgress(0);
        row.setQuality("vc0101");
        row.setUrl("星河远征");
        row.setSegmentCount(vtype);
        Activity downloads = Robolectric.buildActivity(Activity.class).setup().get();
        DogePlayerAcitivty.launch(downloads, row);
        screen = Robolectric.buildActivity(DogePlayerAcitivty.class, shadowOf(downloads).getNextStartedActivity()).setup().get();
        DogePlayer view = screen.findViewById(R.id.dp_video_player);
        player = (DmpStd) view.mMediaPlayer;
        c = view.mController;
        // once attached, the player registers with DogeManager on a thread of its own (on a device long
        // before its decoder is ready), writing the map under its monitor
        await(() -> {
            synchronized (DogeManager.activityByPlayer) {
                return DogeManager.getActivityByMediaPlayer(env.app, player) == screen;
            }
        });
    }

    /** Waits up to 10 s for done while the device's clock runs on, so that decoders get ready. */
    private static void play(BooleanSupplier done) throws InterruptedException {
        await(() -> {
            idle(20);
            return done.getAsBoolean();
        });
    }

    /** What the device's window does once a video view is attached: it hands the view a surface. */
    private static void surfaceReady(TextureView view) {
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap on the picture, confirmed once no second tap followed. */
    private void tap() {
        long t = SystemClock.uptimeMillis();
        c.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.getWidth() / 2f, c.getHeight() / 2f, 0));
        c.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, c.getWidth() / 2f, c.getHeight() / 2f, 0));
        idle(400);
    }
}
