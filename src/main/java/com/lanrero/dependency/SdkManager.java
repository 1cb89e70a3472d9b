/*
 * Static holder for third-party SDK setup and shared login state: the init methods start Baidu
 * statistics, register the WeChat API and install the Weibo SDK with a fixed scope list. The
 * stored QQ app id and LoginCallback are read later by the QQ login and share code, ShareParams
 * carries what a share needs, and LoginCallback receives login outcomes.
 */
package com.lanrero.dependency;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SdkManager {
    public static IWXAPI wxApi;
    public static String qqAppId;

    public static LoginCallback callback;

    public static void initStats(Context context) {
        StatService.start(context);
    }

    public static void registerWechat(Context context, String appId) {
        // Created from the application context so the static field does not hold on to the passed
        // activity.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        wxApi.registerApp(appId);
    }

    public static void setQqAppId(Context context, String appId) {
        // Only stored; QqLogin and QqShare pass it to Tencent.createInstance on each call, so it
        // must be set before either runs.
        qqAppId = appId;
    }

    public static void installWeibo(Context context, String appId) {
        WbSdk.install(context, new AuthInfo(context, appId, "http://www.sina.com", "email,direct_messages_read,direct_messages_write," +
                "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write"));
    }

    public static void setCallback(LoginCallback callback) {
        SdkManager.callback = callback;
    }

    public static class ShareParams {
        public String title;
        public String summary;
        public String appName = "示例影视";
        public String channel = "日韩剧综";
        public String imageUrl;
        public String targetUrl;
        /**
         * The same value ShareUtil.postShareSuccess falls back to when it is given no params.
         */
        public int shareType = 10000;
        public int videoId = -1;
    }

    public interface LoginCallback {
        void onSuccess(int type, String accessToken, String openId);
        void onCancel();
        void onFailure(String errMsg);
    }
}
