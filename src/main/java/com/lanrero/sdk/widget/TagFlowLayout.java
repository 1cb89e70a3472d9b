/*
 * Places children in rows of lineItemCount columns, in one of two modes. In the default mode every
 * child gets the same exact cell width and one itemSpacing gap comes before each column, as in
 * ResourceFlowLayout. In average mode, each child keeps its own width, up to the full width.
 * onMeasure then rewrites itemSpacing so that the first child's width repeated across a row fills
 * the full width. onLayout reads that recomputed spacing, so it relies on onMeasure having run
 * first with the same children.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TagFlowLayout extends ViewGroup {
    private int lineSpacing = 0;
    private int itemSpacing = 0;
    private int lineItemCount = 1;

    /**
     * Selects average mode in both onMeasure and onLayout.
     */
    private boolean useAverageModel = false;

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算控件尺寸
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
        // 每个 item 的宽高
        int childCount = getChildCount();
        int width = (selfWidth - itemSpacing) / lineItemCount - itemSpacing;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (useAverageModel) {
            // Average mode lets each child choose its own width, up to the whole row.
            childWidthSpec = MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.AT_MOST);
        }
        // Every child may be at most 500 pixels tall.
        int childHeightSpec = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
        // 重新计算控件的高：高可能发生变化
        int lines = (childCount - 1) / lineItemCount + 1;
        int measuredHeight = 0;
        // With no children, the height stays 0.
        if (childCount > 0) {
            int rowHeight = 0;
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                childAt.measure(childWidthSpec, childHeightSpec);
                rowHeight = Math.max(childAt.getMeasuredHeight(), rowHeight);
                // A row closes at its last column or at the last child; with 3 columns, that is
                // after children 2 and 5 and after the final one.
                if (i % lineItemCount == lineItemCount - 1 || i == childCount - 1) {
                    measuredHeight += rowHeight;
                    rowHeight = 0;
                }
            }
            // Each row is as tall as its tallest child. Example: rows of 40, 50 and 40, spacing
            // 8, gives 130 + 8 * 2 = 146.
            measuredHeight += lineSpacing * (lines - 1);

            // 计算平均模式下的间距
            if (useAverageModel) {
                // The first child's width stands for every column.
                int childWidth = getChildAt(0).getMeasuredWidth();
                // Needs at least two columns to divide by lineItemCount - 1; otherwise the current
                // spacing is kept.
                if (childWidth != 0 && lineItemCount > 1) {
                    // Overwrites any value from setItemSpacing. Example: width 300, child width 80
                    // and 3 columns give (300 - 240) / 2 = 30, so the columns start at 0, 110 and
                    // 220 and the last ends at 300.
                    itemSpacing = (selfWidth - childWidth * lineItemCount) / (lineItemCount - 1);
                }
            }
        }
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
                    if (useAverageModel) {
                        layoutAverageChild(childAt, y, j);
                    } else {
                        //定位 child
                        layoutChild(childAt, y, j);
                    }
                    lineHeight = Math.max(childAt.getMeasuredHeight(), lineHeight);
                }
            }
            y += lineHeight + lineSpacing;
        }
    }

    private void layoutChild(View childAt, int y, int j) {
        int childWidth = childAt.getMeasuredWidth();
        int left = itemSpacing + (childWidth + itemSpacing) * j;
        int right = left + childWidth;
        int bottom = y + childAt.getMeasuredHeight();
        // 定位 item
        childAt.layout(left, y, right, bottom);
    }

    private void layoutAverageChild(View childAt, int y, int j) {
        int childWidth = childAt.getMeasuredWidth();
        // No leading gap, so the first column sits at the left edge.
        int left = (childWidth + itemSpacing) * j;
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
        // Zero is ignored and the current count is kept; any other value triggers a new measure
        // and layout.
        if (lineItemCount == 0) {
            return;
        }
        this.lineItemCount = lineItemCount;
        requestLayout();
    }

    public void setUseAverageModel(boolean useAverageModel) {
        this.useAverageModel = useAverageModel;
    }
}
