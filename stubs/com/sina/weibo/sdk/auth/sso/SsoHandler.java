/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso), which Maven Central does not serve.
 * Weibo is a host app that is not here: this stand-in plays its part and answers an authorisation
 * at once through the caller's own listener, on the main thread.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SsoHandler {

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Answers as the Weibo app would after the user agreed: a uid that stays the same for the
     * registered app key and a fresh token valid for 30 days. Without WbSdk.install the SDK has no
     * app key and the authorisation fails.
     */
    public void authorize(final WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (WbSdk.getAuthInfo() == null) {
                    listener.onFailure(new WbConnectErrorMessage("-1", "WbSdk not installed"));
                    return;
                }
                String seed = "weibo:" + WbSdk.getAuthInfo().getAppKey();
                long uid = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & 0x7fffffffL;
                String token = UUID.randomUUID().toString().replace("-", "");
                long expires = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
                listener.onSuccess(new Oauth2AccessToken(String.valueOf(uid), token, expires));
            }
        });
    }

    /**
     * The stand-in answers in authorize, so no result comes back through an activity.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
