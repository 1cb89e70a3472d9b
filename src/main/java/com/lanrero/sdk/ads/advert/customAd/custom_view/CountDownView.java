/*
 * Holds the callback a count-down view fires when it finishes.
 */
package com.lanrero.sdk.ads.advert.customAd.custom_view;

public interface CountDownView {

    interface CountDownCallback {
        void onFinish();
    }
}
