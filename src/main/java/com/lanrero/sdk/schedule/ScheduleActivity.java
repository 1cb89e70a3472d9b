/*
 * Shows a schedule screen with two pages, a month calendar and a per-day list, hosted in a pager
 * whose page is chosen only through the two header buttons. onCreate builds both fragments, passes
 * an optional category id from the launching intent to the month page, and wires the month page's
 * date callback so a chosen date switches to the day page and scrolls it to that day. The activity
 * keeps its own references to both fragments and refreshes them from the pager's instantiateItem,
 * because after recreation the pager may return restored instances rather than the ones created
 * here.
 */
package com.lanrero.sdk.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.schedule.pages.DayScheduleFragment;
import com.lanrero.sdk.schedule.pages.MonthScheduleFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 看剧历
 */
public class ScheduleActivity extends BaseActivity {

    private CustomScrollViewPager viewPager;
    private TextView monthButton;
    private TextView dayButton;

    private MonthScheduleFragment monthFragment;
    private DayScheduleFragment dayFragment;
    private List<FollowStateFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_schedule);
        // The top bar comes from the framework layout; a status-bar spacer is inserted at index 0
        // so it sits above the bar's existing children.
        LinearLayout topBarLayout = (LinearLayout) findViewById(com.lanrero.framework.R.id.top_bar);
        View statusBarView = createStatusBarView();
        topBarLayout.addView(statusBarView, 0);
        findViewById(com.lanrero.framework.R.id.top_bar_left_view).setOnClickListener(this::onBackClick);
        viewPager = (CustomScrollViewPager) findViewById(R.id.schedule_view_pager);
        monthButton = (TextView) findViewById(R.id.month_bt);
        dayButton = (TextView) findViewById(R.id.day_bt);

        monthFragment = new MonthScheduleFragment();
        // A missing extra yields -1, and any value of 0 or less leaves the month page on its own
        // default category of -1.
        int categoryId = getIntent().getIntExtra("month_category_id", -1);
        if (categoryId > 0) {
            monthFragment.setCategoryId(categoryId);
        }
        dayFragment = new DayScheduleFragment();

        // This listener is attached to the instance created here; instantiateItem attaches it
        // again to whichever instance the pager actually shows.
        monthFragment.setOnCalendarChooseListener(this::onCalendarSelected);

        setupPager();

        monthButton.setOnClickListener(this::onMonthClick);
        dayButton.setOnClickListener(this::onDayClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Reached only from the month page, and only for days that carry a mark. It switches to the
     * day tab first and then asks the day page to jump, using whatever dayFragment instance
     * instantiateItem last recorded.
     */
    private void onCalendarSelected(Calendar calendar) {
        selectTab(1);
        dayFragment.scrollToDate(calendar);
    }

    private void onMonthClick(View view) {
        selectTab(0);
    }

    private void onDayClick(View view) {
        selectTab(1);
    }

    private void setupPager() {
        fragments.add(monthFragment);
        fragments.add(dayFragment);
        // Swiping is switched off, so page changes come only from selectTab.
        viewPager.setCanScroll(false);
        // With two pages, a limit of 3 keeps both fragments attached, so neither page's view is
        // torn down when the other is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation the fragment manager may hand back restored pages instead of
                // calling getItem, so track whichever instances are actually shown.
                Object item = super.instantiateItem(container, position);
                if (item instanceof MonthScheduleFragment) {
                    monthFragment = (MonthScheduleFragment) item;
                    // A restored month fragment is a new instance that never received the listener
                    // from onCreate, so it is attached again here.
                    monthFragment.setOnCalendarChooseListener(ScheduleActivity.this::onCalendarSelected);
                } else if (item instanceof DayScheduleFragment) {
                    dayFragment = (DayScheduleFragment) item;
                }
                return item;
            }
        });
        // Starts on the month page with its button styled as selected.
        selectTab(0);
    }

    /**
     * Position 0 is the month page and 1 is the day page. The pager moves without animation, and
     * then the selected button takes the highlighted background and pink text while the other
     * turns white. Any other position moves the pager but leaves the button styles unchanged.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position, false);
        if (position == 0) {
            monthButton.setBackgroundResource(R.drawable.bg_text_left_selected);
            dayButton.setBackgroundResource(R.drawable.bg_text_right_normal);
            monthButton.setTextColor(Color.parseColor("#FF719B"));
            dayButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (position == 1) {
            monthButton.setBackgroundResource(R.drawable.bg_text_left_normal);
            dayButton.setBackgroundResource(R.drawable.bg_text_right_selected);
            monthButton.setTextColor(Color.parseColor("#FFFFFF"));
            dayButton.setTextColor(Color.parseColor("#FF719B"));
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ScheduleActivity.class);
        activity.startActivity(intent);
    }

    public static void startWithCategory(Activity activity, int categoryId) {
        Intent intent = new Intent(activity, ScheduleActivity.class);
        // The key must match the one onCreate reads with getIntExtra.
        intent.putExtra("month_category_id", categoryId);
        activity.startActivity(intent);
    }
}
