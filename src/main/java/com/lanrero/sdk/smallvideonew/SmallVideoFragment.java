/*
 * Hosts the small-video home screen: a top bar, a tab strip and a ViewPager with one page per
 * category fetched from ResourceApi. onCreateView inflates the root, styles the bar from
 * SdkConfig, wires the views, adds status-bar padding when needed, shows the loading state and
 * starts loadCategories. The fetch runs on AppExecutor, returns to the main thread through
 * AppContext.runOnMain, and reaches showCategories only while the fragment is still added.
 * showCategories fills the shared titles and fragments lists, which TabPagerAdapter reads by
 * index, with a fixed featured page in front; pull-to-refresh on the empty state repeats the same
 * load.
 */
package com.lanrero.sdk.smallvideonew;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.record.YSPlayRecordActivity;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.searchnew.SearchActivityN;
import com.lanrero.sdk.smallvideonew.page.SmallTypeFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmallVideoFragment extends FollowStateFragment {

    /**
     * Kept index-aligned: titles.get(i) is the tab label for fragments.get(i).
     */
    private List<String> titles = new ArrayList<>();
    private List<FollowStateFragment> fragments = new ArrayList<>();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private View loadingLayout;
    private View emptyLayout;
    private SwipeRefreshLayout refreshLayout;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_small_video_home, null);

        // Must run after rootView is inflated, since it looks up views inside it.
        dispatchPending();

        // initViews assigns the layout fields that showLoading and later showCategories use, so it
        // must come before them.
        initViews();
        applyStatusBarPadding();
        showLoading();
        loadCategories(this);
        return rootView;
    }

    private void dispatchPending() {
        // 如果需要更改头部图片和颜色，请修改这里
        SdkConfig config = SdkConfig.getInstance();
        ((ImageView) rootView.findViewById(R.id.ys_main_top_left_ic)).setImageResource(config.homeIcon);
        ((ImageView) rootView.findViewById(R.id.ys_main_top_record_ic)).setImageResource(config.recordIcon);
        View topBar = rootView.findViewById(R.id.ys_main_top_bar);
        View classify_bar = rootView.findViewById(R.id.ys_main_classify_bar);
        topBar.setBackgroundResource(R.drawable.ys_bg_common_top_new);
        classify_bar.setBackgroundResource(R.drawable.ys_bg_common_top_new);
    }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.ys_classify_tab);
        viewPager = rootView.findViewById(R.id.ys_classify_pager);
        loadingLayout = rootView.findViewById(R.id.ys_home_loading_layout);
        emptyLayout = rootView.findViewById(R.id.ys_home_empty_layout);
        refreshLayout = rootView.findViewById(R.id.ys_home_empty_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        // Pulling on the empty state reruns the category load; showCategories clears the spinner.
        refreshLayout.setOnRefreshListener(() -> reloadData());

        tabLayout.setSelectedScaleSize(1.4f);
        tabLayout.setTabMode(0);

        rootView.findViewById(R.id.ys_search_bar).setOnClickListener(v -> openSearch(v));
        rootView.findViewById(R.id.ys_main_top_record_ic).setOnClickListener(v -> openPlayRecord(v));

        viewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                // Broadcasts msg_release_player through MessageCenter on every page switch.
                MessageCenter.getInstance().send("msg_release_player");
            }
        });
    }

    private void reloadData() {
        refreshLayout.setRefreshing(true);
        loadCategories(this);
    }

    private void openSearch(View v) {
        SearchActivityN.start(getActivity());
    }

    private void openPlayRecord(View v) {
        YSPlayRecordActivity.start(getActivity());
    }

    private void showCategories(List<SmallTypeBean> smallTypeBeanList) {
        emptyLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        // Hides the loading and empty views first; an empty result then switches to the empty
        // state instead.
        refreshLayout.setRefreshing(false);

        if (smallTypeBeanList.size() == 0) {
            showEmpty();
            return;
        }
        titles.clear();
        fragments.clear();
        for (SmallTypeBean smallTypeBean : smallTypeBeanList) {
            titles.add(smallTypeBean.getName());
            SmallTypeFragment fragment = new SmallTypeFragment(smallTypeBean);
            fragments.add(fragment);
        }
        // The fixed first tab and FeaturedVideoFragment go in at index 0 of both lists, so
        // category i ends up at page i + 1; with 3 categories the pager has 4 pages.
        titles.add(0, "精选");
        fragments.add(0, new com.lanrero.sdk.home.fragment.FeaturedVideoFragment());


        // A new adapter on the child fragment manager is set on each load.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.px20_dp));
        // At most 7 tabs are shown at once: 10 titles give a count of 7, 4 titles give 4.
        tabLayout.setShowCount(Math.min(titles.size(), 7));
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showEmpty() {
        emptyLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        emptyLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Only when the window's layout extends under the status bar is a spacer view added at the top
     * of the top bar.
     */
    private void applyStatusBarPadding() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        int option = window.getDecorView().getSystemUiVisibility();
        if ((option & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
            LinearLayout topLayout = rootView.findViewById(R.id.ys_main_top_bar);
            topLayout.addView(createStatusBarView(), 0);
        }
    }

    private View createStatusBarView() {
        // Height comes from the platform dimen status_bar_height; the view is transparent so the
        // top bar background shows through.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = getResources().getDimensionPixelSize(resourceId);
        View view = new View(getActivity());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundResource(android.R.color.transparent);
        return view;
    }


    private class TabPagerAdapter extends FragmentPagerAdapter {

        private TabPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private static void loadCategories(SmallVideoFragment fragment) {
        // A weak reference lets the fragment be collected while the fetch is running.
        final WeakReference<SmallVideoFragment> reference = new WeakReference<>(fragment);
        AppExecutor.execute(() -> loadCategoriesInBackground(reference));
    }

    /**
     * Runs on the executor thread; the fetched list is handed to the main thread because
     * showCategories touches views.
     */
    private static void loadCategoriesInBackground(WeakReference<SmallVideoFragment> reference) {
        // 1. 执行耗时操作
        List<SmallTypeBean> smallTypeBeanList = ResourceApi.getSmallTypeList();
        // 2. 操作完成后，回调到主线程
        AppContext.runOnMain(() -> deliverCategories(reference, smallTypeBeanList));
    }

    private static void deliverCategories(WeakReference<SmallVideoFragment> reference,
                                          List<SmallTypeBean> smallTypeBeanList) {
        SmallVideoFragment fragment = reference.get();
        // Drops the result if the fragment was collected or is no longer added, so its views are
        // not touched after it leaves.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        fragment.showCategories(smallTypeBeanList);
    }

}
