/*
 * Full-screen in-app browser for an ad link: start() packs a title and url into an Intent,
 * onCreate builds a WebView in code, adds it to the layout and loads the url, and a top-bar button
 * opens a share dialog for the same title and url. Links on the start page's own host stay in the
 * WebView while others go to the system. JavaScript alert and confirm calls become native dialogs
 * only while the screen is resumed, and page script can reach a bridge object to trigger commands.
 * The resumed flag, set by the lifecycle methods and read by the dialog handlers, is the state
 * these pieces share.
 */
package com.lanrero.sdk.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.lanrero.dependency.SdkManager;
import com.lanrero.dependency.ShareUtil;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.sdk.R;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import org.json.JSONObject;

public class AdOpenUrl extends BaseActivity {
    /**
     * Built in setupWebView rather than inflated, and must exist before loadPage or onKeyDown use
     * it.
     */
    protected WebView webView;
    /**
     * Start address from the Intent; besides being loaded, its host decides which clicked links
     * stay inside the WebView, and it is also the share target.
     */
    protected String url;
    protected String title;
    /**
     * Only while this is true do the JavaScript alert and confirm handlers show their own dialogs;
     * otherwise they fall back to the WebView's default handling.
     */
    protected boolean resumed = false; // 当前页是否可见
    protected boolean finishOnStop = false; // 是否在下次 onStop 时关闭

    /**
     * Entry point for other screens. A blank or null title is replaced by a single space; url must
     * be non-null, and an empty url starts nothing.
     */
    public static void start(Activity activity, String title, String url) {
        if (TextUtils.isEmpty(title)) {
            title = " ";
        }
        if (!url.isEmpty()) {
            Intent intent = new Intent(activity, AdOpenUrl.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_ad_open_url);

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // By the end of onCreate the url has been requested three times: once inside init, once by
        // loadPage and once more through reload.
        initTopBar(title);
        init();
        loadPage();

        webView.reload();
        // The right top-bar view opens the share dialog; the params are built at tap time from the
        // current title and url fields.
        findViewById(R.id.top_bar_right_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.showShareDialog(AdOpenUrl.this, buildShareParams());
            }
        });

        // Checked once at creation: when offline, a tappable overlay is shown, and a tap hides it
        // and retries the load only if the network has come back; taps while still offline do
        // nothing.
        if (!NetworkUtil.isNetworkAvailable()) {
            final View noNetworkView = findViewById(R.id.rl_no_network);
            noNetworkView.setVisibility(View.VISIBLE);
            noNetworkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        noNetworkView.setVisibility(View.GONE);
                        loadPage();
                        webView.reload();
                    }
                }
            });
        }
    }

    private SdkManager.ShareParams buildShareParams() {
        SdkManager.ShareParams shareParams = new SdkManager.ShareParams();
        shareParams.title = title;
        shareParams.summary = "韩星粉丝集中地，追踪韩星们的最新动态";
        shareParams.imageUrl = "最新韩剧等你来看！韩星粉丝集中地，追踪韩星们的最新动态!\n分享自圈粉TV\n";
        shareParams.targetUrl = url;
        shareParams.appName = getString(R.string.app_name);
        return shareParams;
    }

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

    @Override
    protected void onStop() {
        super.onStop();
        // When finishOnStop is true, leaving the screen finishes it instead of keeping it in the
        // back stack.
        if (finishOnStop) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy so the layout no longer holds a
        // destroyed view; the null check covers a destroy before setupWebView assigned it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
        }
        super.onDestroy();
    }

    private void init() {
        // Must come first: loadPage dereferences webView, which is null until setupWebView assigns
        // it.
        setupWebView();
        loadPage();
    }

    private void setupWebView() {
        // Captured here so onProgressChanged below can drive it.
        final ProgressBarDeterminate progressWxShare = (ProgressBarDeterminate) findViewById(R.id.progress_wx_share);
        webView = new WebView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Routing rule: a link whose host equals the start page's host, ignoring case,
                // loads in this WebView; anything else, including schemes with no host such as
                // tel:, goes to the system as ACTION_VIEW. Example: start host m.a.com and a link
                // to host M.A.com stays here, a link to host b.com goes out. If the start url has
                // no host, every link goes out.
                Uri target = Uri.parse(url);
                String host = Uri.parse(AdOpenUrl.this.url).getHost();
                if (host != null && host.equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        // 无可处理该链接的应用
                    }
                }
                // Returning true in both branches tells the WebView not to load the url itself,
                // since each branch has already handled it.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning false lets the WebView apply its default handling, so while the
                // activity is finishing or hidden no dialog of ours is built.
                if (isFinishing()) {
                    return false;
                }
                if (resumed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdOpenUrl.this);
                    builder.setTitle("提示").setMessage(message).setPositiveButton("确认", null);
                    // The key listener consumes every key, including back, and the dialog is not
                    // cancelable, so only the button closes it.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The result is confirmed as soon as the dialog is shown, so page script
                    // resumes at once rather than waiting for the tap.
                    result.confirm();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                if (isFinishing()) {
                    return false;
                }
                if (resumed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AdOpenUrl.this);
                    // Each way the dialog can close answers the JsResult: confirm on the positive
                    // button, cancel on the negative button or on a cancel. The page's confirm()
                    // call waits until one of these runs.
                    builder.setTitle("提示").setMessage(message).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    });
                    // Consuming all keys stops back from closing the dialog, so the answer comes
                    // from a button or another kind of cancel.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // true means this dialog now owns the JsResult and answers it later.
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs 0 to 100; at 100 the bar hides, and any lower value such as 45
                // shows the bar at 45.
                if (newProgress == 100) {
                    progressWxShare.setVisibility(View.GONE);
                } else {
                    progressWxShare.setVisibility(View.VISIBLE);
                    progressWxShare.setProgress(newProgress);
                }
            }
        });
        // Mixed content mode exists from API 21; compatibility mode lets a secure page load some
        // insecure subresources as the WebView decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The WebView fills this LinearLayout through the MATCH_PARENT params set above.
        LinearLayout ll_wx_share_parent = (LinearLayout) findViewById(R.id.ll_wx_share_parent);
        ll_wx_share_parent.addView(webView);
    }

    private void loadPage() {
        // Script must be enabled for the bridge to be reachable; the bridge is exposed under the
        // name webkit, so page script calls window.webkit.shareToWeChat(json).
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "webkit");
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only with no history left does the activity handle
        // it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class JsBridge {

        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        /**
         * 供 JS 调用，解析传入的命令
         */
        @JavascriptInterface
        public void shareToWeChat(String jsonString) {
            // Parsing the command also carries it out; handleShare then receives the parsed
            // command.
            ShareCommand shareCommand = new ShareCommand();
            shareCommand.parseJson(jsonString);
            handleShare(shareCommand);
        }

        private void handleShare(final ShareCommand shareCmd) {
        }

        private class ShareCommand extends BaseModel {

            private String command;

            @Override
            public void parseJson(String jsonString) {
                // Expected input: an object with cmd exchange_pay and params holding id, num and
                // appuid. params is read with optString and parsed again, so it may be a nested
                // object or a string holding JSON. A missing cmd gives an empty string, so the
                // switch never sees null, and an unknown cmd does nothing.
                command = getJsonObject(jsonString).optString("cmd");
                JSONObject jsonObjectParams = getJsonObject(getJsonObject(jsonString).optString("params"));
                switch (command) {
                    case "exchange_pay":
                        // A missing id or num becomes 0 and a missing appuid an empty string; they
                        // are passed unchanged as extras.
                        int id = jsonObjectParams.optInt("id");
                        int num = jsonObjectParams.optInt("num");
                        String appuid = jsonObjectParams.optString("appuid");
                        Intent intent = new Intent();
                        //跳转到钱包兑换界面
                        intent.setComponent(new ComponentName("com.chainedbox.wallet", "com.chainedbox.wallet.module.manage_account.ManageAccountExchangeActivity"));
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        bundle.putInt("num", num);
                        bundle.putString("appuid", appuid);
                        intent.putExtras(bundle);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                        break;
                }
            }
        }
    }
}
