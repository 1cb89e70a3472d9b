/*
 * Draws a 3dp bar that works as a page indicator for a ViewPager: its width is the view width
 * split evenly by the page count, and it slides as pages are dragged. setViewPager reads the
 * adapter and installs a page-change listener. The listener updates offset, the left edge of the
 * selected page's slot, and scrollOffset, the drag shift, and onDraw paints the bar at their sum.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.util.DensityUtils;

public class BannerBar extends View {
    private PagerAdapter adapter;
    private int offset;
    private int indicatorWidth;
    private int height;
    private Paint paint;
    private int scrollOffset;
    private ViewPager.OnPageChangeListener listener;
    private int color = Color.parseColor("#FF719B");

    public BannerBar(Context context) {
        this(context, null);
    }

    public BannerBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        height = DensityUtils.dpToPx(context, 3f);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adapter != null) {
            // Recomputed here because setViewPager may run before the view has a measured width,
            // which would leave indicatorWidth at 0.
            indicatorWidth = adapter.getCount() > 0 ? getMeasuredWidth() / adapter.getCount() : 0;
        }

        // Whatever height the layout asks for, the view ends up 3dp tall.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public void setViewPager(final ViewPager viewPager) {
        adapter = viewPager.getAdapter();
        // The pager must already have its adapter set when this is called.
        indicatorWidth = adapter.getCount() > 0 ? getMeasuredWidth() / adapter.getCount() : 0;
        scrollOffset = 0;
        offset = 0;
        invalidate();

        if (listener != null) {
            viewPager.removeOnPageChangeListener(listener);
        }
        viewPager.addOnPageChangeListener(listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int curPos = viewPager.getCurrentItem();

                if (curPos == position) {
                    // Dragging toward the next page: with indicatorWidth 200 and positionOffset
                    // 0.25 the bar moves 50 px right.
                    scrollOffset = (int) (indicatorWidth * positionOffset);
                } else if (curPos > position) {
                    // The current page lies right of position, so the shift is negative; e.g.
                    // after onPageSelected(1) the settle reports position 0 with offset 0.8,
                    // giving -40 and a left edge of 200 - 40 = 160.
                    scrollOffset = -(int) (indicatorWidth * (1 - positionOffset));
                }

                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                scrollOffset = 0;
                offset = position * indicatorWidth;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager's dragging state, so a new drag starts from the bar's
                // resting place.
                if (state == 1) {
                    scrollOffset = 0;
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(color);
        int left = offset + scrollOffset;
        canvas.drawRect(left, 0, left + indicatorWidth, height, paint);
    }
}
