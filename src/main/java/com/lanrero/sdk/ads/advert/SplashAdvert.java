/*
 * Marker subtype of Advert; the list factory returns this type.
 */
package com.lanrero.sdk.ads.advert;

public interface SplashAdvert extends Advert {
}
