package com.lanrero.framework.design;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * The material TabLayout with a few extra looks: the selected tab's title is bold and can be
 * drawn bigger (setSelectedScaleSize or setSelectedTextSize), unselected titles can be bold too,
 * a fixed number of tabs can share the width (setShowCount), and the indicator can have a fixed
 * width, an end padding and be raised from the bottom.
 * <p>
 * The title styles are spans on the tab text, so the title really is drawn at that size; the tab
 * view resets the plain text size of its TextView on every measure.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    /**
     * Colors of applyDefaultStyle: grey titles, the app's pink for the selected title and the
     * indicator.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#848080");
    private static final int DEFAULT_SELECTED_COLOR = Color.parseColor("#ff728e");

    /**
     * Selected title size as a factor of the normal size. 1 keeps the normal size.
     */
    private float selectedScaleSize = 1f;
    /**
     * Selected title size in px. Above 0 it wins over selectedScaleSize.
     */
    private int selectedTextSize = 0;
    private boolean textUnSelectedBold = false;
    /**
     * How many tabs share the visible width. 0 lets each tab take its own width.
     */
    private int showCount = 0;

    private IndicatorDrawable indicator;
    /**
     * False while the material constructor runs, when the fields above are not set yet.
     */
    private boolean ready;

    private final OnTabSelectedListener styleListener = new OnTabSelectedListener() {
        @Override
        public void onTabSelected(Tab tab) {
            applyTabStyle(tab);
        }

        @Override
        public void onTabUnselected(Tab tab) {
            applyTabStyle(tab);
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.tabStyle);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ready = true;
        init();
    }

    /**
     * Puts the tab styling in place: the indicator drawable that knows the extra indicator
     * settings and the listener that restyles the titles when the selection changes. The
     * constructor calls it already; calling it again changes nothing but restyles the tabs.
     */
    public void init() {
        if (indicator == null) {
            // The material indicator (shape, height, color from XML) is kept and drawn inside the
            // bounds this drawable works out.
            Drawable base = getTabSelectedIndicator();
            indicator = new IndicatorDrawable(base);
            indicator.setBounds(base.getBounds());
            setSelectedTabIndicator(indicator);
        }
        removeOnTabSelectedListener(styleListener);
        addOnTabSelectedListener(styleListener);
        updateTabStyles();
    }

    /**
     * The default look: grey titles, a pink selected title and a short pink indicator.
     */
    public void applyDefaultStyle() {
        setTabTextColors(DEFAULT_TEXT_COLOR, DEFAULT_SELECTED_COLOR);
        setSelectedTabIndicatorColor(DEFAULT_SELECTED_COLOR);
        setSelectedTabIndicatorWidth(dp(19));
        setSelectedTabIndicatorHeight(dp(2));
    }

    /**
     * The selected title is drawn at the normal size times this factor, e.g. 1.4f.
     */
    public void setSelectedScaleSize(float selectedScaleSize) {
        this.selectedScaleSize = selectedScaleSize;
        updateTabStyles();
    }

    /**
     * The selected title is drawn at this size in px.
     */
    public void setSelectedTextSize(int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        updateTabStyles();
    }

    /**
     * The selected title is always bold; true makes the other titles bold as well.
     */
    public void setTextUnSelectedBold(boolean textUnSelectedBold) {
        this.textUnSelectedBold = textUnSelectedBold;
        updateTabStyles();
    }

    /**
     * Each tab gets at least the visible width divided by this count, so about that many tabs are
     * on screen at once. 0 turns it off.
     */
    public void setShowCount(int showCount) {
        this.showCount = showCount;
        requestLayout();
    }

    /**
     * Fixed indicator width in px, centred under the tab. 0 keeps the material width.
     */
    public void setSelectedTabIndicatorWidth(int width) {
        indicator.width = width;
        invalidateIndicator();
    }

    /**
     * Raises the indicator by this many px from the bottom of the tab strip.
     */
    public void setIndicatorTopOffset(int offset) {
        indicator.topOffset = offset;
        invalidateIndicator();
    }

    /**
     * Cuts this many px off the end of the indicator, e.g. to cover only a title that sits at the
     * start of a custom tab view.
     */
    public void setIndicatorPaddingEnd(int paddingEnd) {
        indicator.paddingEnd = paddingEnd;
        invalidateIndicator();
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        if (ready) {
            // A new tab gets no selection callback unless it is selected, so it is styled here.
            applyTabStyle(tab);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ready && showCount > 0 && getChildCount() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int tabWidth = width / showCount;
            // The only child is the tab strip. The material layout sets the tabs' minimum width
            // again when it updates them, so it is set before every measure.
            ViewGroup strip = (ViewGroup) getChildAt(0);
            for (int i = 0; i < strip.getChildCount(); i++) {
                View tabView = strip.getChildAt(i);
                if (tabWidth > 0 && tabView.getMinimumWidth() != tabWidth) {
                    tabView.setMinimumWidth(tabWidth);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateTabStyles() {
        if (!ready) {
            return;
        }
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                applyTabStyle(tab);
            }
        }
    }

    /**
     * Sets the tab's title again, with a size span when selected and a bold span when selected or
     * when unselected titles are bold.
     */
    private void applyTabStyle(Tab tab) {
        CharSequence text = tab.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String title = text.toString();
        boolean selected = tab.getPosition() == getSelectedTabPosition();
        boolean bold = selected || textUnSelectedBold;
        Object sizeSpan = null;
        if (selected) {
            if (selectedTextSize > 0) {
                sizeSpan = new AbsoluteSizeSpan(selectedTextSize);
            } else if (selectedScaleSize > 0 && selectedScaleSize != 1f) {
                sizeSpan = new RelativeSizeSpan(selectedScaleSize);
            }
        }
        if (!bold && sizeSpan == null) {
            if (text instanceof Spanned) {
                tab.setText(title);
            }
            return;
        }
        SpannableString styled = new SpannableString(title);
        if (sizeSpan != null) {
            styled.setSpan(sizeSpan, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (bold) {
            styled.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tab.setText(styled);
    }

    private void invalidateIndicator() {
        // The strip draws the indicator, so it is the view to redraw.
        if (getChildCount() > 0) {
            getChildAt(0).invalidate();
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The material layout sets this drawable's bounds to the selected tab (moving with the pager)
     * and tints it. It draws the original indicator inside those bounds, with the fixed width,
     * end padding and raise applied.
     */
    private static class IndicatorDrawable extends Drawable {
        private final Drawable base;
        int width;
        int topOffset;
        int paddingEnd;

        IndicatorDrawable(Drawable base) {
            this.base = base;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int left = bounds.left;
            int right = bounds.right - paddingEnd;
            if (width > 0) {
                int center = (left + right) / 2;
                left = center - width / 2;
                right = left + width;
            }
            if (right <= left) {
                return;
            }
            base.setBounds(left, bounds.top - topOffset, right, bounds.bottom - topOffset);
            base.draw(canvas);
        }

        @Override
        public int getIntrinsicHeight() {
            return base.getIntrinsicHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            base.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            base.setColorFilter(colorFilter);
        }

        @Override
        public void setTintList(ColorStateList tint) {
            base.setTintList(tint);
        }

        @Override
        public void setTintMode(PorterDuff.Mode tintMode) {
            base.setTintMode(tintMode);
        }

        @Override
        public int getOpacity() {
            return base.getOpacity();
        }
    }
}
