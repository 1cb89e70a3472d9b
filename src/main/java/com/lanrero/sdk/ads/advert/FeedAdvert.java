package com.lanrero.sdk.ads.advert;

/**
 * Adds no methods to SplashAdvert. GdtFeedAd implements it, so ListAdvertFactory can return a feed
 * ad as a SplashAdvert.
 */
public interface FeedAdvert extends SplashAdvert {
}
