/*
 * A FrameLayout that keeps a width-to-height ratio: with the width locked the height is derived
 * from it, otherwise the width is derived from the height. FrameLayout then measures the children
 * with that exact size.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {
    private boolean lockWidth = true;
    private float ratio = 1;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        if (lockWidth) {
            // Example: setRatio(16, 9) gives a ratio of about 1.78, and a width of 1080 gives 1080
            // / 1.78 = 607.5, cut to 607.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() / ratio), MeasureSpec.EXACTLY);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (getMeasuredHeight() * ratio), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Neither setter requests a layout, so a new ratio takes effect on the next measure pass.
     */
    public void setRatio(int widthVal, int heightVal) {
        ratio = ((float) widthVal) / ((float) heightVal);
    }

    public void setRatio(float widthVal, float heightVal) {
        ratio = widthVal / heightVal;
    }

    public void setLockWidth(boolean lockWidth) {
        this.lockWidth = lockWidth;
    }
}
