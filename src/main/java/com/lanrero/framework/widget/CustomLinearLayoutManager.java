/*
 * A LinearLayoutManager whose smooth scroll can run at a set pace: while speed is -1 it uses the
 * default scroller, and otherwise it starts a LinearSmoothScroller timed by speed.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private float speed = -1f;

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (speed == -1) {
            super.smoothScrollToPosition(recyclerView, state, position);
        } else {
            LinearSmoothScroller mSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // calculateSpeedPerPixel returns milliseconds per pixel, so speed acts as
                    // milliseconds per inch; e.g. speed 100 at 400 dpi gives 0.25 ms per pixel, so
                    // 1000 px take about 250 ms.
                    return speed / displayMetrics.densityDpi;
                }
            };
            mSmoothScroller.setTargetPosition(position);
            startSmoothScroll(mSmoothScroller);
        }
    }
}
