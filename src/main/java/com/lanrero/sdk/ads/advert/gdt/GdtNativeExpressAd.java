/*
 * Shows a GDT native express ad inside its own FrameLayout wrapper, which show places into the
 * caller's container. Unlike the other providers here, it does not extend BaseAdProvider and does
 * not initialise the SDK itself. Each show builds a new request with the size stored by resize.
 * The result comes back to this object as the SDK listener: onADLoaded swaps the new ad view into
 * the wrapper and renders it, and the render, close and no-ad callbacks report to the host
 * listener. Video ads also get mediaListener, which only logs playback.
 */
package com.lanrero.sdk.ads.advert.gdt;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;

import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.SizedAdvert;
import com.lanrero.sdk.advert.AdSlotBean;

public class GdtNativeExpressAd implements SizedAdvert, NativeExpressAD.NativeExpressADListener {
    /**
     * Set true when rendering succeeds, and false on render failure, close or no-ad.
     */
    private boolean rendered;
    private NativeExpressAD nativeExpressAd;
    private NativeExpressADView adView;
    private Advert.AdListener listener;
    private ViewGroup container;
    private String appId;
    private String posId;
    private Activity activity;
    /**
     * Both start at WRAP_CONTENT and are read only when loadAd builds the next ADSize.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public GdtNativeExpressAd(Activity activity, String appId, String posId) {
        this.activity = activity;
        setIds(appId, posId);

        // The wrapper outlives individual ads and host containers: callers get it through getView,
        // and onADLoaded swaps ads inside it.
        container = new FrameLayout(activity);
        setContainerSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContainerSize(final int width, final int height) {
        container.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Only stores the size, so it takes effect at the next show. It does not change the wrapper's
     * layout params, which setContainerSize sets.
     */
    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setIds(String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    @Override
    public void show(ViewGroup container) {
        // Each call starts a fresh request with a new NativeExpressAD. The wrapper is attached at
        // once, still empty, and is filled later when onADLoaded runs.
        loadAd();
        container.removeAllViews();
        if (getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) getView().getParent()).removeView(getView());
        }
        container.addView(getView());
    }

    @Override
    public void load() {
        // Releases the current ad view, but the field keeps pointing at it until the next
        // onADLoaded replaces it.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void setOnAdListener(Advert.AdListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return container;
    }

    private ADSize createAdSize() {
        return new ADSize(width, height);
    }

    /**
     * The listener passed in is this object, so the outcome arrives through onADLoaded, onNoAD and
     * the render callbacks. A NumberFormatException while building or sending the request is
     * logged as an invalid ad size and is not rethrown.
     */
    private void loadAd() {
        try {
            nativeExpressAd = new NativeExpressAD(activity, createAdSize(), posId, this);
            nativeExpressAd.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(true)
                    .build());
            nativeExpressAd.loadAD(1);
        } catch (NumberFormatException e) {
            Log.w("GDTNative", "ad size invalid.");
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // The previous ad is destroyed and the wrapper is emptied and made visible, so only the
        // newest ad is shown.
        if (adView != null) {
            adView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Takes the first ad only, since loadAd asks for exactly one.
        adView = adList.get(0);
        Log.i("GDTNative", "onADLoaded, video info: " + describeAd(adView));

        // Pattern type 2 is a video ad
        if (adView.getBoundData().getAdPatternType() == 2) {
            adView.setMediaListener(mediaListener);
        }
        // The view is added before render, and onRenderSuccess then reports onShow.
        container.addView(adView);
        adView.render();
    }

    /**
     * Builds a log summary such as "title:T,desc:D,patternType:2, video info: {...}", appending
     * player details only for video ads. It returns null when the ad has no bound data.
     */
    private String describeAd(NativeExpressADView ad) {

        AdData boundData = ad.getBoundData();
        if (boundData != null) {

            StringBuilder sb = new StringBuilder();
            sb.append("title:").append(boundData.getTitle()).append(",");
            sb.append("desc:").append(boundData.getDesc()).append(",");
            sb.append("patternType:").append(boundData.getAdPatternType());
            if (boundData.getAdPatternType() == 2) {
                sb.append(", video info: ").append(describePlayer(boundData.getProperty(AdData.VideoPlayer.class)));
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        rendered = false;
    }

    /**
     * The host hears onShow only after rendering succeeds, not when the ad is loaded.
     */
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        if (listener != null)
            listener.onShow();
        rendered = true;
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
        rendered = false;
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
        // Falls back to a fixed message when the SDK gives none, so the host always receives a
        // non-null message.
        if (listener != null)
            listener.onError(adError.getErrorCode(),
                    adError.getErrorMsg() == null ? "广告加载失败"
                            : adError.getErrorMsg());
        rendered = false;
    }


    /**
     * Attached only to video ads in onADLoaded. It logs playback stages, with player state where
     * describePlayer can give it.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
            Log.i("GDTNative", "onVideoInit: "
                    + describePlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
            Log.i("GDTNative", "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
            Log.i("GDTNative", "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
            Log.i("GDTNative", "onVideoStart: "
                    + describePlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
            Log.i("GDTNative", "onVideoPause: "
                    + describePlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
            Log.i("GDTNative", "onVideoComplete: "
                    + describePlayer(nativeExpressADView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
            Log.i("GDTNative", "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
            Log.i("GDTNative", "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
            Log.i("GDTNative", "onVideoPageClose");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {

        }

    };

    /**
     * Formats a player as {state:S,duration:D,position:P}, or returns null when there is no
     * player.
     */
    private String describePlayer(AdData.VideoPlayer player) {
        if (player != null) {
            return "{state:" + player.getVideoState() + ",duration:"
                    + player.getDuration() + ",position:" + player.getCurrentPosition() + "}";
        } else {
            return null;
        }

    }

    @Override
    public void setAdData(AdSlotBean adSlotBean) {

    }

    @Override
    public void play() {

    }

    @Override
    public void stop() {

    }
}
