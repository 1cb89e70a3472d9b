/*
 * Builds a GdtNativeExpressAd sized advert for the activity from the given app id and ad id.
 */
package com.lanrero.sdk.ads.factory;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.SizedAdvert;
import com.lanrero.sdk.ads.advert.gdt.GdtNativeExpressAd;

public class ActivityAdvertFactory {

    public static SizedAdvert create(Activity activity, int plat, String appId, String adId) {
        return new GdtNativeExpressAd(activity, appId, adId);
    }
}
