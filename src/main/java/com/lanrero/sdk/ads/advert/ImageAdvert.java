/*
 * Marker subtype of Advert; the splash factory returns this type.
 */
package com.lanrero.sdk.ads.advert;

public interface ImageAdvert extends Advert {
}
