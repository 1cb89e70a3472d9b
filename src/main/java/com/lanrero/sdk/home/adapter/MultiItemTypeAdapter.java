/*
 * RecyclerView adapter that hands layout, view setup and binding to ItemViewDelegate objects
 * through an ItemViewDelegateManager. Creating a holder looks up the delegate by view type,
 * inflates its layout, lets it configure the new view once, and attaches item click listeners.
 * Each bind then passes the item at that position to the manager's convert. Delegates must be
 * added before the RecyclerView asks for view types, and the data list is read directly on every
 * call.
 */
package com.lanrero.sdk.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> data;
    protected ItemViewDelegateManager delegateManager;

    /**
     * Click handlers read this field at click time, so it can be set after holders exist.
     */
    protected com.zhy.adapter.recyclerview.MultiItemTypeAdapter.OnItemClickListener onItemClickListener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemAt((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MultiItemTypeAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        delegateManager = new ItemViewDelegateManager<>();
    }

    @Override
    public int getItemViewType(int position)
    {
        // With no delegates registered, this falls back to RecyclerView's default type 0.
        if (!useItemViewDelegates()) return super.getItemViewType(position);
        return delegateManager.getItemViewType(data.get(position), position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate delegate = delegateManager.getDelegate(viewType);
        int layoutId = delegate.getLayoutId();
        ViewHolder holder = ViewHolder.createViewHolder(context, parent, layoutId);
        // Delegate initView setup happens here, once per holder; per-position binding comes later
        // through bindItem.
        bindItemView(holder, holder.getConvertView(), viewType);
        setItemListeners(parent, holder, viewType);
        return holder;
    }

    public void bindItemView(ViewHolder holder, View itemView, int viewType) {
        delegateManager.initItemView(holder, itemView, viewType);
    }

    public void bindItem(ViewHolder holder, T item) {
        // Marked non-recyclable on each bind, so the holder and the nested adapters its delegate
        // builds stay with their row.
        holder.setIsRecyclable(false);
        // Uses the holder's adapter position rather than the position passed to onBindViewHolder;
        // the two agree while no adapter updates are pending.
        delegateManager.convert(holder, item, holder.getAdapterPosition());
    }

    protected void setItemListeners(final ViewGroup parent, final ViewHolder holder, int viewType) {
        // Subclasses can override isItemClickable to leave a view type without click listeners.
        if (!isItemClickable(viewType)) return;
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Position is read at click time, so it reflects moves since binding; it is
                    // RecyclerView.NO_POSITION (-1) when the holder is no longer bound.
                    int position = holder.getAdapterPosition();
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });

        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    return onItemClickListener.onItemLongClick(v, holder, position);
                }
                // Without a listener, the long press is not consumed.
                return false;
            }
        });
    }

    public void bindItemAt(ViewHolder holder, int position) {
        bindItem(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        // data must be non-null; the count comes straight from the current list.
        int itemCount = data.size();
        return itemCount;
    }

    public MultiItemTypeAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate)
    {
        delegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    protected boolean useItemViewDelegates()
    {
        return delegateManager.getItemCount() > 0;
    }

    protected boolean isItemClickable(int viewType){
        return true;
    }

    public void setData(List<T> data) {
        // Only swaps the list reference; the RecyclerView shows the new list after a notify call
        // such as notifyDataSetChanged.
        this.data = data;
    }
}
