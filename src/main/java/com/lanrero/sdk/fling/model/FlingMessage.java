package com.lanrero.sdk.fling.model;

/**
 * One casting event handed to FlingUpdateListener: a text for logs and toasts, and the data that
 * belongs to the state (the device list for search results, the device for connect events).
 */
public class FlingMessage {
    public String text;
    public Object data;

    public FlingMessage(String text, Object data) {
        this.text = text;
        this.data = data;
    }
}
