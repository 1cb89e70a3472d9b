/*
 * Shows one GDT native express ad, full width with automatic height, inside a container the host
 * supplies. The constructor requests a single ad straight away, so the ad may arrive before or
 * after show is called. onADLoaded stores the ad view, show stores the container, and both then
 * call renderAd. Only the call made once both are present actually places and renders the ad. load
 * tears both down again.
 */
package com.lanrero.sdk.ads.advert.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.FeedAdvert;

public class GdtFeedAd extends BaseAdProvider implements FeedAdvert {
    private Advert.AdListener listener;
    private NativeExpressAD nativeExpressAd;
    private NativeExpressADView adView;
    private ViewGroup container;

    public GdtFeedAd(Activity activity, String appId, String posId) {
        super(appId);
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        nativeExpressAd = new NativeExpressAD(activity, adSize, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // An empty list leaves adView null, so renderAd returns early and nothing appears
                // until a later ad arrives.
                if (adList.size() > 0) {
                    adView = adList.get(0);
                }
                renderAd();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // Render failures reach the host as error code -1 with a fixed message.
                if (listener != null)
                    listener.onError(-1, "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                if (listener != null)
                    listener.onClose();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                // A failed request is reported to the host as a close rather than as an error.
                if (listener != null)
                    listener.onClose();
            }
        });
        // The video options must be set before loadAD, which asks for exactly one ad. Autoplay is
        // muted.
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1);
        builder.setAutoPlayMuted(true);
        nativeExpressAd.setVideoOption(builder.build());
        nativeExpressAd.loadAD(1);
    }

    @Override
    public void show(ViewGroup container) {
        this.container = container;
        renderAd();
    }

    // Puts the loaded ad into the container once both are available.
    private void renderAd() {
        if (container == null || adView == null) {
            return;
        }
        // Returns early when this ad is already the container's first child, so a repeated show or
        // load callback does not re-add or re-render it.
        if (container.getChildCount() > 0 && container.getChildAt(0) == adView)
            return;
        if (container.getChildCount() > 0)
            container.removeAllViews();
        // Android throws when adding a view that still has a parent, so the ad view is detached
        // from any earlier container first.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The container is made visible again because load hides it with GONE.
        container.setVisibility(View.VISIBLE);
        container.addView(adView);
        adView.render();
    }

    @Override
    public void load() {
        // Destroys the ad view and hides the container. The references are cleared.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            container = null;
        }
    }

    @Override
    public void setOnAdListener(Advert.AdListener listener) {
        this.listener = listener;
    }
}
