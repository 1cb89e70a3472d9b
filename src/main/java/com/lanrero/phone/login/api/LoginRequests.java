/*
 * Wraps the login-related HTTP endpoints as static helpers built on HttpExecutor's execute and
 * executeSync. The phone-code login and the third-party logins share one success path. They parse
 * the returned data, store uid, app key and sid in LoginManager, and store a UserInfo parsed from
 * the same data. They then fire getUserInfo to refresh the profile and broadcast msg_login_success
 * with the login type. A failed response clears any stored login. Every asynchronous helper passes
 * the caller's callback through to execute, alongside its own handler where it has one.
 */
package com.lanrero.phone.login.api;

import android.util.Log;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.AppUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.phone.AppKeys;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆接口
 */
public class LoginRequests extends HttpExecutor {

    /**
     * 验证码登陆
     *
     * @param phone 手机号
     * @param code  验证码
     */
    public static void loginByPhoneCode(String phone, String code, HttpCallback callback) {
        // The request carries the phone, the code the user received and the current app key; the
        // inner callback below handles the result, and the caller's callback is passed to execute
        // as well.
        RequestParams requestParams = new RequestParams();
        requestParams.add("code", code);
        requestParams.add("phone", phone);
        requestParams.add("app_key", AppKeys.getAppKey());
        execute(
                ApiEndpoint.CodeLogin,
                requestParams,
                new HttpCallback() {
                    @Override
                    public void onResult(HttpResponse response) {
                        // On success the data field is parsed as a JSON object expected to hold id
                        // and sid; optString returns an empty string for an absent key, so a
                        // missing field is stored as empty rather than raising an error.
                        if (response.isSuccess()) {
                            try {
                                JSONObject dataJson = new JSONObject(response.getData());
                                String uid = dataJson.optString("id");
                                String appKey = AppKeys.getAppKey();
                                String sid = dataJson.optString("sid");
                                // The session is stored before the follow-up getUserInfo call and
                                // the success broadcast are issued, so both come after the new uid
                                // and sid are in LoginManager.
                                LoginManager.getInstance().saveLogin(uid, appKey, sid);
                                UserInfo userInfo = new UserInfo();
                                userInfo.parseJson(response.getData());

                                LoginManager.getInstance().setUserInfo(userInfo);

                                // Starts a second request that refreshes the profile; null means
                                // there is no caller callback, and the handler in getUserInfo
                                // updates LoginManager or logs out on failure.
                                LoginRequests.getUserInfo(null);

                                //发送登陆成功的消息通知
                                MessageBundle bundle = new MessageBundle();
                                bundle.put("typeCode", 0); //验证码登陆 typeCode=0
                                bundle.put("type", "phone");
                                MessageCenter.getInstance().send("msg_login_success", bundle);

                            } catch (JSONException e) {
                                // A malformed body only shows the raw JSON in a toast and logs;
                                // unlike the failure branch it leaves any stored login untouched.
                                ToastUtil.showToast("短信登陆json解析错误，json=" + response.getRawJson());
                                Log.d("LoginMgr", "loginSuccess: JSONException");
                            }

                        } else {
                            ToastUtil.showToast("短信登陆失败，code=" + response.getCode() + " msg=" + response.getErrorMessage());
                            // A rejected login clears any previously stored session.
                            LoginManager.getInstance().clearLogin();
                        }
                    }
                },
                callback);
    }

    /**
     * 微信登陆
     */
    public static void loginWechat(String code, HttpCallback callback) {
        // WeChat supplies only an authorization code, so openid is sent as an empty string with
        // type 1.
        loginThirdParty(1, code, "", callback);
    }

    /**
     * qq登陆
     *
     * @param token  qq token
     * @param openId qq openid
     */
    public static void loginQq(String token, String openId, HttpCallback callback) {
        // QQ sends its token in the code field and its openId as openid, with type 2.
        loginThirdParty(2, token, openId, callback);
    }

    /**
     * 微博登陆
     *
     * @param token 微博token
     * @param uid   微博用户id
     */
    public static void loginWeibo(String token, String uid, HttpCallback callback) {
        // Weibo's token goes in code and its user id in openid, with type 3.
        loginThirdParty(3, token, uid, callback);
    }

    /**
     * 第三方授权登陆
     *
     * @param typeCode 登陆类型 1=微信 2=QQ 3=微博
     * @param openId   qq和微博的时候需要发送; 微信时不需要
     */
    private static void loginThirdParty(final int typeCode, String code, String openId, HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        // typeCode tells the server which provider the code belongs to; it is final so the inner
        // callback can read it for the broadcast and the toasts.
        requestParams.add("type", typeCode);
        requestParams.add("code", code);
        requestParams.add("openid", openId);
        requestParams.add("app_key", AppKeys.getAppKey());
        execute(
                ApiEndpoint.ThirdLogin,
                requestParams,
                new HttpCallback() {
                    @Override
                    public void onResult(HttpResponse response) {
                        if (response.isSuccess()) {
                            try {
                                JSONObject dataJson = new JSONObject(response.getData());
                                String uid = dataJson.optString("id");
                                String appKey = AppKeys.getAppKey();
                                String sid = dataJson.optString("sid");
                                LoginManager.getInstance().saveLogin(uid, appKey, sid);
                                UserInfo userInfo = new UserInfo();
                                userInfo.parseJson(response.getData());

                                LoginManager.getInstance().setUserInfo(userInfo);

                                LoginRequests.getUserInfo(null);

                                //发送登陆成功的消息通知
                                MessageBundle bundle = new MessageBundle();
                                bundle.put("typeCode", typeCode);
                                // The type string mirrors typeCode; a value outside 1 to 3 would
                                // still send the message with typeCode but without a type entry.
                                if (typeCode == 1) {
                                    bundle.put("type", "wechat");
                                } else if (typeCode == 2) {
                                    bundle.put("type", "qq");
                                } else if (typeCode == 3) {
                                    bundle.put("type", "weibo");
                                }
                                MessageCenter.getInstance().send("msg_login_success", bundle);

                            } catch (JSONException e) {
                                ToastUtil.showToast("登陆解析失败, type=" + typeCode + " body=" + response.getRawJson());
                                Log.d("LoginMgr", "loginSuccess: JSONException");
                            }

                        } else {
                            ToastUtil.showToast("发送登陆请求失败, type=" + typeCode + " code=" + response.getCode() + " msg=" + response.getErrorMessage());
                            LoginManager.getInstance().clearLogin();
                        }
                    }
                },
                callback);
    }


    /**
     * 发送手机验证码
     */
    public static void sendSmsCode(String phone, HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        // SMS and voice codes use the same SendCode endpoint and differ only in type, 1 here and 2
        // in sendVoiceCode.
        requestParams.add("type", 1); //发送验证码
        requestParams.add("phone", phone);
        requestParams.add("app_key", AppKeys.getAppKey());
        execute(ApiEndpoint.SendCode, requestParams, callback);
    }

    /**
     * 发送语音验证码
     */
    public static void sendVoiceCode(String phone, HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("type", 2); //发送语音验证码
        requestParams.add("phone", phone);
        requestParams.add("app_key", AppKeys.getAppKey());
        execute(ApiEndpoint.SendCode, requestParams, callback);
    }


    /**
     * 获取用户信息
     * 登陆时调用
     */
    public static void getUserInfo(HttpCallback callback) {
        // No parameters are sent; on success the profile in LoginManager is replaced and
        // msg_get_user_info is broadcast without a bundle.
        execute(
                ApiEndpoint.GetUserInfo,
                null,
                new HttpCallback() {
                    @Override
                    public void onResult(HttpResponse response) {
                        if (response.isSuccess()) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.parseJson(response.getData());
                            LoginManager.getInstance().setUserInfo(userInfo);

                            MessageCenter.getInstance().send("msg_get_user_info");

                        } else {
                            if (LoginManager.getInstance().isLoggedIn()) { //之前是登陆状态，则退出
                                logout();
                            }
                        }
                    }
                },
                callback);
    }

    /**
     * 退出登陆
     */
    public static void logout() {
        // The session is cleared before msg_login_out is sent, so listeners are told only after
        // the stored login is gone.
        LoginManager.getInstance().clearLogin();
        MessageCenter.getInstance().send("msg_login_out");
    }

    /**
     * Uses the default app key rather than the per-login one and sends the same channel value as
     * both channel and sub_channel. It passes null as the inner callback, so only the caller's
     * callback handles the result.
     */
    public static void checkVersion(HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("app_key", AppKeys.getDefaultAppKey());
        requestParams.add("platform", 2);
        requestParams.add("channel", AppKeys.getChannel());
        requestParams.add("sub_channel", AppKeys.getChannel());
        requestParams.add("edge", 0);
        requestParams.add("ver", AppUtil.getVersionCode());// 版本号
        execute(ApiEndpoint.CheckVersion, requestParams, null, callback);
    }

    /**
     * 获取上传认证信息
     */
    public static HttpResponse getUploadAuth() {
        // Unlike the other calls, this returns the HttpResponse to the caller instead of reporting
        // through a callback.
        return executeSync(ApiEndpoint.GetUploadAuth, null);
    }

    /**
     * 绑定手机号(没有keep_uid)
     */
    public static void bindPhoneDefault(String phone, String checkCode, HttpCallback callback) {
        // Passes 0 so bindPhone leaves keep_uid out of the request.
        bindPhone(phone, checkCode, 0, callback);
    }

    /**
     * 绑定手机号
     *
     * @param keepUId 保留数据账户ID
     */
    public static void bindPhone(String phone, String checkCode, int keepUId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("phone", phone);
        params.add("code", checkCode);
        params.add("app_key", AppKeys.getAppKey());
        // keep_uid is added only for a positive id; for example, keepUId 0 sends just phone, code
        // and app_key.
        if (keepUId > 0) {
            params.add("keep_uid", keepUId);
        }
        execute(ApiEndpoint.BindPhone, params, callback);
    }
}
