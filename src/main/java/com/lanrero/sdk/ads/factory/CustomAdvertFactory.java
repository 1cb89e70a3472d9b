/*
 * Creates a CustomAdViewController for the activity and hands it the slot data before returning,
 * so the caller gets an advert that already holds its data.
 */
package com.lanrero.sdk.ads.factory;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.DataAdvert;
import com.lanrero.sdk.ads.advert.customAd.CustomAdViewController;
import com.lanrero.sdk.advert.AdSlotBean;

public class CustomAdvertFactory {

    public static DataAdvert create(Activity activity, AdSlotBean slotBean) {
        DataAdvert dataAdvert = new CustomAdViewController(activity);
        dataAdvert.setAdData(slotBean);
        return dataAdvert;
    }
}
