/*
 * Shows a web page in a WebView under a title bar, taking the page address and title from the
 * launching intent. Creation builds the title bar and WebView first, then turns on JavaScript,
 * attaches a script bridge and loads the address. The WebView is created in code and added to a
 * layout container rather than declared in the layout. Links on the start page's host stay inside
 * the WebView, and other links go to the system. Page alerts and confirms become native dialogs
 * only while the activity is in the foreground, and a script command can launch an activity in
 * another app with exchange details.
 */
package com.lanrero.phone.mine.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanrero.phone.R;
import com.lanrero.phone.base.AppBaseActivity;
import com.lanrero.phone.bridge.JsonBridgeHandler;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import org.json.JSONObject;

/**
 * 页面打开网页
 */
public class ActivityOpenUrl extends AppBaseActivity {

    /**
     * Start address from the intent extra; its host decides which links stay inside the WebView.
     */
    private String url;
    private String title;

    private WebView webView;


    /**
     * 外部启动网页界面
     *
     * @param context 上下文
     * @param title   导航栏标题
     * @param url     加载网页地址
     */
    public static void start(Context context, String title,
                      String url) {
        // An empty title or address launches nothing; both must be non-null, since calling isEmpty
        // on null throws NullPointerException.
        if (title.isEmpty() || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ActivityOpenUrl.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithStatusBar(R.layout.activity_share_we_chat);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // setupViews creates the WebView, so it must run before loadPage, which reads the
        // WebView's settings.
        setupViews();
        loadPage();
        webView.reload();
    }

    /**
     * True between onResume and onPause; page dialogs are shown only while this holds, so no
     * dialog opens for a page in the background.
     */
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private boolean finishOnStop = false;
    @Override
    protected void onStop() {
        super.onStop();
        if (finishOnStop) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detach the WebView from its parent before destroying it, so it is no longer in the view
        // tree when it is torn down.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }
    /**
     * 初始化各种view, 只会调用一次
     */
    private void setupViews() {
        /* 初始化导航栏 */
        initTitleBar(title);
        /* 初始化 WebView */
        initWebView();
        /* 加载页面数据 */
        loadPage();
    }

    /**
     * Builds the WebView with its link routing, dialog and progress handlers, then adds it to the
     * container. The progress bar is final so the anonymous client can update it.
     */
    private void initWebView() {
        /* 初始化进度条 */
        final ProgressBarDeterminate progressBar =
                (ProgressBarDeterminate) findViewById(R.id.progress_wx_share);

        /* 创建 WebView */
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(Uri.parse(ActivityOpenUrl.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    // When no app can open the link, the exception is swallowed and the tap does
                    // nothing.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 无可处理该链接的应用
                    }
                }
                // Returning true tells the WebView not to load the URL itself, since both branches
                // have already handled it.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                // Returning false while the activity is finishing or paused lets the WebView apply
                // its default alert handling.
                boolean b = true;
                if (!isFinishing() && resumed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ActivityOpenUrl.this);
                    builder.setTitle("提示").setMessage(message)
                            .setPositiveButton("确认", null);
                    // Consuming every key, including back, together with setCancelable(false),
                    // leaves the OK button as the only way to close the dialog.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface
                                                     arg0, int arg1,
                                             KeyEvent arg2) {
                            return true;
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                    // The alert is confirmed at once, so the page's script goes on without waiting
                    // for the user to press OK.
                    result.confirm();
                } else {
                    b = false;
                }
                return b;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                boolean b = true;
                // Unlike the alert, this JsResult is settled only from the buttons or from
                // cancellation, so the script waits for the user's answer.
                if (!isFinishing() && resumed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOpenUrl.this);
                    builder.setTitle("提示").setMessage(message)
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            result.cancel();
                                        }

                                    });
                    // Cancelling the dialog answers the script with cancel, the same as the
                    // negative button.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            result.cancel();
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int arg1,
                                             KeyEvent arg2) {
                            return true;
                        }
                    });
                    builder.create().show();
                } else {
                    b = false;
                }
                return b;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides; any lower value, for example 40, shows the bar and sets it
                // to 40.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        // From API 21 the WebView blocks http content on https pages by default; compatibility
        // mode lets some of that content load.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        ((LinearLayout) findViewById(R.id.ll_wx_share_parent)).addView(webView);
    }

    /**
     * 加载页面数据
     */
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void loadPage() {
        // Exposes WebShareBridge to page script as the global object webkit, so a page calls
        // webkit.shareToWeChat(json). The object is added before loadUrl so that the loaded page
        // can see it.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new WebShareBridge(this), "webkit");
        webView.loadUrl(url);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when there is no earlier page does it
        // reach the default handling that leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private class WebShareBridge {
        Context context;

        WebShareBridge(Context context) {
            this.context = context;
        }

        /**
         * 微信分享
         */
        @JavascriptInterface
        public void shareToWeChat(String json) {
            // The handler parses the JSON and acts on the command before it is passed to
            // dispatchShare.
            ShareCommandHandler shareCommandHandler = new ShareCommandHandler();
            shareCommandHandler.handle(json);
            dispatchShare(shareCommandHandler);
        }

        private void dispatchShare(ShareCommandHandler shareCommandHandler) {

        }

        private class ShareCommandHandler extends JsonBridgeHandler {
            private String cmd;

            @Override
            protected void handle(String json) {
                // Expects an object with cmd and params; params is read with optString and parsed
                // again. Example:
                // {"cmd":"exchange_pay","params":"{\"id\":3,\"num\":2,\"appuid\":\"u1\"}"}.
                cmd = parseJson(json).optString("cmd");
                JSONObject params = parseJson(parseJson(json).optString("params"));
                // Only exchange_pay is acted on; any other cmd, including the empty string
                // optString gives for a missing key, does nothing.
                switch (cmd) {
                    case "exchange_pay":
                        // A missing id or num becomes 0 and a missing appuid becomes an empty
                        // string, so the target still receives all three extras.
                        int id = params.optInt("id");
                        int num = params.optInt("num");
                        String appuid = params.optString("appuid");
                        Intent intent = new Intent();
                        // Targets one explicit activity in another app by package and class name;
                        // if that app is not installed, starting it throws
                        // ActivityNotFoundException.
                        intent.setComponent(new ComponentName("com.chainedbox.wallet", "com.chainedbox.wallet.module.manage_account.ManageAccountExchangeActivity"));
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        bundle.putInt("num", num);
                        bundle.putString("appuid", appuid);
                        intent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK starts the target in its own task, and request
                        // code 0 is used for the result.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                        break;

                }
            }
        }
    }

}
