/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.share), which Maven Central does not serve.
 * Weibo is a host app that is not here: shareMessage keeps the message instead of sending it to
 * the Weibo app. The Weibo app answers by returning an intent to the sharing activity; as in the
 * real SDK, doResultIntent reads its result code (extra "_weibo_resp_errcode": 0 success,
 * 1 cancel, 2 failure), so a test plays the host by handing that intent to the activity.
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String KEY_ERRCODE = "_weibo_resp_errcode";
    public static final int ERR_OK = 0;
    public static final int ERR_CANCEL = 1;
    public static final int ERR_FAIL = 2;

    private final Activity activity;
    private boolean registered;
    private WeiboMultiMessage lastMessage;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * @return false when WbSdk.install has not run
     */
    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        lastMessage = message;
        Log.d("WbShareHandler", "shareMessage: " + (message.textObject == null ? "" : message.textObject.text));
    }

    /**
     * The message of the last shareMessage call, or null.
     */
    public WeiboMultiMessage getLastMessage() {
        return lastMessage;
    }

    /**
     * Does nothing for an intent without a Weibo result code, as the real SDK does.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra(KEY_ERRCODE)) {
            return;
        }
        switch (data.getIntExtra(KEY_ERRCODE, -1)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
