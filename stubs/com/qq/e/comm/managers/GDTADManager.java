/*
 * Stand-in for the GDT ad SDK (com.qq.e). The ad SDK is a host service that is not rebuilt
 * here: this class only keeps the members the app calls.
 */
package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Holds the SDK's one-time initialisation: the application context and the first app id.
 */
public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private Context appContext;
    private String appId;
    private boolean initialized;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Keeps the application context and app id; a second call leaves the first values in place.
     */
    public synchronized boolean initWith(Context context, String appId) {
        if (initialized) {
            return true;
        }
        if (context == null) {
            return false;
        }
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        initialized = true;
        return true;
    }
}
