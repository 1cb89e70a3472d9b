/*
 * Marker subtype of Advert; the view-advert factory returns this type.
 */
package com.lanrero.sdk.ads.advert;

public interface FloatAdvert extends Advert {
}
