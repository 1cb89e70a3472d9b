/*
 * Shared base for the GDT ad providers: it keeps the app id and initialises the GDT SDK with it
 * unless the SDK is already initialised.
 */
package com.lanrero.sdk.ads.advert.gdt;

import com.qq.e.comm.managers.GDTADManager;

import com.lanrero.framework.AppContext;

public abstract class BaseAdProvider {
    protected String appId;

    BaseAdProvider(String appId) {
        this.appId = appId;
        if (!GDTADManager.getInstance().isInitialized()) {
            GDTADManager.getInstance().initWith(AppContext.getContext(), appId);
        }
    }
}
