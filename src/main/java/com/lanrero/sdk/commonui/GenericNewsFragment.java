/*
 * Hosts a tab strip above a pager of child fragments, both set up by the caller through setters
 * before the view exists. onCreateView inflates the layout, and setupViews then does the wiring in
 * order. It attaches an adapter that reads the shared tabs list and adds any page listener. It
 * moves the supplied tab view into its container and binds it to the pager, and finally hands the
 * pager to the configurer. setTabLayout, setPagerTabLayout, setConfigurer and
 * setOnPageChangeListener only store values that setupViews reads, so they must be called before
 * the view is created.
 */
package com.lanrero.sdk.commonui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.tab.PagerTabLayout;
import com.lanrero.sdk.commonui.tab.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个包含ViewPager和TabLayout的通用新闻列表界面
 */
public class GenericNewsFragment extends Fragment {

    private View rootView;
    private ViewGroup tabContainer;
    private View dividerLine;
    private CustomScrollViewPager viewPager;
    private PagerConfigurer configurer;
    private List<TabItem> tabs = new ArrayList<>();
    /**
     * Holds whichever tab view was set last, because setTabLayout and setPagerTabLayout overwrite
     * each other.
     */
    private View tabLayoutView; // TabLayout或PagerTabLayout
    private boolean showDivider = false; // 是否显示Tab分割线
    private ViewPager.OnPageChangeListener pageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_generic_news, null);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        tabContainer = rootView.findViewById(R.id.tab_layout_container);
        dividerLine = rootView.findViewById(R.id.dividing_line);
        viewPager = rootView.findViewById(R.id.custom_scroll_view_pager);
        viewPager.setCanScroll(false);
        // The adapter reads tabs on every call instead of copying it, so getCount and each page
        // title follow the list's current contents.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position).fragment;
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).title;
            }
        });
        if (pageChangeListener != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        if (tabLayoutView != null) {
            // A View may have only one parent, so a tab view still attached to another layout is
            // detached first; otherwise addView would throw IllegalStateException.
            if (tabLayoutView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tabLayoutView.getParent()).removeView(tabLayoutView);
            }
            tabContainer.addView(tabLayoutView);
            // Which cast applies depends on the setter that supplied the view, because each type
            // has its own setupWithViewPager.
            if (tabLayoutView instanceof TabLayout) {
                ((TabLayout) tabLayoutView).setupWithViewPager(viewPager);
            } else if (tabLayoutView instanceof PagerTabLayout) {
                ((PagerTabLayout) tabLayoutView).setupWithViewPager(viewPager);
            }
        }
        // With showDivider at its default false the divider is GONE, so it takes no space in the
        // layout.
        dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        // Runs last, so the configurer sees a pager that already has its adapter, listener and tab
        // binding.
        if (configurer != null) {
            configurer.config(viewPager);
        }
    }

    public void setTabLayout(TabLayout tabLayout) {
        tabLayoutView = tabLayout;
    }

    public void setPagerTabLayout(PagerTabLayout pagerTabLayout) {
        // A null argument also fails this check, since null is never an instance of View, so it
        // throws as well.
        if (!(pagerTabLayout instanceof View)) {
            throw new RuntimeException("实现IPagerTabLayout接口的类必须是View或View的子类");
        }
        tabLayoutView = (View) pagerTabLayout;
    }

    public void addTab(String title, Fragment fragment) {
        TabItem item = new TabItem();
        item.title = title;
        item.fragment = fragment;
        tabs.add(item);
    }

    public void setConfigurer(PagerConfigurer configurer) {
        this.configurer = configurer;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        pageChangeListener = l;
    }

    public interface PagerConfigurer {
        void config(CustomScrollViewPager viewPager);
    }
}
