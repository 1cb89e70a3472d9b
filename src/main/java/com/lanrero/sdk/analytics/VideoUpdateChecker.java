/*
 * Runs two video requests through the inherited executor helpers, and both work with the shared
 * SdkConfig showSplash flag. checkVideoUpdate asks on a background thread whether there are video
 * updates, sets the flag from the answer, and on an update posts msg_video_update on the main
 * thread. fetchCollectVideos clears the flag and then fetches the collected-video list
 * asynchronously through the callback.
 */
package com.lanrero.sdk.analytics;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.login.LoginManager;

import org.json.JSONObject;

public class VideoUpdateChecker extends HttpExecutor {

    /**
     * 检查视频更新
     */
    public static void checkVideoUpdate() {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // A guest never sends the query, so the flag keeps whatever value it had.
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        //未登录
                        return;
                    }
                    HttpResponse httpResponse = executeSync(ApiEndpoint.IsVideoUpdate, null);
                    // A null or non-JSON body or a network failure lands in the empty catch below,
                    // and so does a code-200 reply with no data object, because optJSONObject
                    // returns null and optInt then throws. In each case showSplash is left
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(httpResponse.getData());
                    boolean requestOk = jsonObject.optInt("code") == 200;
                    if (requestOk) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        // Every code-200 reply writes the flag, so a has_update of 0, or none at
                        // all, turns an earlier true back to false.
                        boolean hasUpdate = dataObject.optInt("has_update") == 1;
                        SdkConfig.getInstance().showSplash = hasUpdate;
                        if (SdkConfig.getInstance().showSplash) {

                            AppContext.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    MessageCenter.getInstance().send("msg_video_update");
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {

                }

            }
        });
    }

    /**
     * 拉取收藏的视频
     * @param callback 请求回调
     */
    public static void fetchCollectVideos(HttpCallback callback) {
        // Clears the flag that checkVideoUpdate may have set, before the list is requested. A
        // check that finishes later can set it again.
        SdkConfig.getInstance().showSplash = false;
        RequestParams requestParams = new RequestParams();
        // This app_key parameter carries the channel, while requestBeforeController adds a
        // separate app_key cookie taken from the user id.
        requestParams.add("app_key", SdkConfig.getInstance().channel);
        requestParams.add("size", 100);
        execute(ApiEndpoint.GetCollectVideo, requestParams, null, callback);
    }
}
