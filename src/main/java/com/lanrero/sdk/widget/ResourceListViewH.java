/*
 * Shows a horizontally scrolling row of resource cards, each a ResourceInfoView with a portrait
 * aspect. setData replaces the list and installs a new adapter. The adapter inflates one card per
 * item and binds it with setResourceBean. A click on a card reports its bean to the listener set
 * through setOnItemClickListener. An item decoration adds 10 dp at both outer ends and between
 * cards.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

public class ResourceListViewH extends FrameLayout {
    private RecyclerView recyclerView;
    /**
     * Held by reference, not copied; the adapter reads it on every bind and count.
     */
    private List<ResourceBean> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public ResourceListViewH(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.common_recycler_view, this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Only the first card gets left padding; together with every card's right padding,
                // this gives 10 dp at both ends and between cards.
                if (lp.getViewAdapterPosition() == 0) {
                    outRect.left = DensityUtils.dp(10.0F);
                }
                outRect.right = DensityUtils.dp(10.0F);
            }
        });
    }

    public ResourceListViewH(@NonNull Context context) {
        this(context, null);
    }

    public ResourceListViewH(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List<ResourceBean> data) {
        this.data = data;
        // A new adapter rebinds every card from the new list.
        recyclerView.setAdapter(new ResourceAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private class ResourceAdapter extends RecyclerView.Adapter<ResourceViewHolder> {

        @NonNull
        @Override
        public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ResourceViewHolder createHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_resource_detail_related, parent, false);
            return new ResourceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ResourceViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public void bindHolder(ResourceViewHolder holder, int position) {
            // The position indexes straight into the list, since this adapter has no header row.
            holder.bindData(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {
        private ResourceInfoView infoView;

        private ResourceViewHolder(@NonNull View itemView) {
            super(itemView);
            infoView = itemView.findViewById(R.id.ys_detail_related_resource_view);
            // 246 by 368 gives a ratio below 1, so the cards count as portrait and prefer the
            // vertical cover.
            infoView.setAspectRatio(246, 368);
        }

        private void bindData(final ResourceBean bean) {
            infoView.setResourceBean(bean);
            // The click listener is replaced on each bind, so a recycled card reports the bean it
            // now shows.
            infoView.setOnClickListener(view -> onItemClicked(bean, view));
        }

        private void onItemClicked(ResourceBean bean, View view) {
            // The listener is read at click time, so one set after binding still receives clicks.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(bean);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ResourceBean bean);
    }
}
