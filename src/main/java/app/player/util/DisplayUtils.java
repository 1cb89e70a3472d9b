package app.player.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.WindowManager;

import app.player.core.util.ActivityUtil;

/**
 * Size and screen helpers of the player controller.
 */
public class DisplayUtils {
    /**
     * Width of the strips along the screen edges where system gestures start.
     */
    private static final float EDGE_ZONE_DP = 30.0F;

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dpToPxInt(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * With includeSystemBars the full display width, otherwise the width apps get.
     */
    public static int getScreenWidth(Context context, boolean includeSystemBars) {
        return getScreenMetrics(context, includeSystemBars).widthPixels;
    }

    private static int getScreenHeight(Context context, boolean includeSystemBars) {
        return getScreenMetrics(context, includeSystemBars).heightPixels;
    }

    private static DisplayMetrics getScreenMetrics(Context context, boolean includeSystemBars) {
        if (includeSystemBars) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(metrics);
                return metrics;
            }
        }
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Whether the touch lies in a strip along a screen edge, where the system's own gestures
     * (back, status bar, home) start.
     */
    public static boolean isInEdgeZone(Context context, MotionEvent e) {
        if (e == null) {
            return false;
        }
        int edge = dpToPx(context, EDGE_ZONE_DP);
        float x = e.getRawX();
        float y = e.getRawY();
        return x < edge || x > getScreenWidth(context, true) - edge
                || y < edge || y > getScreenHeight(context, true) - edge;
    }

    public static Activity getActivity(Context context) {
        return ActivityUtil.getActivity(context);
    }
}
