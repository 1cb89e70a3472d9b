/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth), which Maven Central does not serve: the
 * listener through which an authorisation answers.
 */
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
