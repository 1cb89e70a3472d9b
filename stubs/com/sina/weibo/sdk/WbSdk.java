/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which Maven Central does not serve: keeps the
 * app's registration.
 */
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /**
     * Null until install runs.
     */
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
