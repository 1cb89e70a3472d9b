/*
 * Reads the active network from ConnectivityManager and reduces it to a connected flag or one of
 * the NETWORK_ type strings. Every public method goes through getActiveNetworkInfo. It returns
 * null for a null context or a missing manager, and that null counts as no network.
 */
package com.lanrero.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrero.framework.AppContext;

/**
 * 网络状态工具
 */
public class NetworkUtil {

    public static final String NETWORK_WIFI = "NETWORK_WIFI";
    public static final String NETWORK_MOBILE = "NETWORK_MOBILE";
    public static final String NETWORK_ETHERNET = "NETWORK_ETHERNET";
    public static final String NETWORK_OTHER = "NETWORK_OTHER";
    /**
     * NetworkStateReceiver treats any type ending with "NONE" as offline.
     */
    public static final String NETWORK_NONE = "NETWORK_NONE";

    /**
     * Uses the application context, so AppContext must be initialised.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo(AppContext.getContext());
        return info != null && info.isConnected();
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not connected, e.g. one still connecting, is reported as
        // NETWORK_NONE, the same as no network at all.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            default:
                // Any other connection type, such as Bluetooth or VPN, falls into NETWORK_OTHER.
                return NETWORK_OTHER;
        }
    }

    public static boolean isWifi(Context context) {
        // True only for a connected Wi-Fi network; ethernet and mobile give false.
        return NETWORK_WIFI.equals(getNetworkType(context));
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        return manager.getActiveNetworkInfo();
    }
}
