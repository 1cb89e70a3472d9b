/*
 * Wraps the slot's own advertising bean in a center-crop floating view. A slot that holds only a
 * platform ad, or no advert at all, yields null.
 */
package com.lanrero.sdk.ads.factory;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.FloatAdvert;
import com.lanrero.sdk.ads.advert.view.CenterCropAdvertView;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;

public class ViewAdvertFactory {

    public static FloatAdvert create(Activity activity, AdSlotBean slotBean) {
        AdvertisingBean ad = slotBean.getAdvertisingBean();
        if (ad != null) {
            return new CenterCropAdvertView(activity, ad);
        }
        return null;
    }
}
