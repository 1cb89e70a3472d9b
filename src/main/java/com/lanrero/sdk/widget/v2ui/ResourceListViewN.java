/*
 * Shows a pull-to-refresh grid of resource cards with one full-width native advert row at adapter
 * position 9, present once the list holds at least 9 resources. Adapter positions above 9 map to
 * resource index position minus 1. The adapter, the item decoration, isAdPosition and
 * updateFollowState each repeat that fixed offset, so moving the ad slot means changing all of
 * them. Display options such as columns, cover ratio and orientation, padding, buttons and title
 * lines are plain fields read when holders are created or bound, so they should be set before
 * setData. Refresh, load-more, item, delete and favor events leave through the three listener
 * interfaces.
 */
package com.lanrero.sdk.widget.v2ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.widget.ResourceInfoView;

import java.util.ArrayList;
import java.util.List;

public class ResourceListViewN extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<ResourceBean> resources = new ArrayList<>();
    private ResourceAdapter adapter;
    private OnEventListener eventListener;
    private OnFavorButtonClickListener favorListener;
    private OnDelButtonClickListener delListener;
    /**
     * The defaults give three columns of vertical 110:157 covers; the constructor switches to two
     * columns of 16:9 horizontal covers when labels are enabled.
     */
    private int spanCount = 3;
    private int itemWidth = 110;
    private int itemHeight = 157;
    private boolean useVerticalCover = true;
    /**
     * -1 means no cover padding: the decoration clamps it to 0, and bind pads only when it is
     * above 0.
     */
    private int coverPadding = -1; // 封面PADING
    private boolean showDelButton = false;
    private boolean showFavorButton = false;
    private boolean showScoreAndEpisode = true; // 是否显示评分和当前集数
    /**
     * 0 means no category, in which case bindAdvert adds no advert.
     */
    private int categoryId;
    private boolean showFirstTopPadding = true; //是否显示第一行TOP PADDING
    /**
     * -1 keeps the name view's own line limit, because bind applies only positive values.
     */
    private int titleMaxLines = -1;
    /**
     * In dp; the decoration converts it into the bottom offset of each item.
     */
    private int lineSpacing = 20; // 行间距

    public ResourceListViewN(Context context) {
        this(context, null);
    }

    public ResourceListViewN(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceListViewN(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (AppState.labelEnabled) { //如果启动了标签
            spanCount = 2;
            itemWidth = 16;
            itemHeight = 9;
            useVerticalCover = false;
        }
        // Runs after the label check so that the layout manager is built with the final span
        // count.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.ys_view_resource_list, this);
        refreshLayout = findViewById(R.id.ys_resource_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.ys_resource_list_view);
        setupLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True when the latest onScrolled reported a positive dy, so load-more fires only
            // after a downward scroll.
            private boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast holds because setupLayoutManager always installs a GridLayoutManager.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (layoutManager != null) {
                        int pos = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Reached when scrolling stops with the last adapter item fully visible.
                        if (pos == layoutManager.getItemCount() - 1) { //滑动到底部
                            if (scrolledDown && eventListener != null) {
                                eventListener.onLoadMore();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolledDown = dy > 0;
            }
        });
    }

    private void setupLayoutManager() {
        // 清空 ItemDecoration
        int count = recyclerView.getItemDecorationCount();
        // setupLayoutManager is the only place a decoration is added, so this removes the one from
        // an earlier call and the offsets do not stack.
        for (int i = 0; i < count; i++) {
            recyclerView.removeItemDecorationAt(i);
        }
        recyclerView.addItemDecoration(new ResourceItemDecoration());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The ad row spans every column, which pushes the next resource onto a new row.
                if (isAdPosition(position)) { // 独占一行
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(null); //取消更新动画
    }

    private ViewGroup adContainer;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // bindAdvert keeps the BannerAdvert as the container's tag, and on detach its load() is
        // invoked.
        if (adContainer != null) {
            Object tag = adContainer.getTag();
            if (tag instanceof BannerAdvert) {
                ((BannerAdvert) adContainer.getTag()).load();
            }
        }
    }

    @Override
    public void onRefresh() {
        // setData and appendData turn the spinner off again.
        refreshLayout.setRefreshing(true);
        if (eventListener != null) {
            eventListener.onRefresh4();
        }
    }

    public int getItemCount() {
        return resources.size();
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setData(List<ResourceBean> resourceBeans) {
        refreshLayout.setRefreshing(false);
        // The list is held, not copied, so later appendData and delete calls also change the
        // caller's list.
        this.resources = resourceBeans;
        // Runs before the adapter is set so that the ad container exists when position 9 binds;
        // categoryId must already be set.
        bindAdvert();
        adapter = new ResourceAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void appendData(List<ResourceBean> resourceBeans) {
        refreshLayout.setRefreshing(false);
        if (adapter != null) {
            // Example: with 5 resources and 10 appended, preIndex is 5 and the new count is 16 (15
            // resources plus the ad row), so 11 positions starting at 5 are announced.
            int preIndex = adapter.getItemCount();
            resources.addAll(resourceBeans);
            adapter.notifyItemRangeInserted(preIndex, adapter.getItemCount() - preIndex);
        } else {
            // Without an adapter, append behaves like setData except that no advert is bound.
            resources = resourceBeans;
            adapter = new ResourceAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 更新关注状态
     *
     * @param resourceIds 资源ID列表
     * @param isFollow    是否关注
     */
    public void updateFollowState(List<Integer> resourceIds, boolean isFollow) {
        // A single id stops at the first matching resource; any other count, including an empty
        // list, scans the whole list with contains.
        if (resourceIds.size() == 1) { //只更新单个
            for (int i = 0; i < resources.size(); i++) {
                ResourceBean bean = resources.get(i);
                if (bean.getId() == resourceIds.get(0)) {
                    bean.setFollowed(isFollow);
                    if (adapter != null) {
                        // Adds one for resources at index 9 or later to skip the ad row, e.g.
                        // index 9 is adapter position 10.
                        adapter.notifyItemChanged(i >= 9 ? i + 1 : i);
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < resources.size(); i++) {
                ResourceBean bean = resources.get(i);
                if (resourceIds.contains(bean.getId())) {
                    bean.setFollowed(isFollow);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i >= 9 ? i + 1 : i);
                    }
                }
            }
        }
    }

    /**
     * 插屏广告位绑定
     */
    private void bindAdvert() {
        if (categoryId == 0) {
            return;
        }
        // Only the first interstitial slot for the category is used.
        List<AdSlotBean> items = AdCache.getCategoryInterstitialAds(categoryId);
        if (items.size() > 0) {
            final AdSlotBean bean = items.get(0);
            // The cast requires the view's context to be an Activity. When createNativeAd returns
            // null, no new container is made.
            final BannerAdvert advert = AdManager.getInstance().createNativeAd((Activity) getContext(), bean);
            if (advert != null) {
                adContainer = new FrameLayout(getContext());
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the container takes the full
                // width and a height set by the ad.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
                adContainer.setLayoutParams(params);
                adContainer.setTag(advert);
                advert.show(adContainer);
            }
        }
    }

    /**
     * Rebuilds the layout manager and the decoration for the new span count; the cover ratio is
     * applied only when each holder is created.
     */
    public void setGridConfig(int spanCount, int itemWidth, int itemHeight, boolean showVerticalCover) {
        this.spanCount = spanCount;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.useVerticalCover = showVerticalCover;
        setupLayoutManager();
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setShowDelButton(boolean showDelButton) {
        this.showDelButton = showDelButton;
        // Refreshes every row so that existing delete buttons appear or disappear; setData or
        // appendData must have created the adapter first.
        adapter.notifyDataSetChanged();
    }

    public void setShowFavorBt(boolean showFavorButton) {
        // Read at bind time, like the other display setters below, so rows already bound keep
        // their state until they are bound again.
        this.showFavorButton = showFavorButton;
    }

    public void setShowScoreAndEpisode(boolean showScoreAndEpisode) {
        this.showScoreAndEpisode = showScoreAndEpisode;
    }

    public void setCoverPadding(int coverPadding) {
        this.coverPadding = coverPadding;
    }

    public void setShowFirstTopPadding(boolean showFirstTopPadding) {
        this.showFirstTopPadding = showFirstTopPadding;
    }

    public void setTitleMaxLines(int titleMaxLines) {
        this.titleMaxLines = titleMaxLines;
    }

    /**
     * 设置行间距
     *
     * @param lineSpacing 行间距
     */
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setOnFavorButtonClickListener(OnFavorButtonClickListener listener) {
        this.favorListener = listener;
    }

    public void setOnDelButtonClickListener(OnDelButtonClickListener delListener) {
        this.delListener = delListener;
    }

    /**
     * Offsets depend on the column index. Positions after the ad row are counted from the row
     * after it so columns stay correct.
     */
    class ResourceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Column math runs on the adapter position, where 9 is the ad row.
            int positionInList = layoutParams.getViewAdapterPosition();
            // Every offset is reduced by the cover padding, so a padded cover plus its offset
            // spans the same distance as an unpadded cover.
            int subPadding = Math.max(coverPadding, 0);
            // Positions below spanCount form the first row and get a 25dp top gap unless that gap
            // is disabled.
            if (positionInList < spanCount && showFirstTopPadding) {
                outRect.top = DensityUtils.dp2px(getContext(), 25) - subPadding;
            } else {
                outRect.top = 0;
            }

            outRect.bottom = DensityUtils.dp2px(getContext(), lineSpacing) - subPadding;
            // The full-width ad row gets 15dp on both sides.
            if (positionInList == 9) { // 当广告占一行时
                outRect.left = DensityUtils.dp2px(getContext(), 15) - subPadding;
                outRect.right = DensityUtils.dp2px(getContext(), 15) - subPadding;
            } else {
                if (positionInList > 9) {
                    // Example: position 10 becomes 0, so it is laid out as a first column.
                    positionInList = positionInList - 10;
                }
                // Two columns: 15dp on the outer edge and 5dp on the inner edge, so cards sit 10dp
                // apart. Span counts other than 2 or 3 get no horizontal offset.
                if (spanCount == 2) { // 每行2个
                    if (positionInList % spanCount == 0) {
                        outRect.left = DensityUtils.dp2px(getContext(), 15) - subPadding;
                        outRect.right = DensityUtils.dp2px(getContext(), 5) - subPadding;
                    } else {
                        outRect.left = DensityUtils.dp2px(getContext(), 5) - subPadding;
                        outRect.right = DensityUtils.dp2px(getContext(), 15) - subPadding;
                    }
                } else if (spanCount == 3) {
                    // Three columns use 14/0, 7/7 and 0/14 dp. Example: position 11 becomes 1
                    // after the shift, so it is a middle card with 7dp on each side.
                    if (positionInList % spanCount == 0) { //第一个
                        outRect.left = DensityUtils.dp2px(getContext(), 14) - subPadding;
                        outRect.right = DensityUtils.dp2px(getContext(), 0) - subPadding;
                    } else if ((positionInList + 1) % spanCount == 0) { //最后一个
                        outRect.left = DensityUtils.dp2px(getContext(), 0) - subPadding;
                        outRect.right = DensityUtils.dp2px(getContext(), 14) - subPadding;
                    } else { //中间
                        outRect.left = DensityUtils.dp2px(getContext(), 7) - subPadding;
                        outRect.right = DensityUtils.dp2px(getContext(), 7) - subPadding;
                    }
                }
            }
        }
    }

    private class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Type 1 marks the ad row, and every other position uses type 0.
         */
        private final int adViewType = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == adViewType) { //显示广告
                // The ad holder starts as an empty frame, and attachAdContainer moves the shared
                // ad container into it at bind.
                FrameLayout container = new FrameLayout(parent.getContext());
                return new AdContainerHolder(container);
            } else {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_resource_list_view_n, parent, false);
                return new ResourceViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Example with 12 resources: positions 0-8 show resources 0-8, position 9 is the ad,
            // and positions 10-12 show resources 9-11.
            if (position == 9) {
                if (holder instanceof AdContainerHolder) {
                    ((AdContainerHolder) holder).attachAdContainer();
                }
            } else {
                if (position > 9) {
                    ((ResourceViewHolder) holder).bind(resources.get(position - 1));
                } else {
                    ((ResourceViewHolder) holder).bind(resources.get(position));
                }
            }
        }

        @Override
        public int getItemCount() {
            int size = resources.size();
            // Adds one slot for the ad row once there are at least 9 resources; with exactly 9,
            // the ad is the last item.
            if (size >= 9) {
                return size + 1;
            } else {
                return size;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 9) {
                return adViewType;
            } else {
                return 0;
            }
        }
    }

    private class AdContainerHolder extends RecyclerView.ViewHolder {

        private AdContainerHolder(View itemView) {
            super(itemView);
        }

        private void attachAdContainer() {
            if (itemView instanceof ViewGroup) {
                // adContainer is one view shared across holders, and it is moved only when it is
                // not already in this frame.
                if (adContainer != null && adContainer.getParent() != itemView) {
                    // A view may have only one parent, so the previous holder's frame is cleared
                    // before the container is added here.
                    if (adContainer.getParent() != null) {
                        ((ViewGroup) adContainer.getParent()).removeAllViews();
                    }
                    ViewGroup container = (ViewGroup) itemView;
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    container.addView(adContainer);
                }
            }
        }
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {
        private ResourceInfoView infoView;

        ResourceViewHolder(View itemView) {
            super(itemView);
            infoView = itemView.findViewById(R.id.resource_info_view);
            // Example: the default 110:157 gives portrait cards, while the label setting gives
            // 16:9 landscape ones.
            infoView.setAspectRatio(itemWidth, itemHeight);
        }

        void bind(final ResourceBean resource) {
            ResourceInfoView infoView = this.infoView;
            if (!showScoreAndEpisode) {
                infoView.hideEpisode();
            }
            if (coverPadding > 0) {
                FrameLayout frameLayout = itemView.findViewById(R.id.cover_container);
                frameLayout.setPadding(coverPadding, coverPadding, coverPadding, coverPadding);
            }
            // useVerticalCover picks the portrait or the landscape cover URL.
            if (useVerticalCover) {
                infoView.setCoverImg(resource.getCoverUrlV());
            } else {
                infoView.setCoverImg(resource.getCoverUrlH());
            }
            // The raw score is divided by ten, e.g. 72 is shown as 7.2.
            infoView.setScore(resource.getScore() / 10.0F);
            infoView.setEpisodeInfo(resource.getEpisodeNowFormat());
            infoView.setName(resource.getName());
            if (titleMaxLines > 0) {
                infoView.getNameTextView().setMaxLines(titleMaxLines);
            }
            infoView.setOnClickListener(v -> onItemClick(infoView, resource, v));
            ImageView delBt = itemView.findViewById(R.id.del_favor_bt);
            if (showDelButton) {
                delBt.setVisibility(View.VISIBLE);
            } else {
                delBt.setVisibility(View.GONE);
            }
            // The delete listener is attached even while the button is hidden.
            delBt.setOnClickListener(v -> onDelClick(resource, v));
            if (showFavorButton) { //显示收藏按钮
                ImageView favorImg = infoView.getFavorImg();
                favorImg.setVisibility(VISIBLE);
                favorImg.setImageResource(R.mipmap.icon_favor_gray);
                // Followed resources show the filled red icon, and the rest show the white one.
                if (resource.isFollowed()) {
                    favorImg.setImageResource(R.mipmap.icon_favor_red_full);
                } else {
                    favorImg.setImageResource(R.mipmap.icon_favor_white);
                }
                favorImg.setOnClickListener(v -> onFavorClick(resource, v));
            }
        }

        private void onItemClick(ResourceInfoView infoView, ResourceBean resource, View view) {
            if (eventListener != null) {
                eventListener.onItemClick(infoView, resource);
            }
        }

        private void onDelClick(ResourceBean resource, View v) {
            // Removes the first entry equal to the bean, then refreshes everything, because every
            // later position shifts and the ad row disappears when fewer than 9 remain.
            resources.remove(resource);
            adapter.notifyDataSetChanged();
            if (delListener != null) {
                delListener.onDelButtonClick(resource);
            }
        }

        private void onFavorClick(ResourceBean resource, View v) {
            if (favorListener != null) {
                favorListener.onFavorButtonClick(resource);
            }
        }
    }

    /**
     * 是否是广告位
     *
     * @param adapterPosition 适配器位置
     * @return true：是广告位, false: 不是广告位
     */
    private boolean isAdPosition(int adapterPosition) {
        // This fixed slot is shared with the adapter and the item decoration.
        return adapterPosition == 9;
    }

    /**
     * onRefresh4 is called from pull-to-refresh, and onLoadMore from the bottom-scroll check.
     */
    public interface OnEventListener {
        void onItemClick(View itemView, ResourceBean resource);

        void onRefresh4();

        void onLoadMore();
    }

    /**
     * Called after the resource has already been removed from the list.
     */
    public interface OnDelButtonClickListener {
        void onDelButtonClick(ResourceBean bean);
    }

    /**
     * Called for taps on the favor image, which is shown only when setShowFavorBt is true.
     */
    public interface OnFavorButtonClickListener {
        void onFavorButtonClick(ResourceBean bean);
    }
}
