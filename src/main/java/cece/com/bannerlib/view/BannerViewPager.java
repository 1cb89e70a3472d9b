package cece.com.bannerlib.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The banner's pager. When it is not scrollable, a drag never pages; the pages still get their
 * touches (clicks), and setCurrentItem (auto-play) still works.
 */
public class BannerViewPager extends ViewPager {

    private boolean scrollable;

    public BannerViewPager(Context context, boolean scrollable) {
        super(context);
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
