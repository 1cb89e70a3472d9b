/*
 * Builds a two-stop linear GradientDrawable from a start colour to an end colour along the given
 * orientation; ViewGradientAnimator rebuilds one on each frame it draws.
 */
package com.lanrero.framework.util;

import android.graphics.drawable.GradientDrawable;

/**
 * 渐变工具类
 */
public class GradientUtil {

    /**
     * 获取 GradientDrawable
     */
    public static GradientDrawable createGradientDrawable(int begColor, int endColor, GradientDrawable.Orientation orientation) {
        int[] colors = new int[] {begColor, endColor};
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return drawable;
    }

}
