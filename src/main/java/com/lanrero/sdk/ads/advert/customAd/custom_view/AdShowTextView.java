package com.lanrero.sdk.ads.advert.customAd.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lanrero.sdk.ads.advert.marquee.MarqueeTextView;

/**
 * Rolls the ad text across the view with a MarqueeTextView, starting over each time the text has
 * left the view, until the roll is stopped.
 */
public class AdShowTextView extends RelativeLayout implements TextAdView {

    private MarqueeTextView marqueeView;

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
        marqueeView = new MarqueeTextView(context);
        // The marquee draws its text from the first frame, so it starts with an empty one.
        marqueeView.setText("");
        // Once the text has left the view it rolls in again, while this view shows.
        marqueeView.setOnMoveCompletedListener(() -> {
            if (getVisibility() == VISIBLE) {
                marqueeView.startScroll();
            }
        });
        addView(marqueeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Taps go to the ad view behind the text, whose click opens the ad's page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void startRoll() {
        // The marquee starts one scroll per call, so a running one is stopped first.
        marqueeView.stopScroll();
        marqueeView.startScroll();
    }

    @Override
    public void stopRoll() {
        marqueeView.stopScroll();
    }

    /**
     * The next startRoll begins again at the right edge.
     */
    @Override
    public void resetRoll() {
        marqueeView.stopScroll();
    }

    @Override
    public void setAdText(String text) {
        marqueeView.setText(text == null ? "" : text);
    }

    @Override
    public void setRollSpeed(float speed) {
        marqueeView.setSpeed((int) speed);
    }
}
