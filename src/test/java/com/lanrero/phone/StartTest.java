/*
 * Runs the first start from the launcher with the backend's config driving store mode and ads.
 * setUp clears the user and turns ads off. restore puts store_mode 1 and ads back on, because
 * tests change the shared config. acceptPrivacy starts LaunchActivity from the launcher intent and
 * accepts the privacy dialog. A test then answers the permission request with answerPermissions
 * and follows the started intent into MainActivity, whose pages and visible tabs tabs() lists.
 * Splash tests advance the clock with settle and elapse to see when MainActivity starts.
 */
package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.phone.mine.MineFragment;
import com.google.gson.JsonObject;
import com.lanrero.sdk.ads.AdSlots;
import com.lanrero.sdk.ads.advert.customAd.CustomAdViewController;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.community.CommunityHomeFragment;
import com.lanrero.sdk.home.HomeFragment;
import com.lanrero.sdk.home.HomeFragment2;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.smallvideonew.SmallVideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first start from the launcher: privacy dialog, permissions, store mode, splash ad, MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        useBackend();
        LoginManager.getInstance().setUserInfo(null);
        // With ads off, the launcher moves on without a splash; only the splash tests turn them
        // back on.
        config().addProperty("ads_enabled", false);
    }

    @After
    public void restore() {
        config().addProperty("store_mode", 1);
        config().addProperty("ads_enabled", true);
    }

    /** The launcher up to the permission request, the privacy dialog accepted. */
    private static LaunchActivity acceptPrivacy() {
        LaunchActivity launcher = start(LaunchActivity.class, launcherIntent());
        // Accepting records consent and leads on to the permission request.
        click(dialogWith("示例APP隐私政策"), "同意并使用");
        return launcher;
    }

    /** The pages MainActivity shows, as fragment classes, and the texts of its visible bottom tabs. */
    private static List<Object> tabs(MainActivity main) {
        CustomScrollViewPager pager = main.findViewById(R.id.ys_main_content);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        List<Object> out = new ArrayList<>();
        // Pages come first, as fragment classes in pager order, so one list holds both pages and
        // labels.
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i).getClass());
        int[] labels = {R.id.ys_main_bottom_home_text, R.id.ys_main_bottom_small_text, R.id.ys_main_bottom_bbs_text, R.id.ys_main_bottom_mine_text};
        for (int id : labels) {
            TextView label = main.findViewById(id);
            // Only shown labels count, so tabs hidden in a mode drop out of the list.
            if (label.isShown()) out.add(label.getText().toString());
        }
        return out;
    }

    @Test
    public void privacyExitFinishesWithoutAskingPermissions() {
        LaunchActivity launcher = start(LaunchActivity.class, launcherIntent());
        click(dialogWith("示例APP隐私政策"), "退出");
        assertTrue(launcher.isFinishing());
        // Exiting must stop before any permission is requested.
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertFalse(PrivacyDialog.isPrivacyAccepted());
    }

    @Test
    public void acceptAsksPermissionsThenWithoutAdFullModeOpensFourTabs() {
        LaunchActivity launcher = acceptPrivacy();
        assertTrue(PrivacyDialog.isPrivacyAccepted());
        // The three permissions are asked in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        answerPermissions(launcher, true);
        Intent next = started(MainActivity.class); // no splash ad: MainActivity at once
        assertNotNull(next);
        // No ad view was added to the splash container.
        assertEquals(0, ((ViewGroup) launcher.findViewById(R.id.splash_container)).getChildCount());
        assertTrue(launcher.isFinishing());
        assertFalse(AppState.labelEnabled); // store_mode 1
        MainActivity main = start(MainActivity.class, next);
        // Full mode has four pages and four labels, pages first and then labels.
        assertEquals(Arrays.asList(HomeFragment2.class, SmallVideoFragment.class, CommunityHomeFragment.class, MineFragment.class,
                "首页", "小视频", "社区", "我的"), tabs(main));
        // The center bottom button shows in full mode.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ys_main_bottom_center).getVisibility());
    }

    @Test
    public void deniedPermissionShowsDialogAndNotNowGoesOn() {
        LaunchActivity launcher = acceptPrivacy();
        answerPermissions(launcher, false);
        // Denying opens a dialog about the phone-info permission, and the start pauses on it.
        View dialog = dialogWith("暂不开启");
        assertNotNull("no dialog about the denied permissions", dialog);
        assertNotNull(findContaining(dialog, "获取手机信息"));
        // MainActivity must not start while the dialog is up.
        assertNotEquals(MainActivity.class.getName(), lastStarted());
        click(dialog, "暂不开启");
        // "暂不开启" continues the start without the permission.
        assertNotNull(started(MainActivity.class));
    }

    @Test
    public void reviewModeOpensHomeNewsAndMine() {
        // store_mode 0 selects the review layout checked below.
        config().addProperty("store_mode", 0);
        LaunchActivity launcher = acceptPrivacy();
        answerPermissions(launcher, true);
        MainActivity main = start(MainActivity.class, started(MainActivity.class));
        assertTrue(AppState.labelEnabled);
        // Review mode uses HomeFragment instead of HomeFragment2, drops the small-video page, and
        // labels the community page "资讯".
        assertEquals(Arrays.asList(HomeFragment.class, CommunityHomeFragment.class, MineFragment.class, "首页", "资讯", "我的"), tabs(main));
        assertEquals(View.GONE, main.findViewById(R.id.ys_main_bottom_center).getVisibility());
    }

    @Test
    public void splashAdShowsThenMainActivity() {
        config().addProperty("ads_enabled", true);
        LaunchActivity launcher = acceptPrivacy();
        answerPermissions(launcher, true);
        ViewGroup container = launcher.findViewById(R.id.splash_container);
        // The ad view is added to the container asynchronously.
        assertTrue(waitFor(() -> container.getChildCount() > 0));
        assertTrue(container.getChildAt(0) instanceof CustomAdViewController);
        assertNotNull("not the stand-in's splash ad", findContaining(container, "开屏推广"));
        // Half a second in, the ad is still running and MainActivity has not started.
        settle(500);
        assertNotEquals("MainActivity before the ad ended", MainActivity.class.getName(), lastStarted());
        // 5000 ms more runs past the ad's end.
        elapse(5000);
        assertEquals("the ad did not end in MainActivity", MainActivity.class.getName(), lastStarted());
    }

    @Test
    public void aVideoSplashShowsTheTimersSecondsUntilItsClipIsIn() {
        // Slot 1's own ad gets a video URL on the backend, so the splash takes the video path.
        JsonObject ad = AdSlots.ownAd(AdSlots.slot(BACKEND, 1));
        ad.addProperty("video_url", BACKEND.baseUrl() + "/media/sample.wav");
        config().addProperty("ads_enabled", true);
        BACKEND.hold("/media/sample.wav"); // the cover shows the ad and starts the countdown before the clip comes
        try {
            LaunchActivity launcher = acceptPrivacy();
            answerPermissions(launcher, true);
            // The countdown view only exists once the ad is drawn.
            assertTrue(waitFor(() -> launcher.findViewById(R.id.tv_count_down) != null));
            TextView countDown = launcher.findViewById(R.id.tv_count_down);
            List<String> shown = new ArrayList<>();
            // Up to six 500 ms steps (3 s) sample the countdown. Each distinct visible text is
            // kept once, so "3s" seen twice is listed once.
            for (int i = 0; i < 6; i++) {
                if (countDown.isShown() && !shown.contains(countDown.getText().toString())) {
                    shown.add(countDown.getText().toString());
                }
                if (shown.contains("1s")) {
                    break; // the clip comes within the timer's last second
                }
                elapse(500);
            }
            assertEquals(Arrays.asList("3s", "2s", "1s"), shown); // the timer's own seconds, as for a picture
        } finally {
            // Releasing and clearing video_url in finally keeps a failed run from leaving the clip
            // held or the video ad in place for later tests.
            BACKEND.release();
            ad.addProperty("video_url", "");
        }
        // the splash waits for a clip that is still loading; once it has played, MainActivity follows
        assertTrue("the ad did not end in MainActivity", waitLive(() -> MainActivity.class.getName().equals(lastStarted())));
    }
}
