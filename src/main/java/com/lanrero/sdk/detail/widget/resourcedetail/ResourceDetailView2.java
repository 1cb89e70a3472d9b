/*
 * Shows a video resource's detail page as a FrameLayout holding a one-row RecyclerView and three
 * overlay panels: a TV episode grid, an arts episode list and a highlight list. The row's
 * DetailHolder binds info, summary, episodes or play streams, highlights, an ad and related videos
 * from the shared ResourceBean. Panels slide up from the bottom and back down, and only one slide
 * animates at a time. Episode and stream choices, from the row or a panel, are written back into
 * the shared ResourceBean, usually followed by a rebind of row 0, and are then forwarded to the
 * DetailEventListener. Related videos load on AppExecutor and return on the main thread through a
 * weak reference, while highlight responses are dropped once the view has been detached.
 */
package com.lanrero.sdk.detail.widget.resourcedetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.listener.AnimationEndListener;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.detail.widget.ArtsEpisodeListView;
import com.lanrero.sdk.detail.widget.ArtsEpisodeSummary;
import com.lanrero.sdk.detail.widget.HighlightListView;
import com.lanrero.sdk.detail.widget.TVEpisodeGridView;
import com.lanrero.sdk.detail.widget.TVEpisodeViewH;
import com.lanrero.sdk.detail.widget.TextExpander;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.VideoStreamBean;
import com.lanrero.sdk.widget.ResourceListViewH;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResourceDetailView2 extends FrameLayout {

    /**
     * Full-screen selection panels, declared in the inflated layout; they are shown and hidden
     * only through slideIn and slideOut.
     */
    private TVEpisodeGridView tvEpisodeGrid;
    private ArtsEpisodeListView artsEpisodeList;
    private HighlightListView highlightList;

    private RecyclerView detailList;
    private DetailAdapter adapter;

    /**
     * Receives favor, download, stream, episode and related-video events; every call site checks
     * it for null first, so leaving it unset only silences events.
     */
    private DetailEventListener eventListener;
    /**
     * The bean shared by every binding and click handler; handlers mutate its current episode and
     * stream flags in place rather than copying it.
     */
    private ResourceBean resource;
    /**
     * The holder most recently created by the adapter, kept so selectEpisode can rebind only the
     * episode section; it stays null until the RecyclerView lays out its row.
     */
    private DetailHolder holder;

    /**
     * Read by bindRelated each time the row binds, so setRelatedParams has to run before the
     * resource is bound for the related query to have its parameters.
     */
    private RelatedParams relatedParams;

    /**
     * 广告
     */
    private BannerAdvert advert;

    /**
     * 是否正在做动画
     */
    private boolean animating = false;
    /**
     * The panel whose slide-in has finished; it is cleared when a slide-out ends, and
     * dismissCurrent uses it to decide whether anything is open.
     */
    private View currentPanel = null;
    /**
     * The favor button captured during bindInfo, so updateFavorView can restyle it without
     * rebinding the whole row.
     */
    private View favorView;


    /**
     * 精彩视频
     */
    private List<ResourceBean> highlights = new ArrayList<>();

    /**
     * Set once in onDetachedFromWindow; onHighlightsLoaded checks it so a late network response
     * does not touch the views of a page that is gone.
     */
    private boolean detached = false;

    public ResourceDetailView2(@NonNull Context context) {
        this(context, null);
    }

    public ResourceDetailView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so init runs exactly once for each instance.
     */
    public ResourceDetailView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the detail layout into this FrameLayout itself, then looks up the three panels and
     * gives the list a vertical layout manager and the single-row adapter.
     */
    private void init() {
        inflate(getContext(), R.layout.ys_view_detail, this);
        tvEpisodeGrid = findViewById(R.id.ys_resource_detail_episode_tv);
        artsEpisodeList = findViewById(R.id.ys_resource_detail_episode_arts);
        highlightList = findViewById(R.id.ys_resource_detail_highlight_list);

        detailList = findViewById(R.id.ys_resource_detail_list);
        detailList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new DetailAdapter();
        detailList.setAdapter(adapter);
    }

    /**
     * Calls load on the advert if bindAds created one, then marks the view detached for the
     * highlight callback.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (advert != null) {
            advert.load();
        }
        detached = true;
    }

    /**
     * Fills the grid from the shared resource, starts the slide-in and then registers the
     * listener; the position passed to onItemClick indexes resource.getVideoList().
     */
    private void showTvEpisodes() {
        tvEpisodeGrid.setIsDownloadList(false);
        tvEpisodeGrid.setData(resource);
        slideIn(tvEpisodeGrid);
        tvEpisodeGrid.setOnEventListener(new TVEpisodeGridView.TVEpisodeGridEventListener() {
            @Override
            public void onCloseClick() {
                hideTvEpisodes();
            }

            @Override
            public void onItemClick(int position) {
                List<VideoInfoBean> videos = resource.getVideoList();
                // The episode is stored before notifyItemChanged(0), so the rebind of the whole
                // row shows the newly chosen episode.
                resource.setEpisode(videos.get(position).getEpisode());

                adapter.notifyItemChanged(0);
                if (eventListener != null) {
                    eventListener.onEpisodeSelected(videos.get(position));
                }

                // The panel closes after the listener has been told; if a slide is still
                // animating, slideOut ignores the request and the panel stays open.
                hideTvEpisodes();
            }
        });
    }

    private void hideTvEpisodes() {
        slideOut(tvEpisodeGrid);
    }

    /**
     * Mirrors showTvEpisodes for arts-style resources, where the chosen position again indexes the
     * resource's video list rather than using the passed bean.
     */
    private void showArtsEpisodes() {
        artsEpisodeList.setIsDownloadList(false);
        artsEpisodeList.setData(resource);
        slideIn(artsEpisodeList);
        artsEpisodeList.setOnEventListener(new ArtsEpisodeListView.ArtsEpisodeListEventListener() {
            @Override
            public void onCloseClick() {
                hideArtsEpisodes();
            }

            @Override
            public void onItemClick(int position, VideoInfoBean videoBean) {
                List<VideoInfoBean> videos = resource.getVideoList();
                resource.setEpisode(videos.get(position).getEpisode());

                adapter.notifyItemChanged(0);
                if (eventListener != null) {
                    eventListener.onEpisodeSelected(videos.get(position));
                }

                hideArtsEpisodes();
            }
        });
    }

    private void hideArtsEpisodes() {
        slideOut(artsEpisodeList);
    }

    /**
     * Shows the list cached by onHighlightsLoaded; before any successful response it is the
     * initial empty list, and the panel's own click event closes it.
     */
    private void showHighlights() {
        highlightList.setData(highlights);
        slideIn(highlightList);
        highlightList.setOnEventClickListener(this::hideHighlights);
    }

    private void hideHighlights() {
        slideOut(highlightList);
    }

    /**
     * Requests made while any slide is running are dropped, because animating is true between
     * onAnimationStart and onAnimationEnd of the current slide.
     */
    private void slideIn(View view) {
        if (animating) {
            return;
        }

        // Made visible first so the view draws while it travels from one parent height below (y
        // fraction 1) to its resting place (0) over 250 ms.
        view.setVisibility(VISIBLE);
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0
        );
        animation.setDuration(250);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The panel counts as open only once it is fully in place, so dismissCurrent
                // returns false during the slide-in itself.
                currentPanel = view;
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Moves the view from 0 to one parent height down over 250 ms under the same animating guard
     * as slideIn, and hides it only when the animation ends.
     */
    private void slideOut(View view) {
        if (animating) {
            return;
        }

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1
        );
        animation.setDuration(250);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting GONE at the end is what keeps the panel hidden, since the translation
                // does not persist after the animation finishes.
                view.setVisibility(GONE);
                animating = false;
                currentPanel = null;
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Returns true whenever a panel is recorded as open, even when a running slide makes slideOut
     * ignore the request; it returns false when no panel is open.
     */
    public boolean dismissCurrent() {
        if (currentPanel != null) {
            slideOut(currentPanel);
            return true;
        }
        return false;
    }

    /**
     * When related is true, related videos are fetched by relatedId; otherwise they are fetched by
     * category barId, and both exclude the detail resource's own id.
     */
    public void setRelatedParams(int barId, boolean related, int relatedId) {
        this.relatedParams = new RelatedParams(barId, related, relatedId);
    }

    /**
     * Replaces the shared bean and rebinds every row, which for this adapter is only row 0;
     * onBindViewHolder does nothing while the resource is null.
     */
    public void setDetailResource(ResourceBean detailResource) {
        resource = detailResource;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds only when the flag actually changes, so a repeated call with the same value costs
     * nothing; a resource must already be set.
     */
    public void setDownloaded(boolean isDownload) {
        if (resource.isDownload() != isDownload) {
            resource.setIsdownload(isDownload);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates the shared episode and redraws only the episode section through the cached holder,
     * leaving the info, ads and related parts untouched; both resource and holder must already
     * exist.
     */
    public void selectEpisode(VideoInfoBean videoInfoBean) {
        resource.setEpisode(videoInfoBean.getEpisode());
        holder.bindEpisodes(resource);
    }

    /**
     * Repeats the favor styling from bindInfo for use after the follow state changes; it returns
     * quietly if the row has not been bound yet.
     */
    public void updateFavorView() {
        if (favorView == null) {
            return;
        }

        ImageView favorImg = favorView.findViewById(R.id.favor_img_n);
        TextView favorText = favorView.findViewById(R.id.favor_text_n);
        if (favorImg == null || favorText == null) {
            return;
        }

        if (resource.isFollowed()) {
            favorImg.setImageResource(R.mipmap.icon_favor_red_full);
            favorText.setTextColor(Color.parseColor("#fd739c"));
            favorText.setText("已追剧");
            // With labelEnabled, the follow wording is swapped for the favorite wording while
            // keeping the same icon and color.
            if (AppState.labelEnabled) {
                favorText.setText("已收藏");
            }
        } else {
            favorImg.setImageResource(R.mipmap.icon_favor_gray);
            favorText.setTextColor(Color.parseColor("#848080"));
            favorText.setText("追剧");
            if (AppState.labelEnabled) {
                favorText.setText("收藏");
            }
        }
    }

    public void setOnEventListener(DetailEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 设置相关视频
     *
     * @param relatedLayout 相关视频父视图
     */
    private static void loadRelated(View relatedLayout, ResourceBean resourceBean, RelatedParams relatedParams) {
        // Only a weak reference crosses to the background thread, so a pending query does not keep
        // the row's layout alive; if the layout has been collected, showRelated does nothing.
        WeakReference<View> relatedLayoutReference = new WeakReference<>(relatedLayout);
        AppExecutor.execute(() -> queryRelated(relatedParams, resourceBean, relatedLayoutReference));
    }

    /**
     * Runs on an AppExecutor thread, chooses the star-related query or the category query from
     * params.related, then posts the result to the main thread, where view changes must happen.
     */
    private static void queryRelated(
            RelatedParams params,
            ResourceBean detailResource,
            WeakReference<View> relatedLayoutReference) {
        List<ResourceBean> relatedList;
        if (params.related) {
            relatedList = CommunityApi.getStarRelatedVideos(params.relatedId, detailResource.getId());
        } else {
            relatedList = SdkFacade.getResource().getResourcesByCategory(params.barId, detailResource.getId());
        }
        AppContext.runOnMain(() -> showRelated(relatedLayoutReference, relatedList));
    }

    /**
     * An empty result hides the related section; otherwise it is shown and its horizontal list is
     * filled, with the child found under recycler_view_h cast to ResourceListViewH.
     */
    private static void showRelated(WeakReference<View> relatedLayoutReference, List<ResourceBean> relatedList) {
        View relatedLayout = relatedLayoutReference.get();
        if (relatedLayout == null) {
            return;
        }

        if (relatedList.size() == 0) {
            relatedLayout.setVisibility(GONE);
        } else {
            relatedLayout.setVisibility(VISIBLE);
            ((ResourceListViewH) relatedLayout.findViewById(R.id.recycler_view_h))
                    .setData(relatedList);
        }
    }

    /**
     * 详情页的事件监听
     */
    public interface DetailEventListener {
        /**
         * 追剧/收藏
         */
        void onFavorClicked();

        /**
         * 下载
         */
        void onDownloadClicked(View view, ResourceBean resource);

        /**
         * 选中线路
         */
        void onStreamSelected(ResourceBean resource);

        /**
         * 选集
         */
        void onEpisodeSelected(VideoInfoBean videoInfoBean);

        /**
         * 相关视频点击
         */
        void onRelatedSelected(ResourceBean relatedResource);
    }

    /**
     * Holds the three values passed to setRelatedParams; a new instance replaces the old one on
     * each call.
     */
    private static class RelatedParams {
        private int barId;
        private boolean related;
        private int relatedId;

        private RelatedParams(int barId, boolean related, int relatedId) {
            this.barId = barId;
            this.related = related;
            this.relatedId = relatedId;
        }
    }

    /**
     * The only row of the detail list; each bind looks up its child views by id again and rebuilds
     * the episode, highlight and related sections from the resource.
     */
    private class DetailHolder extends RecyclerView.ViewHolder {

        private DetailHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Binds the sections in page order, and each section method decides for itself whether its
         * section is visible.
         */
        void bind(ResourceBean resource) {
            bindInfo(resource);
            bindSummary(resource);
            bindEpisodes(resource);
            bindHighlights(resource);
            bindAds(resource);
            bindRelated(resource);
        }

        /**
         * Picks labels by style: movie style shows the year with a year suffix and the director,
         * arts style shows episode info and the host, and anything else shows episode info and the
         * cast.
         */
        private void bindInfo(final ResourceBean resource) {
            TextView name = itemView.findViewById(R.id.resource_name_n);
            TextView info1 = itemView.findViewById(R.id.resource_info1_n);
            TextView info2 = itemView.findViewById(R.id.resource_info2_n);
            TextView info3 = itemView.findViewById(R.id.resource_info3_n);
            TextView info4 = itemView.findViewById(R.id.resource_info4_n);

            name.setText(resource.getName());
            if (resource.isMovieStyle()) {
                info1.setText(resource.getScreenTimeToYear() + "年");
                info2.setText("导演：" + resource.getDirector());

                // A movie with no screen year hides the year line instead of showing the suffix
                // alone.
                if (TextUtils.isEmpty(resource.getScreenTimeToYear())) {
                    info1.setVisibility(GONE);
                }
            } else if (resource.isArtsStyle()) {
                info1.setText(resource.getEpisodeDetailInfoFormate());
                info2.setText("主持嘉宾：" + resource.getDirector());

                if (TextUtils.isEmpty(resource.getDirector())) {
                    info2.setVisibility(GONE);
                }
            } else {
                info1.setText(resource.getEpisodeDetailInfoFormate());
                info2.setText("主演：" + resource.getCast());

                if (TextUtils.isEmpty(resource.getCast())) {
                    info2.setVisibility(GONE);
                }
            }

            info3.setText("来源：网络");
            // The uploader line appears only when there is a current video whose upload name is
            // non-empty, and it is hidden again otherwise.
            if (resource.getCurrentVideo() != null && !TextUtils.isEmpty(resource.getCurrentVideo().getUpName())) {
                info4.setVisibility(VISIBLE);
                info4.setText("up主：" + resource.getCurrentVideo().getUpName());
            } else {
                info4.setVisibility(GONE);
            }

            View favorView = itemView.findViewById(R.id.favor_bt_n);
            ImageView favorImg = itemView.findViewById(R.id.favor_img_n);
            TextView favorText = itemView.findViewById(R.id.favor_text_n);
            if (resource.isFollowed()) {
                favorImg.setImageResource(R.mipmap.icon_favor_red_full);
                favorText.setTextColor(Color.parseColor("#fd739c"));
                favorText.setText("已追剧");
                if (AppState.labelEnabled) {
                    favorText.setText("已收藏");
                }
            } else {
                favorImg.setImageResource(R.mipmap.icon_favor_gray);
                favorText.setTextColor(Color.parseColor("#848080"));
                favorText.setText("追剧");
                if (AppState.labelEnabled) {
                    favorText.setText("收藏");
                }
            }
            // Publishes this row's favor button to the outer view so updateFavorView can restyle
            // it later.
            ResourceDetailView2.this.favorView = favorView;

            View downloadView = itemView.findViewById(R.id.download_bt_n);
            ImageView download_icon_view = itemView.findViewById(R.id.download_icon_view_n);
            if (resource.isDownload()) {
                download_icon_view.setImageResource(R.mipmap.icon_player_download_gray);
            } else {
                download_icon_view.setImageResource(R.mipmap.icon_player_undownload_gray);
            }

            // Listeners are re-attached on every bind; the download lambda captures this bind's
            // resource and passes it on with the clicked view.
            favorView.setOnClickListener(this::onFavorButtonClick);
            downloadView.setOnClickListener(v -> onDownloadButtonClick(resource, v));
        }

        private void onFavorButtonClick(View v) {
            if (eventListener != null) {
                eventListener.onFavorClicked();
            }
        }

        private void onDownloadButtonClick(ResourceBean resource, View v) {
            if (eventListener != null) {
                eventListener.onDownloadClicked(v, resource);
            }
        }

        /**
         * A missing description shows a placeholder; otherwise TextExpander collapses the text to
         * 3 lines.
         */
        private void bindSummary(final ResourceBean resource) {
            TextView summaryView = itemView.findViewById(R.id.resource_summary_view);
            if (TextUtils.isEmpty(resource.getDescription())) {
                summaryView.setText("暂无简介");
            } else {
                TextExpander.setExpandableText(summaryView, 3, resource.getDescription());
            }
        }

        /**
         * TV style gets the episode strip, arts style the programme summary list, and every other
         * style gets one play button per stream; each branch replaces what the container held
         * before.
         */
        private void bindEpisodes(final ResourceBean resource) {
            final ViewGroup episode_layout = itemView.findViewById(R.id.episode_info_container);
            if (resource.isTVStyle()) {
                bindTvEpisodes(episode_layout, resource);
            } else if (resource.isArtsStyle()) {
                bindArtsEpisodes(episode_layout, resource);
            } else {
                bindStreams(episode_layout, resource);
            }
        }

        /**
         * Removes the old contents before adding the fresh episode layout, so the itemView lookups
         * that follow can only find the ids in this new copy.
         */
        private void bindTvEpisodes(ViewGroup parent, ResourceBean data) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.ys_layout_detail_episode, parent, false);
            parent.removeAllViews();
            parent.addView(view);

            TextView episode_tv = itemView.findViewById(R.id.ys_episode_tv);
            TextView episode_info_tv = itemView.findViewById(R.id.ys_episode_info);
            View episode_bt = itemView.findViewById(R.id.ys_episode_bt);
            TVEpisodeViewH episode_list_tv = itemView.findViewById(R.id.ys_episode_list_tv);
            View episode_list_arts = itemView.findViewById(R.id.ys_episode_list_arts);

            episode_list_tv.setVisibility(View.VISIBLE);
            episode_list_arts.setVisibility(View.GONE);
            episode_tv.setText("选集");
            episode_info_tv.setText("全部");
            // The header reads the default text unless the show is still running and has an update
            // description, which then takes its place.
            if (!data.isEnd() && !TextUtils.isEmpty(data.getUpdateDes())) {
                episode_info_tv.setText(data.getUpdateDes());
            }

            episode_bt.setOnClickListener(this::onTvMoreClick);
            episode_list_tv.setData(data);
            episode_list_tv.setOnItemClickListener(index -> onTvEpisodeClick(data, index));
        }

        private void onTvMoreClick(View v) {
            showTvEpisodes();
        }

        /**
         * The index comes from the strip and indexes the video list; this path stores the episode
         * on the outer bean and notifies the listener without rebinding row 0.
         */
        private void onTvEpisodeClick(ResourceBean resource, int index) {
            List<VideoInfoBean> videos = resource.getVideoList();
            VideoInfoBean videoBean = videos.get(index);

            ResourceDetailView2.this.resource.setEpisode(videoBean.getEpisode());
            if (eventListener != null) {
                eventListener.onEpisodeSelected(videoBean);
            }
        }

        /**
         * Same shell as bindTvEpisodes with the arts summary list shown and the TV strip hidden;
         * the arts list supplies both the index and the chosen bean.
         */
        private void bindArtsEpisodes(ViewGroup parent, ResourceBean data) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.ys_layout_detail_episode, parent, false);
            parent.removeAllViews();
            parent.addView(view);

            TextView episode_tv = itemView.findViewById(R.id.ys_episode_tv);
            TextView episode_info_tv = itemView.findViewById(R.id.ys_episode_info);
            View episode_bt = itemView.findViewById(R.id.ys_episode_bt);
            ArtsEpisodeSummary episode_list_arts = itemView.findViewById(R.id.ys_episode_list_arts);
            View episode_list_tv = itemView.findViewById(R.id.ys_episode_list_tv);

            episode_list_arts.setVisibility(View.VISIBLE);
            episode_list_tv.setVisibility(View.GONE);
            episode_tv.setText("往期节目");
            episode_info_tv.setText("全部");
            if (!data.isEnd() && !TextUtils.isEmpty(data.getUpdateDes())) {
                episode_info_tv.setText(data.getUpdateDes());
            }

            episode_bt.setOnClickListener(this::onArtsMoreClick);
            episode_list_arts.setData(data);
            episode_list_arts.setOnItemClickListener(this::onArtsEpisodeClick);
        }

        private void onArtsMoreClick(View v) {
            showArtsEpisodes();
        }

        /**
         * Here resource is the outer field, because the holder has no field of its own with that
         * name; row 0 is rebound so the selection shows.
         */
        private void onArtsEpisodeClick(int index, VideoInfoBean videoBean) {
            resource.setEpisode(videoBean.getEpisode());
            adapter.notifyItemChanged(0);
            if (eventListener != null) {
                eventListener.onEpisodeSelected(videoBean);
            }
        }

        /**
         * The child views are looked up on the freshly inflated view; the header's more button is
         * hidden because streams have no panel.
         */
        private void bindStreams(ViewGroup parent, ResourceBean data) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.ys_layout_detail_episode, parent, false);
            parent.removeAllViews();
            parent.addView(view);

            TextView episode_tv = view.findViewById(R.id.ys_episode_tv);
            View episode_bt = view.findViewById(R.id.ys_episode_bt);

            episode_tv.setText("播放");
            episode_bt.setVisibility(View.GONE);

            ViewGroup episode_list_stream = view.findViewById(R.id.ys_episode_list_stream);
            episode_list_stream.setVisibility(View.VISIBLE);

            List<VideoStreamBean> streams = data.getVideoStreamBeanList();
            // With no streams, the whole episode container is hidden and no buttons are built.
            if (streams.size() == 0) {
                parent.setVisibility(GONE);
                return;
            }

            // Builds one label per stream in list order, with 5 dp padding, 18 sp text and a
            // px24_dp left margin; for example, three streams give three labels, and only those
            // whose default_play flag is set take the accent color.
            for (int i = 0; i < streams.size(); i++) {
                TextView tv = new TextView(getContext());
                tv.setBackgroundColor(Color.parseColor("#f7f9fb"));
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                tv.setText(streams.get(i).getName());
                tv.setPadding(
                        DensityUtils.dpToPx(getContext(), 5.0f),
                        DensityUtils.dpToPx(getContext(), 5.0f),
                        DensityUtils.dpToPx(getContext(), 5.0f),
                        DensityUtils.dpToPx(getContext(), 5.0f)
                );
                LinearLayout.LayoutParams playButton_Params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                playButton_Params.leftMargin = getResources().getDimensionPixelSize(R.dimen.px24_dp);
                tv.setLayoutParams(playButton_Params);
                tv.setTextColor(Color.parseColor("#1a1b1c"));
                if (streams.get(i).isDefault_play()) {
                    tv.setTextColor(Color.parseColor("#ff6c87"));
                }
                // Each iteration copies its own index for the click lambda, which then refers to
                // that stream's position in the list.
                final int index = i;
                tv.setOnClickListener(v -> onStreamClick(index, v));
                episode_list_stream.addView(tv);
            }
        }

        /**
         * Makes the clicked stream the only default_play one; for example, clicking index 1 of
         * three streams leaves the flags false, true, false. The listener is told, and then row 0
         * is rebound so the accent color moves to the new stream.
         */
        private void onStreamClick(int index, View v) {
            List<VideoStreamBean> tmpStreams = resource.getVideoStreamBeanList();
            int i;
            for (i = 0; i < tmpStreams.size(); i++) {
                if (i == index) {
                    tmpStreams.get(i).setDefault_play(true);
                } else {
                    tmpStreams.get(i).setDefault_play(false);
                }
            }

            if (eventListener != null) {
                eventListener.onStreamSelected(resource);
            }

            adapter.notifyItemChanged(0);
        }

        /**
         * Rebuilds the highlight block on every bind and keeps it hidden until a response with at
         * least one item arrives.
         */
        private void bindHighlights(ResourceBean resource) {
            final ViewGroup highlight_container = itemView.findViewById(R.id.highlight_container);
            highlight_container.removeAllViews();

            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.ys_layout_detail_highlight, highlight_container, false);
            highlight_container.addView(view);

            View more_bt = view.findViewById(R.id.ys_more_bt);
            LinearLayout ys_resource_container_layout = view.findViewById(R.id.ys_resource_container_layout);

            more_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHighlights();
                }
            });

            highlight_container.setVisibility(View.GONE);
            // Each bind issues a new request for this resource's id, and the response callback
            // decides whether the block is shown.
            ResourceApi.getHighlightsVideo(resource.getId(), response -> {
                onHighlightsLoaded(highlight_container, ys_resource_container_layout, response);
            });
        }

        /**
         * Does nothing once the view is detached; on success it replaces the cached highlights
         * that the panel uses, and shows the block only if the parsed list is non-empty.
         */
        private void onHighlightsLoaded(
                ViewGroup highlight_container,
                LinearLayout ys_resource_container_layout,
                HttpResponse response) {

            if (detached) {
                return;
            }

            if (response.isSuccess()) {
                highlights = JsonUtil.parseJsonList(response.getData(), ResourceBean.class);
                if (highlights.size() > 0) {
                    highlight_container.setVisibility(View.VISIBLE);

                    addHighlightItems(ys_resource_container_layout, highlights);
                }
            }
        }

        /**
         * Shows at most 10 cards inline; for example, 25 results give 10 cards here, while the
         * full 25 remain in the highlight panel.
         */
        private void addHighlightItems(ViewGroup container, List<ResourceBean> data) {
            int size = Math.min(data.size(), 10);
            for (int index = 0; index < size; index++) {
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_highlight_item, container, false);

                ImageView cover = view.findViewById(R.id.cover_view);
                TextView name = view.findViewById(R.id.video_name);

                container.addView(view);

                ResourceBean data1 = data.get(index);
                ImageLoader.load(cover, data1.getCoverUrlH());
                name.setText(data1.getName());
                view.setOnClickListener(v -> openDetail(data1, v));
            }
        }

        /**
         * Opens the chosen video in a new SmallDetailActivity and finishes the current one, so the
         * context is expected to be an Activity.
         */
        private void openDetail(ResourceBean data1, View v) {
            Activity activity = (Activity) getContext();
            SmallDetailActivity.startNormal(activity, data1);
            activity.finish();
        }

        /**
         * Uses the first ad slot whose type is 3; with no such slot, the ad container is hidden.
         */
        private void bindAds(final ResourceBean data) {
            final ViewGroup adContainer = itemView.findViewById(R.id.ad_container);
            AdSlotBean ad = null;
            for (AdSlotBean adSlotBean : data.getResourceAds()) {
                if (adSlotBean.getAdType() == 3) {
                    ad = adSlotBean;
                    break;
                }
            }

            if (ad != null) {
                adContainer.setVisibility(VISIBLE);
                // The advert is created once per view and reused when the row is rebound, so only
                // the first matching slot's ad is ever created.
                if (advert == null) {
                    advert = AdManager.getInstance().createNativeAd((Activity) getContext(), ad);
                }

                if (advert != null) {
                    advert.show(adContainer);
                    // After show, the container's visibility follows the ad's callbacks: it is
                    // shown on display and hidden on close or error.
                    advert.setOnAdListener(new Advert.AdListener() {
                        @Override
                        public void onShow() {
                            adContainer.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onClose() {
                            adContainer.setVisibility(GONE);
                        }

                        @Override
                        public void onError(int code, String message) {
                            adContainer.setVisibility(GONE);
                        }
                    });
                }
            } else {
                adContainer.setVisibility(GONE);
            }
        }

        /**
         * The click listener is re-set and the related query restarts each time the row binds,
         * using whatever relatedParams hold at that moment.
         */
        private void bindRelated(ResourceBean data) {
            View relatedView = itemView.findViewById(R.id.related_layout);
            ResourceListViewH resourceListViewH = itemView.findViewById(R.id.recycler_view_h);
            resourceListViewH.setOnItemClickListener(relatedData -> onRelatedClick(relatedData));

            loadRelated(relatedView, data, relatedParams);
        }

        private void onRelatedClick(ResourceBean relatedData) {
            if (eventListener != null) {
                eventListener.onRelatedSelected(relatedData);
            }
        }
    }

    /**
     * Always reports one row whose view type equals its position, so the single row has type 0 and
     * is always a DetailHolder.
     */
    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_resource_detail_summary, parent, false);
            // Stores the new holder in the outer field as well as returning it, which is how
            // selectEpisode reaches it.
            return holder = new DetailHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
            // Binding is skipped until setDetailResource supplies a bean; its notifyDataSetChanged
            // then triggers the real bind.
            if (resource == null) {
                return;
            }
            switch (position) {
                case 0:
                    ((DetailHolder) holder1).bind(resource);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
}
