/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth), which Maven Central does not serve: the
 * token a successful authorisation returns.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
    }
}
