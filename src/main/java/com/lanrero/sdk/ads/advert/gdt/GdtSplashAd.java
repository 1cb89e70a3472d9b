/*
 * Shows a GDT splash ad. Each show builds a new SplashAD with this object as its listener and
 * fetches and displays it directly into the given container. The SDK's present, dismiss and no-ad
 * callbacks become onShow, onClose and onError on the host listener, and shown records whether a
 * splash is on screen.
 */
package com.lanrero.sdk.ads.advert.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.TextAdvert;
import com.lanrero.sdk.advert.AdSlotBean;

public class GdtSplashAd extends BaseAdProvider implements TextAdvert, SplashADListener {
    private Advert.AdListener listener;
    private Activity activity;
    private String posId;
    private boolean shown;

    /**
     * Only stores the activity and position id, so nothing is requested until show.
     */
    public GdtSplashAd(Activity activity, String appId, String posId) {
        super(appId);
        this.activity = activity;
        this.posId = posId;
    }

    @Override
    public void onADPresent() {
        if (listener != null)
            listener.onShow();
        shown = true;
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADDismissed() {
        if (listener != null)
            listener.onClose();
        shown = false;
    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null)
            listener.onError(adError.getErrorCode(), adError.getErrorMsg());
        shown = false;
    }

    @Override
    public void onADLoaded(long expireTimestamp) {

    }

    @Override
    public void show(ViewGroup container) {
        // A new SplashAD per call means each show makes its own request, and fetchAndShowIn loads
        // and displays in one step.
        SplashAD splashAD = new SplashAD(activity, posId, this, 0);
        splashAD.fetchAndShowIn(container);
    }

    @Override
    public void setOnAdListener(Advert.AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {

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
