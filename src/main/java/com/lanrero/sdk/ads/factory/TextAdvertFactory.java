/*
 * Builds a GdtSplashAd text advert for the activity from the given app id and ad id.
 */
package com.lanrero.sdk.ads.factory;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.TextAdvert;
import com.lanrero.sdk.ads.advert.gdt.GdtSplashAd;

public class TextAdvertFactory {

    public static TextAdvert create(Activity activity, int plat, String appId, String adId) {
        return new GdtSplashAd(activity, appId, adId);
    }
}
