/*
 * Shows a vertical, pull-to-refresh list of video cards, optionally headed by an auto-playing
 * banner, and reports user actions through OnEventListener. Data enters through setData, which
 * copies the list and installs a fresh VideoAdapter, and through appendData, which grows that
 * list; both stop the refresh spinner that onRefresh starts. When hasBanner is true, adapter
 * position 0 is the banner and every video sits one position later, an offset that
 * onBindViewHolder, getItemCount and the two update methods all apply. Two scroll listeners report
 * cards scrolled off either end of the screen and request more data when a downward scroll settles
 * on the last item.
 */
package com.lanrero.sdk.smallvideo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cece.com.bannerlib.Banner;
import cece.com.bannerlib.config.AutoPlayConfig;
import cece.com.bannerlib.config.BannerBuilder;
import cece.com.bannerlib.config.BannerLoopConfig;
import cece.com.bannerlib.config.PaddingConfig;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.widget.BannerBar;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.widget.PlainBannerAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SmallPlayListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private OnEventListener listener;


    /**
     * Views and adapter positions captured at the edges of the visible range; the first scroll
     * listener compares new positions with these to decide which child left the screen, and -1 in
     * firstVisiblePosition means nothing has been captured yet.
     */
    private View firstChild;
    private View lastChild;
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;

    /**
     * Null here makes hasBanner false, so the list then has no banner row and no position offset;
     * setData resets it to null.
     */
    private BannerListBean bannerList = null;
    /**
     * Backing list for the video rows: setData swaps in a copy, appendData adds to it, and the
     * update methods edit its elements in place.
     */
    private List<ResourceBean> resources = new ArrayList<>();


    /**
     * Gives every row 20dp of space below it, and gives row 0 a 10dp top gap only when there is no
     * banner, so the first video card does not sit against the top edge.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.bottom = DensityUtils.dpToPx(getContext(), 20.0F);
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            if (position == 0 && !hasBanner()) {
                outRect.top = DensityUtils.dpToPx(getContext(), 10.0F);
            }
        }
    }


    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup coverContainer;
        private RoundedImageView cover;
        private TextView title;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            coverContainer = itemView.findViewById(R.id.small_video_cover_container);
            cover = itemView.findViewById(R.id.small_video_cover);
            cover.setCornerRadius(DensityUtils.dpToPx(getContext(), 3.0F));
            title = itemView.findViewById(R.id.small_video_title);
        }

        /**
         * position is an index into resources that onBindViewHolder has already shifted past the
         * banner row.
         */
        public void bind(int position) {
            ResourceBean resource = resources.get(position);
            ImageLoader.load(cover, resource.getCoverUrlH());
            title.setText(resource.getName());
            // The listener is set again on every bind, so a click on a recycled holder carries the
            // resource it currently shows.
            coverContainer.setOnClickListener(v -> onCoverClick(resource, v));
        }

        /**
         * Reports the cover container, not the clicked view argument, together with the resource.
         */
        private void onCoverClick(ResourceBean resource, View v) {
            if (listener != null) {
                listener.onVideoClick(coverContainer, resource);
            }
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout bannerContainer;
        private BannerBuilder bannerHelper;

        BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            // 强制 banner 大小
            RatioFrameLayout ratioLayout = itemView.findViewById(R.id.banner_layout);
            // Width is locked and height follows at 2:1, so the banner keeps that shape at any
            // width.
            ratioLayout.setLockWidth(true);
            ratioLayout.setRatio(2, 1);

            bannerContainer = itemView.findViewById(R.id.banner_container);
            bannerHelper = new BannerBuilder(getContext());
            bannerHelper.setLoop(true);
            bannerHelper.setContainer(bannerContainer);

            bannerHelper.setPaddingConfig(new PaddingConfig().setEnablePadding(false));
            bannerHelper.setIndicatorConfig(new BannerLoopConfig().setEnabled(false));
            // Pages auto-advance with an interval of 3000, while the builder itself is set to
            // loop.
            bannerHelper.setAutoPlayConfig(new AutoPlayConfig().setAutoPlay(true).setLoop(false).setInterval(3000));
            // The configurer hook receives the ViewPager the library builds, and setupBanner ties
            // the page indicator bar to it.
            bannerHelper.setConfigurer(bannerPager -> setupBanner(itemView, bannerPager));

        }

        private void setupBanner(@NonNull View itemView, ViewPager bannerPager) {
            bannerPager.setPageMargin(20);
            BannerBar bannerBar = itemView.findViewById(R.id.banner_bar);
            bannerBar.setViewPager(bannerPager);
        }

        /**
         * Builds two parallel lists, cover URLs and descriptions, at matching indexes, so banner
         * page p shows entry p of bannerList and its click maps back to that same entry.
         */
        void bind(List<BannerBean> bannerList) {
            List<String> urls = new ArrayList<>();
            List<String> descriptions = new ArrayList<>();
            for (BannerBean bannerBean : bannerList) {
                urls.add(bannerBean.getBannerCover());
                descriptions.add(bannerBean.getIntroduce());
            }
            // Empties items left from an earlier bind on this holder before the new list is set.
            if (bannerHelper.getItems() != null) {
                bannerHelper.getItems().clear();
            }
            bannerHelper.setItems(urls);
            bannerHelper.setItemClickListener(((view, position) -> onBannerItemClick(bannerList, view, position)));

            // A single page needs no indicator, so the bar is hidden when there are zero or one
            // URLs.
            if (urls.size() <= 1) {
                ((BannerBar) itemView.findViewById(R.id.banner_bar)).setVisibility(GONE);
            }

            PlainBannerAdapter adapter = new PlainBannerAdapter(getContext());
            adapter.setShowDescription(true);
            adapter.setDescriptions(descriptions);
            bannerHelper.setItemFactory(adapter);

            // The banner is built only after items, click listener and page factory are all set on
            // the builder.
            Banner.create(bannerHelper);
        }

        /**
         * position indexes the bannerList captured at bind time; for example, clicking page 2
         * reports bannerList.get(2).
         */
        private void onBannerItemClick(List<BannerBean> bannerList, View view, int position) {
            if (listener != null) {
                listener.onBannerClick(bannerList.get(position));
            }
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Because getItemViewType returns the position, viewType here is the adapter position;
            // with a banner, type 0 gets the banner layout and every other type a video card.
            if (isBannerPosition(viewType)) {
                return new BannerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_banner_normal, parent, false));
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_small_play_list_view, parent, false);
                RatioFrameLayout ratioLayout = view.findViewById(R.id.small_video_ratio_layout);
                // Video cards get a 16:9 cover area.
                ratioLayout.setRatio(16, 9);
                return new VideoViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // With a banner, row 0 binds the banner and row n binds resources entry n - 1, so row
            // 3 shows resources.get(2); without a banner, rows map one to one.
            if (hasBanner()) {
                if (isBannerPosition(position)) {
                    ((BannerViewHolder) holder).bind(bannerList.getBannerList());
                } else {
                    ((VideoViewHolder) holder).bind(position - 1);
                }
            } else {
                ((VideoViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            if (hasBanner()) {
                // One extra row for the banner.
                return resources.size() + 1;
            } else {
                return resources.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, which is how onCreateViewHolder learns the
            // position.
            return position;
        }
    }


    public SmallPlayListView(Context context) {
        this(context, null);
    }

    public SmallPlayListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallPlayListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // Inflates the layout into this FrameLayout, then wires the refresh spinner, the list
        // layout, spacing and both scroll listeners.
        inflate(getContext(), R.layout.v2_layout_home_list_n, this);
        refreshLayout = findViewById(R.id.v2_home_list_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#FF824B"));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.v2_home_resource_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingDecoration());
        // With no item animator, notifyItemChanged redraws a row without a change animation.
        recyclerView.setItemAnimator(null);
        // Reports cards that scroll off screen. On the first scroll it records the visible range
        // and edge child views; afterwards, when the first visible position grows (for example
        // from 2 to 3) the old first child is reported detached, and when the last visible
        // position shrinks the old last child is, and the edge views are captured again each time.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager manager1 = recyclerView.getLayoutManager();
                if (manager1 instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) manager1;
                    int last = manager.findLastVisibleItemPosition();
                    int first = manager.findFirstVisibleItemPosition();
                    int childCount = manager.getChildCount();
                    if (firstVisiblePosition == -1) {
                        firstVisiblePosition = first;
                        lastVisiblePosition = last;
                        firstChild = recyclerView.getChildAt(0);
                        lastChild = recyclerView.getChildAt(childCount - 1);
                    }
                    // getContext() must be an Activity or this cast fails. While landscape is
                    // requested the capture is cleared after every scroll, so no detach is
                    // reported and the range is recorded afresh.
                    int orientation = ((Activity) getContext()).getRequestedOrientation();
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        firstVisiblePosition = -1;
                    } else {
                        if (firstVisiblePosition < first) {
                            firstVisiblePosition = first;
                            lastVisiblePosition = last;

                            if (listener != null) {
                                listener.onItemDetached((ViewGroup) firstChild);
                            }
                            firstChild = recyclerView.getChildAt(0);
                            lastChild = recyclerView.getChildAt(childCount - 1);

                        } else {
                            if (lastVisiblePosition > last) {
                                firstVisiblePosition = first;
                                lastVisiblePosition = last;
                                if (listener != null) {
                                    listener.onItemDetached((ViewGroup) lastChild);
                                }
                                firstChild = recyclerView.getChildAt(0);
                                lastChild = recyclerView.getChildAt(childCount - 1);
                            }
                        }
                    }
                }
            }
        });

        // Requests more data once scrolling settles with the last adapter item fully visible, but
        // only if the latest scroll step moved downward (dy > 0), so settling at the end after an
        // upward scroll does not trigger it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean scrolledDown = false;


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //当前RecyclerView显示出来的最后一个的item的position
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        manager != null &&
                        manager.findLastCompletelyVisibleItemPosition() == (manager.getItemCount() - 1)) {
                    if (scrolledDown && listener != null) {
                        listener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Keeps only the direction of the most recent scroll step.
                scrolledDown = dy > 0;
            }
        });

    }

    public boolean hasBanner() {
        // True only when a banner list exists and holds at least one entry; an empty list counts
        // as no banner.
        return bannerList != null && bannerList.getBannerList() != null && bannerList.getBannerList().size() > 0;
    }

    private boolean isBannerPosition(int position) {
        return hasBanner() && (position == 0);
    }


    @Override
    public void onRefresh() {
        // Called by the swipe gesture; the spinner stays on until setData or appendData turns it
        // off.
        refreshLayout.setRefreshing(true);
        if (listener != null) {
            listener.onRefresh2();
        }
    }


    /**
     * 显示数据
     */
    public void setData(List<ResourceBean> list) {
        refreshLayout.setRefreshing(false);
        bannerList = null;
        // Copies the caller's list, so later changes to it do not reach the adapter.
        resources = new ArrayList<>(list);
        // A new adapter is created and attached on each call, which rebinds every row; appendData
        // uses the adapter made here, so setData must be called first.
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
    }


    /**
     * 更新数据
     */
    public void appendData(List<ResourceBean> list) {
        refreshLayout.setRefreshing(false);
        resources.addAll(list);
        // Adds to the current list and rebinds all rows.
        adapter.notifyDataSetChanged();
    }


    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }


    /**
     * 更新指定视频的播放次数，调用此方法将不会刷新整个列表
     */
    public void incrementViewCount(ResourceBean resource) {
        // Every entry whose id equals the given one is incremented and its row refreshed, shifted
        // by one when a banner heads the list; the argument itself is used only for its id.
        for (int i = 0; i < resources.size(); i++) {
            ResourceBean r = resources.get(i);
            if (resource.getId() == r.getId()) {
                r.setViewCount(r.getViewCount() + 1);
                if (hasBanner()) {
                    adapter.notifyItemChanged(i + 1);
                } else {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 更新指定视频的关注状态，调用此方法将不会刷新整个列表
     */
    public void updateFollowState(ResourceBean resource) {
        // Copies the follow flag from the given resource onto each entry with the same id and
        // refreshes only those rows, offset by one under a banner.
        for (int i = 0; i < resources.size(); i++) {
            ResourceBean r = resources.get(i);
            if (resource.getId() == r.getId()) {
                r.setFollowed(resource.isFollowed());
                if (hasBanner()) {
                    adapter.notifyItemChanged(i + 1);
                } else {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 设置颜色
     */
    public void setRefreshColor(@ColorInt int color) {
        refreshLayout.setColorSchemeColors(color);
    }


    /**
     * Callbacks for refresh, paging, video and banner clicks, and for cards that left the screen;
     * every call site in this class checks for a null listener first.
     */
    public interface OnEventListener {
        void onRefresh2();

        void onLoadMore();

        void onVideoClick(ViewGroup container, ResourceBean bean);

        void onBannerClick(BannerBean bean);

        void onItemDetached(ViewGroup view);
    }

}
