/*
 * Contract for a view that loads an ad image from a URL and reports whether the load worked.
 */
package com.lanrero.sdk.ads.advert.customAd.custom_view;

public interface ImageAdView {

    interface ImageAdListener {
        void onImageLoaded();

        void onImageLoadFailed();
    }

    void setAdShowImageViewListener(ImageAdListener listener);

    void setImageUrl(String imageUrl);
}
