/*
 * Opens a web page in a WebView created in code, with the intent's title in the top bar and its
 * url loaded at once. When no network is found at creation, a retry panel is shown over it. Script
 * alert and confirm calls become native dialogs only while pageVisible, which onResume and onPause
 * set, is true and the activity is not finishing; otherwise the WebView's default handling
 * applies. A progress bar tracks loading, and Back walks the page history before leaving.
 */
package com.lanrero.sdk.commonui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.sdk.R;
import com.gc.materialdesign.views.ProgressBarDeterminate;

public class CommonH5Activity extends BaseActivity {
    protected WebView webView;
    protected String url;
    protected String title;
    /**
     * True between onResume and onPause; gates the script dialogs.
     */
    protected boolean pageVisible = false;
    /**
     * When true, the activity finishes once stopped; this class never sets it.
     */
    protected boolean finishOnStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_common_h5_layout);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initTopBar(title);
        initWebView();
        if (!NetworkUtil.isNetworkAvailable()) {
            // Checked only at creation; the page load in initWebView was already started either
            // way.
            View view = findViewById(R.id.rl_no_network);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> onNetworkRetry(view, v));
        }
    }

    private void onNetworkRetry(View view, View v) {
        // While still offline a tap does nothing and the panel stays.
        if (NetworkUtil.isNetworkAvailable()) {
            view.setVisibility(View.GONE);
            loadUrl();
            webView.reload();
        }
    }

    private void initWebView() {
        ProgressBarDeterminate progressBar = findViewById(R.id.progress_wx_share);
        webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView and the default navigation is skipped.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with certificate errors are not loaded: the request is cancelled.
                handler.cancel();
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // 需要判断CommonH5Activity是否处于显示状态
                if (!isFinishing() && pageVisible) {
                    // The title and button text are fixed; only the message comes from the page.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommonH5Activity.this);
                    builder.setTitle("提示").setMessage(message).setPositiveButton("确认", null);

                    // Every key, Back included, is consumed, and the dialog is not cancelable, so
                    // only the button closes it.
                    builder.setOnKeyListener((dialog, keyCode, event) -> swallowKey2(dialog, keyCode, event));

                    builder.setCancelable(false);
                    AlertDialog waitingDialog = builder.create();
                    waitingDialog.show();
                    // The alert is answered as soon as the dialog is shown, so the page's script
                    // continues without waiting for the button.
                    result.confirm();
                    return true;
                }
                // Returning false leaves the alert to the WebView's default handling.
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // 需要判断CommonH5Activity是否处于显示状态
                if (!isFinishing() && pageVisible) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CommonH5Activity.this);
                    builder.setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确认", (dialog, which) -> confirmJs(result, dialog, which))
                            .setNegativeButton("取消", (dialog, which) -> cancelJs(result, dialog, which));
                    // If the dialog is cancelled other than by a button, the page still gets a
                    // cancel answer.
                    builder.setOnCancelListener(dialog -> cancelJs(result, dialog));
                    // All keys are consumed, so Back cannot dismiss the confirm dialog.
                    builder.setOnKeyListener((dialog, keyCode, event) -> swallowKey(dialog, keyCode, event));
                    AlertDialog waitingDialog = builder.create();
                    waitingDialog.show();
                    return true;
                }
                return false;
            }

            private void cancelJs(JsResult result, DialogInterface dialog, int which) {
                result.cancel();
            }

            private void cancelJs(JsResult result, DialogInterface dialog) {
                result.cancel();
            }

            private boolean swallowKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }

            private void confirmJs(JsResult result, DialogInterface dialog, int which) {
                result.confirm();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            private boolean swallowKey2(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        //https和http混合问题，setMixedContentMode这部分
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        LinearLayout parent = findViewById(R.id.ll_wx_share_parent);
        parent.addView(webView);
        loadUrl();
    }

    private void loadUrl() {
        // JavaScript is enabled before each load, including the retry path.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (finishOnStop) {
            finish();
        }
    }

    /**
     * 让Back键接管WebView默认行为，点击Back键时如果网页可以返回上一级，则表现为返回上一级。
     * 如果不能返回上一级，则执行默认行为
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // 返回键退回
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动Activity的方法，标题和地址都不为空时才启动
     */
    public static void start(Context context, String title, String url) {
        // Both values must be non-null, since isEmpty is called on them; an empty one returns
        // without starting anything.
        if (title.isEmpty() || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, CommonH5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
