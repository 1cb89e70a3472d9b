/*
 * Shows a seven-column calendar grid starting on this week's Monday: one weekday header row, then
 * five or six weeks of days. Today reads as a special label, the 30 days from today are drawn dark
 * and the rest grey, and days whose date matches a timestamp passed to setMarkDate show a marker.
 * The day list and today's index are built once in the constructor; setMarkDate turns seconds
 * timestamps into list indexes and refreshes the grid. Adapter position p maps to days index p -
 * 1, because position 0 is the header.
 */
package com.lanrero.sdk.schedule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 月日历控件，使用<code>RecyclerView</code>实现
 */
public class MonthView extends RecyclerView {

    // 日期选点监听器
    private OnDayClickListener dayClickListener;
    // 显示的日期列表，从本周一开始
    private List<Calendar> days = new ArrayList<>();
    // 标注的位置
    private List<Integer> markedPositions = new ArrayList<>();

    // 今天在日期列表中的位置
    private int todayIndex = 0;

    // 适配器
    private CalendarAdapter adapter;

    // 日期格式化
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The days must exist before the adapter is created, because getItemCount reads
        // days.size().
        initDays();

        // Seven columns, one per weekday starting Monday; the grid itself never scrolls
        // vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 7) {
            @Override
            public boolean canScrollVertically() {
                // 禁止滚动
                return false;
            }
        };

        // Only position 0, the header, spans all 7 columns; every day takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 标题独占一行
                if (isTitlePosition(position)) {
                    return 7;
                } else {
                    return 1;
                }
            }
        });

        this.setLayoutManager(gridLayoutManager);
        adapter = new CalendarAdapter();
        this.setAdapter(adapter);
    }

    /**
     * 生成从本周一开始的日期列表
     */
    private void initDays() {
        // 周日为1
        int diff = -((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);

        // 最多显示六周，42天
        for (int i = 0; i < 42; ++i) {
            // diff reaches 0 at the entry for today, so todayIndex equals days since Monday, 0 to
            // 6; e.g. on Wednesday diff starts at -2 and today is index 2.
            if (diff == 0) {
                todayIndex = i;
            }

            // Each day is its own Calendar, taken from the current moment and shifted by whole
            // days, so each entry keeps the current time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, diff++);

            days.add(calendar);
        }

        // 今天不是周日时只显示五周，去掉最后一周
        if (todayIndex != 6) {
            // Today's 30-day window ends at index todayIndex + 29. On Sunday (index 6) that is 35,
            // inside the sixth week, so all 42 days stay; on Saturday (index 5) it ends at 34, so
            // 35 days are enough and the last 7 are dropped.
            for (int i = 0; i < 7; ++i) {
                days.remove(days.size() - 1);
            }
        }
    }

    /**
     * 传入需要标记日期的顺序表，以秒为单位
     * @param dates 标记日期
     */
    public void setMarkDate(List<Long> dates) {
        // A new list replaces the old marks, so passing an empty list clears every marker.
        markedPositions = new ArrayList<>();

        // 用set结构辅助性能优化
        Set<String> markedDateSet = new HashSet<>();
        for (Long date : dates) {
            // Matching is by yyyy/MM/dd text, so any timestamp within a day marks that day;
            // duplicates collapse in the set.
            markedDateSet.add(formatTimestamp(date));
        }

        for (int i = 0; i < days.size(); ++i) {
            // Only dates inside the shown weeks produce a mark; others are ignored.
            if (markedDateSet.contains(formatDate(days.get(i)))) {
                // 最后处理好标注的位置，View中会处理对应位置的标注
                markedPositions.add(i);
            }
        }

        // 通知更新整个界面
        adapter.notifyDataSetChanged();
    }

    /**
     * 方法描述: 将日期格式化 yyyy/MM/dd
     */
    private String formatDate(Calendar calendar) {
        return dateFormat.format(calendar.getTime());
    }

    /**
     * 方法描述: 将时间戳格式化 yyyy/MM/dd
     */
    private String formatTimestamp(long timestamp) {
        // The input is in seconds, so it is scaled to milliseconds, e.g. 86400 becomes 86400000;
        // DateFormat.format accepts a Number as milliseconds.
        return dateFormat.format(timestamp * 1000);
    }

    /**
     * 设置点击事件监听器
     *
     * @param listener 日期点击监听器
     */
    public void setOnItemClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    /**
     * 判断是否是标题行的位置
     *
     * @param position 位置索引，从title开始算
     * @return true为标题行，false为正常日期的一天
     */
    private boolean isTitlePosition(int position) {
        return position == 0;
    }

    private class CalendarAdapter extends Adapter {

        CalendarAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type equals the adapter position (see getItemViewType), so this check
            // identifies the header by its type.
            if (isTitlePosition(viewType)) {
                // 星期标题
                View titleView = LayoutInflater.from(getContext()).inflate(R.layout.item_month_view_title, parent, false);
                return new TitleViewHolder(titleView);
            } else {
                // 日期
                View dayView = LayoutInflater.from(getContext()).inflate(R.layout.view_day, parent, false);
                RatioFrameLayout dayLayout = dayView.findViewById(R.id.radio_layout);
                // 设置宽高比
                dayLayout.setRatio(46.45f, 41.25f);
                return new DayViewHolder(dayView);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // 减一位，抛开头部
            position -= 1;

            // After the shift the header becomes -1 and fails this check, so only day holders
            // reach the cast.
            if (position >= 0 && position < days.size()) {
                ((DayViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            // 表头多一位
            return days.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every cell its own view type, so the header and each
            // day get their own holder and isTitlePosition can be applied to the type.
            return position;
        }
    }

    private class TitleViewHolder extends ViewHolder {
        TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class DayViewHolder extends ViewHolder {
        TextView dayText;
        ImageView dayMark;

        DayViewHolder(View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.day_text);
            dayMark = itemView.findViewById(R.id.day_mark);
        }

        void bind(int position) {
            Calendar calendar = days.get(position);

            // 今天显示为“今”，其余显示日期
            if (position == todayIndex) {
                dayText.setText("\u4eca");
            } else {
                dayText.setText(String.valueOf(calendar.get(Calendar.DATE)));
            }

            boolean isCurrentMonth = false;
            // 显示从今天（包括）日起，30天
            if (position >= todayIndex && position < todayIndex + 30) {
                dayText.setTextColor(Color.parseColor("#3E3E3E"));
                isCurrentMonth = true;
            } else {
                dayText.setTextColor(Color.parseColor("#9FA5B4"));
            }

            // markedPositions holds days indexes, the same shifted position passed to bind.
            if (markedPositions.contains(position)) {
                // 标注该日期
                dayMark.setVisibility(VISIBLE);
            } else {
                dayMark.setVisibility(GONE);
            }

            // 被lambda捕获，final
            final boolean isinternalCurrentMonth = isCurrentMonth;

            // 点击监听
            itemView.setOnClickListener((View itemView) -> {
                // The click passes the Calendar and whether the day lies in the 30-day window.
                onDayClick(calendar, isinternalCurrentMonth, itemView);
            });
        }

        private void onDayClick(Calendar calendar, boolean currentMonth, View view) {
            if (dayClickListener != null) {
                dayClickListener.onItemClick(calendar, currentMonth);
            }
        }
    }

    /**
     * Despite its name, the second parameter of onItemClick carries the 30-day window flag
     * computed in bind.
     */
    public interface OnDayClickListener {
        /**
         * @param calendar 点击的日期
         * @param again 是否在从今天起的30天内
         */
        void onItemClick(Calendar calendar, boolean again);
    }
}
