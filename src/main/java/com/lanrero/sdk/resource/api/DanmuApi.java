/*
 * Sends danmu messages for a video episode and handles liking and reporting them. sendDanmu moves
 * the work onto AppExecutor, where a synchronous permission check, a local shield-word check and
 * the synchronous send run in that order. Each outcome is posted back through AppContext.runOnMain
 * as a DanmuCallback state code. Liking and reporting pass their HttpCallback straight to execute.
 */
package com.lanrero.sdk.resource.api;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.analytics.ApiEndpoint;

public class DanmuApi extends HttpExecutor {
    public static void sendDanmu(long videoId, String message, int offsetSecond, String color, DanmuCallback callback) {
        AppExecutor.execute(() -> sendDanmuRequest(callback, message, offsetSecond, videoId, color));
    }

    private static void sendDanmuRequest(DanmuCallback callback, String message, int offsetSecond, long videoId, String color) {
        // Checks permission first, with opt_type 2. A failed check yields state -1, and the
        // message is never scanned or sent.
        HttpResponse authResponse = ShieldWordApi.checkUserAuthSync(2);
        if (!authResponse.isSuccess()) {
            AppContext.runOnMain(() -> notifyRequestFailed(callback, authResponse));
            return;
        }

        // Shield words yield state -2 with a null response, so a callback must not assume a
        // response is present.
        if (ShieldWordApi.containsShieldWord(message)) {
            AppContext.runOnMain(() -> notifyBlockedWord(callback));
            return;
        }
        RequestParams params = new RequestParams();
        params.add("message", message);
        params.add("offset", offsetSecond);
        params.add("video_episode_id", videoId);
        params.add("color", color);
        HttpResponse response = executeSync(ApiEndpoint.SendDanmu, params);
        if (response.isSuccess()) {
            // The success message is sent from the worker thread before the callback is posted,
            // and both happen only on success.
            MessageCenter.getInstance().send("msg_send_danmu_success");
            AppContext.runOnMain(() -> notifySendSuccess(callback, response));
        } else {
            AppContext.runOnMain(() -> notifySendFailed(callback, response));
        }
    }

    /**
     * None of the notify methods checks callback for null, so sendDanmu needs a non-null
     * DanmuCallback.
     */
    private static void notifyRequestFailed(DanmuCallback callback, HttpResponse response) {
        callback.onResult(-1, response);
    }

    private static void notifyBlockedWord(DanmuCallback callback) {
        callback.onResult(-2, null);
    }

    private static void notifySendSuccess(DanmuCallback callback, HttpResponse response) {
        callback.onResult(0, response);
    }

    private static void notifySendFailed(DanmuCallback callback, HttpResponse response) {
        callback.onResult(-3, response);
    }

    /**
     * 对弹幕进行点赞
     */
    public static void likeDanmu(int danmuId, int state, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("danmu_id", danmuId);
        params.add("state", state);
        execute(ApiEndpoint.LikeDanmu, params, callback);
    }

    /**
     * 举报弹幕
     */
    public static void reportDanmu(int danmuId, int reportedUserId, int relateOpt, int reason, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("danmu_id", danmuId);
        params.add("danmu_user_id", reportedUserId);
        params.add("relate_opt", relateOpt);
        params.add("reason", reason);
        execute(ApiEndpoint.ReportDanmaku, params, callback);
    }

    public interface DanmuCallback {

        /**
         * state: 0 发送成功，-1 权限校验失败，-2 含屏蔽词，-3 发送失败
         */
        void onResult(int state, HttpResponse response);
    }
}
