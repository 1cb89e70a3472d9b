/*
 * Thin entry point that writes user identity into AppState and returns ResourceProvider's shared
 * ResourceApi.
 */
package com.lanrero.sdk.common;

import com.lanrero.sdk.resource.ResourceApi;

public class SdkFacade {
    public static void setUser(String userId, boolean isLogin) {
        AppState.userId = userId;
        AppState.loggedIn = isLogin;
    }

    public static void setUserId(String userId) {
        AppState.userId = userId;
    }

    public static ResourceApi getResource() {
        return ResourceProvider.getResource();
    }
}
