/*
 * Builds the ImageAdvert for a slot. It returns an ImageBannerView over the slot's own advertising
 * bean when there is one, else a GdtFeedAdAdapter for the platform app key and ad id.
 */
package com.lanrero.sdk.ads.factory;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.ImageAdvert;
import com.lanrero.sdk.ads.advert.gdt.GdtFeedAdAdapter;
import com.lanrero.sdk.ads.advert.view.ImageBannerView;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;
import com.lanrero.sdk.advert.PlatAdvertBean;

public class SplashAdvertFactory {

    public static ImageAdvert create(Activity activity, AdSlotBean slotBean) {
        AdvertisingBean ad = slotBean.getAdvertisingBean();
        if (ad != null) {
            return new ImageBannerView(activity, ad);
        }
        PlatAdvertBean platad = slotBean.getAdBean();
        if (platad != null) {
            return new GdtFeedAdAdapter(activity, platad.getAdAppKey(), platad.getAdId());
        }
        // Null when the slot carries neither kind of advert, so callers must check.
        return null;
    }
}
