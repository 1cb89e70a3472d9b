/*
 * Keeps the login credentials (uid, app key and session id) as strings in the login_prefer
 * preference store and derives login state, a numeric uid and a cookie value from them. It also
 * holds the current UserInfo in memory and broadcasts login-status messages through MessageCenter.
 * Every read goes back to preferences, so saveLogin and clearLogin take effect on the next getter
 * call.
 */
package com.lanrero.sdk.login;

import android.text.TextUtils;

import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.PreferenceUtil;

/**
 * 登陆管理类，单例模式
 */
public class LoginManager {
    private static LoginManager instance;
    private UserInfo userInfo;

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public void saveLogin(String uid, String appKey, String sid) {
        PreferenceUtil.putString2("login_prefer", "key_uid", uid);
        PreferenceUtil.putString2("login_prefer", "key_app_key", appKey);
        PreferenceUtil.putString2("login_prefer", "key_sid", sid);
    }

    /**
     * Clears by writing empty strings rather than removing keys; isLoggedIn and the getters treat
     * empty the same as absent.
     */
    public void clearLogin() {
        PreferenceUtil.putString2("login_prefer", "key_uid", "");
        PreferenceUtil.putString2("login_prefer", "key_app_key", "");
        PreferenceUtil.putString2("login_prefer", "key_sid", "");
    }

    /**
     * Returns 0 when the stored uid is empty or not a valid int, such as "" or "12a"; "42" gives
     * 42.
     */
    public int getUidAsInt() {
        String strUid = getUid();
        int uid = 0;
        try {
            uid = Integer.parseInt(strUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    public String getUid() {
        return PreferenceUtil.getString2("login_prefer", "key_uid", "");
    }

    public String getAppKey() {
        return PreferenceUtil.getString2("login_prefer", "key_app_key", "");
    }

    public String getSid() {
        return PreferenceUtil.getString2("login_prefer", "key_sid", "");
    }

    /**
     * 获取 Cookie
     */
    public String getCookie() {
        // Example: app key k1, uid 42, sid s9 give app_key=k1;user_id=42;sid=s9; with a trailing
        // semicolon; when logged out the three values are empty.
        String cookie = String.format("app_key=%s;user_id=%s;sid=%s;", getAppKey(), getUid(), getSid());
        return cookie;
    }

    public boolean isLoggedIn() {
        // True only when all three stored values are non-empty.
        return !(TextUtils.isEmpty(getUid()) || TextUtils.isEmpty(getAppKey()) || TextUtils.isEmpty(getSid()));
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        // Never returns null: without a set profile it returns a fresh, unparsed UserInfo that
        // isn't kept, so changes made to it are lost.
        if (userInfo != null) {
            return this.userInfo;
        } else {
            return new UserInfo();
        }
    }

    /**
     * 抛出未登录消息
     */
    public void postNoLoginStatus() {
        MessageCenter.getInstance().send("msg_no_login_status");
    }

    /**
     * 发送空消息
     */
    public void postLogoutStatus() {
        MessageCenter.getInstance().send("");
    }
}
