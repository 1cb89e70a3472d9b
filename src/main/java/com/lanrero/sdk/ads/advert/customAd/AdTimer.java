/*
 * Contract for a countdown driven by ad slot data: set the data and a listener, then start; ticks
 * report seconds until onFinished.
 */
package com.lanrero.sdk.ads.advert.customAd;

import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;

public interface AdTimer {

    void setAdData(AdSlotBean data);

    AdvertisingBean getAdvertisingBean();

    void setListener(TickListener listener);

    void start();

    void stop();

    interface TickListener {
        void onTick(int sec);

        void onFinished();
    }
}
