/*
 * Plays a detail screen's video and opens the cast screen from the player's cast button. It then
 * connects to a device added to the LelinkSourceSDK singleton before that screen opens. The device
 * side then pauses, seeks and stops. The test checks the toast the app shows for each action and
 * that the device ends with no playing URL.
 */
package com.lanrero.sdk.fling;

import static com.lanrero.phone.AppDriver.*;
import static com.lanrero.sdk.detail.DetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.player.CTMediaPlayView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Casting from the player's cast button to a device of the Lelink stand-in (the device is the host's part). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CastTest {

    @Rule
    public final TestRule longEpisodes = longEpisodes(1);

    @Test
    public void aFoundDeviceIsConnectedPlaysTheVideoAndReportsItsState() {
        LelinkSourceSDK device = LelinkSourceSDK.getInstance();
        // Added before the cast screen opens; the test then allows up to 3000 ms of play for the
        // device's name to appear.
        device.addDevice(new LelinkServiceInfo("客厅电视", "tv-living-room", "127.0.0.1"));
        YSDetailActivityN detail = fromHome(main());
        CTMediaPlayView player = player(detail);
        untilPlaying(player);
        // The controls are shown first, and the cast button is asserted visible before it is
        // clicked.
        showControls(player);
        View cast = player.findViewById(R.id.iv_video_fling);
        assertTrue(cast.isShown());
        cast.performClick();
        VideoPlayerFlingActivity screen = opened(VideoPlayerFlingActivity.class);
        View root = screen.getWindow().getDecorView();
        assertTrue(playUntil(() -> texts(root).contains("客厅电视"), 3000));

        tap(root, "客厅电视");
        play(500);
        // After connecting, the device must be playing exactly the name the player's converter
        // reports.
        assertEquals(player.getCtMediaConverter().getVideoName(), device.getPlayingUrl());
        assertTrue("the connected device is marked", root.findViewById(R.id.iv_fling_selector).isShown());

        device.pauseOnDevice();
        play(100);
        assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
        // A 30000 ms seek on the device comes back as a 30-second toast.
        device.seekOnDevice(30000);
        play(100);
        assertEquals("seek完成：30秒", ShadowToast.getTextOfLatestToast());
        device.stopOnDevice();
        play(100);
        // Once stopped on the device, it reports no playing URL.
        assertNull(device.getPlayingUrl());
    }
}
