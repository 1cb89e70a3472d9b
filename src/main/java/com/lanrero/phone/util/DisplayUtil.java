/*
 * Forwards int dp to DensityUtils.dp2px, which scales by density and rounds.
 */
package com.lanrero.phone.util;

import android.content.Context;

import com.lanrero.framework.util.DensityUtils;

public class DisplayUtil {

    /**
     * dp 转 px，四舍五入为整数像素
     */
    public static int dp2px(Context context, int dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
