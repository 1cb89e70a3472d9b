/*
 * Lays out history keywords as wrapping rows of chips, filling each row left to right and starting
 * a new row when the next chip would pass the measured width. setData inflates up to 12 keyword
 * chips plus a "more" chip and a "less" chip. onMeasure decides how many chips fit and how tall
 * the view is. onLayout then places the chips using the lastVisibleIndex and hasMore values that
 * onMeasure left behind, so measure must run before layout. While expanded is true, rows are
 * capped at lineLimit and the more chip takes the place of overflowing chips; tapping it sets
 * expanded to false, which shows every chip plus the less chip.
 */
package com.lanrero.sdk.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录的视图，视图只具备展示功能。
 */

public class SearchHistoryView extends ViewGroup {
    /**
     * Both gaps are 15dp. Each chip sits one horizontal gap right of its neighbour or the left
     * edge, and each row sits one vertical gap below the row above or the top.
     */
    private int verticalSpacing;
    private int horizontalSpacing;

    /**
     * Chips that take part in the flow. The less chip is appended only while expanded is false,
     * and the more chip is never in this list.
     */
    protected List<View> itemViews = new ArrayList<>();

    // 应该显示到哪个view为止
    private int lastVisibleIndex = 0;

    protected View moreButton;
    protected View lessButton;

    protected boolean expanded = true;
    private boolean hasMore = false;

    /**
     * Maximum number of rows while expanded is true. setLineLimit requests no layout, so a new
     * value applies from the next measure pass.
     */
    private int lineLimit = 2;

    /**
     * -1 keeps the inflated layout's own background or text color. Both values are read only in
     * setData, so they must be set before it is called.
     */
    protected int itemBackResId = -1;
    protected int itemTextColor = -1;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        verticalSpacing = DensityUtils.dp2px(context, 15.0F);
        horizontalSpacing = DensityUtils.dp2px(context, 15.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure fixes the measured width that the code below uses as the row width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no keyword chips the view takes no space, even though the more and less chips are
        // still children.
        if (itemViews.size() == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int maxWidth = getMeasuredWidth();
        // A width spec that caps each chip at the row width minus two gaps; it is passed where
        // measureChild expects the width spec.
        int maxHeightSpec = MeasureSpec.makeMeasureSpec(maxWidth - horizontalSpacing * 2, MeasureSpec.AT_MOST);

        // 如果是收起状态，不需要处理收个按钮的显示
        if (expanded) {
            // The line-limited pass starts from scratch each time, and removing the less chip from
            // itemViews keeps it out of the row count.
            hasMore = false;
            lastVisibleIndex = 0;
            hideLessButton();
            // 目前已经占用的宽度
            int lineWidth = 0;
            // 一行高度
            int lineHeight = 0;
            // 原则是在限制内尽可能填满一行然后进行展示
            // 1. 计算每一个view的高度和宽度
            // 2. 然后只到达限制的时候进行排列
            // 3. 最后再是显示出来多余的文字
            // 统计原则：
            // 一旦行数达到限制，那么把所有能显示的item加入，直到一行显示到头了，
            // 尽最大能力显示更多内容
            // 一旦达到了最大高度，那么一个item都不可以显示了

            // 计算已经占用的行数
            int line = 1;

            // 记录应该从哪里开始挤为了显示 more
            int moreStartLinePos = -1;

            // 在应该把 more 融进去的最后一个
            int moreInPosition = -1;

            // A chip's cost is its width plus one gap, and a row wraps once the running sum passes
            // maxWidth. Example with maxWidth 300, gap 15, 85px chips (cost 100) and lineLimit 2:
            // chips 0–2 fill row 1 at exactly 300, chip 3 wraps to row 2 (moreStartLinePos = 3),
            // chip 6 would open row 3, so moreInPosition becomes 5 and the loop stops.
            for (int i = 0; i < itemViews.size(); i++) {
                final View child = itemViews.get(i);
                measureChild(child, maxHeightSpec, heightMeasureSpec);
                // 数据
                if (lineHeight == 0) {
                    // Every row is taken to be as tall as the first chip.
                    lineHeight = child.getMeasuredHeight();
                }
                int w = horizontalSpacing + child.getMeasuredWidth();
                lineWidth += w;
                if (lineWidth > maxWidth) {
                    line += 1;
                    lineWidth = w;
                }
                // 如果已经达到了几行，那么记录这个位置，目的是用来显示more
                if (moreStartLinePos == -1 && line == lineLimit) {
                    moreStartLinePos = i;
                }
                // 如果已经超过了最大的行数，那么就不添加更多了，如果要显示，有可能把已经满的挤开
                if (line > lineLimit) {
                    moreInPosition = i - 1;
                    break;
                }
            }
            // 将已经满行的部分组合到显示 more 的位置

            // 超过的情况下
            if (moreStartLinePos != -1 && moreInPosition != -1 && moreInPosition >= moreStartLinePos) {
                measureChild(moreButton, maxHeightSpec, heightMeasureSpec);
                // The squeeze restarts at the first chip of the last allowed row, counting the
                // more chip's cost first. Continuing the example, a more chip of cost 100 leaves
                // room for chips 3 and 4 (total 300). Chip 5 would reach 400, so lastVisibleIndex
                // becomes 4.
                int lineCount = horizontalSpacing + moreButton.getMeasuredWidth();
                for (int i = moreStartLinePos; i <= moreInPosition; i++) {
                    final View child = itemViews.get(i);
                    int w = horizontalSpacing + child.getMeasuredWidth();
                    lineCount += w;
                    if (lineCount > maxWidth) {
                        // If even the row's first chip does not fit beside the more chip,
                        // moreInPosition ends one before moreStartLinePos, and every chip from
                        // that row on is hidden.
                        moreInPosition = i - 1;
                        break;
                    }
                }
                // 现在最大能够显示到哪里.
                lastVisibleIndex = moreInPosition;
                hasMore = true;
            } else {
                // 走到这里代表着，可以显示所有的view（可以填满所有的行）。虽然不排除浪费一点高度
                lastVisibleIndex = itemViews.size() - 1;
                hasMore = false;
            }
            // 设置自己 setMeasuredDimension
            setMeasuredDimension(getMeasuredWidth(), (lineHeight + verticalSpacing) * Math.min(lineLimit, line));
            return;
        }
        hasMore = false;
        // 现在是展开的状态
        // 计算总共需要的高度，设置上 showLess
        showLessButton();

        int lineHeight = 0;// 记录下来高度，用来使用。这里面是为了保证高度一致。所以以第一个为例进行产生
        // 计算需要的行数
        int lineWidth = 0;
        int line = 1;
        for (int i = 0; i < itemViews.size(); i++) {
            final View child = itemViews.get(i);
            measureChild(child, maxHeightSpec, heightMeasureSpec);
            // 数据
            if (lineHeight == 0) {
                lineHeight = child.getMeasuredHeight();
            }
            int w = horizontalSpacing + child.getMeasuredWidth();
            lineWidth += w;
            if (lineWidth > maxWidth) {
                line += 1;
                lineWidth = w;
            }
        }
        // Uses the same row rule as the limited pass but with no cap, and the count includes the
        // less chip.
        setMeasuredDimension(getMeasuredWidth(), (lineHeight + verticalSpacing) * line);
    }

    /**
     * 设置 more或者是 less
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (itemViews.size() == 0) {
            return;
        }

        int limit = itemViews.size();
        if (expanded) {
            // lastVisibleIndex comes from the most recent onMeasure. With expanded false, every
            // entry in itemViews is placed, including the appended less chip.
            limit = lastVisibleIndex + 1;
        }

        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            if (i < limit) {
                child.setVisibility(View.VISIBLE);
            } else {
                // Chips past the limit are set to GONE during layout, so only the chips counted by
                // onMeasure are drawn.
                child.setVisibility(View.GONE);
            }
        }

        int maxWidth = getMeasuredWidth();

        // 摆放起来
        // 用来计算需要经历几行
        int lineWidth = 0;
        int lineHeight = 0;
        int x = 0;

        int y = 0;
        for (int i = 0; i < limit; i++) {
            final View child = itemViews.get(i);
            if (lineHeight == 0) {
                lineHeight = child.getMeasuredHeight();
            }
            int w = child.getMeasuredWidth() + horizontalSpacing;
            lineWidth += w;
            // Wrapping repeats the onMeasure rule with the same costs, so the rows match the
            // measured height.
            if (lineWidth > maxWidth) {
                // 换一行
                y += verticalSpacing + lineHeight;
                lineWidth = w;
                x = 0;
            }
            // Each chip is placed one gap right of x and one gap below the row top y.
            child.layout(x + horizontalSpacing, y + verticalSpacing, x + horizontalSpacing + child.getMeasuredWidth(), y + verticalSpacing + child.getMeasuredHeight());
            x += horizontalSpacing + child.getMeasuredWidth();
        }

        if (expanded) {
            if (hasMore) {
                // 如果显示不下了，那么另起一行显示
                if (x + horizontalSpacing + moreButton.getMeasuredWidth() > maxWidth) {
                    x = 0;
                    y += lineHeight + verticalSpacing;
                }
                moreButton.layout(x + horizontalSpacing, y + verticalSpacing, x + horizontalSpacing + moreButton.getMeasuredWidth(), y + verticalSpacing + moreButton.getMeasuredHeight());
            }
        }
    }

    private void showLessButton() {
        // The contains check stops repeated measure passes from adding the less chip twice.
        if (!itemViews.contains(lessButton)) {
            itemViews.add(lessButton);
        }
        lessButton.setVisibility(View.VISIBLE);
    }

    private void hideLessButton() {
        itemViews.remove(lessButton);
        lessButton.setVisibility(View.GONE);
    }

    public void setData(List<String> datas) {
        // A new list replaces the old one, so a less chip appended by an earlier pass is dropped
        // along with it.
        itemViews = new ArrayList<>();

        // Only the first 12 keywords become chips; later entries are ignored.
        int limit = Math.min(12, datas.size());

        for (int i = 0; i < limit; i++) {
            final String d = datas.get(i);

            final View itemView = View.inflate(getContext(), R.layout.view_search_history_item, null);
            if (itemBackResId != -1) {
                itemView.setBackgroundResource(itemBackResId);
            }
            final TextView textView = itemView.findViewById(R.id.text);
            if (itemTextColor != -1) {
                textView.setTextColor(itemTextColor);
            }
            textView.setText(d);
            // Each chip reports its own keyword string to clickListener through onItemClick.
            textView.setOnClickListener(v -> onItemClick(d, v));
            itemViews.add(itemView);
        }

        // The more and less chips reuse the item layout with its icon made visible. Only the less
        // chip gets a new image, so the more chip keeps the layout's own icon.
        moreButton = View.inflate(getContext(), R.layout.view_search_history_item, null);
        if (itemBackResId != -1) {
            moreButton.setBackgroundResource(itemBackResId);
        }
        ImageView moreImg = moreButton.findViewById(R.id.icon);
        TextView moreText = moreButton.findViewById(R.id.text);
        moreImg.setVisibility(VISIBLE);
        moreText.setText("展开");
        moreText.setTextColor(Color.parseColor("#FF719B"));
        moreButton.setOnClickListener(v -> onExpandClick(v));

        lessButton = View.inflate(getContext(), R.layout.view_search_history_item, null);
        if (itemBackResId != -1) {
            lessButton.setBackgroundResource(itemBackResId);
        }
        ImageView lessImg = lessButton.findViewById(R.id.icon);
        TextView lessText = lessButton.findViewById(R.id.text);
        lessImg.setVisibility(VISIBLE);
        lessImg.setImageResource(R.mipmap.icon_search_history_less);
        lessText.setText("收起");
        lessText.setTextColor(Color.parseColor("#FF719B"));
        lessButton.setOnClickListener(v -> onCollapseClick(v));
        // Children are added as keyword chips, then more, then less. Measure and layout position
        // chips from itemViews and the two button fields, not from child order.
        this.removeAllViews();
        for (int i = 0; i < itemViews.size(); i++) {
            final View v = itemViews.get(i);
            addView(v);
        }
        addView(moreButton);
        addView(lessButton);
        // New data always starts in the line-limited mode.
        expanded = true;

        // 设置好数据之后，根据具体的布局进行处理
        requestLayout();
    }

    private void onItemClick(String text, View v) {
        if (clickListener != null) {
            clickListener.onClick(text);
        }
    }

    private void onExpandClick(View v) {
        // Hiding the more chip and clearing expanded makes the next measure show every chip plus
        // the less chip.
        moreButton.setVisibility(GONE);
        expanded = false;
        requestLayout();
    }

    private void onCollapseClick(View v) {
        // Shows the more chip again. The next measure removes the less chip and works out whether
        // the more chip is needed.
        moreButton.setVisibility(VISIBLE);
        expanded = true;
        // 不显示完全的所有的view
        requestLayout();
    }

    public void setLineLimit(int lineLimit) {
        this.lineLimit = lineLimit;
    }

    protected OnHistoryClickListener clickListener;

    public void setItemBackResId(int itemBackResId) {
        this.itemBackResId = itemBackResId;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public interface OnHistoryClickListener {
        void onClick(String d);
    }

    public void setOnTextClickListener(OnHistoryClickListener listener) {
        this.clickListener = listener;
    }
}
