/*
 * Stand-in for Tencent MTA (com.tencent.stat), which Maven Central does not serve. MTA is a
 * statistics host service: the stand-in keeps the settings the app makes and sends nothing.
 */
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

    private static String appKey;
    private static String installChannel;
    private static boolean debugEnable;

    public static void setAppKey(Context context, String key) {
        appKey = key;
    }

    public static String getAppKey(Context context) {
        return appKey;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel;
    }

    public static String getInstallChannel(Context context) {
        return installChannel;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }
}
