/*
 * ViewPager whose swipe paging can be switched off at runtime. When paging is off, it neither
 * intercepts touches from its children nor handles them itself, so the child pages still receive
 * their own gestures.
 */
package com.lanrero.phone.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description: 带有是否可左右滑动的viewpager
 */
public class CustomScrollViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes normally until setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public CustomScrollViewPager(Context context) {
        super(context);
    }

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false lets the child page keep the gesture instead of the pager taking it for
        // a swipe.
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When paging is off, the pager ignores the touch, so a drag that reaches it does not move
        // the pages.
        if (canScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
