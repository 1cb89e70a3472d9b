/*
 * Holds the registered item delegates keyed by view type and dispatches to them. Keys are handed
 * out in registration order starting at 0, so a delegate's view type is its index. getItemViewType
 * picks a type for an item, initItemView sets up a new holder of a given type, and convert binds
 * data by asking each delegate whether it accepts the item.
 */
package com.lanrero.sdk.home.adapter;

import android.view.View;

import androidx.collection.SparseArrayCompat;

import com.zhy.adapter.recyclerview.base.ViewHolder;

public class ItemViewDelegateManager<T> {
    SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemCount()
    {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate)
    {
        // The key is the current size: the first delegate gets 0 and the second gets 1. A null
        // delegate is skipped, and the next one receives the same key.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    public int getItemViewType(T item, int position)
    {
        int delegatesCount = delegates.size();
        // Searches from the last-added delegate backwards, so when several accept an item, the
        // latest registration decides its type; no match throws.
        for (int i = delegatesCount - 1; i >= 0; i--) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(ViewHolder holder, T item, int position)
    {
        int delegatesCount = delegates.size();
        // Searches in registration order and binds with the first delegate whose isForViewType
        // accepts the item; no match throws.
        for (int i = 0; i < delegatesCount; i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);

            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }


    public ItemViewDelegate getDelegate(int viewType)
    {
        return delegates.get(viewType);
    }

    /**
     * viewType must be a key produced by addDelegate; for any other value getDelegate returns null
     * and the initView call fails.
     */
    public void initItemView(ViewHolder holder, View itemView, int viewType) {
        ItemViewDelegate<T> delegate = getDelegate(viewType);
        delegate.initView(holder, itemView);
    }

}
