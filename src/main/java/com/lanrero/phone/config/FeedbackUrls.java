/*
 * Builds the feedback-related web page URLs once, at class load, from the "api.host" system
 * property (or a fixed default host) and the app key; only the advice URL also carries device
 * details.
 */
package com.lanrero.phone.config;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.lanrero.framework.util.AppUtil;
import com.lanrero.phone.AppKeys;

public class FeedbackUrls {

    public static final String adviceUrl = System.getProperty("api.host", "http://admin.app.example") + "/h5/advice?app_id=" + AppKeys.getAppKey() + getDeviceInfoParams();
    public static final String declareUrl = System.getProperty("api.host", "http://admin.app.example") + "/h5/declare?appid=" + AppKeys.getAppKey();
    public static final String complaintUrl = System.getProperty("api.host", "http://admin.app.example") + "/h5/complaint?appid=" + AppKeys.getAppKey();
    public static final String serviceUrl = System.getProperty("api.host", "http://admin.app.example") + "/h5/service?appid=" + AppKeys.getAppKey();
    public static final String communityUrl = System.getProperty("api.host", "http://admin.app.example") + "/h5/community?appid=" + AppKeys.getAppKey();

    /**
     * Called during static initialization of adviceUrl, so its values stay fixed for the life of
     * the process. For a model "AB 12" it yields "&model=AB%2012&sysVersion=<SDK
     * level>&appVersion=<version name>", with the model URL-encoded.
     */
    private static String getDeviceInfoParams() {
        StringBuilder builder = new StringBuilder();
        builder.append("&model=").append(Uri.encode(Build.MODEL))
                .append("&sysVersion=").append(Build.VERSION.SDK_INT)
                .append("&appVersion=").append(AppUtil.getVersionName());
        Log.d("feedback", "getDeviceinfoParams: " + builder.toString());
        return builder.toString();
    }

}
