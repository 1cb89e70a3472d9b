/*
 * Process-wide mutable user, device and label flags, read and written through static fields.
 */
package com.lanrero.sdk.common;

public class AppState {
    public static String userId = "";
    public static boolean loggedIn;
    public static boolean labelEnabled = true;
    public static  String deviceId = "";
}
