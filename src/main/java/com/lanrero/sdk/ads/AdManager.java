/*
 * Lazily built singleton that turns ad requests into advert objects by handing them to static
 * factory methods. It holds no state beyond its own instance, so each create method simply
 * forwards its arguments and returns the factory's result. Two request forms exist: an activity
 * with a numeric type, id and url, or an activity with an AdSlotBean.
 */
package com.lanrero.sdk.ads;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.ads.advert.DataAdvert;
import com.lanrero.sdk.ads.advert.FloatAdvert;
import com.lanrero.sdk.ads.advert.ImageAdvert;
import com.lanrero.sdk.ads.advert.SizedAdvert;
import com.lanrero.sdk.ads.advert.SplashAdvert;
import com.lanrero.sdk.ads.advert.TextAdvert;
import com.lanrero.sdk.ads.factory.ActivityAdvertFactory;
import com.lanrero.sdk.ads.factory.AdvertFactory;
import com.lanrero.sdk.ads.factory.CustomAdvertFactory;
import com.lanrero.sdk.ads.factory.ListAdvertFactory;
import com.lanrero.sdk.ads.factory.SplashAdvertFactory;
import com.lanrero.sdk.ads.factory.TextAdvertFactory;
import com.lanrero.sdk.ads.factory.ViewAdvertFactory;
import com.lanrero.sdk.advert.AdSlotBean;

public class AdManager {

    private static AdManager instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an AdManager.
     */
    private AdManager() {

    }

    public TextAdvert createSplashAd(Activity activity, int type, String id, String url) {
        return TextAdvertFactory.create(activity, type, id, url);
    }

    public SizedAdvert createRewardAd(Activity activity, int type, String id, String url) {
        return ActivityAdvertFactory.create(activity, type, id, url);
    }

    public DataAdvert createBannerAd(Activity activity, AdSlotBean bean) {
        return CustomAdvertFactory.create(activity, bean);
    }

    public FloatAdvert createInterstitialAd(Activity activity, AdSlotBean bean) {
        return ViewAdvertFactory.create(activity, bean);
    }

    public BannerAdvert createNativeAd(Activity activity, AdSlotBean bean) {
        return AdvertFactory.create(activity, bean);
    }

    public SplashAdvert createFeedAd(Activity activity, AdSlotBean bean) {
        return ListAdvertFactory.create(activity, bean);
    }

    public ImageAdvert createVideoAd(Activity activity, AdSlotBean bean) {
        return SplashAdvertFactory.create(activity, bean);
    }

}
