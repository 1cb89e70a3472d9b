/*
 * Builds the home screen: a themed top bar with search and play-record entry points, and a tab
 * strip bound to a pager of content pages. onCreateView inflates the layout, applies theme
 * resources, wires the views, may reserve status-bar space, and then asks HomePresenter for
 * resource types. The presenter answers through showTypes, which rebuilds the tabTitles and
 * tabFragments lists and starts the loads for each tab. Later callbacks, showHotList and
 * updateClassifyList, route results to the matching child fragment. MainPagerAdapter reads those
 * two lists directly, so they must stay aligned index by index.
 */
package com.lanrero.sdk.home;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.bean.HotResourceItem;
import com.lanrero.sdk.bean.ResourceList;
import com.lanrero.sdk.bean.ResourceType;
import com.lanrero.sdk.base.BaseFragment;
import com.lanrero.sdk.theme.ThemeConfig;
import com.lanrero.sdk.home.presenter.HomePresenter;
import com.lanrero.sdk.home.fragment.ClassifyFragment;
import com.lanrero.sdk.home.fragment.HotFragment;
import com.lanrero.sdk.record.YSPlayRecordActivity;
import com.lanrero.sdk.search.YSSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class YSMainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        HomePresenter.HomeView {

    /**
     * Set in initViews and used later for dimension lookups in showTypes.
     */
    private FragmentActivity activity;
    private View rootView;
    private View searchBar;
    private View recordIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private SwipeRefreshLayout refreshLayout;

    private View emptyLayout;
    private View loadingLayout;

    private HomePresenter presenter;

    /**
     * Parallel lists: the title at index i labels the fragment at index i. showTypes replaces both
     * together rather than clearing them.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<BaseFragment> tabFragments = new ArrayList<>();

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.ys_fragment_main, null);
        setupTopBar();

        initViews();

        // Runs after setupTopBar and initViews, so the spacer is inserted above top-bar content
        // that is already themed.
        addStatusBarSpace();

        // Must come last, because presenter callbacks touch refreshLayout, loadingLayout,
        // emptyLayout and viewPager, which initViews has to find first.
        loadData();

        return rootView;
    }

    /**
     * Applies ThemeConfig icons, the top-bar background and the theme color for the selected tab
     * text and indicator; unselected tab text keeps a fixed grey.
     */
    private void setupTopBar() {
        ThemeConfig themeConfig = ThemeConfig.getInstance();
        ImageView topLeftIc = (ImageView) rootView.findViewById(R.id.ys_main_top_left_ic);
        topLeftIc.setImageResource(themeConfig.topLeftIconRes);

        View topBar = rootView.findViewById(R.id.ys_main_top_bar);
        topBar.setBackgroundResource(themeConfig.topBarBackgroundRes);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.ys_classify_tab);
        tabLayout.setTabTextColors(Color.parseColor("#848080"),
                getResources().getColor(themeConfig.themeColorRes));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(themeConfig.themeColorRes));

        ImageView topRecordIc = (ImageView) rootView.findViewById(R.id.ys_main_top_record_ic);
        topRecordIc.setImageResource(themeConfig.recordIconRes);
    }

    private void initViews() {
        activity = getActivity();

        searchBar = rootView.findViewById(R.id.ys_search_bar);
        recordIcon = rootView.findViewById(R.id.ys_main_top_record_ic);

        tabLayout = (TabLayout) rootView.findViewById(R.id.ys_classify_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.ys_classify_pager);

        emptyLayout = rootView.findViewById(R.id.ys_home_empty_layout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ys_home_empty_refresh);
        loadingLayout = rootView.findViewById(R.id.ys_home_loading_layout);

        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);

        // Binding here means the tab strip follows whatever adapter showTypes later sets on the
        // pager.
        tabLayout.setupWithViewPager(viewPager);
        // scrollable tabs
        tabLayout.setTabMode(0);
        tabLayout.setSelectedTabIndicatorWidth(
                activity.getResources().getDimensionPixelSize(R.dimen.px38_dp)
        );
        tabLayout.setSelectedTabIndicatorHeight(
                activity.getResources().getDimensionPixelSize(R.dimen.px4_dp)
        );

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSSearchActivity.start(getActivity());
            }
        });
        recordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSPlayRecordActivity.start(getActivity());
            }
        });
    }

    /**
     * Falls back to index 0 when no title matches, so an unknown name lands on the first tab.
     * TextUtils.equals tolerates null on either side.
     */
    public void selectTab(String title) {
        int targetIndex = 0;
        for (int i = 0; i < tabTitles.size(); i++) {
            String theTitle = tabTitles.get(i);
            if (TextUtils.equals(title, theTitle)) {
                targetIndex = i;
                break;
            }
        }
        viewPager.setCurrentItem(targetIndex, true);
    }

    private void loadData() {
        // The presenter gets this fragment as its view, and each load reports back through the
        // HomeView methods below.
        presenter = new HomePresenter(getActivity(), this);
        presenter.loadTypes();
    }

    @Override
    public void showTypes(List<ResourceType> resourceTypes) {
        // Both the first load and a pull-to-refresh end here, so the spinner and the loading
        // overlay are cleared whichever path led in.
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);

        // Fresh lists are assigned instead of clearing the old ones. The empty branch leaves both
        // empty and does not build a new adapter.
        this.tabTitles = new ArrayList<>();
        this.tabFragments = new ArrayList<>();
        if (resourceTypes == null || resourceTypes.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);

        // When types exist, the hot tab is always at index 0, which showHotList relies on.
        this.tabTitles.add("推荐");
        HotFragment hotFragment = new HotFragment();
        hotFragment.setMainFragment(this);
        this.tabFragments.add(hotFragment);

        // Collects distinct type codes in first-seen order; codes 5, 5, 7 give [5, 7]. The hot
        // list is requested for all of them, whatever their tp.
        List<Integer> categoryCodes = new ArrayList<>();
        for (ResourceType type : resourceTypes) {
            int typeCode = type.getTypeCode();
            if (!categoryCodes.contains(typeCode))
                categoryCodes.add(typeCode);
        }
        hotFragment.setPresenter(presenter);
        hotFragment.setTypeCodes(categoryCodes);
        presenter.loadHotResources(categoryCodes);

        // create classify fragments
        for (ResourceType categoryType : resourceTypes) {
            // Only types with tp 3 get a tab of their own.
            if (categoryType.getTp() != 3)
                continue;

            // Deduplicates by name, not by code, so a type whose name equals an existing title,
            // including the fixed first one, gets no tab and no load.
            if (!this.tabTitles.contains(categoryType.getTypeName())) {
                this.tabTitles.add(categoryType.getTypeName());
                ClassifyFragment classifyFragment = new ClassifyFragment();
                classifyFragment.setPresenter(presenter);
                classifyFragment.setCategoryCode(categoryType.getTypeCode());
                this.tabFragments.add(classifyFragment);

                // load resources
                presenter.loadClassifyResources(categoryType.getTypeCode());
            }
        }

        // A new adapter is created each time so the pager picks up the replaced lists.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(
                activity.getResources().getDimensionPixelSize(R.dimen.px20_dp)
        );
    }

    @Override
    public void showHotList(List<HotResourceItem> hotList) {
        BaseFragment currentFragment = tabFragments.get(0);
        if (currentFragment instanceof HotFragment) {
            ((HotFragment) currentFragment).onHotDataLoaded(hotList);
        }
    }

    @Override
    public void updateClassifyList(int typeCode, ResourceList resourceList) {
        // Matching is by code, so every classify fragment holding that code receives the list.
        for (BaseFragment fragment : tabFragments) {
            if (fragment instanceof ClassifyFragment) {
                ClassifyFragment classifyFragment = (ClassifyFragment) fragment;
                if (classifyFragment.getCategoryCode() == typeCode) {
                    classifyFragment.onResourceGroupLoaded(resourceList);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The result arrives in showTypes, which rebuilds all tabs and stops the spinner.
        refreshLayout.setRefreshing(true);
        presenter.loadTypes();
    }

    private class MainPagerAdapter extends FragmentStatePagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            // The minimum keeps getItem and getPageTitle in range even if the two lists differ in
            // length.
            return Math.min(tabTitles.size(), tabFragments.size());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    /**
     * Adds a transparent spacer only when the window lays content out behind the status bar, so
     * the top bar isn't drawn under it.
     */
    private void addStatusBarSpace() {
        Activity activity = this.getActivity();
        if (activity == null)
            return;

        Window window = activity.getWindow();
        if (window == null)
            return;

        // content is laid out under the status bar, so reserve space for it
        if ((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            return;

        // The top bar must be a LinearLayout here. The spacer goes in at child index 0 so it sits
        // above the bar's content.
        LinearLayout topBar = (LinearLayout) rootView.findViewById(R.id.ys_main_top_bar);
        View statusBar = createStatusBarView();
        topBar.addView(statusBar, 0);
    }

    private View createStatusBarView() {
        // The height comes from the platform's status_bar_height dimension, so it follows the
        // device rather than a fixed size.
        int resId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = this.getResources().getDimensionPixelSize(resId);

        View vStatusBar = new View(this.getActivity());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight
        );
        vStatusBar.setLayoutParams(params);
        vStatusBar.setBackgroundResource(android.R.color.transparent);

        return vStatusBar;
    }
}
