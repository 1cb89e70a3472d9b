/*
 * Adds horizontal gaps between items in a row: each item gets the spacing on its inner sides,
 * nothing on the outer edges of the row, and no vertical offset.
 */
package com.lanrero.sdk.home.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = 0;
        outRect.bottom = 0;
        // Position 0 gets only a right gap and the last position only a left gap, so neighbours
        // end up 2×spacing apart. A single item is handled as the first one.
        if (parent.getChildAdapterPosition( view ) == 0) {//第一个不需要左边的间距
            outRect.left = 0;
            outRect.right = spacing;
        } else if (parent.getChildAdapterPosition( view ) == state.getItemCount() - 1) {
            outRect.left = spacing;
            outRect.right = 0;
        } else {
            outRect.left = spacing;
            outRect.right = spacing;
        }

    }
}
