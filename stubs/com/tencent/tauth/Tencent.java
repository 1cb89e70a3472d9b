/*
 * Stand-in for the QQ open SDK's entry point (com.tencent.tauth), which Maven Central does not
 * serve. QQ is a host app that is not here: a login or a share is answered at once, on the main
 * thread, through the caller's own listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    private static final String TAG = "Tencent";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Answers as the QQ app would after the user agreed: an openid that stays the same for this app
     * id, and a fresh access token.
     *
     * @return 0, the request was handed to the host
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("openid", openIdOf("qq:" + appId));
            response.put("access_token", randomHex());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
        return 0;
    }

    /**
     * Answers as the QQ app would after the message was sent. A message needs a title and a link
     * to share.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
            answerError(listener, new UiError(1, "nothing to share: no title or link", null));
            return;
        }
        Log.d(TAG, "shareToQQ: " + params.getString("title") + " " + params.getString("targetUrl"));
        answer(listener, new JSONObject());
    }

    /**
     * The stand-in answers at once, so no result ever comes back through an activity.
     *
     * @return false, nothing was delivered
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void answer(final IUiListener listener, final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static void answerError(final IUiListener listener, final UiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    static String openIdOf(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    }

    static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
