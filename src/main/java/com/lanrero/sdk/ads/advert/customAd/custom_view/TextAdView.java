/*
 * Contract for a view that scrolls ad text at a set speed.
 */
package com.lanrero.sdk.ads.advert.customAd.custom_view;

public interface TextAdView {

    void startRoll();

    void stopRoll();

    void resetRoll();

    void setAdText(String text);

    void setRollSpeed(float speed);
}
