/*
 * Stand-in for the GDT ad SDK (com.qq.e). The ad SDK is a host service that is not rebuilt
 * here: this class only keeps the members the app calls. The stand-in never loads an ad, so
 * no instance reaches the app.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

/**
 * View of one loaded express ad.
 */
public class NativeExpressADView extends FrameLayout {

    private final AdData boundData;
    private NativeExpressMediaListener mediaListener;

    public NativeExpressADView(Context context, AdData boundData) {
        super(context);
        this.boundData = boundData;
    }

    /**
     * Lays out the ad's content. The stand-in has no ad content to lay out.
     */
    public void render() {
        requestLayout();
    }

    public void destroy() {
        mediaListener = null;
        removeAllViews();
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        this.mediaListener = listener;
    }
}
