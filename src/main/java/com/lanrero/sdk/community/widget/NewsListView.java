/*
 * Shows a vertical RecyclerView whose row 0 is a NewsListHeaderView (banner, activities, star
 * videos) and whose remaining rows are entertainment news items, with an optional image advert
 * placed inside one news row. Callers push data through setBanners, setStarNews and setEntNews,
 * and the adapter reads these fields at bind time, so new data only appears after a refresh.
 * setEntNews also loads the pause ad from AdCache and builds the advert, which is destroyed on
 * detach and rebuilt on reattach. Like counts arrive through MessageCenter while attached and
 * update the matching row in place; clicks go to one OnItemClickListener.
 */
package com.lanrero.sdk.community.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.ImageAdvert;
import com.lanrero.sdk.resource.bean.community.ActivitiesBean;
import com.lanrero.sdk.resource.bean.community.CommunityBannerBean;
import com.lanrero.sdk.resource.bean.community.CommunityVideoBean;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.lanrero.sdk.widget.ResourceFlowLayout;
import com.lanrero.sdk.widget.ResourceInfoView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class NewsListView extends FrameLayout {

    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private NewsListAdapter adapter;

    private List<CommunityBannerBean> banners = new ArrayList<>();
    /**
     * Activities for the header; an empty list hides the activities view at bind time.
     */
    private List<ActivitiesBean> campaigs = new ArrayList<>();

    /**
     * Set when the adapter creates row 0, so it stays null until the list has built its header
     * row.
     */
    private NewsListHeaderView headerView;

    private String starNewsTitle = "";
    private List<CommunityVideoBean> starNewsVideos = new ArrayList<>();
    private String entNewsTitle = "";
    private List<EntNewsBean> entNewsList = new ArrayList<>();

    //广告资源
    private AdSlotBean adData;
    //广告内容
    private ImageAdvert mAdvert;


    public NewsListView(Context context) {
        this(context, null);
    }

    public NewsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        addView(recyclerView);

        // Created once here, so refresh finds it non-null and only calls notifyDataSetChanged.
        adapter = new NewsListAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Handles the like-change message: for each news item with the sent id it stores the new count
     * and marks it liked when the count rose, e.g. 10 likes becoming 11 gives liked, 11 becoming
     * 10 gives not liked.
     */
    private void onNewsLikesChanged(String msg, MessageBundle data) {
        int newsId = data.getInt("key_news_id");
        int likes = data.getInt("key_news_likes");
        int count = entNewsList.size();
        for (int i = 0; i < count; i++) {
            EntNewsBean news = entNewsList.get(i);
            if (news.getId() == newsId) {
                boolean isLike = likes > news.getLikes();
                news.setLikes(likes);
                news.setLiked(isLike);
                // Adapter positions are shifted by one because position 0 is the header.
                adapter.notifyItemChanged(i + 1);
            }
        }
    }

    /**
     * Kept in a field so the same listener instance can be unregistered in onDetachedFromWindow.
     */
    private MessageCenter.MessageListener likeListener = this::onNewsLikesChanged;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MessageCenter.getInstance().register("msg_ent_news_likes_change", likeListener);
        // adData survives detach while mAdvert is destroyed there, so reattaching rebuilds the
        // advert from the kept slot and redraws the list. The context must be an Activity for the
        // cast.
        if (mAdvert == null && adData != null) {
            mAdvert = AdManager.getInstance().createVideoAd((Activity) getContext(), adData);
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageCenter.getInstance().unregister(likeListener);
        if (mAdvert != null) {
            mAdvert.destroy();
            mAdvert = null;
        }

    }


    private boolean isHeaderPosition(int position) {

        // Only position 0 yields type 1, so this is true just for the first row.
        return adapter.getItemViewType(position) == 1;
    }

    /**
     * 判断是否为要显示广告的位置
     */
    private boolean isAdPosition(int position) {
        // Maps the slot's 1-based position to an adapter index, clamped at 0: a slot position of 3
        // gives index 2, the second news row. Slot positions of 0 or 1 give index 0, which
        // getItemViewType already claims for the header and no news row has, so no row shows the
        // ad then. A built advert is also required.
        return adData != null && Math.max(0, adData.getPosition() - 1) == position && mAdvert != null;
    }

    public void refresh() {
        if (adapter == null) {
            adapter = new NewsListAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            // Rebinds every row, which reruns the header bind and the ad placement.
            adapter.notifyDataSetChanged();
        }
    }


    public NewsListHeaderView getHeaderView() {
        return headerView;
    }

    /**
     * The header's banner and activities; shown from the next refresh.
     */
    public void setBanners(List<CommunityBannerBean> banners, List<ActivitiesBean> campaigns) {
        // Only stores the lists; nothing redraws until refresh or another setter triggers it.
        this.banners = banners;
        this.campaigs = campaigns;
    }

    public void setStarNews(String title, List<CommunityVideoBean> data, boolean refresh) {
        starNewsTitle = title;
        starNewsVideos = data;
        if (refresh) {
            refresh();
        }
    }

    public void setEntNews(String title, List<EntNewsBean> data) {
        entNewsTitle = title;
        entNewsList = data;
        // The previous advert is destroyed before a new one is created, so only one is live at a
        // time; a null pause ad leaves mAdvert null and no row shows an ad.
        if (mAdvert != null) {
            mAdvert.destroy();
            mAdvert = null;
        }
        adData = AdCache.getPauseAd();
        if (adData != null) {
            mAdvert = AdManager.getInstance().createVideoAd((Activity) getContext(), adData);
        }
        refresh();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            //首行显示header
            if (position == 0) {
                return 1;
                //显示广告
            } else if (isAdPosition(position)) {
                // Type 2 is only a marker: onCreateViewHolder treats it like type 0 and inflates a
                // normal news item, whose bind then shows the advert container.
                return 2;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // The new header replaces the headerView field that the holders and getHeaderView
                // read.
                headerView = new NewsListHeaderView(getContext());
                return new HeaderViewHolder(headerView);

            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_news_list, parent, false);
                return new NewsViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isHeaderPosition(position)) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bind();

            } else {
                NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                // Position 1 maps to the first news item because row 0 is the header.
                newsViewHolder.bind(entNewsList.get(position - 1));

            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty news list still shows it.
            return entNewsList.size() + 1;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        void bind() {

            // 设置Banner
            CommunityBannerView banner = headerView.getBannerView();
            // Banners are set on every bind, even when the list is empty.
            banner.setData(banners);
            banner.setOnBannerClickListener(this::onBannerClick);

            // 设置活动列表
            ActivitiesView activitiesView = headerView.getActivitiesView();
            if (campaigs.size() == 0) {
                activitiesView.setVisibility(GONE);
            } else {
                activitiesView.setVisibility(VISIBLE);
                activitiesView.setData(campaigs);
                activitiesView.setOnItemClickListener(this::onActivityClick);
            }

            // 设置明星资讯
            headerView.getStarNewsTitleView().setText(starNewsTitle);
            headerView.getStarNewsMoreView().setOnClickListener(this::onStarMoreClick);
            // 设置明星资讯内容
            ResourceFlowLayout starNewsFlow = headerView.getStarNewsResourceLayout();
            starNewsFlow.setLineSpacing(DensityUtils.dp2px(getContext(), 15));
            starNewsFlow.setItemSpacing(DensityUtils.dp2px(getContext(), 8));
            starNewsFlow.setLineItemCount(2);
            // Cleared before re-adding so a rebind does not duplicate the video tiles.
            starNewsFlow.removeAllViews();

            for (CommunityVideoBean item : starNewsVideos) {
                ResourceInfoView resourceInfoView = new ResourceInfoView(getContext());
                resourceInfoView.setName(item.getName());
                // Each tile uses a 16:9 cover and a title of up to two lines, with the episode and
                // favourite marks hidden.
                resourceInfoView.setAspectRatio(16, 9);
                resourceInfoView.setCoverImg(item.getCoverH());
                resourceInfoView.getNameTextView().setSingleLine(false);
                resourceInfoView.getNameTextView().setMaxLines(2);
                resourceInfoView.hideEpisode();
                resourceInfoView.getFavorBg().setVisibility(GONE);
                resourceInfoView.getFavorImg().setVisibility(GONE);
                resourceInfoView.setOnClickListener(v -> onVideoClick(item, v));

                starNewsFlow.addView(resourceInfoView);
            }
            // With no videos the star section, its flow layout and its divider are hidden
            // together.
            if (starNewsVideos.size() == 0) {
                headerView.hideStarNews();
            } else {
                headerView.showStarNews();
            }

            // 设置娱乐资讯
            headerView.getEntNewsTitleView().setText(entNewsTitle);
            headerView.getEntNewsMoreView().setOnClickListener(this::onEntNewsMoreClick);
            // The ent-news title block is hidden when there are no news rows under it.
            if (entNewsList.size() == 0) {
                headerView.hideEntNews();
            } else {
                headerView.showEntNews();
            }

        }

        /**
         * This and the following click handlers drop the event when no OnItemClickListener is set.
         */
        private void onBannerClick(CommunityBannerBean banner) {
            if (itemClickListener != null) {
                itemClickListener.onBannerClick(banner);
            }
        }

        private void onActivityClick(ActivitiesBean activity) {
            if (itemClickListener != null) {
                itemClickListener.onActivityClick(activity);
            }
        }

        private void onStarMoreClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onStarMoreClick();
            }
        }

        private void onVideoClick(CommunityVideoBean videoBean, View view) {
            if (itemClickListener != null) {
                itemClickListener.onStarVideoClick(videoBean);
            }
        }

        private void onEntNewsMoreClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onEntNewsMoreClick();
            }
        }
    }


    private class NewsViewHolder extends RecyclerView.ViewHolder {

        public NewsViewHolder(View itemView) {
            super(itemView);
        }

        void bind(EntNewsBean newsBean) {

            // Repeats the header's ent-news toggle on every row bind through headerView, which is
            // set once the header row has been created.
            if (entNewsList.size() == 0) {
                headerView.hideEntNews();
            } else {
                headerView.showEntNews();
            }

            RoundedImageView coverView = itemView.findViewById(R.id.cover_view);
            TextView titleView = itemView.findViewById(R.id.title_view);
            TextView favorView = itemView.findViewById(R.id.favor_view);
            ImageView favorImg = itemView.findViewById(R.id.favor_img);

            ImageLoader.load(coverView, newsBean.getThumb());
            titleView.setText(newsBean.getTitle());
            // Shows the count and liked icon kept in the bean, which onNewsLikesChanged updates.
            favorView.setText(String.valueOf(newsBean.getLikes()));

            if (newsBean.isLiked()) {
                favorImg.setImageResource(R.mipmap.icon_small_like);
            } else {
                favorImg.setImageResource(R.mipmap.icon_small_like_grey);
            }

            // Listeners are reset on each bind so a recycled row reports the bean it now shows.
            itemView.findViewById(R.id.favor_view_layout).setOnClickListener(view -> onFavorClick(favorImg, newsBean, view));
            itemView.setOnClickListener(view -> onItemClick(newsBean, view));

            ViewGroup advertView = itemView.findViewById(R.id.advert_container);
            // Without a slot or a built advert the container is emptied and hidden, so a recycled
            // row never keeps an earlier ad.
            if (adData == null || mAdvert == null) {
                advertView.removeAllViews();
                advertView.setVisibility(View.GONE);
            } else {
                // Only the row at the ad index gets the advert drawn into its container; the
                // listener below hides the container again on error or close.
                if (isAdPosition(getAdapterPosition())) {
                    advertView.setVisibility(View.VISIBLE);
                    mAdvert.show(advertView);
                    mAdvert.setOnAdListener(new Advert.AdListener() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onError(int code, String msg) {
                            advertView.removeAllViews();
                            advertView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onClose() {
                            advertView.removeAllViews();
                            advertView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Other rows clear the container so an ad drawn into a reused row does not
                    // remain.
                    advertView.removeAllViews();
                    advertView.setVisibility(View.GONE);
                }

            }
        }

        private void onFavorClick(ImageView favorImg, EntNewsBean newsBean, View v) {
            if (itemClickListener != null) {
                itemClickListener.onEntNewsFavorClick(favorImg, newsBean);
            }
        }

        private void onItemClick(EntNewsBean newsBean, View v) {
            if (itemClickListener != null) {
                itemClickListener.onEntNewsClick(newsBean);
            }
        }
    }


    /**
     * Receives the clicks from the header and news rows; while it is unset those clicks are
     * ignored.
     */
    public interface OnItemClickListener {
        void onBannerClick(CommunityBannerBean bannerBean);

        void onActivityClick(ActivitiesBean activitiesBean);

        void onStarMoreClick();

        void onStarVideoClick(CommunityVideoBean videoBean);

        void onEntNewsMoreClick();

        void onEntNewsFavorClick(ImageView imageView, EntNewsBean newsBean);

        void onEntNewsClick(EntNewsBean newsBean);

    }
}
