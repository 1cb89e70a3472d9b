/*
 * Exposes the feed ad under the ImageAdvert type and adds no behaviour of its own.
 */
package com.lanrero.sdk.ads.advert.gdt;

import android.app.Activity;

import com.lanrero.sdk.ads.advert.ImageAdvert;

public class GdtFeedAdAdapter extends GdtFeedAd implements ImageAdvert {
    public GdtFeedAdAdapter(Activity activity, String appId, String posId) {
        super(activity, appId, posId);
    }
}
