/*
 * Advert that is given slot data and can be played and stopped.
 */
package com.lanrero.sdk.ads.advert;

import com.lanrero.sdk.advert.AdSlotBean;

public interface DataAdvert extends Advert {

    public void setAdData(AdSlotBean data);

    public void play();
    public void stop();
}
