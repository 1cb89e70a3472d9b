/*
 * Stand-in for com.zhy.adapter.recyclerview.MultiItemTypeAdapter (hongyangAndroid
 * base-rvadapter 3.0.x, not served by Maven Central, built on android.support): the base of
 * CommonAdapter, with the context, the data list and the item click listener type the app uses.
 */
package com.zhy.adapter.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * Adapter over a list of items bound to {@link ViewHolder}s; subclasses create and bind them.
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /** Click and long click on an item view. */
    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
