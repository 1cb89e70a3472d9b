/*
 * Base activity that builds a page from the shared activity_base layout: it draws content under a
 * transparent status bar, puts a status bar spacer at the top of the bar, inserts the page layout
 * into the root view and wires a back button, a title and an optional right-hand action.
 * setTransparentContentView must run before the findViewById calls, since those views come from
 * the layout it sets. Every activity result is also passed to the Weibo and QQ share handlers.
 */
package com.lanrero.sdk.base;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrero.dependency.qq.QqShare;
import com.lanrero.dependency.weibo.WeiboShare;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.sdk.R;

public class TopBarActivity extends BaseActivity {

    public void initTopBar(int pageContentLayout, String title, String rightText, View.OnClickListener listener) {
        setTransparentContentView(R.layout.activity_base);
        ViewGroup rootView = findViewById(R.id.root_view);
        ViewGroup topBarContainer = findViewById(R.id.top_bar);

        View statusBar = createStatusBarView();
        topBarContainer.addView(statusBar, 0);
        // Inflated against rootView so its layout params come from it, but attached here with
        // addView, which appends it after rootView's existing children.
        View content = LayoutInflater.from(this).inflate(pageContentLayout, rootView, false);
        rootView.addView(content);

        View leftView = findViewById(com.lanrero.framework.R.id.top_bar_left_view);

        TextView titleView = findViewById(com.lanrero.framework.R.id.top_bar_title_view);
        titleView.setText(title);
        leftView.setOnClickListener(v -> onBackClicked(v));

        TextView rightView = findViewById(R.id.top_bar_right_view);
        // The right view shows only for non-empty text; listener may be null, in which case taps
        // on it do nothing.
        if (!TextUtils.isEmpty(rightText)) {
            rightView.setVisibility(View.VISIBLE);
            rightView.setText(rightText);
            rightView.setOnClickListener(v -> dispatchClick(listener, v));
        } else {
            rightView.setVisibility(View.GONE);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * For screens that lay out their own title bar instead of calling initTopBar: returns a new
     * status bar spacer, which the caller puts at index 0 of its bar.
     */
    public View getTopBarLayout() {
        return createStatusBarView();
    }

    private static void dispatchClick(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    @Override
    public void setTransparentContentView(int layoutResID) {
        Window window = getWindow();
        //取消设置透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(Color.TRANSPARENT);

        //让应用主题内容占用系统状态栏的空间
        int flags = window.getDecorView().getSystemUiVisibility();
        // OR-ing keeps any flags already set; LAYOUT_FULLSCREEN lets content extend under the
        // status bar, which is why callers add the spacer from createStatusBarView.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flags);

        super.setContentView(layoutResID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both handlers get every result, whatever its request code.
        WeiboShare.handleResult(data);
        QqShare.handleActivityResult(requestCode, resultCode, data);
    }
}
