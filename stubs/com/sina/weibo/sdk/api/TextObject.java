/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk.api), which Maven Central does not serve: the
 * text of a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
