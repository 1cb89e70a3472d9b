/*
 * Walks each way into a logged-in session: SMS code, WeChat, QQ and Weibo rows from the hub, and
 * phone binding after a third-party login. The SMS code comes from the backend config, and WeChat
 * is played by WeChatApp, which captures the auth request and feeds back a response. Third-party
 * logins end at PhoneBindActivity with a login_type extra. The bind test chains an SMS login, a
 * logout, a WeChat login and a conflicting bind into one account merge. setUp clears the profile
 * and reinstalls the WeChat double before each test.
 */
package com.lanrero.phone;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrero.phone.login.LoginActivity;
import com.lanrero.phone.login.PhoneBindActivity;
import com.lanrero.phone.login.WxLoginActivity;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.sdk.login.LoginManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login hub and its ways in: SMS code, phone bind, WeChat (the test plays WeChat), QQ and Weibo stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        useBackend();
        LoginManager.getInstance().setUserInfo(null);
        // Installed before each test so a WeChat click has an app to send its auth request to.
        WeChatApp.install();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The login hub as MainActivity opens it, after a start in full mode. */
    private static WxLoginActivity hub() {
        WxLoginActivity.start(toMain());
        // MainActivity is what opens the hub, so the hub is built from the intent that
        // MainActivity actually started.
        return start(WxLoginActivity.class, started(WxLoginActivity.class));
    }

    /** Agreement ticked, the phone typed and the code asked for: the button counts down from 60 s. */
    private static LoginActivity askCode(String phone) {
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // The agreement box must be ticked first, or the code request is not sent.
        login.findViewById(R.id.checked_img).performClick();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        Button getCode = login.findViewById(R.id.btn_get_code);
        getCode.performClick();
        // The 60 s label appears only after the request succeeds, so askCode returns a screen that
        // is already waiting for the code.
        assertTrue(waitFor(() -> "重新获取（60s）".contentEquals(getCode.getText())));
        return login;
    }

    /** WeChat login from the hub: WeChat gets the auth request and answers with a fresh code. */
    private static Intent weChatLogin(WxLoginActivity hub) {
        click(root(hub), "微信登录");
        Bundle request = WeChatApp.request();
        assertNotNull("WeChat got no request", request);
        SendAuth.Req auth = new SendAuth.Req(request);
        assertEquals("snsapi_userinfo", auth.scope);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = 0;
        answer.code = "wx" + System.nanoTime();
        answer.state = auth.state;
        // Holding the thirdLogin reply lets the test see the WeChat entry still open, which proves
        // it waits for the login before closing.
        BACKEND.hold("/client/user/thirdLogin"); // the login answers once the entry has been seen waiting
        Activity entry = WeChatApp.answer(answer);
        // Read before release(); if the reply went out first, the entry could already be finishing
        // and this check would be meaningless.
        boolean waited = !entry.isFinishing();
        BACKEND.release();
        assertTrue("the entry closed before the login answered", waited);
        assertTrue(waitFor(entry::isFinishing));
        return started(PhoneBindActivity.class);
    }

    @Test
    public void loginGatedEntryWhileLoggedOutOpensTheHub() {
        MainActivity main = toMain();
        // The click gets no further than the toast and the hub while logged out.
        main.findViewById(R.id.item_mine_comment).performClick(); // 我的消息 sends msg_no_login_status
        assertNotNull(started(WxLoginActivity.class));
        assertEquals("登陆后才能查看消息", lastToast());
    }

    @Test
    public void smsLoginCountsDownAndLogsInAtSixDigits() {
        WxLoginActivity hub = hub();
        click(root(hub), "手机号验证码登录");
        assertNotNull(started(LoginActivity.class));
        LoginActivity login = askCode("13900000011");
        Button getCode = login.findViewById(R.id.btn_get_code);
        assertFalse(getCode.isEnabled());
        // Advancing one second moves the countdown label from 60 to 59.
        elapse(1000);
        assertEquals("重新获取（59s）", getCode.getText().toString());
        ((EditText) login.findViewById(R.id.edit_code)).setText(config().get("sms_code").getAsString());
        // No submit button is pressed: typing the sixth digit sends the login by itself.
        assertTrue(waitFor(login::isFinishing));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertTrue(waitFor(() -> "13900000011".equals(LoginManager.getInstance().getUserInfo().getMobile())));
        // After an SMS login the account already has a phone, so the hub closes as well instead of
        // leading on to a phone bind.
        assertTrue("the hub stays although the user has a phone", waitFor(hub::isFinishing));
        assertEquals("登录成功", lastToast());
    }

    @Test
    public void wrongCodeShowsTheErrorInline() {
        LoginActivity login = askCode("13900000012");
        ((EditText) login.findViewById(R.id.edit_code)).setText("000000");
        // A wrong code only shows the inline error row. The screen stays open and the user stays
        // logged out.
        View error = login.findViewById(R.id.ll_code_error);
        assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLoginLogsInAndAsksForAPhone() {
        WxLoginActivity hub = hub();
        Intent bind = weChatLogin(hub);
        assertNotNull("no phone bind after a WeChat login", bind);
        // WeChat logins carry type 1. The QQ and Weibo rows carry 2 and 3.
        assertEquals(1, bind.getIntExtra("login_type", -1));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertTrue(LoginManager.getInstance().getUserInfo().getUserName().startsWith("微信用户"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void qqLoginThroughItsStandIn() {
        thirdPartyLogin("QQ", "QQ用户", 2);
    }

    @Test
    public void weiboLoginThroughItsStandIn() {
        thirdPartyLogin("微博", "微博用户", 3);
    }

    /**
     * These rows need no outside app: one click logs in and opens PhoneBindActivity with the given
     * type and a name starting with the given prefix.
     */
    private static void thirdPartyLogin(String row, String namePrefix, int type) {
        WxLoginActivity hub = hub();
        click(root(hub), row);
        Intent bind = started(PhoneBindActivity.class);
        assertNotNull("no phone bind after the login", bind);
        assertEquals(type, bind.getIntExtra("login_type", -1));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertTrue(LoginManager.getInstance().getUserInfo().getUserName().startsWith(namePrefix));
    }

    @Test
    public void bindingAnotherAccountsPhoneGoesThroughTheAccountChooser() {
        String phone = "13900000031";
        // The number is first taken by an SMS account and then logged out, so the WeChat account's
        // bind hits a number that belongs to another account.
        login(phone); // the number already belongs to an SMS account
        LoginRequests.logout();
        PhoneBindActivity bind = start(PhoneBindActivity.class, weChatLogin(hub()));
        // Kept so the test can check that this account, not the SMS one, survives the merge.
        String weChatUid = LoginManager.getInstance().getUid();
        ((EditText) bind.findViewById(R.id.edit_phone)).setText(phone);
        Button getCode = bind.findViewById(R.id.btn_get_code);
        getCode.performClick();
        assertTrue(waitFor(() -> "重新获取（60s）".contentEquals(getCode.getText())));
        ((EditText) bind.findViewById(R.id.edit_code)).setText(config().get("sms_code").getAsString());

        assertTrue(waitFor(() -> dialogWith("账户冲突") != null));
        View chooser = dialogWith("账户冲突");
        // Choosing the left option keeps the WeChat account's data. The confirmation text checked
        // next reflects that choice.
        chooser.findViewById(R.id.left_icon).performClick(); // keep the WeChat account
        assertNotNull(find(chooser, "保留微信账号数据"));
        click(chooser, "确定");
        // A second warning dialog must also be confirmed before the bind finishes.
        click(dialogWith("注意"), "确认");
        assertTrue(waitFor(bind::isFinishing));
        // The merged session keeps the WeChat uid but now has the SMS account's phone.
        assertEquals(weChatUid, LoginManager.getInstance().getUid());
        assertEquals(phone, LoginManager.getInstance().getUserInfo().getMobile());
    }
}
