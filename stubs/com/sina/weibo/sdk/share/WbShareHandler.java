/*
 * Stand-in for the Weibo SDK's share handler (com.sina.weibo.sdk.share), which Maven Central does
 * not serve. Weibo is a host app that is not here: shareMessage logs the message instead of handing
 * it to the Weibo app, and doResultIntent reads the result that an intent coming back to the
 * sharing activity carries under RESULT (RESULT_OK, RESULT_CANCEL, anything else a failure).
 */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String RESULT = "weibo_share_result";
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = 1;

    public WbShareHandler(Activity activity) {
    }

    /**
     * @return false when WbSdk.install has not run
     */
    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null;
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        Log.d("WbShareHandler", "shareMessage: " + (message.textObject == null ? "" : message.textObject.text));
    }

    /**
     * Does nothing for an intent that carries no share result.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra(RESULT)) {
            return;
        }
        switch (data.getIntExtra(RESULT, -1)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
