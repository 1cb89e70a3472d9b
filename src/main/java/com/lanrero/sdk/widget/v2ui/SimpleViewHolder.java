/*
 * Wraps an item view in a RecyclerView holder with no binding of its own.
 */
package com.lanrero.sdk.widget.v2ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用holder
 */

public class SimpleViewHolder extends RecyclerView.ViewHolder {


    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
