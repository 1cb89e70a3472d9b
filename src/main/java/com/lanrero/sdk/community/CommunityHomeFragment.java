/*
 * Builds the community home screen: a transparent spacer the height of the status bar, a search
 * button, and a tab strip over a pager. onCreateView inflates the layout, then inserts the spacer.
 * dispatchPending fills the tabs list with one news tab and binds an adapter that reads that list
 * to both the pager and the TabLayout.
 */
package com.lanrero.sdk.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.commonui.tab.TabItem;
import com.lanrero.sdk.searchnew.SearchActivityN;

import java.util.ArrayList;
import java.util.List;

public class CommunityHomeFragment extends FollowStateFragment {
    private View rootView;
    private TabLayout tabLayout;
    private CustomScrollViewPager viewPager;
    private List<TabItem> tabs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_community_home, null);

        // This local shadows the field. The spacer goes in at index 0 of the inner root_view, so
        // everything below it starts under the status bar. The field's view is what gets returned.
        LinearLayout rootView = this.rootView.findViewById(R.id.root_view);
        View statusBarSpace = createStatusBarSpacer();
        rootView.addView(statusBarSpace, 0);
        dispatchPending();
        return this.rootView;
    }

    private void dispatchPending() {
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.custom_scroll_view_pager);
        viewPager.setOffscreenPageLimit(3);
        rootView.findViewById(R.id.search_bt).setOnClickListener(this::onSearchClick);
        // Clearing first keeps a recreated view from adding a second news tab to the list the
        // fragment keeps.
        tabs.clear();
        TabItem tabItem = new TabItem();
        // The tab title depends on AppState.labelEnabled.
        tabItem.title = AppState.labelEnabled ? "资讯" : "娱乐News";
        tabItem.fragment = new InformationFragment();
        tabs.add(tabItem);

        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older behaviour, in which page fragments
        // receive setUserVisibleHint as the selected page changes instead of having their
        // lifecycle capped below RESUMED.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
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

            // Returns the fragment's current index in tabs, so notifyDataSetChanged keeps existing
            // pages in place. A fragment not in the list also gets POSITION_UNCHANGED, so it is
            // never removed this way.
            @Override
            public int getItemPosition(Object object) {
                for (int i = 0; i < tabs.size(); i++) {
                    if (object == tabs.get(i).fragment) {
                        return i;
                    }
                }
                return POSITION_UNCHANGED;
            }
        });
        tabLayout.setTextUnSelectedBold(true);
        tabLayout.setSelectedScaleSize(1.4f);
        tabLayout.setTabMode(0);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void onSearchClick(View view) {
        SearchActivityN.start(getActivity());
    }

    private View createStatusBarSpacer() {
        int statusBarHeight = 0;
        // Looks up the platform's status bar height dimension by name; getIdentifier returns 0
        // when no such resource exists.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        View statusBarSpace = new View(getActivity());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarSpace.setLayoutParams(params);
        statusBarSpace.setBackgroundResource(android.R.color.transparent);
        return statusBarSpace;
    }
}
