/*
 * Shows a horizontal pager of 30 day pages, one for each day starting today, with a custom tab
 * strip of weekday and day-of-month labels. The dates and page fragments are built once and kept
 * in fields, so a recreated view reuses the same pages. Each tab's highlight is set once when the
 * view is built and then kept in step by a tab-selection listener. scrollToDate lets the host jump
 * to a page by matching the calendar day.
 */
package com.lanrero.sdk.schedule.pages;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.util.CalendarUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.resource.ResourceApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日历表
 */
public class DayScheduleFragment extends FollowStateFragment {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Calendar> dates;
    private List<DayPageFragment> pages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_schedule_day, null);
        dispatchPending();
        return rootView;
    }

    private void dispatchPending() {

        // The lists are rebuilt only when empty, so pages created earlier survive onCreateView
        // being called again.
        if ((dates == null || dates.size() == 0) || (pages == null || pages.size() == 0)) {
            dates = new ArrayList<>();
            pages = new ArrayList<>();
            ResourceApi resource = SdkFacade.getResource();
            for (int i = 0; i < 30; i++) {
                // Each entry is a fresh Calendar for the current moment plus i days. Index 0 is
                // today and index 29 is 29 days later, with the time of day kept.
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DATE, i);
                dates.add(today);
                DayPageFragment pageFragment = new DayPageFragment();
                pageFragment.setDate(today);
                // Every page gets the same source list, and setTypes builds its own filtered copy
                // from it.
                pageFragment.setTypes(resource.getTypes());
                pages.add(pageFragment);
            }
        }

        tabLayout = (TabLayout) rootView.findViewById(R.id.day_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.day_view_pager);

        // The child fragment manager ties the day pages to this fragment's lifecycle rather than
        // the activity's.
        DayPagerAdapter adapter = new DayPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(getActivity().getResources().getDimensionPixelSize(R.dimen.px20_dp));
        tabLayout.setTabMode(0);
        tabLayout.setupWithViewPager(viewPager);

        Calendar today = Calendar.getInstance();//今天
        // setupWithViewPager creates one tab per adapter page, so tab i matches dates.get(i).
        for (int i = 0; i < dates.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View custom = View.inflate(getContext(), R.layout.view_day_with_week, null);
                ImageView selectBg = (ImageView) custom.findViewById(R.id.day_select_bg);
                TextView dateWeek = (TextView) custom.findViewById(R.id.day_week);
                TextView dateDay = (TextView) custom.findViewById(R.id.day_text);
                Calendar calendar = dates.get(i);
                dateWeek.setText(CalendarUtil.getWeekName(calendar));
                String dayOfMonth = CalendarUtil.getDayOfMonth(calendar);
                // Today is detected by comparing both the year and the day of year; comparing the
                // day of year alone would also match the same day in other years.
                if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                    dateDay.setText("今");
                } else {
                    dateDay.setText(dayOfMonth);
                }
                // Only the initial highlight is set here; after that, the listener below moves it
                // as tabs change.
                if (i == viewPager.getCurrentItem()) {
                    selectBg.setVisibility(View.VISIBLE);
                    dateDay.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    selectBg.setVisibility(View.GONE);
                    dateDay.setTextColor(Color.parseColor("#3E3E3E"));
                }
                tab.setCustomView(custom);
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                ImageView selectBg = (ImageView) customView.findViewById(R.id.day_select_bg);
                TextView dateDay = (TextView) customView.findViewById(R.id.day_text);
                selectBg.setVisibility(View.VISIBLE);
                dateDay.setTextColor(Color.parseColor("#ffffff"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView == null) {
                    return;
                }
                ImageView selectBg = (ImageView) customView.findViewById(R.id.day_select_bg);
                TextView dateDay = (TextView) customView.findViewById(R.id.day_text);
                selectBg.setVisibility(View.GONE);
                dateDay.setTextColor(Color.parseColor("#3E3E3E"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * getItem returns the pre-built instance for each position instead of creating a new one, so
     * the date and types set in dispatchPending reach the page.
     */
    private class DayPagerAdapter extends FragmentStatePagerAdapter {

        private DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    /**
     * 跳转到指定日期
     * @param calendar 日期
     */
    public void scrollToDate(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (int i = 0; i < dates.size(); i++) {
            if (TextUtils.equals(format.format(calendar.getTime()), format.format(dates.get(i).getTime()))) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }
}
