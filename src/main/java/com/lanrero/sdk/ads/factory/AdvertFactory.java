/*
 * Picks the banner advert for a slot. The slot's own advertising bean wins, then the platform ad
 * bean, and otherwise the result is null.
 */
package com.lanrero.sdk.ads.factory;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.ads.advert.gdt.GdtBannerAd;
import com.lanrero.sdk.ads.advert.view.CloseableBannerView;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;
import com.lanrero.sdk.advert.PlatAdvertBean;

public class AdvertFactory {

    public static BannerAdvert create(Activity activity, AdSlotBean slotBean) {
        AdvertisingBean ad = slotBean.getAdvertisingBean();
        // A direct advert takes priority even when a platform ad is also set.
        if (ad != null) {
            return new CloseableBannerView(ad);
        }
        PlatAdvertBean platad = slotBean.getAdBean();
        if (platad != null) {
            // The platform app key and ad id go to GdtBannerAd.
            return new GdtBannerAd(activity, platad.getAdAppKey(), platad.getAdId());
        }
        // Callers must handle null when the slot holds neither kind of advert.
        return null;
    }
}
