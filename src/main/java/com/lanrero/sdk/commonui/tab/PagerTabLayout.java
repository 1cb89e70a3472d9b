/*
 * Tab strip contract for binding to a ViewPager; implementations must be Views.
 */
package com.lanrero.sdk.commonui.tab;

import androidx.viewpager.widget.ViewPager;

/**
 * 可与ViewPager绑定的导航标签, 实现类必须是View
 */
public interface PagerTabLayout {
    void setupWithViewPager(ViewPager pager);
}
