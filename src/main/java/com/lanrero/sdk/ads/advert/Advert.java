package com.lanrero.sdk.ads.advert;

import android.view.ViewGroup;

/**
 * 广告接口
 */
public interface Advert {

    void show(ViewGroup container);

    void load();

    void setOnAdListener(AdListener listener);

    /**
     * Releases the advert when its host goes away. load() is the call every advert tears down in.
     */
    default void destroy() {
        load();
    }

  /**
   * Every callback defaults to empty, so listeners override only what they need.
   */
  interface AdListener {
        default void onShow() {}
        default void onClose() {}
        default void onError(int code, String message) {} // 广告展示错误
    }
}
