/*
 * Shows community web pages in the inherited WebView with a share button, and exposes a JsBridge
 * named "Android" through which the page requests likes. The static open methods turn banner,
 * activity and news beans into a URL. launch appends the user's uid when that URL is on BASE_URL.
 * Pages whose URL contains "type=1" count as news: opening one reports a task for its id, and
 * sharing it sets a share type. likeCount is shared between the bridge's request and its result
 * handler to tell a like from an unlike.
 */
package com.lanrero.sdk.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.lanrero.dependency.SdkManager;
import com.lanrero.dependency.ShareUtil;
import com.lanrero.dependency.qq.QqShare;
import com.lanrero.dependency.weibo.WeiboShare;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.StatusBarUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.bean.community.ActivitiesBean;
import com.lanrero.sdk.resource.bean.community.CommunityBannerBean;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;

public class CommunityH5Activity extends CommonH5Activity {
    /**
     * The host comes from the "api.host" system property when set, otherwise from the default;
     * GUIDE_URL and the uid check in launch both depend on it.
     */
    private static final String BASE_URL = System.getProperty("api.host", "https://service.videoapp.example");
    private static final String GUIDE_URL = BASE_URL + "/community/guide";
    private int likeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exposes a JsBridge to page script as window.Android; only its methods marked
        // @JavascriptInterface are callable from JavaScript.
        webView.addJavascriptInterface(new JsBridge(), "Android");
        Log.d("CommunityH5Activity", "onCreate: " + url);
        findViewById(R.id.top_bar).setBackgroundColor(Color.parseColor("#ffffff"));
        StatusBarUtil.setImmersiveMode(this, true);
        ImageView backImageView = findViewById(R.id.left_icon);
        backImageView.setImageResource(R.mipmap.ic_top_back_black);
        ImageView shareImageView = findViewById(R.id.right_icon);
        shareImageView.setImageResource(R.mipmap.icon_share_black);
        findViewById(R.id.top_bar_right_view).setVisibility(View.VISIBLE);
        findViewById(R.id.top_bar_right_view).setOnClickListener(this::onShareClick);
        if (initWebView()) {
            Uri uri = Uri.parse(url);
            String idStr = uri.getQueryParameter("id");
            // Integer.valueOf throws NumberFormatException for a non-numeric id, which the catch
            // logs so the page still opens.
            if (!TextUtils.isEmpty(idStr)) {
                try {
                    CommunityApi.handleEntNewsTask(3, Integer.valueOf(idStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onShareClick(View view) {
        SdkManager.ShareParams shareParams = new SdkManager.ShareParams();
        shareParams.title = "星影视频-最新韩剧等你来看";
        shareParams.summary = "韩星粉丝集中地，追踪韩星们的最新动态";
        shareParams.imageUrl = "最新韩剧等你来看！韩星粉丝集中地，追踪韩星们的最新动态!\n" +
                "分享自星影视频\n";
        // Shared links swap inApp=true for inApp=false; a URL without that text is shared
        // unchanged.
        shareParams.targetUrl = url.replace("inApp=true", "inApp=false");
        shareParams.appName = getString(R.string.app_name);
        if (initWebView()) {
            shareParams.shareType = 100001;
        }
        ShareUtil.showShareDialog(this, shareParams);
    }

    /**
     * 通过约定的参数来确定 WebView 的类型
     *
     * @return true 资讯
     */
    private boolean initWebView() {
        // A plain substring check, so "type=1" also matches inside longer text such as "type=12".
        boolean isInformation = url.contains("type=1");
        return isInformation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WeiboShare.handleResult(data);
        QqShare.handleActivityResult(requestCode, resultCode, data);
    }

    public static void openBanner(Activity activity, CommunityBannerBean bean) {
        String url;
        // Jump type 3 uses the bean's own link; any other type builds a guide URL, e.g. type 2 and
        // id 15 give GUIDE_URL + "?type=2&id=15&inApp=true".
        if (bean.getJumpTp() == 3) {
            url = bean.getLinkUrl();
        } else {
            String params = "?type=" + bean.getJumpTp() + "&id=" + bean.getId() + "&inApp=true";
            url = GUIDE_URL + params;
        }
        launch(activity, bean.getTitle(), url);
    }

    public static void openActivity(Activity activity, ActivitiesBean bean) {
        String url;
        if (bean.getJumpTp() == 3) {
            url = bean.getLinkUrl();
        } else {
            String params = "?type=" + bean.getJumpTp() + "&id=" + bean.getId() + "&inApp=true";
            url = GUIDE_URL + params;
        }
        launch(activity, bean.getTitle(), url);
    }

    /**
     * News always uses type 1, which initWebView later recognises as a news page.
     */
    public static void openNews(Activity activity, EntNewsBean bean) {
        int jumpType = 1;
        String params = "?type=" + jumpType + "&id=" + bean.getId() + "&inApp=true";
        String url = GUIDE_URL + params;
        launch(activity, bean.getTitle(), url);
    }

    private static void launch(Activity activity, String title, String url) {
        boolean loggedIn = LoginManager.getInstance().isLoggedIn();
        String uid = loggedIn ? LoginManager.getInstance().getUid() : "0";
        // Only URLs on BASE_URL get the uid, so external links from jump type 3 do not; a
        // logged-out user is sent as 0. For GUIDE_URL + "?type=1&id=7&inApp=true" the separator is
        // "&", giving "...&inApp=true&uid=0".
        if (url.startsWith(BASE_URL)) {
            url += (url.contains("?") ? "&" : "?") + "uid=" + uid;
        }

        Intent intent = new Intent(activity, CommunityH5Activity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public class JsBridge {

        /**
         * Called from page JavaScript with a JSON string holding "id" and "likes". A logged-out
         * user gets a toast and the login prompt, and no request is sent. Otherwise the page's
         * current count is kept in likeCount for comparison in handleLikeResult.
         */
        @JavascriptInterface
        public void like(String jsonStr) {
            if (!LoginManager.getInstance().isLoggedIn()) {
                ToastUtil.showToast("登录后才能点赞");
                LoginManager.getInstance().postNoLoginStatus();
                return;
            }
            int id = JsonUtil.getIntFromJson("id", jsonStr);
            likeCount = JsonUtil.getIntFromJson("likes", jsonStr);
            CommunityApi.likeEntNews(id, likeCount, this::handleLikeResult);
        }

        /**
         * A returned count above the stored one means the like was added; an equal or lower count
         * means it was removed. For example, 10 then 11 shows "点赞成功", and 10 then 10 shows "取消点赞".
         * Either way the page receives likeCallback with a JSON string such as
         * {"result":true,"like":11}; on failure result is false and the count is the one sent.
         */
        private void handleLikeResult(HttpResponse response) {
            String resultUrl;
            if (response.isSuccess()) {
                int newLikeCount = JsonUtil.getIntFromJson("likes", response.getData());
                if (newLikeCount > likeCount) {
                    ToastUtil.showToast("点赞成功");
                } else {
                    ToastUtil.showToast("取消点赞");
                }
                likeCount = newLikeCount;
                resultUrl = "javascript:likeCallback(" +
                        "'{" +
                        "\"result\":true" + "," +
                        "\"like\":" + likeCount +
                        "}')";
            } else {
                resultUrl = "javascript:likeCallback(" +
                        "'{" +
                        "\"result\":false" + "," +
                        "\"like\":" + likeCount +
                        "}')";
                ToastUtil.showToast("点赞失败");
            }
            webView.evaluateJavascript(resultUrl, this::logValue);
        }

        /**
         * Logs the value evaluateJavascript hands back from the likeCallback call.
         */
        private void logValue(String value) {
            Log.d("CommunityH5Activity", "onCreate: value = " + value);
        }
    }
}
