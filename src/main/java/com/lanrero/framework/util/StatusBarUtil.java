/*
 * Sets the decor view's system UI flags for an activity. The three modes are full immersive with
 * the status and navigation bars hidden, layout behind the status bar with a chosen icon
 * brightness, and a simple immersive toggle. Each call replaces the whole flag set, so flags from
 * earlier calls are lost unless they are set again.
 */
package com.lanrero.framework.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /**
     * 隐藏状态栏和底栏(沉浸模式)，保留原有的状态栏亮模式
     */
    public static void setTransparentStatusBar(Activity activity) {
        int flag;
        // The current flags are read only to carry the light-status-bar bit over into the new set.
        int oldFlag = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The light bit is kept only on API 23+, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists;
        // otherwise LAYOUT_STABLE is used.
        if ((oldFlag & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        // With IMMERSIVE rather than the sticky variant, a swipe from the screen edge brings the
        // bars back and clears the hide flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(flag
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * 设置状态栏文字的亮度。
     *
     * @param activity
     * @param isLightMode 是否亮模式
     */
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Below API 23, or when light mode is off, LAYOUT_STABLE is used and the icons keep their
        // default colour.
        if (isLightMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flag
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * 布局延伸到状态栏下方。
     *
     * @param activity  Activity
     * @param isImmersive 为 true 时状态栏使用亮模式
     */
    public static void setImmersiveMode(Activity activity, boolean isImmersive) {
        View rootView = activity.getWindow().getDecorView();
        // true sets dark status bar icons with the layout under the status bar; false keeps the
        // layout under the status bar with stable insets and default icons.
        if (isImmersive) {
            // 状态栏亮模式
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

}
