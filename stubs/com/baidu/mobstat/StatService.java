/*
 * Stand-in for Baidu's statistics SDK (com.baidu.mobstat), an analytics host service: the served
 * SDK needs device internals that the Robolectric host lacks and crashes the app's start there.
 * It only remembers that statistics were started; nothing is sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private static Context context;

    public static void start(Context context) {
        StatService.context = context.getApplicationContext();
    }

    public static boolean isStarted() {
        return context != null;
    }
}
