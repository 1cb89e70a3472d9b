/*
 * Wraps a pull-to-refresh vertical list whose first row is always a header view; the rows after it
 * show ResourceBean items through a holder class the caller supplies. Callers set the holder class
 * and listeners, then call setData. setData either swaps in a copied list and a new adapter, or
 * shows the empty view for null or empty data. appendData and updateFavorData then change that
 * same list. Refresh and load-more gestures are forwarded to listeners, and the caller ends the
 * refresh spinner by supplying data. Because of the header, adapter positions are shifted by one
 * against the data list.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResourceLinearListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ViewGroup mHeaderView;
    private View mNullView;

    /**
     * Must have a public constructor taking a View, because the adapter builds item holders from
     * it by reflection.
     */
    private Class<? extends BaseHolder> holderClass;

    private DataAdapter mAdapter;
    /**
     * Adapter position n shows mData index n - 1.
     */
    private List<ResourceBean> mData = new ArrayList<>();

    private ItemClickListener mItemClickListener;
    private FavorButtonClickListener mFavorButtonClickListener;
    private BaseListener mBaseListener;
    private RefreshListener mRefreshListener;
    private LoadMoreListener mLoadMoreListener;

    /**
     * When true, an empty list shows the empty view; when false, it shows the list with only the
     * header.
     */
    private boolean useDefNullView = true;

    public ResourceLinearListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ResourceLinearListView(Context context) {
        this(context, null);
    }

    public ResourceLinearListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        View.inflate(getContext(), R.layout.view_common_resource_list, this);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mNullView = findViewById(R.id.null_layout);

        // Only the empty view is shown until setData brings data.
        mRecyclerView.setVisibility(GONE);
        mNullView.setVisibility(VISIBLE);

        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // With no item animator, notifyItemChanged redraws rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Records whether the latest scroll moved the content down; it is reset on every
            // onScrolled call.
            private boolean scrolledDown = false;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires only after scrolling stops with the final adapter position fully in view.
                // getItemCount includes the header, so with 10 items that position is 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Requiring the last scroll to be downward keeps a list that already rests at
                    // the bottom from asking for more each time it stops.
                    if (scrolledDown && mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrolledDown = dy > 0;
            }
        });
    }

    @Override
    public void onRefresh() {
        // The spinner keeps running until setData is called; with no refresh listener, nothing
        // would end it, so the else branch stops it right away.
        mRefreshLayout.setRefreshing(true);

        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Read only when the adapter creates the header holder, so it must be set before setData for
     * the header to appear.
     */
    public void setHeaderView(ViewGroup headerView) {
        mHeaderView = headerView;
    }

    public void setHolderClass(Class<? extends BaseHolder> holderClass) {
        this.holderClass = holderClass;
    }

    public void setRefreshable(boolean refreshable) {
        mRefreshLayout.setEnabled(refreshable);
    }

    public void setUseDefNullView(boolean useDef) {
        useDefNullView = useDef;
    }

    public void setData(List<ResourceBean> data) {
        // Any new data, even an empty list, ends a running refresh.
        mRefreshLayout.setRefreshing(false);

        // Returning here leaves the previous list and adapter in place behind the empty view.
        if (data == null || (data.size() == 0 && useDefNullView)) {
            mNullView.setVisibility(VISIBLE);
            mRecyclerView.setVisibility(GONE);
            return;
        }
        mNullView.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);

        // Copies the input so that later changes to the caller's list do not reach the adapter. A
        // fresh adapter recreates every holder, including the header.
        mData = new ArrayList<>(data);
        mAdapter = new DataAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    public void appendData(List<ResourceBean> data) {
        // Ignored until setData has created an adapter, so data appended before then is dropped.
        if (mAdapter != null) {
            mData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnFavorButtonClickListener(FavorButtonClickListener listener) {
        mFavorButtonClickListener = listener;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * For each id in the map, finds the first bean with that id and updates its followed flag only
     * if the flag differs, then refreshes that row. The break stops the search after the first
     * match.
     */
    public void updateFavorData(Map<Integer, Boolean> map) {
        for (Integer key : map.keySet()) {
            for (int i = 0; i < mData.size(); i++) {
                ResourceBean bean = mData.get(i);
                if (bean.getId() == key) {
                    Boolean isNewFavor = map.get(key);
                    if (isNewFavor != null && bean.isFollowed() != isNewFavor) {
                        bean.setFollowed(isNewFavor);
                        if (mAdapter != null) {
                            // 第 0 项是 header
                            mAdapter.notifyItemChanged(i+1);
                        }
                    }
                    break;
                }
            }
        }
    }

    public void setBaseListener(BaseListener listener) {
        mBaseListener = listener;
    }

    /**
     * Also serves as the view-type check, because getItemViewType returns the position itself.
     */
    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    public abstract static class BaseHolder extends RecyclerView.ViewHolder {
        /**
         * Copied in by the adapter when the holder is created, so listeners set later do not reach
         * existing holders.
         */
        protected ItemClickListener itemClickListener;
        protected FavorButtonClickListener favorButtonClickListener;

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
            FrameLayout frameLayout = itemView.findViewById(R.id.item_root);
            // The subclass's content layout is inflated into the item's FrameLayout with id
            // item_root; a non-positive layout id skips the inflation.
            if (frameLayout != null && getContentLayoutId() > 0) {
                LayoutInflater.from(itemView.getContext()).inflate(getContentLayoutId(), frameLayout, true);
            }
        }

        protected abstract int getContentLayoutId();

        /**
         * Does nothing by default; the adapter calls it on each bind with the current base
         * listener.
         */
        public void setBaseListener(BaseListener baseListener) {

        }

        public abstract void setData(int position, ResourceBean bean);
    }

    private class HeaderHolder extends BaseHolder {
        private HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected int getContentLayoutId() {
            // Returning -1 stops BaseHolder from inflating any content into the header.
            return -1;
        }

        @Override
        public void setData(int position, ResourceBean bean) {
            // impossible
        }
    }

    private class DataAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((BaseHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public BaseHolder createHolder(ViewGroup parent, int type) {
            // The view type equals the position, so type 0 is the header row.
            if (isHeaderPosition(type)) {
                if (mHeaderView == null) {
                    // With no header set, an empty FrameLayout fills row 0 so that item positions
                    // still start at 1.
                    mHeaderView = new FrameLayout(getContext());
                }
                return new HeaderHolder(mHeaderView);
            }
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_resource_linear_parent, parent, false);
            try {
                // Needs a public constructor on holderClass that takes one View; any exception
                // from the reflection is rethrown as a RuntimeException naming the class.
                Constructor<? extends BaseHolder> constructor = holderClass.getConstructor(View.class);
                BaseHolder holder = constructor.newInstance(itemView);
                holder.itemClickListener = mItemClickListener;
                holder.favorButtonClickListener = mFavorButtonClickListener;
                return holder;
            } catch (Exception e) {
                throw new RuntimeException("ResourceLinearListView create Holder failed, holderClass=" + holderClass.getSimpleName() + ", e=" + e);
            }
        }

        public void bindHolder(BaseHolder holder, int index) {
            // Position 0 maps to -1 and is skipped, so HeaderHolder.setData is never called.
            int pos = index - 1;
            if (pos >= 0 && pos < mData.size()) {
                holder.setData(pos, mData.get(pos));
                holder.setBaseListener(mBaseListener);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header.
            return mData.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position has its own view type, so a holder is only reused for the same
            // position.
            return position;
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position, ResourceBean bean);
    }

    public interface FavorButtonClickListener {
        void onClick(int position, ResourceBean bean);
    }

    public interface BaseListener {

    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
