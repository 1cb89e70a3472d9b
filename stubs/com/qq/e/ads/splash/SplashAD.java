/*
 * Stand-in for the GDT ad SDK (com.qq.e). The ad SDK is a host service that is not rebuilt
 * here: this class only keeps the members the app calls. Every fetch answers "no ad".
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

/**
 * Full-screen opening ad. fetchAndShowIn reports onNoAD on the main thread, so the caller goes
 * on as it does when no ad fills the slot.
 */
public class SplashAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            if (listener != null) {
                listener.onNoAD(AdError.noAd());
            }
        });
    }
}
