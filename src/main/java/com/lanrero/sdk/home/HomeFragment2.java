/*
 * Builds the home screen and keeps its category tabs in step with what the presenter loads.
 * onCreateView inflates the layout, styles the top bars, wires the search and record buttons, then
 * creates a HomeListPresenter and calls load(). The presenter answers through the HomeCallback
 * methods. onTypes rebuilds the parallel typeNames and fragments lists and installs a fresh pager
 * adapter, while the other callbacks push data into the matching page fragments. The inner adapter
 * reads both lists straight from the outer fields, so they must stay the same length and in the
 * same order. A pull-to-refresh calls load() again and repeats the whole cycle.
 */
package com.lanrero.sdk.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.analytics.VideoUpdateChecker;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.home.fragment.AllClassifyFragment;
import com.lanrero.sdk.home.fragment.ClassifyFragment;
import com.lanrero.sdk.home.fragment.NewClassifyFragment;
import com.lanrero.sdk.home.presenter.HomeListPresenter;
import com.lanrero.sdk.record.YSPlayRecordActivity;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ClassifyBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagListBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.searchnew.SearchActivityN;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment2 extends FollowStateFragment implements SwipeRefreshLayout.OnRefreshListener, HomeListPresenter.HomeCallback, HomeTabHost {

    private View rootView;

    private FragmentActivity activity;
    private View              searchBar;

    private TabLayout          classifyTab;
    private ViewPager          classifyPager;
    private HomePagerAdapter   pagerAdapter;
    private List<String>       typeNames = new ArrayList<>();
    private List<FollowStateFragment> fragments = new ArrayList<>();
    private HomeListPresenter  presenter;
    private SwipeRefreshLayout refreshLayout;
    private View               emptyLayout;
    private View               loadingLayout;
    private View               recordIcon;
    /**
     * Counter bumped once per HomePagerAdapter construction; it becomes the upper 32 bits of that
     * adapter's item ids.
     */
    private long               pageGeneration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.ys_fragment_main, null);
        // Must run after inflation because it looks views up in rootView.
        dispatchPending();
        initViews();
        applyStatusBarInset();
        // Runs last so that every view field the callbacks touch (refreshLayout, loadingLayout,
        // emptyLayout, classifyPager) is already assigned, even if load() answers synchronously.
        initPresenter();
        return rootView;
    }

    private void dispatchPending() {
        SdkConfig config = SdkConfig.getInstance();
        ((ImageView) rootView.findViewById(R.id.ys_main_top_left_ic)).setImageResource(config.homeIcon);

        ((ImageView) rootView.findViewById(R.id.ys_main_top_record_ic)).setImageResource(config.recordIcon);

        // The same drawable goes on both the top bar and the category bar so they read as one
        // strip.
        setTopBarBackground(R.drawable.ys_bg_common_top_new);
    }

    private void setTopBarBackground(int drawableResId) {
        View topBar         = rootView.findViewById(R.id.ys_main_top_bar);
        View categoryBarBar = rootView.findViewById(R.id.ys_main_classify_bar);
        topBar.setBackgroundResource(drawableResId);
        categoryBarBar.setBackgroundResource(drawableResId);
    }

    private void initViews() {
        activity = getActivity();
        searchBar = rootView.findViewById(R.id.ys_search_bar);
        recordIcon = rootView.findViewById(R.id.ys_main_top_record_ic);
        classifyTab = (TabLayout) rootView.findViewById(R.id.ys_classify_tab);
        classifyPager = (ViewPager) rootView.findViewById(R.id.ys_classify_pager);
        emptyLayout = rootView.findViewById(R.id.ys_home_empty_layout);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ys_home_empty_refresh);
        loadingLayout = rootView.findViewById(R.id.ys_home_loading_layout);

        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);

        classifyTab.init();
        classifyTab.setSelectedScaleSize(1.4f);
        classifyTab.setTabMode(0);
        searchBar.setOnClickListener(v -> onSearchClick(v));
        recordIcon.setOnClickListener(v -> onRecordClick(v));
    }

    private void onSearchClick(View v) {
        SearchActivityN.start(getActivity());
    }

    private void onRecordClick(View v) {
        YSPlayRecordActivity.start(getActivity());
    }

    /**
     * Linear search by exact title, where TextUtils.equals treats two nulls as equal. For example,
     * with titles ["推荐", "A"] and type "A", the loop stops at i=1, so the pager animates to page 1
     * and the method returns true. With no match, the loop ends at i == size, which is mapped to
     * -1, and the method returns false.
     */
    public boolean selectTab(String type) {
        int i;
        for(i = 0; i < typeNames.size(); i ++) {
            if(TextUtils.equals(type, typeNames.get(i))) {
                break;
            }
        }
        if(i >= typeNames.size()) {
            i = -1;
        }

        if(i != -1) {
            classifyPager.setCurrentItem(i,true);
        }

        return i != -1;
    }

    private void initPresenter() {
        presenter = new HomeListPresenter(this);
        presenter.load();
        VideoUpdateChecker.checkVideoUpdate();
    }

    @Override
    public void onTypes(List<ResourceTypeBean> types) {
        // The spinner and loading view are cleared first, whatever the outcome, so neither stays
        // up after an empty response.
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        // New lists are assigned rather than cleared. Any existing adapter reads these fields, so
        // it sees the new contents immediately.
        typeNames = new ArrayList<>();
        fragments = new ArrayList<>();
        if(types == null || types.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            // On an empty response, the existing adapter is told to refresh, and its count drops
            // to 0 because both lists are now empty.
            if(pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
            for(int i = 0; i < types.size(); i ++) {
                ResourceTypeBean typeBean = types.get(i);
                // Only types with tp == 3 become pages, and a repeated type name is skipped, so
                // the first entry with that name wins.
                if(typeBean.getTp() == 3){
                    if(!typeNames.contains(typeBean.getTypeName())) {
                        typeNames.add(typeBean.getTypeName());
                        NewClassifyFragment fragment = new NewClassifyFragment();
                        fragment.setPresenter(presenter);
                        fragment.setResourceType(typeBean);
                        fragments.add(fragment);
                    }
                }
            }

            // typeNames.size() is never negative, so this is always 0 and the recommend tab is
            // always first. For example, types A and B give titles ["推荐", A, B] and fragments
            // [ClassifyFragment, NewClassifyFragment, NewClassifyFragment].
            int recIndex = Math.min(0, typeNames.size());
            typeNames.add(recIndex, "推荐");
            ClassifyFragment recFragment = new ClassifyFragment();
            recFragment.setTabHost(this);
            recFragment.setPresenter(presenter);
            fragments.add(recIndex, recFragment);
            // A new adapter is built on every load, which gives it a new generation and therefore
            // new item ids.
            pagerAdapter = new HomePagerAdapter(activity.getSupportFragmentManager());
            classifyPager.setAdapter(pagerAdapter);
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.px20_dp);
            classifyPager.setPageMargin(margin);

            // At most 7 tabs are shown at once. For example, 9 titles give a show count of 7.
            int count = Math.min(typeNames.size(), 7);
            classifyTab.setShowCount(count);
            classifyTab.setupWithViewPager(classifyPager);
            // Moves the pager to the recommend page, which is index 0.
            selectTab("推荐");
        }
    }

    @Override
    public void onHomeData(BannerListBean bannerList, TagListBean tagList, List<ClassifyBean> classifyList) {
        // Home data goes only to ClassifyFragment pages, which in onTypes means the recommend
        // page.
        for(FollowStateFragment fragment:fragments) {
            if(fragment instanceof ClassifyFragment) {
                ((ClassifyFragment) fragment).showContent(bannerList, tagList, classifyList);
            }
        }
    }

    @Override
    public void onTypeClassify(ResourceTypeBean typeBean, BannerListBean bannerList, TagListBean tagList, List<ClassifyBean> classifyList) {
        // Each AllClassifyFragment reports its type through dispatchPending(), and data is
        // delivered only where that type equals typeBean.
        for(FollowStateFragment fragment:fragments) {
            if(fragment instanceof AllClassifyFragment) {
                ResourceTypeBean fragType = ((AllClassifyFragment)fragment).dispatchPending();
                if(typeBean.equals(fragType)) {
                    ((AllClassifyFragment) fragment).showData(bannerList, tagList, classifyList);
                }
            }
        }
    }

    @Override
    public void onTypeModules(ResourceTypeBean typeBean, List<VideoModuleBean> moduleList) {
        for(FollowStateFragment fragment:fragments) {
            if(fragment instanceof NewClassifyFragment) {
                // Module data is routed to the NewClassifyFragment whose type equals the one the
                // presenter loaded, so each tab receives only its own modules.
                ResourceTypeBean currTypeBean = ((NewClassifyFragment)fragment).dispatchPending();
                if(typeBean.equals(currTypeBean)) {
                    ((NewClassifyFragment) fragment).showModules(moduleList);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is shown here and cleared again in onTypes once the reload answers.
        refreshLayout.setRefreshing(true);
        presenter.load();
    }


    private void applyStatusBarInset() {
        Activity activity = getActivity ();
        if (activity == null)
            return;

        Window window = activity.getWindow ();
        if (window == null)
            return;

        // A spacer is added only when the window draws behind the status bar, so the top bar
        // content is pushed below it.
        if ((window.getDecorView ().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
            ((LinearLayout) rootView.findViewById(R.id.ys_main_top_bar)).addView (createStatusBarView(), 0);
        }
    }

    private View createStatusBarView () {
        // The status bar height is read from the platform's own status_bar_height dimension
        // resource.
        int resourceId = getResources().getIdentifier ("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources ().getDimensionPixelSize (resourceId);
        View statusBarView = new View (getActivity ());
        // The view is transparent and exactly as tall as the status bar, and it is inserted at
        // index 0 of the top bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setLayoutParams(lp);
        statusBarView.setBackgroundResource(android.R.color.transparent);
        return statusBarView;
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        // Each adapter gets its own id range, so pages from an earlier load are not reused.
        private final long generation = ++pageGeneration;

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Example: with generation 2, position 1 gives (2 << 32) + 1 = 8589934593.
            // FragmentPagerAdapter builds fragment tags from this id, so each new generation gets
            // ids that cannot match pages still in the fragment manager.
            return (generation << 32) + position;
        }

        @Override
        public int getCount() {
            // Taking the smaller size keeps getItem and getPageTitle in range even if the two
            // lists ever differ in length.
            return Math.min(typeNames.size(), fragments.size());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeNames.get(position);
        }
    }

}
