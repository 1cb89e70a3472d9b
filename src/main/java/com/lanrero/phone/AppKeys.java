/*
 * Reads app keys and third-party ids from the application's manifest meta-data through one lookup
 * helper. That helper logs each read and returns null when the key is empty, the meta-data is
 * absent or the package lookup fails. AppState.labelEnabled picks which app key getAppKey returns.
 * The QQ and Weibo getters drop a two-character prefix and turn null or empty into an empty
 * string. Channel and flavor are fixed strings, not read from meta-data.
 */
package com.lanrero.phone;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.lanrero.sdk.common.AppState;

/**
 * 应用相关key的获取
 */
public class AppKeys {

    /**
     * 获取App_Key，labelEnabled时使用YS_REVIEWED_APP_KEY
     */
    public static String getAppKey() {
        // The reviewed key is looked up twice, once for the log line and once for the return.
        // getDefaultAppKey ignores this flag and always reads YS_APPKEY.
        if(AppState.labelEnabled){
            Log.d("AppFlavors", "getYsAppKey = " + getAppMetaData("YS_REVIEWED_APP_KEY"));
            return getAppMetaData("YS_REVIEWED_APP_KEY");
        }else {
            return getRawAppKey();
        }
    }

    /**
     * 获取原始appkey
     */
    public static String getDefaultAppKey() {
        return getRawAppKey();
    }

    private static String getRawAppKey() {
        return getAppMetaData("YS_APPKEY");
    }

    /**
     * 获取微信登录AppId
     */
    public static String getWxLoginId() {
        return getAppMetaData("WX_LOGIN_ID");
    }

    /**
     * 获取MTA AppKey
     */
    public static String getMtaAppKey() {
        return getAppMetaData("MTA_APPKEY");
    }

    /**
     * 配置值去掉前两个字符后才是真正的id
     */
    public static String getQqAppId() {
        String appId = getAppMetaData("QQ_APPID");
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        // For a stored value "ab123" this returns "123".
        String realId = appId.substring(2);
        Log.d("AppFlavors", "getYsP2PId: real QQ appId = " + realId);
        return realId;
    }

    /**
     * Uses the same prefix handling as getQqAppId: null or empty gives "", otherwise the first two
     * characters are dropped.
     */
    public static String getWeiboAppKey() {
        String appId = getAppMetaData("WEIBO_APPKEY");
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        String realId = appId.substring(2);
        Log.d("AppFlavors", "getYsP2PId: real WEIBO_APPKEY appId = " + realId);
        return realId;
    }

    public static String getBuglyId() {
        return getAppMetaData("BUGLY_ID");
    }

    private static String getAppMetaData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = App.getAppContext().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(App.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // Bundle.getString gives null when the key is absent or its value is not a
                        // String, so every failure path ends in a null result.
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("AppFlavors", "getAppMetaData: key = " + key + "  result = " + resultData);
        return resultData;
    }

    /**
     * 渠道
     */
    public static String getChannel() {
        return "example";
    }

    public static String getFlavor() {
        return "example";
    }
}
