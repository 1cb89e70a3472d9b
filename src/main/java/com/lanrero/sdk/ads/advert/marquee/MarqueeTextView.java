/*
 * Custom view that draws one line of bold white 16dp text and scrolls it leftward, starting from
 * the right edge. Attaching to a window starts the scroll and detaching stops it. scrollRunnable,
 * posted on the view, moves the text 5 px per tick and redraws, with the tick delay set by
 * setSpeed. When the text has fully passed the left edge, the completion listener fires and ticks
 * stop. A tap on the text opens the advert's jump URL when it has one.
 */
package com.lanrero.sdk.ads.advert.marquee;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.ads.AdOpenUrl;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.AdvertisingBean;

public class MarqueeTextView extends View {
    private float textWidth;
    private float textHeight;

    private OnCompletedListener listener;
    private boolean scrolling = false;
    /**
     * Pixels the text has moved left, so the text's left x is measuredWidth - offset.
     */
    private int offset = 0;
    private int scrollInterval = 100;
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            offset += 5;
            invalidate();
            // After stopScroll, a tick that is already running does not reschedule itself.
            if (scrolling) {
                // Example: width 300 and text 200 wide give 300 - offset + 200 < 0 once offset
                // passes 500, that is at offset 505 after 101 ticks. The listener then fires and
                // no further tick is posted, although scrolling stays true.
                if (getMeasuredWidth() - offset + textWidth < 0) {
                    if (listener != null) {
                        listener.onCompleted();
                    }
                } else {
                    postDelayed(scrollRunnable, scrollInterval);
                }
            }
        }
    };

    private Paint textPaint;
    private AdvertisingBean advertBean;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(DensityUtils.dpToPx(16.0F));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
    }

    private String text;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        // The hit test uses only x against the text's current span. Any event inside the span
        // returns true, so the view keeps receiving the gesture through ACTION_UP, where the jump
        // is made with the context cast to Activity.
        if (touchX > getMeasuredWidth() - offset && touchX < getMeasuredWidth() - offset + textWidth) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (advertBean != null && advertBean.isJump() && !TextUtils.isEmpty(advertBean.getJumpUrl()))
                    AdOpenUrl.start((Activity) getContext(), advertBean.getShowText(), advertBean.getJumpUrl());
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline sits at half the view height plus half the text bounds height, which
        // roughly centres the text vertically.
        canvas.drawText(text, getMeasuredWidth() - offset,
                getMeasuredHeight() / 2f + textHeight / 2, textPaint);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    public void setAdvert(AdSlotBean adSlotBean) {
        AdvertisingBean ad = adSlotBean.getAdvertisingBean();
        // An advert with no advertising bean is ignored, and the current text and speed stay as
        // they are.
        if (ad == null)
            return;
        this.advertBean = ad;
        setText(advertBean.getShowText());
        setSpeed(adSlotBean.getSpeed());
    }

    // A higher speed gives a shorter frame delay, kept between 10 and 100 ms.
    public void setSpeed(int speed) {
        // Examples: speed 1 gives 100 ms, 5 gives 60 ms and 10 gives 10 ms. Speed 12 gives -10,
        // clamped to 10, and speed 0 gives 110, clamped to 100.
        scrollInterval = 100 - (speed - 1) * 10;
        if (scrollInterval < 10) {
            scrollInterval = 10;
        } else if (scrollInterval > 100) {
            scrollInterval = 100;
        }
    }

    public void setText(String text) {
        this.text = text;
        Rect bounds = new Rect();
        // The pixel bounds of the text feed the touch hit test, the end-of-scroll check and the
        // vertical centring in onDraw.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textWidth = bounds.width();
        textHeight = bounds.height();
    }

    public void startScroll() {
        // Resetting offset makes a restart begin again from the right edge, and post runs the
        // first tick on the view's thread.
        offset = 0;
        scrolling = true;
        post(scrollRunnable);
    }

    public void stopScroll() {
        scrolling = false;
        // Removing the pending tick means no further frames are scheduled.
        removeCallbacks(scrollRunnable);
    }

    public void setOnMoveCompletedListener(OnCompletedListener listener) {
        this.listener = listener;
    }

    public interface OnCompletedListener {
        void onCompleted();
    }
}
