/*
 * Starts a LocalBackend for each test and stops it afterwards, logs in by SMS code through it, and
 * checks what LoginManager keeps. API responses are gathered in one list and awaited by count, so
 * each test reads them by call order. The tests cover the stored user info and a follow sent with
 * the saved session. They also cover a profile update refused locally when nothing changed, and a
 * 401 reply that logs the user out with a toast.
 */
package com.lanrero.sdk.login;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.resource.api.PlayRecordApi;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.api.UserInfoUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login state: SMS-code login kept by LoginManager, its session used by later calls, profile edits, and a 401 clearing it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginTest {
    private LocalBackend backend;
    /**
     * A CopyOnWriteArrayList, so callbacks can add from another thread while the test thread polls
     * its size.
     */
    private final List<HttpResponse> responses = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        backend = new LocalBackend();
    }

    @After
    public void tearDown() {
        // Each test gets its own backend, stopped here even when the test fails.
        backend.stop();
    }

    @Test
    public void smsLoginKeepsSessionAndUserInfo() throws Exception {
        backend.login("13800000009");
        LoginManager login = LoginManager.getInstance();
        assertTrue(login.isLoggedIn());
        // The uid kept from login must equal the user id in the stored info.
        assertEquals(login.getUid(), login.getUserInfo().getUserId());
        assertEquals("用户0009", login.getUserInfo().getUserName());
        assertEquals("新手", login.getUserInfo().getCurrLevelName());
        assertEquals(10, login.getUserInfo().getCredit());
        // the saved session is what later calls send: a follow is accepted for this user
        ResourceApi.followUpUser(202, false, responses::add);
        await(() -> responses.size() == 1);
        // The raw JSON is the failure message, so a rejected follow shows the server's answer.
        assertTrue(responses.get(0).getRawJson(), responses.get(0).isSuccess());
    }

    @Test
    public void profileEditSendsOnlyChangesAndIsReadBack() throws Exception {
        backend.login("13800000009");
        UserInfo before = LoginManager.getInstance().getUserInfo();
        // Sends the current name, gender and sign with empty strings elsewhere, which counts as no
        // change.
        UserInfoUpdater.updateUserInfo(before.getUserName(), before.getGender(), "", "", "", "", before.getSign(), responses::add);
        // Read with no await, so this response is delivered before updateUserInfo returns.
        assertEquals(-2, responses.get(0).getCode()); // nothing changed: refused without a request

        UserInfoUpdater.updateUserInfo("影迷小王", 2, "", "杭州", "", "", "爱看剧", responses::add);
        await(() -> responses.size() == 2);
        UserInfo after = new UserInfo();
        // Parsed into a fresh UserInfo, so the checks apply to what the server sent back, not to
        // LoginManager's copy.
        after.parseJson(responses.get(1).getData());
        assertEquals("影迷小王", after.getUserName());
        // Gender 2 is read back as female.
        assertTrue(after.isFemale());
        assertEquals("杭州", after.getCity());
        assertEquals("爱看剧", after.getSign());
    }

    @Test
    public void a401WhileLoggedInClearsTheLogin() throws Exception {
        backend.login("13800000009");
        // Keeps the uid and app key but replaces the token with "expired", so the sync call below
        // gets the 401.
        LoginManager.getInstance().saveLogin(LoginManager.getInstance().getUid(), LocalBackend.APP_KEY, "expired");
        PlayRecordApi.syncPlayRecord();
        await(() -> !LoginManager.getInstance().isLoggedIn());
        assertEquals("登陆已失效，请重新登陆", ShadowToast.getTextOfLatestToast());
    }
}
