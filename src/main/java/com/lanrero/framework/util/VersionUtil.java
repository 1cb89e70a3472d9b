package com.lanrero.framework.util;

import android.content.Context;

/**
 * 版本号显示文字
 */
public class VersionUtil {

    /**
     * "V" followed by the app's version name, e.g. "V1.2.0"; only "V" when the name is unknown.
     */
    public static String getVersionText(Context context) {
        String versionName = AppUtil.getVersionName();
        return "V" + (versionName == null ? "" : versionName);
    }
}
