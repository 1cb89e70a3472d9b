/*
 * Converts dp to whole pixels by scaling with the display density and rounding. The Context
 * overloads read the given context's metrics, while the context-free ones go through
 * getDisplayMetrics. Every other name is an alias, and all of them end in toPx.
 */
package com.lanrero.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.lanrero.framework.AppContext;

/**
 * dp 与 px 换算，结果四舍五入为整数像素
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Without a Context the application context is used once AppContext is initialised, the
     * system display metrics before that.
     */
    public static int dpToPx(float dp) {
        return toPx(getDisplayMetrics(), dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    private static DisplayMetrics getDisplayMetrics() {
        Context context = AppContext.getContext();
        if (context != null) {
            return context.getResources().getDisplayMetrics();
        }
        // Resources.getSystem() holds only system-level metrics and is used while AppContext has
        // no context yet.
        return Resources.getSystem().getDisplayMetrics();
    }

    private static int toPx(DisplayMetrics metrics, float dp) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel, e.g. 10 dp at
        // density 2.75 is 27.5, plus 0.5 is 28.0, cast to 28.
        return (int) (dp * metrics.density + 0.5f);
    }
}
