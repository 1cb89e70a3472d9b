/*
 * Marker subtype of Advert for banner slots; adds no methods.
 */
package com.lanrero.sdk.ads.advert;

public interface BannerAdvert extends Advert {
}
