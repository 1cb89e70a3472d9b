/*
 * Adds vertical gaps around RecyclerView items: a top gap on the first row and a bottom gap on
 * every item, with the spacing given in dp and converted to pixels once in the constructor.
 */
package com.lanrero.framework.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.util.DensityUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = DensityUtils.dipToPx(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // For a grid, positions below the span count form the first row; with 3 spans, items 0
            // to 2 get a top gap and item 3 does not.
            if (itemPosition < ((GridLayoutManager) parent.getLayoutManager()).getSpanCount())
                outRect.top = spacing;
        } else {
            if (itemPosition == 0) {
                outRect.top = spacing;
            }
        }
        outRect.bottom = spacing;
    }
}
