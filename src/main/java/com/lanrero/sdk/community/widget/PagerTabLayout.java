/*
 * A horizontal row of text tabs built from a ViewPager's adapter page titles, with the current
 * page's tab highlighted. setupWithViewPager rebuilds the tabs, detaches the listener it added to
 * the previously bound pager, and attaches a new page listener that restyles every tab on each
 * page change; tapping a tab jumps the pager to that page. Construction posts a change that makes
 * the row wrap its content.
 */
package com.lanrero.sdk.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;

public class PagerTabLayout extends LinearLayout implements com.lanrero.sdk.commonui.tab.PagerTabLayout {
    /**
     * Pager and listener from the last setup, kept so the next setup can detach that listener.
     */
    private ViewPager boundViewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public PagerTabLayout(Context context) {
        this(context, null);
    }

    public PagerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);

        // Posted so the params set by the parent exist when the row forces itself to wrap_content
        // in both directions.
        post(this::adjustLayoutParams);
    }

    private void adjustLayoutParams(){
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        // Old tabs and the old listener go first, so repeated setup calls do not stack tabs or
        // listeners.
        removeAllViews();
        if (boundViewPager != null && pageChangeListener != null) {
            boundViewPager.removeOnPageChangeListener(pageChangeListener);
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            // Without an adapter the row stays empty and no listener is added.
            return;
        }
        int pageCount = adapter.getCount();
        TextView[] tabs = new TextView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // String concatenation turns the CharSequence title into the String createTabView
            // takes.
            final TextView tabView = createTabView("" + title);
            tabs[i] = tabView;
            addView(tabView);
            // Margins are applied in a posted step to the LayoutParams the tab received from
            // addView.
            tabView.post(() -> applyTabMargin(tabView));
            final int position = i;
            tabView.setOnClickListener(view -> selectTab(viewPager, position, view));
            // Only the tab for the pager's current page starts selected; the rest keep the normal
            // style from createTabView.
            if (i == viewPager.getCurrentItem()) {
                tabView.setTextColor(Color.parseColor("#FF719B"));
                tabView.setBackgroundResource(R.drawable.news_tab_bg_selected);
            }
        }
        pageChangeListener = new OnPageChangeAdapter() {
            // The tabs array is captured here, so each page change restyles exactly the tabs from
            // this setup.
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    TextView tabView = tabs[i];
                    if (position == i) {
                        tabView.setTextColor(Color.parseColor("#FF719B"));
                        tabView.setBackgroundResource(R.drawable.news_tab_bg_selected);
                    } else {
                        tabView.setTextColor(Color.parseColor("#999999"));
                        tabView.setBackgroundResource(R.drawable.news_tab_bg_normal);
                    }
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        boundViewPager = viewPager;
    }

    private void applyTabMargin(TextView tabView) {
        ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
        // Only margin-capable params are changed: 15dp left, 3dp top and 10dp bottom.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
            lp.leftMargin = DensityUtils.dp2px(getContext(), 15);
            lp.topMargin = DensityUtils.dp2px(getContext(), 3);
            lp.bottomMargin = DensityUtils.dp2px(getContext(), 10);
            tabView.setLayoutParams(layoutParams);
        }
    }

    private static void selectTab(ViewPager viewPager, int position, View view) {
        // Jumps without smooth scrolling; the resulting onPageSelected call restyles the tabs.
        viewPager.setCurrentItem(position, false);
    }

    private TextView createTabView(String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        textView.setPadding(DensityUtils.dp2px(getContext(), 7),
                DensityUtils.dp2px(getContext(), 3),
                DensityUtils.dp2px(getContext(), 7),
                DensityUtils.dp2px(getContext(), 3));
        textView.setBackgroundResource(R.drawable.news_tab_bg_normal);
        return textView;
    }
}
