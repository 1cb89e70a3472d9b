/*
 * DataAdvert that can also be resized to a given width and height.
 */
package com.lanrero.sdk.ads.advert;

public interface SizedAdvert extends DataAdvert {

    public void resize(int width, int height);
}
