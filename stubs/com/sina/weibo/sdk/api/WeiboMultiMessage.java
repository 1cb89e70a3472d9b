/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which Maven Central does not serve: a
 * message to share, here only its text part.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
}
