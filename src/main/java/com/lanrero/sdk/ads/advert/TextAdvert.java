/*
 * DataAdvert subtype with no extra methods; the text factory returns it.
 */
package com.lanrero.sdk.ads.advert;

public interface TextAdvert extends DataAdvert {
}
