/*
 * Shows a recommendation grid with pull-to-refresh. Position 0 is a full-width header item,
 * followed by full-width category titles, each followed by resource tiles, and optionally one
 * banner ad placed before the third title. setData copies the list, inserts the ad placeholder and
 * installs a fresh adapter. The adapter uses each position as its view type, so holder creation
 * can pick a layout from the data at that position. The span lookup and the spacing decoration
 * both classify positions through the same title and banner checks on dataList. Pull gestures go
 * out through OnListEventListener, and the spinner stops on the next setData call.
 */
package com.lanrero.sdk.home.widget;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lanrero.sdk.R;
import com.lanrero.sdk.ad.AdConfig;
import com.lanrero.sdk.ad.AdLoader;
import com.lanrero.sdk.ad.AdManager;
import com.lanrero.sdk.bean.ListItem;
import com.lanrero.sdk.bean.ResourceBean;
import com.lanrero.sdk.bean.ResourceType;
import com.lanrero.sdk.config.AppConfig;
import com.lanrero.sdk.widget.ResourceInfoView;

import java.util.ArrayList;
import java.util.List;

public class HotResourceListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receives refresh requests, title clicks and resource clicks; while it is null those events
     * are dropped.
     */
    private OnListEventListener listener;

    /**
     * Index 0 holds the header resource, followed by ResourceType titles and ResourceBean items,
     * plus at most one ad bean with id -100. setData replaces this list rather than mutating it.
     */
    private List<ListItem> dataList = new ArrayList<>();   // 数据

    private ResourceAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;   // 下拉刷新控件

    /**
     * Overwritten in initView: 2 in landscape, 3 otherwise. The grid, the span lookup and the
     * column checks all read it.
     */
    private int spanCount = 3;  // 条目列数

    // 普通条目宽高
    private int resourceWidth;
    /**
     * Size passed to each ordinary tile through setViewSize; the header tile uses its own fixed
     * 750 by 400 instead.
     */
    private int resourceHeight;

    public HotResourceListView(@NonNull Context context) {
        this(context, null);
    }

    public HotResourceListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HotResourceListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // Landscape rows hold two wider, shorter tiles; portrait rows hold three tall ones.
        if (AppConfig.getInstance().landscapeLayout) {
            spanCount = 2;
            resourceWidth = 260;
            resourceHeight = 150;
        } else {
            spanCount = 3;
            resourceWidth = 246;
            resourceHeight = 368;
        }

        // The layout must be inflated into this frame before the two lookups below, or they would
        // find nothing.
        View.inflate(getContext(), R.layout.ys_view_hot_resource_list, this);
        recyclerView = findViewById(R.id.ys_view_hot_resource_list);
        refreshLayout = findViewById(R.id.ys_view_hot_refresh);

        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);

        // 处理条目占用宽度
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header, titles and the ad take the whole row, and tiles take one column
                // each. Example with 3 columns: [header, title, r, r, r, r] lays out as rows
                // header / title / r r r / r.
                return (position == 0 || isTitlePosition(position) || isBannerPosition(position))
                        ? spanCount : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ResourceAdapter();
        recyclerView.setAdapter(adapter);
        // Adds side gaps and bottom margins per item; see SpacingDecoration.
        recyclerView.addItemDecoration(new SpacingDecoration());
    }

    /**
     * 判断给定的位置是否是 TitlePosition
     *
     * @return true 是TitlePosition
     */
    private boolean isTitlePosition(int position) {
        // Out-of-range positions count as non-titles, which lets the column scans below probe past
        // either end of the list.
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position) instanceof ResourceType;
        }
        return false;
    }

    /**
     * 判断当前位置条目是否位于首列
     *
     * @return true 位于首列
     */
    private boolean isFirstColumn(int position) {
        // A tile is in the first column if the item just before it is a title. Otherwise step up
        // one row: if that row holds a title the tile cannot be first, else repeat. Example with 3
        // columns, a title at 1 and tiles at 2..7: for 5, item 4 is no title and row 2..4 has
        // none, then item 1 is a title, so true. For 6 the scan reaches row 0..2, finds the title
        // and returns false.
        while (position > 1) {
            if (isTitlePosition(position - 1)) {
                return true;
            }
            position = position - spanCount;
            // 上移一行, 该行内有标题则非首列
            for (int start = position; start < position + spanCount; start++) {
                if (isTitlePosition(start)) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 判断位置是否位于尾列
     *
     * @return true 位于尾列
     */
    private boolean isLastColumn(int position) {
        // Mirror of isFirstColumn: a tile is last in its row when the item one row above it is a
        // title. With 3 columns, a title at 1 and tiles 2..7, 4 sees the title at 1 and returns
        // true. 7 steps to 4, finds no title in 4..6, then sees title 1 and returns true. For 6
        // the loop ends and it returns false.
        while (position > spanCount) {
            if (isTitlePosition(position - spanCount)) {
                return true;
            }
            position = position - spanCount;
            for (int start = position; start < position + spanCount; start++) {
                if (isTitlePosition(start)) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前位置是是否是广告位置
     */
    private boolean isBannerPosition(int position) {
        // Assumes every non-title item is a ResourceBean. The ad placeholder is recognised only by
        // the id -100 set in createAdBean.
        return !isTitlePosition(position) && ((ResourceBean) dataList.get(position)).getId() == -100L;
    }

    @Override
    public void onRefresh() {
        // The spinner stays visible until setData hides it.
        refreshLayout.setRefreshing(true);
        if (listener != null) {
            listener.onRefreshRequested();
        }
    }

    public void setData(List<ListItem> list) {
        // Ends any refresh started by onRefresh, whichever branch below runs.
        refreshLayout.setRefreshing(false);
        // Null or empty input leaves an empty grid.
        if (list == null || list.size() == 0) {
            dataList = new ArrayList<>();
            adapter = new ResourceAdapter();
            recyclerView.setAdapter(adapter);
        } else if (list.get(0) instanceof ResourceBean) {
            dataList = new ArrayList<>();
            dataList.addAll(list);

            // Runs on the copy, so the caller's list never gains the ad entry.
            insertAdItem();

            adapter = new ResourceAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            // Any other leading item type shows a toast and leaves the grid empty.
            Toast.makeText(getContext(), "推荐页面数据格式不正确", Toast.LENGTH_SHORT).show();
            dataList = new ArrayList<>();
            adapter = new ResourceAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 将广告位置条目插接到第二体裁结束位置
     */
    private void insertAdItem() {
        // Finds the third title and inserts the ad just before it, so the ad closes the second
        // category. Example: in [header, T1, r, r, T2, r, T3, r] the ad goes to index 6 and T3
        // moves to 7. With ads disabled or fewer than three titles, nothing is inserted.
        if (AdManager.getAdConfig().isAdEnabled() && dataList != null) {
            int loc = -1, index = 0;
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof ResourceType) {
                    index++;
                }
                if (index == 3) {
                    loc = i;
                    break;
                }
            }
            if (loc > 0) {
                dataList.add(loc, createAdBean());
            }
        }
    }

    private ResourceBean createAdBean() {
        ResourceBean bean = new ResourceBean();
        // This id is the only marker isBannerPosition checks; no other fields are set.
        bean.setId(-100);
        return bean;
    }


    public void setOnListEventListener(OnListEventListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the host, invoked from the refresh gesture and click handlers on the UI thread.
     */
    public interface OnListEventListener {
        void onRefreshRequested();

        void onTitleClick(ResourceType titleEntity);

        void onResourceClick(ResourceBean resourceBean);
    }

    private class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The position itself is the view type, so onCreateViewHolder can look up the item at
            // that position. Holders are therefore only reused for the same position.
            return position;
        }

        /**
         * 根据条目类型, 填充不同布局
         *
         * @param viewType 条目位置
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            // Type 0 is the header tile, sized 750 by 400 and restyled as a header when bound.
            if (viewType == 0) {
                ResourceInfoView resourceInfoView = new ResourceInfoView(getContext());
                resourceInfoView.setViewSize(750, 400);
                viewHolder = new ResourceViewHolder(resourceInfoView);
            } else if (isTitlePosition(viewType)) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ys_view_hot_list_title, parent, false);
                viewHolder = new TitleViewHolder(view);
            } else if (isBannerPosition(viewType)) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ys_hot_list_banner_ad_container, parent, false);
                viewHolder = new BannerViewHolder(view);
            } else {
                ResourceInfoView resourceInfoView = new ResourceInfoView(getContext());
                resourceInfoView.setViewSize(resourceWidth, resourceHeight);
                viewHolder = new ResourceViewHolder(resourceInfoView);
            }
            return viewHolder;
        }

        /**
         * 绑定标题与资源条目, 广告条目不绑定
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Ad holders need no binding because the banner was attached when the holder was
            // created.
            if (isTitlePosition(position)) {
                ResourceType resourceType = (ResourceType) dataList.get(position);
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.bind(resourceType);
            } else if (!isBannerPosition(position)) {
                ResourceBean resource = (ResourceBean) dataList.get(position);
                ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
                viewHolder.bind(resource, position);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private View topLine;       // 顶部分割线
        private TextView typeText;  // 类型名称
        private TextView allText;   // 全部跳转

        TitleViewHolder(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.ys_top_line);
            typeText = itemView.findViewById(R.id.ys_title_type);
            allText = itemView.findViewById(R.id.ys_title_all);
        }

        void bind(ResourceType resourceType) {
            // Titles with tp 2 show no divider and no "all" link, and get no click handler.
            if (resourceType.getTp() == 2) {
                topLine.setVisibility(View.INVISIBLE);
                allText.setVisibility(View.GONE);
                typeText.setText(resourceType.getTypeName());
            } else {
                topLine.setVisibility(View.VISIBLE);
                allText.setVisibility(View.VISIBLE);
                typeText.setText(resourceType.getTypeName());
                // The "all" link reports the bound type to the listener.
                allText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTitleClick(resourceType);
                        }
                    }
                });
            }
        }
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {

        ResourceViewHolder(View itemView) {
            super(itemView);
        }

        void bind(ResourceBean resource, int position) {
            ResourceInfoView infoView = (ResourceInfoView) itemView;

            infoView.setResourceBean(resource);
            // Only the item at position 0 is restyled as the header.
            if (position == 0) {
                infoView.showAsHeader();
            }

            infoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResourceClick(resource);
                    }
                }
            });
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        BannerViewHolder(View itemView) {
            super(itemView);
            ViewGroup bannerContainer = itemView.findViewById(R.id.ys_hot_banner_container);
            AdConfig config = AdManager.getAdConfig();
            // The view's context must be an Activity for this cast. Each banner holder creates and
            // attaches one banner when constructed, using the ids from the current ad config.
            AdLoader.getInstance().createBanner((Activity) getContext(),
                    config.getAppId(), config.getAppKey(), config.getBannerId()).attachTo(bannerContainer);
        }
    }

    /* 条目装饰 */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Reads the adapter position from the layout params, so it indexes dataList the same
            // way as the checks below.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            if (position == 0 || isTitlePosition(position)) { // 头部&标题 不做处理
                return;
            }
            // Every tile and the ad get the same bottom gap.
            outRect.top = 0;
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.px42_dp);
            // The ad spans the whole row, so it gets no side insets.
            if (isBannerPosition(position)) {
                return;
            }
            // Side insets keep the gutters equal. With 3 columns, the first tile gets px4 on its
            // right, the middle one px2 on each side, and the last px4 on its left, so each gutter
            // is px4 + px2. With 2 columns every tile is first or last, so the gutter is px4 +
            // px4.
            if (isFirstColumn(position)) {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.px4_dp);
            } else if (isLastColumn(position)) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.px4_dp);
            } else {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.px2_dp);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.px2_dp);
            }
        }
    }
}
