/*
 * Wraps a GDT unified banner for the host's banner slot. The constructor sets up the SDK through
 * the base class and builds one banner view for the activity and position id. show puts that view
 * into a container the caller supplies and then requests an ad into it. SDK events reach the host
 * listener only through adListener.
 */
package com.lanrero.sdk.ads.advert.gdt;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.BannerAdvert;

public class GdtBannerAd extends BaseAdProvider implements BannerAdvert {
    private UnifiedBannerView bannerView;
    private Advert.AdListener listener;

    /**
     * Only three SDK events reach the host: no-ad becomes onError with the SDK's code and message,
     * exposure becomes onShow, and closing becomes onClose. The other events are only logged, and
     * each forward is skipped while no listener is set.
     */
    private UnifiedBannerADListener adListener = new UnifiedBannerADListener() {
        @Override
        public void onNoAD(AdError adError) {
            if (listener != null)
                listener.onError(adError.getErrorCode(), adError.getErrorMsg());
            Log.d("点击了关闭", "onNoAD: ");
        }

        @Override
        public void onADReceive() {
            Log.d("点击了关闭", "onADReceive: ");
        }

        @Override
        public void onADExposure() {
            if (listener != null)
                listener.onShow();
            Log.d("点击了关闭", "onADExposure: ");
        }

        @Override
        public void onADClosed() {
            if (listener != null)
                listener.onClose();
            Log.d("点击了关闭", "onADClosed: ");
        }

        @Override
        public void onADClicked() {
            Log.d("点击了关闭", "onADClicked: ");
        }

        @Override
        public void onADLeftApplication() {
            Log.d("点击了关闭", "onADLeftApplication: ");
        }

        @Override
        public void onADOpenOverlay() {
            Log.d("点击了关闭", "onADOpenOverlay: ");
        }

        @Override
        public void onADCloseOverlay() {
            Log.d("点击了关闭", "onADCloseOverlay: ");
        }
    };

    public GdtBannerAd(Activity activity, String appId, String posId) {
        super(appId);
        bannerView = new UnifiedBannerView(activity, posId, adListener);
    }

    @Override
    public void show(ViewGroup container) {
        // The container is cleared and the banner is detached from any earlier parent first,
        // because Android refuses to add a view that already has a parent. The ad request starts
        // only after the view is in place, so every show sends a new request.
        container.removeAllViews();
        if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        container.addView(bannerView);
        bannerView.loadAD();
    }

    @Override
    public void load() {
        bannerView.destroy();
        bannerView = null;
    }

    @Override
    public void setOnAdListener(Advert.AdListener listener) {
        this.listener = listener;
    }

}
