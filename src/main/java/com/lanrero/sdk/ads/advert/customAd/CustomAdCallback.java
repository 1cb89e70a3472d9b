/*
 * Declares the listener an ad view uses to report that its ad was shown, failed with a message, is
 * playing or completed.
 */
package com.lanrero.sdk.ads.advert.customAd;

public interface CustomAdCallback {

    interface EventListener {
        /**
         * 当广告显示的时候调用
         */
        void onShowed();

        /**
         * 广告加载或播放出错
         *
         * @param msg 错误信息
         */
        void onError(String msg);

        void onPlaying();

        void onComplete();
    }

}
