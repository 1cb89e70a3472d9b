/*
 * Contract for a view that plays an ad video from a URL, reports loading, playing, pausing, errors
 * and completion to a VideoAdListener, and reports the time left.
 */
package com.lanrero.sdk.ads.advert.customAd.custom_view;

public interface VideoAdView {

    interface VideoAdListener {

        void onPaused();

        void onError(String errorMsg);

        void onPlaying();

        void onLoading();

        void onComplete();
    }

    void play();

    void setPlayUrl(String url, boolean needAutoPlay);

    void pause();

    void stop();

    //获取视频剩余播放时间
    int getVideoRemainingTime();

    void setCallback(VideoAdListener callback);
}
