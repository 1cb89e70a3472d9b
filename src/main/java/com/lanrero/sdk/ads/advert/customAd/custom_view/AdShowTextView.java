package com.lanrero.sdk.ads.advert.customAd.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Implements TextAdView with empty methods, so these calls have no visible effect and no layout is
 * inflated.
 */
public class AdShowTextView extends RelativeLayout implements TextAdView {
    /**
     * Only constructors taking attrs exist, so this view is created from XML layouts.
     */
    public AdShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdShowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AdShowTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    private void initView(Context context) {

    }

    @Override
    public void startRoll() {


    }

    @Override
    public void stopRoll() {

    }

    @Override
    public void resetRoll() {

    }

    @Override
    public void setAdText(String text) {

    }

    @Override
    public void setRollSpeed(float speed) {

    }
}
