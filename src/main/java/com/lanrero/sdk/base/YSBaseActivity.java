/*
 * Base activity that lays content under a translucent status bar and can build a spacer view as
 * tall as the status bar to pad layouts.
 */
package com.lanrero.sdk.base;

import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 项目基类，适配沉浸式状态栏
 */
public class YSBaseActivity extends FragmentActivity {

    /**
     * Must be called before any content is set, because requestWindowFeature fails once content
     * exists; use it in place of a plain setContentView call.
     */
    public void setContentViewWithStatusBar(@LayoutRes int id) {
        // Request for no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For versions KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // From KitKat, these flags let content extend under the status bar and make the bar
            // see-through, so the layout has to leave room for it.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(id);
    }

    /**
     * 创建状态栏背景
     *
     * @return 状态栏背景
     */
    protected View createStatusBarView() {
        // Reads the platform's status_bar_height dimension in pixels and sizes a full-width
        // LinearLayout child to it; for example, a 72 px bar gives a 72 px spacer.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        View statusBarView = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(params);
        // Transparent, so the spacer only takes up room and the window shows through the
        // translucent bar.
        statusBarView.setBackgroundResource(android.R.color.transparent);
        return statusBarView;
    }
}
