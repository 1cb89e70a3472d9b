/*
 * Checks MainActivity's own behaviour: bottom tabs moving the pager, the centre button reopening
 * the latest play record, exit on a second back press, and the relogin dialog. setUp clears the
 * session, the cached profile and the play records, so each test starts logged out with no
 * history. The relogin test rebuilds a session without a profile and then drives a pause and
 * resume by hand.
 */
package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.phone.login.WxLoginActivity;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.db.ResourceDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's own jobs: tabs, the centre record button, back twice, the relogin dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        useBackend();
        LoginManager.getInstance().clearLogin();
        LoginManager.getInstance().setUserInfo(null);
        // Without this, a record left by the centre-button test would change what the first press
        // does.
        ResourceDao.getInstance().clearPlayRecords();
    }

    @Test
    public void tabsSwitchThePages() {
        MainActivity main = toMain();
        ViewPager pager = main.findViewById(R.id.ys_main_content);
        main.findViewById(R.id.ys_main_bottom_right).performClick();
        // Positions are counted from the adapter size (right is the last page, the forum tab the
        // one before it), so the checks hold whatever the number of pages.
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());
        main.findViewById(R.id.ys_main_bottom_bbs_item).performClick();
        assertEquals(pager.getAdapter().getCount() - 2, pager.getCurrentItem());
        main.findViewById(R.id.ys_main_bottom_left).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void centreButtonOpensTheLatestRecordOrSaysThereIsNone() {
        MainActivity main = toMain();
        main.findViewById(R.id.ys_main_record_img).performClick();
        assertEquals("你还没有播放过的视频，赶紧去观看吧", lastToast());
        // With no record, the press only shows a toast and starts no detail screen.
        assertFalse(YSDetailActivityN.class.getName().equals(lastStarted()));

        // Reporting a play record gives the button something to open, so the second press starts
        // the detail screen.
        SdkFacade.getResource().reportPlayRecord(SdkFacade.getResource().getResource(3, null, false), 20);
        main.findViewById(R.id.ys_main_record_img).performClick();
        assertNotNull(started(YSDetailActivityN.class));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = toMain();
        main.onBackPressed();
        assertEquals("再按一次退出", lastToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedInWithoutProfileTheReloginDialogLogsOutAndOpensTheHub() {
        login("13900000077");
        MainActivity main = toMain();
        // Pausing and then resuming runs the resume checks again, and with the profile gone these
        // raise the relogin dialog.
        LoginManager.getInstance().setUserInfo(null); // the session is kept, the profile is gone
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Confirming the dialog logs the user out and opens the login hub.
        click(dialogWith(main, "好的"), "好的");
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNotNull(started(WxLoginActivity.class));
    }
}
