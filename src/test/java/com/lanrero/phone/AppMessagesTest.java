/*
 * Sends viewing-time, collect and danmu messages through the app's message bus and checks that the
 * logged-in user's credit rises by the amounts the backend grants, and that crossing a title
 * threshold shows the level-up dialog. Each test logs in with its own phone number and reaches
 * MainActivity before sending anything. Credit changes arrive asynchronously, so every check polls
 * with waitFor instead of reading once.
 */
package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The App's message handlers: credit and viewing-time reports reach the server; a level-up shows the popup. */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    @Before
    public void setUp() {
        useBackend();
        // Dropping the cached profile means credit() can only read the profile from the login this
        // test makes.
        LoginManager.getInstance().setUserInfo(null);
    }

    @After
    public void restore() {
        // levelUpShowsThePopup changes the shared new-user credit, so it is set back to 10 for the
        // tests that follow.
        config().getAsJsonObject("new_user").addProperty("credit", 10);
    }

    private static int credit() {
        // Throws if no user is logged in, so call it only after login().
        return LoginManager.getInstance().getUserInfo().getCredit();
    }

    private static void send(String message, String key, int value) {
        MessageBundle bundle = new MessageBundle();
        bundle.put(key, value);
        MessageCenter.getInstance().send(message, bundle);
    }

    @Test
    public void creditAndViewingTimeReportsReachTheServer() {
        login("13900000061");
        toMain();
        int start = credit();
        send("msg_view_video_time", "key_time_minute", 30); // the 30-minute viewing task: +5
        // The gains add up: from a start of 10 the waits are for 15, then 17, then 18.
        assertTrue(waitFor(() -> credit() == start + 5));
        MessageCenter.getInstance().send("msg_collect_video"); // +2
        assertTrue(waitFor(() -> credit() == start + 7));
        MessageCenter.getInstance().send("msg_send_danmu_success"); // +1
        assertTrue(waitFor(() -> credit() == start + 8));
    }

    @Test
    public void levelUpShowsThePopup() {
        // 48 plus the 5 from the viewing task gives 53, which passes the threshold of 50.
        config().getAsJsonObject("new_user").addProperty("credit", 48); // two short of 学徒 (50)
        login("13900000062");
        toMain();
        send("msg_view_video_time", "key_time_minute", 30);
        assertTrue(waitFor(() -> dialogWith("恭喜升级") != null));
        View popup = dialogWith("恭喜升级");
        assertNotNull(findContaining(popup, "恭喜您获得新称谓：学徒"));
    }
}
