/*
 * Arranges children in a grid of lineItemCount equal-width columns, filling rows left to right.
 * onMeasure gives every child the same exact width, then sums the tallest child of each row plus
 * lineSpacing between rows to get its own height. onLayout walks the same row and column indexing
 * and places each child at the top of its row, so both passes must agree on lineItemCount. The
 * setters only store values, which the next measure and layout pass reads.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

//每个item等宽
public class ResourceFlowLayout extends ViewGroup {
    /**
     * Vertical gap added between consecutive rows, in pixels.
     */
    private int lineSpacing = 0;
    /**
     * Horizontal gap placed before the first column and after each column.
     */
    private int itemSpacing = 0;
    /**
     * Number of columns; it divides both the width and the child index, so it has to be positive.
     */
    private int lineItemCount = 1;

    public ResourceFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ResourceFlowLayout(Context context) {
        this(context, null);
    }

    public ResourceFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算控件尺寸
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
        // 每个 item 的宽高
        int childCount = getChildCount();
        // Takes the width left after one leading gap, splits it into lineItemCount cells, then
        // removes each cell's trailing gap. Example: width 330, spacing 10, 3 columns gives 320 /
        // 3 = 106, minus 10 = 96.
        int width = (selfWidth - itemSpacing) / lineItemCount - itemSpacing;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // Children may be as tall as this view's own height spec size, but no taller, unless that
        // height is unspecified.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.AT_MOST);
        // 重新计算控件的高：高可能发生变化
        int lastRowNumber = 0;
        int lastY = 0;
        int totalHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            childAt.measure(childWidthSpec, childHeightSpec);

            // Integer division maps an index to its row: with 3 columns, children 0 to 2 are row 0
            // and child 3 starts row 1.
            int curRowNumber = i / lineItemCount;
            if (lastRowNumber == curRowNumber) {
                lastY = Math.max(lastY, childAt.getMeasuredHeight());
            } else {
                // A new row has begun, so the finished row's tallest height is added to the total
                // and tracking restarts with this child.
                totalHeight += lastY;
                lastY = childAt.getMeasuredHeight();
                lastRowNumber = curRowNumber;
            }
        }
        // Row count rounded up; for example, 7 children in 3 columns gives 6 / 3 + 1 = 3 rows.
        int lines = (childCount - 1) / lineItemCount + 1;
        // The last row's height is still held in lastY and is added here; only the gaps between
        // rows count, hence lines - 1.
        int measuredHeight = totalHeight + lastY + (lines - 1) * lineSpacing;
        setMeasuredDimension(selfWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 定位每个item的位置
        int childCount = getChildCount();
        int lines = (childCount - 1) / lineItemCount + 1;
        // 本行Y的起点
        int y = 0;
        // 第几行
        for (int i = 0; i < lines; i++) {
            // 本行的高
            int lineHeight = 0;
            // 本行第几个
            for (int j = 0; j < lineItemCount; j++) {
                int indexOfChild = i * lineItemCount + j;
                if (indexOfChild < childCount) {
                    View childAt = getChildAt(indexOfChild);
                    //定位 child
                    layoutChild(childAt, y, j);
                    lineHeight = Math.max(childAt.getMeasuredHeight(), lineHeight);
                }

            }
            // The next row starts below this row's tallest child plus the spacing.
            y += lineHeight + lineSpacing;
        }
    }

    private void layoutChild(View childAt, int y, int j) {
        int childWidth = childAt.getMeasuredWidth();
        // With the 96-wide cells and spacing 10 from above, the columns start at 10, 116 and 222.
        int left = itemSpacing + (childWidth + itemSpacing) * j;
        int right = left + childWidth;
        int bottom = y + childAt.getMeasuredHeight();
        // 定位 item
        childAt.layout(left, y, right, bottom);
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public void setLineItemCount(int lineItemCount) {
        this.lineItemCount = lineItemCount;
    }
}
