/*
 * Builds a full-screen news screen with two top-level tabs, star news and entertainment news. Each
 * tab is a GenericNewsFragment holding its own newest and hottest sub-tabs, backed by
 * StarNewsFragment or EntNewsFragment with category 1 or 2. onCreate sets up the transparent
 * layout and status bar, then initViews builds the tab list, the pager adapter and the tab strip.
 * start and startAtSecondTab are the entry points; the second sets key_show_page so that initViews
 * opens on the entertainment tab.
 */
package com.lanrero.sdk.community.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.util.StatusBarUtil;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.GenericNewsFragment;
import com.lanrero.sdk.commonui.tab.TabItem;
import com.lanrero.sdk.community.news.fragment.EntNewsFragment;
import com.lanrero.sdk.community.news.fragment.StarNewsFragment;
import com.lanrero.sdk.community.widget.PagerTabLayout;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.searchnew.SearchActivityN;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTransparentContentView(R.layout.activity_news);
    ViewGroup rootView = findViewById(R.id.root_view);
    View statusBar = createStatusBarView();
    // The status bar view is inserted at index 0, ahead of the layout's own children, before
    // immersive mode is turned on.
    rootView.addView(statusBar, 0);
    StatusBarUtil.setImmersiveMode(this, true);

    initViews();
  }

  private void onBackClick(View view) {
    finish();
  }

  private void initViews() {
    findViewById(R.id.back_view).setOnClickListener(view -> onBackClick(view));

    findViewById(R.id.search_view).setOnClickListener(this::onSearchClick);
    TabLayout tabLayout = findViewById(R.id.tab_layout);
    CustomScrollViewPager viewPager = findViewById(R.id.custom_scroll_view_pager);
    // The order of this list fixes the page indices: 0 is star news and 1 is entertainment news,
    // which key_show_page relies on.
    final List<TabItem> tabs = new ArrayList<>();
    GenericNewsFragment starNewsFragment = new GenericNewsFragment();
    starNewsFragment.setPagerTabLayout(new PagerTabLayout(this));
    // In the child fragments, category 1 requests the new sort and 2 requests the hot sort.
    starNewsFragment.addTab("最新", new StarNewsFragment(1));
    starNewsFragment.addTab("最热", new StarNewsFragment(2));

    GenericNewsFragment entNewsFragment = new GenericNewsFragment();
    entNewsFragment.setPagerTabLayout(new PagerTabLayout(this));
    entNewsFragment.addTab("最新", new EntNewsFragment(1));
    entNewsFragment.addTab("最热", new EntNewsFragment(2));

    TabItem tabItem = new TabItem();
    tabItem.title = AppState.labelEnabled ? "动态":"明星动态";
    tabItem.fragment = starNewsFragment;
    tabs.add(tabItem);

    tabItem = new TabItem();
    tabItem.title = AppState.labelEnabled ? "资讯":"娱乐资讯";
    tabItem.fragment = entNewsFragment;
    tabs.add(tabItem);

    // getItem returns the same fragment instances built above rather than creating new ones per
    // call.
    viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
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

    tabLayout.setTextUnSelectedBold(true);
    tabLayout.setSelectedScaleSize(1.4f);
    tabLayout.setTabMode(0);
    tabLayout.setupWithViewPager(viewPager);
    // Only the value 1 moves the pager; any other value, including the default 0 when start() was
    // used, leaves the first page selected. The false argument skips the scroll animation.
    int showPage = getIntent().getIntExtra("key_show_page", 0);
    if (showPage == 1) {
      viewPager.setCurrentItem(showPage, false);
    }
  }

  private void onSearchClick(View view) {
    SearchActivityN.start(this);
  }

  public static void start(Activity activity) {
    Intent starter = new Intent(activity, NewsActivity.class);
    activity.startActivity(starter);
  }

  public static void startAtSecondTab(Activity activity) {
    Intent starter = new Intent(activity, NewsActivity.class);
    starter.putExtra("key_show_page", 1);
    activity.startActivity(starter);
  }
}
