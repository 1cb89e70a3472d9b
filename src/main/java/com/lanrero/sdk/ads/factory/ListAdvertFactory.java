/*
 * Builds the SplashAdvert for a list slot. It prefers the slot's own advertising bean, shown as a
 * FitImageAdvertView, then a GdtFeedAd made from the platform app key and ad id, and it returns
 * null when neither is present.
 */
package com.lanrero.sdk.ads.factory;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.SplashAdvert;
import com.lanrero.sdk.ads.advert.gdt.GdtFeedAd;
import com.lanrero.sdk.ads.advert.view.FitImageAdvertView;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;
import com.lanrero.sdk.advert.PlatAdvertBean;

public class ListAdvertFactory {

    /**
     * 根据广告信息生成广告媒体
     *
     * @param slotBean  广告业务数据
     */
    public static SplashAdvert create(Activity activity, AdSlotBean slotBean) {
        AdvertisingBean ad = slotBean.getAdvertisingBean();
        // The slot's own advert wins even when a platform ad is also configured.
        if (ad != null) {
            return new FitImageAdvertView(activity, ad);
        }
        PlatAdvertBean platad = slotBean.getAdBean();
        if (platad != null) {
            return new GdtFeedAd(activity, platad.getAdAppKey(), platad.getAdId());
        }
        // Callers must check for null before calling show().
        return null;
    }
}
