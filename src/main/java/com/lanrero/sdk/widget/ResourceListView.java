/*
 * Shows ResourceBean entries in a pull-to-refresh grid and reports refresh, item taps and reaching
 * the end through OnEventListener. setData copies the list and, when there are more than three
 * full rows, inserts an empty placeholder after the third row that the adapter renders as a
 * full-width ad banner. adPosition records where that placeholder sits, and the span lookup, the
 * adapter and SpacingDecoration all consult it. A refresh keeps the spinner on until the next
 * setData call, and load-more fires when scrolling settles after moving down with the last item
 * fully visible.
 */
package com.lanrero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrero.sdk.R;
import com.lanrero.sdk.ad.AdConfig;
import com.lanrero.sdk.ad.AdLoader;
import com.lanrero.sdk.ad.AdManager;
import com.lanrero.sdk.bean.ResourceBean;
import com.lanrero.sdk.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ResourceListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    private int spanCount;
    private OnEventListener listener;
    private List<ResourceBean> items;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ResourceAdapter adapter;
    /**
     * Adapter index of the ad placeholder, or -1 when the current data has none.
     */
    private int adPosition;
    private int itemWidth, itemHeight;

    public ResourceListView(@NonNull Context context) {
        this(context, null);
    }

    public ResourceListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Column count and item size come from horizontalMode and stay fixed for the view's
        // lifetime; they are set before init because the grid manager and span lookup read
        // spanCount.
        if (AppConfig.getInstance().horizontalMode) {
            spanCount = 2;
            itemWidth = 260;
            itemHeight = 150;
        } else {
            spanCount = 3;
            itemWidth = 246;
            itemHeight = 368;
        }
        items = new ArrayList<>();
        adPosition = -1;
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.ys_view_resource_list, this);
        refreshLayout = findViewById(R.id.ys_resource_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.ys_resource_list_view);
        adapter = new ResourceAdapter();
        recyclerView.addItemDecoration(new SpacingDecoration());
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad row takes every column so it spans the full width; each resource takes
                // one column.
                return isAdPosition(position) ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds the direction of the latest onScrolled call, so settling at the end only
            // counts when the last movement was downward.
            private boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager manager = ((GridLayoutManager) recyclerView.getLayoutManager());
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                    if (scrolledDown && listener != null) {
                        listener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolledDown = dy > 0;
            }
        });
    }

    private boolean isAdPosition(int position) {
        return adPosition == position;
    }

    @Override
    public void onRefresh() {
        //刷新中 回调 onRefresh2
        refreshLayout.setRefreshing(true);
        if (listener != null) {
            listener.onRefresh2();
        }
    }

    public void setData(List<ResourceBean> items) {
        refreshLayout.setRefreshing(false);
        // Copies into a fresh list so inserting the placeholder never changes the caller's list;
        // null or empty input gives an empty grid with no ad.
        this.items = new ArrayList<>();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        insertAdPlaceholder();
        adapter.notifyDataSetChanged();
    }

    private void insertAdPlaceholder() {
        // Example with 3 columns: 10 items put the placeholder at index 9, right after three full
        // rows, for 11 adapter items; exactly 9 items give no ad and adPosition -1.
        if (items.size() > 3 * spanCount) {
            // The placeholder bean is never bound, since onBindViewHolder skips the ad position.
            ResourceBean bean = new ResourceBean();
            items.add(spanCount * 3, bean);
            adPosition = spanCount * 3;
        } else {
            adPosition = -1;
        }
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public interface OnEventListener {
        void onRefresh2();

        void onItemClick(View view, ResourceBean item);

        void onLoadMore();
    }

    private class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so onCreateViewHolder receives the position as
            // viewType and can choose between banner and resource; as a result holders are never
            // shared between positions.
            return position;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (isAdPosition(viewType)) {
                holder = new BannerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ys_item_banner, parent, false));
            } else {
                ResourceInfoView view = new ResourceInfoView(getContext());
                view.setItemSize(itemWidth, itemHeight);
                holder = new ResourceViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (!isAdPosition(position)) {
                ((ResourceViewHolder) holder).bind(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        BannerViewHolder(View itemView) {
            super(itemView);
            ViewGroup adView = itemView.findViewById(R.id.ys_ad_banner_container);
            AdConfig adConfig = AdManager.getBannerConfig();
            // The banner ad is requested when this holder is created, and the cast requires the
            // view's context to be an Activity.
            AdLoader.getInstance().loadBanner((Activity) getContext(), adConfig.getProvider(), adConfig.getAppId(), adConfig.getSlotId()).attachTo(adView);
        }
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {
        ResourceViewHolder(ResourceInfoView itemView) {
            super(itemView);
        }

        void bind(final ResourceBean bean) {
            final ResourceInfoView infoView = (ResourceInfoView) itemView;
            infoView.setResourceBean(bean);
            // The listener is replaced on every bind, so a click always reports the bean last
            // bound to this row.
            infoView.setOnClickListener((view) -> {
                if (listener != null) {
                    listener.onItemClick(infoView, bean);
                }
            });
        }
    }

    class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The ad itself gets no offsets, which keeps it at full width.
            int position = params.getViewAdapterPosition();
            if (position != adPosition) {
                if (adPosition != -1 && position > adPosition) {
                    // Positions after the ad are renumbered from zero so columns restart below the
                    // banner: with 3 columns and the ad at 9, position 10 becomes 0, the first
                    // column.
                    position = position - adPosition - 1;
                }
                outRect.top = 0;
                outRect.bottom = getResources().getDimensionPixelSize(R.dimen.px42_dp);

                // The first column gets only right spacing, the last only left, and middle columns
                // a smaller amount on both sides; with 2 columns every position falls into one of
                // the first two branches.
                if (position % spanCount == 0) {
                    //右边距
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.px4_dp);
                } else if ((position + 1) % spanCount == 0) {
                    //左边距
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.px4_dp);
                } else {
                    //左右边距
                    outRect.left = getResources().getDimensionPixelSize(R.dimen.px2_dp);
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.px2_dp);
                }
            }
        }

    }


}
