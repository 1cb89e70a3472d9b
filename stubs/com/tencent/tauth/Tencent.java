/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which Maven Central does not serve. QQ is a
 * host app that is not here: this stand-in plays its part and answers a login or a share at once
 * through the caller's own listener, on the main thread, with the fields the real SDK returns.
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
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Answers as the QQ app would after the user agreed: ret 0, an openid that stays the same for
     * this app id, and a fresh access token.
     *
     * @return 0, the request was handed to the host
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", openIdOf("qq:" + appId));
            response.put("access_token", randomHex());
            response.put("pay_token", randomHex());
            response.put("expires_in", 7776000);
            response.put("pf", "desktop_m_qq-10000144-android-2002-");
            response.put("scope", scope);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
        return 0;
    }

    /**
     * Answers as the QQ app would after the message was sent: ret 0. The bundle must carry a
     * title and a target url, as the real SDK requires for the default type.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
            answerError(listener, new UiError(-6, "传入参数不可以为空", null));
            return;
        }
        Log.d(TAG, "shareToQQ: " + params.getString("title") + " " + params.getString("targetUrl"));
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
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
