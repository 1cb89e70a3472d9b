/*
 * Builds a scrolling detail screen for one resource in a single RecyclerView: a summary row, an
 * episode row for TV or variety styles, a related-content title row, then a grid of related items.
 * Each row's role is worked out from its position and the resource's style by the is*Position
 * helpers. The span lookup, the adapter and the spacing decoration all share these helpers, and
 * getItemViewType returns the position, so the holder class comes from the same checks. The
 * summary button and the episode rows open panels that slide up over the list; an animating flag
 * and visiblePanel track them for dismissVisiblePanel. The item count is zero and most helpers
 * return false until setDetailResource is called, and choices go out through
 * OnDetailEventListener.
 */
package com.lanrero.sdk.detail.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.listener.AnimationEndListener;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.PopupMenu;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.VideoDownloader;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.VideoStreamBean;
import com.lanrero.sdk.widget.ResourceInfoView;

import java.util.ArrayList;
import java.util.List;

// 视频详情界面
// 视频信息Summary，选集，相关推荐
// 相关推荐，支持3列RecyclerView，和广告
public class ResourceDetailView extends FrameLayout {

    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private ResourceSummaryView summaryView;
    private TVEpisodeGridView tvEpisodeView;
    private ArtsEpisodeListView artsEpisodeView;
    /**
     * Set true in each slide animation's start callback and false in its end callback. showPanel
     * and hidePanel return early while it is set, so a second tap during the 250 ms slide is
     * dropped.
     */
    private boolean animating = false;
    /**
     * Assigned only when a show animation finishes and cleared when a hide finishes. During a
     * slide-in it is still null, so dismissVisiblePanel returns false then.
     */
    private View visiblePanel = null;
    private OnDetailEventListener eventListener;

    private ResourceBean detailResource;            // 当前视频
    private List<ResourceBean> relatedList = new ArrayList<>(); // 推荐列表
    /**
     * Number of related items per grid row. initView sets it to 2 or 3 before the layout manager
     * is built, and setRelatedList trims the list to a multiple of it.
     */
    private int spanCount = 3;
    /**
     * Aspect ratio given to each related item's ResourceInfoView. 260 by 150 gives wide cells in
     * the two-column layout; 246 by 368 gives tall cells in the three-column one.
     */
    private int relatedItemWidth, relatedItemHeight;
    private BannerAdvert advert;

    public ResourceDetailView(Context context) {
        this(context, null);
    }

    public ResourceDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // 按版面，设置行列
        if (AppState.labelEnabled) {
            spanCount = 2;
            relatedItemWidth = 260;
            relatedItemHeight = 150;
        } else {
            spanCount = 3;
            relatedItemWidth = 246;
            relatedItemHeight = 368;
        }

        // Inflates into this FrameLayout itself, so the three panels and the list are children
        // found by id right after.
        View.inflate(getContext(), R.layout.ys_view_detail, this);
        summaryView = findViewById(R.id.ys_resource_detail_summary);
        tvEpisodeView = findViewById(R.id.ys_resource_detail_episode_tv);
        artsEpisodeView = findViewById(R.id.ys_resource_detail_episode_arts);
        recyclerView = findViewById(R.id.ys_resource_detail_list);
        // 设置RecyclerView列数
        // 详情、选集、相关推荐标题各占一行，之后为相关推荐
        // 使用GridLayoutManager.SpanSizeLookup
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        // Related items take one span each and every other row takes the whole width. With
        // spanCount 3, a TV resource lays out positions 0 to 2 as full-width rows, then positions
        // 3, 4, 5 side by side.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (isRelatedPosition(position)) {
                    return 1;
                } else {
                    return spanCount;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        // Adds per-column horizontal spacing and a bottom gap to related items only; see
        // RelatedItemDecoration.
        recyclerView.addItemDecoration(new RelatedItemDecoration());
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);
    }

    private boolean isSummaryPosition(int position) {
        // The summary sits at position 0 for every style, and this check does not depend on
        // detailResource being set.
        return position == 0;
    }

    // 选集列表位置
    // 只有电视剧需要布局
    private boolean isTvEpisodePosition(int position) {
        return detailResource != null && position == 1 && detailResource.isTVStyle();
    }

    // 往期期数位置
    // 只有综艺需要布局
    private boolean isArtsEpisodePosition(int position) {
        return detailResource != null && position == 1 && detailResource.isArtsStyle();
    }

    // 相关推荐标题位置
    // 电视剧，综艺在选集之后
    // 电影紧接详情
    private boolean isRelatedTitlePosition(int position) {
        if (detailResource == null) {
            return false;
        }
        boolean movieRelatedTitle = detailResource.isMovieStyle() && position == 1;
        boolean tvRelatedTitle = detailResource.isTVStyle() && position == 2;
        boolean artsRelatedTitle = detailResource.isArtsStyle() && position == 2;
        return movieRelatedTitle || tvRelatedTitle || artsRelatedTitle;
    }

    // 相关推荐位置
    private boolean isRelatedPosition(int position) {
        // With an empty list every position counts as non-related, so the span lookup gives all
        // rows full width and the decoration adds no spacing. No upper bound is checked; positions
        // come from the adapter, which keeps them below getItemCount.
        if (detailResource == null || relatedList == null || relatedList.size() == 0) {
            return false;
        }
        boolean movieRelated = detailResource.isMovieStyle() && position > 1;
        boolean tvRelated = detailResource.isTVStyle() && position > 2;
        boolean artsRelated = detailResource.isArtsStyle() && position > 2;
        return movieRelated || tvRelated || artsRelated;
    }

    private boolean isFirstColumn(int position) {
        if (!isRelatedPosition(position)) {
            return false;
        }
        // Subtracts the fixed rows to get the item's index in relatedList, then tests whether that
        // index starts a row. For a movie with spanCount 3, positions 2, 5 and 8 are first columns
        // (indices 0, 3 and 6).
        int firstPosition;
        if (detailResource.isTVStyle() || detailResource.isArtsStyle()) {
            firstPosition = position - 3;   //详情、选集、标题
        } else {
            firstPosition = position - 2;   //详情、标题
        }
        return firstPosition % spanCount == 0;  //0开始，0,3,6
    }

    private boolean isSecondColumn(int position) {
        // True when the next position starts a new row, which makes this the last item of its row.
        // With spanCount 3 that is index 2, 5 and so on; with spanCount 2 it is index 1, 3 and so
        // on.
        return isRelatedPosition(position) && isFirstColumn(position + 1);
    }

    private boolean isThirdColumn(int position) {
        // Covers related items that neither start nor end a row. This only happens with spanCount
        // 3, where it is the middle item, index 1, 4, 7.
        return isRelatedPosition(position) && !isFirstColumn(position) && !isSecondColumn(position);
    }

    // 转换相关推荐位置为数组索引
    private ResourceBean getRelatedResource(int position) {
        if (!isRelatedPosition(position)) {
            return null;
        }
        // Uses the same offset as isFirstColumn. For a TV or variety resource, position 3 maps to
        // index 0; for a movie, position 2 does.
        int index;
        if (detailResource.isTVStyle() || detailResource.isArtsStyle()) {
            index = position - 3;   //详情、选集、标题
        } else {
            index = position - 2;   //详情、标题
        }
        return relatedList.get(index);
    }
    // ====================================================
    // 详情视频的展开和折叠
    // 详情
    private void showSummary() {
        // Data is bound before the slide starts so the panel appears already filled. The close
        // listener is set again on each opening, replacing the previous one.
        summaryView.setData(detailResource);
        showPanel(summaryView);
        summaryView.setOnClickCloseListener(new ResourceSummaryView.ResourceSummaryCloseListener() {
            @Override
            public void onClose() {
                hideSummary();
            }
        });
    }

    // 详情
    private void hideSummary() {
        hidePanel(summaryView);
    }

    // 电视剧选集
    private void showTvEpisodes() {
        // The same grid also has a download mode, which is switched off here before the data is
        // set.
        tvEpisodeView.setIsDownloadList(false);
        tvEpisodeView.setData(detailResource);
        showPanel(tvEpisodeView);
        tvEpisodeView.setOnEventListener(new TVEpisodeGridView.TVEpisodeGridEventListener() {
            @Override
            public void onCloseClick() {
                hideTvEpisodes();
            }

            @Override
            public void onItemClick(int position) {
                // position indexes the resource's video list. The chosen episode is stored on
                // detailResource and only row 1 is rebound so the inline strip reflects it; then
                // the listener is told and the panel slides away.
                List<VideoInfoBean> infoList = detailResource.getVideoList();
                detailResource.setEpisode(infoList.get(position).getEpisode());
                adapter.notifyItemChanged(1);

                if (eventListener != null) {
                    eventListener.onVideoSelected(infoList.get(position));
                }
                hideTvEpisodes();
            }
        });
    }

    // 电视剧选集
    private void hideTvEpisodes() {
        hidePanel(tvEpisodeView);
    }

    // 综艺往期期数
    private void showArtsEpisodes() {
        artsEpisodeView.setIsDownloadList(false);
        artsEpisodeView.setData(detailResource);
        showPanel(artsEpisodeView);
        artsEpisodeView.setOnEventListener(new ArtsEpisodeListView.ArtsEpisodeListEventListener() {
            @Override
            public void onCloseClick() {
                hideArtsEpisodes();
            }

            @Override
            public void onItemClick(int position, VideoInfoBean bean) {
                List<VideoInfoBean> infoList = detailResource.getVideoList();
                detailResource.setEpisode(infoList.get(position).getEpisode());
                // Variety selections also refresh row 0, because the summary's title and guest
                // line are read from the current video.
                adapter.notifyItemChanged(0);
                adapter.notifyItemChanged(1);
                if (eventListener != null) {
                    eventListener.onVideoSelected(infoList.get(position));
                }
                hideArtsEpisodes();
            }
        });
    }

    // 综艺往期期数
    private void hideArtsEpisodes() {
        hidePanel(artsEpisodeView);
    }

    // 展开View
    private void showPanel(final View panel) {
        // A call made while any slide is running is ignored, including a hide that is still in
        // progress.
        if (animating) return;
        // The panel is made visible before it animates so the slide is drawn.
        panel.setVisibility(VISIBLE);
        // Keeps x at 0 and moves y from one full parent height below to the panel's resting place.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);
        ta.setDuration(250);
        ta.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                visiblePanel = panel;
            }
        });
        panel.startAnimation(ta);
    }

    // 收起View
    private void hidePanel(final View panel) {
        // Ignored while any slide runs, so a close tap during a slide-in is lost and the panel
        // stays open.
        if (animating) return;
        // Reverse slide, from the resting place to one parent height below. The panel only becomes
        // GONE when the animation ends, so it stays drawn while it moves out.
        TranslateAnimation ta = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1);
        ta.setDuration(250);
        ta.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panel.setVisibility(GONE);
                animating = false;
                visiblePanel = null;
            }
        });
        panel.startAnimation(ta);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (advert != null)
            advert.load();
    }
    // ====================================================
    // RecyclerView的数据布局
    private class DetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType equals the adapter position (see getItemViewType), so the same helpers
            // choose the holder class here as in binding. Anything that matches no check,
            // including every related item, gets a RelatedItemHolder.
            if (isSummaryPosition(viewType)) {
                return new SummaryHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.ys_layout_detail_summary, parent, false));
            } else if (isTvEpisodePosition(viewType)) {
                return new TvEpisodeHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.ys_layout_detail_episode, parent, false));
            } else if (isArtsEpisodePosition(viewType)) {
                return new ArtsEpisodeHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.ys_layout_detail_episode, parent, false));
            } else if (isRelatedTitlePosition(viewType)) {
                return new RelatedAdHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.ys_layout_detail_related_title, parent, false));
            } else {
                return new RelatedItemHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.ys_view_detail_related_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The title row matches no branch and keeps its state from creation. The casts rely on
            // onCreateViewHolder having chosen the class for this same position and resource
            // style.
            if (isSummaryPosition(position)) {
                ((SummaryHolder) holder).bind(detailResource);
            } else if (isTvEpisodePosition(position)) {
                ((TvEpisodeHolder) holder).bind(detailResource);
            } else if (isArtsEpisodePosition(position)) {
                ((ArtsEpisodeHolder) holder).bind(detailResource);
            } else if (isRelatedPosition(position)) {
                //相关推荐列表
                ((RelatedItemHolder) holder).bind(getRelatedResource(position));
            }
        }

        @Override
        public int getItemCount() {
            // No rows until a resource is set. For example, a TV resource with 6 related items
            // gives 2 + 1 + 6 = 9 rows (positions 0 to 8), and a movie with 6 gives 8.
            if (detailResource == null) return 0;
            int fixedItem;
            if (detailResource.isTVStyle() || detailResource.isArtsStyle()) {
                fixedItem = 2;  //选集+标题
            } else {
                fixedItem = 1;  //标题
            }
            return fixedItem + 1 + relatedList.size();  //+1为详情
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is reused only at the position it
            // was made for, and which class a type maps to follows the current resource's style.
            return position;
        }
    }

    // 详情视频的视信总览和按钮布局
    private class SummaryHolder extends RecyclerView.ViewHolder {

        private TextView nameText;//名称

        private View buttonLayout;  // 点击展开介绍

        private View movieInfoLayout;
        private TextView movieScoreText;    //  评分
        private TextView movieTimeText; //  上映时间
        private TextView movieDirectorText; // 导演
        private TextView movieCastText;    // 演员

        private View artsInfoLayout;
        private TextView artsEpisodeText;  // 更新到第几期
        private TextView artsDirectorText;  // 导演
        private TextView artsCastText; // 嘉宾

        private View tvInfoLayout;
        private TextView tvEpisodeText; // 更新到第几集
        private TextView tvCastText;   // 主演

        private ViewGroup downloadLayout;
        private ViewGroup collectLayout;
        private ViewGroup undownloadLayout;

        /**
         * Looks up every child view once. bind then switches their visibility per style, so all
         * three info blocks must exist in the summary layout.
         */
        SummaryHolder(@NonNull View itemView) {
            super(itemView);

            //名称
            nameText = itemView.findViewById(R.id.ys_summary_name);

            //简介按钮
            buttonLayout = itemView.findViewById(R.id.ys_summary_bt_layout);

            // 电影信息
            movieInfoLayout = itemView.findViewById(R.id.ys_summary_movie_info_layout);
            movieScoreText = itemView.findViewById(R.id.ys_summary_movie_score);
            movieTimeText = itemView.findViewById(R.id.ys_summary_movie_time);
            movieDirectorText = itemView.findViewById(R.id.ys_summary_movie_director);
            movieCastText = itemView.findViewById(R.id.ys_summary_movie_cast);

            // 综艺信息
            artsInfoLayout = itemView.findViewById(R.id.ys_summary_arts_info_layout);
            artsInfoLayout = itemView.findViewById(R.id.ys_summary_arts_info_layout);
            artsEpisodeText = itemView.findViewById(R.id.ys_summary_arts_episode);
            artsDirectorText = itemView.findViewById(R.id.ys_summary_arts_director);
            artsCastText = itemView.findViewById(R.id.ys_summary_arts_cast);

            // 电视信息
            tvInfoLayout = itemView.findViewById(R.id.ys_summary_tv_info_layout);
            tvEpisodeText = itemView.findViewById(R.id.ys_summary_tv_episode);
            tvCastText = itemView.findViewById(R.id.ys_summary_tv_cast);

            // 底部按钮
            downloadLayout = itemView.findViewById(R.id.ll_video_download);
            collectLayout = itemView.findViewById(R.id.ll_video_collect);
            undownloadLayout = itemView.findViewById(R.id.ll_video_undownload);
        }

        /**
         * Every listener is set again on each bind, replacing the earlier one. The download,
         * variety and up-name paths call resource.getCurrentVideo() and use its result directly.
         */
        void bind(final ResourceBean resource) {

            // 名称
            nameText.setText(resource.getName());
            // 介绍点击监听
            buttonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSummary();
                }
            });

            // 下载视频
            if (resource.isDownload()){
                downloadLayout.setVisibility(VISIBLE);
                undownloadLayout.setVisibility(GONE);
            }else {
                downloadLayout.setVisibility(GONE);
                undownloadLayout.setVisibility(VISIBLE);
            }

            downloadLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stream list is read when the button is clicked, so it reflects the
                    // current video at that moment, not at bind time.
                    final List<VideoStreamBean> videoStreamBeanList = resource.getCurrentVideo().getVideoStreamBeanList();
                    // With no streams the click does nothing; the menu opens for one or more.
                    if (videoStreamBeanList == null || videoStreamBeanList.size() == 0) {
                        return;
                    }

                    // One menu entry per stream, labelled with its name.
                    PopupMenu popupMenu = new PopupMenu(getContext());
                    for (VideoStreamBean videoStreamBean : videoStreamBeanList) {
                        popupMenu.addItem(videoStreamBean.getName());
                    }
                    popupMenu.setItemClickListener(new PopupMenu.ItemClickListener() {
                        @Override
                        public void click(String itemText, int itemIndex) {
                            // The clicked entry is matched by its label, not its index, so if two
                            // streams share a name the first one in the list is used.
                            for (VideoStreamBean videoStreamBean : videoStreamBeanList) {
                                if (itemText.equals(videoStreamBean.getName())) {
                                    VideoInfoBean videoInfoBean = resource.getCurrentVideo();
                                    String coverUrl;
                                    // Cover fallback order: the video's horizontal cover, then the
                                    // resource's horizontal cover, then its vertical cover,
                                    // otherwise an empty string.
                                    if (!TextUtils.isEmpty(videoInfoBean.getCoverUrlH())) {
                                        coverUrl = videoInfoBean.getCoverUrlH();
                                    } else if (!TextUtils.isEmpty(resource.getCoverUrlH())) {
                                        coverUrl = resource.getCoverUrlH();
                                    } else if (!TextUtils.isEmpty(resource.getCoverUrlV())) {
                                        coverUrl = resource.getCoverUrlV();
                                    } else {
                                        coverUrl = "";
                                    }

                                    // The cover is saved under the video's code before the
                                    // download task is queued with that code, the chosen stream's
                                    // type and its size.
                                    PreferenceUtil.putString2("config_save_video_cover",videoInfoBean.getVcode(),coverUrl);
                                    VideoDownloader.addDownloadTask(videoInfoBean.getUserId(),videoInfoBean.getVcode(), videoStreamBean.getVtype(), videoStreamBean.getSize());

                                    ToastUtil.showToast("已添加到我的下载");
                                    break;
                                }
                            }
                        }
                    });
                    popupMenu.showAsDropDown(downloadLayout);
                }
            });
            collectLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts on the view's current detailResource rather than the bound parameter.
                    ResourceApi.toggleFollow(detailResource);
                }
            });

            // 不能下载资源
            undownloadLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showToast("版权受限，无法下载");
                }
            });

            // 不同类型的Video
            if (resource.isMovieStyle()) {
                // 电影
                movieInfoLayout.setVisibility(VISIBLE);
                artsInfoLayout.setVisibility(GONE);
                tvInfoLayout.setVisibility(GONE);

                // With a score, the separator and "<year>年" show, and both are hidden again if the
                // year is empty. Without a score, the separator is hidden and the year shows as
                // "年份：<year>" or not at all.
                String scoreStr = resource.getScoreStr();
                if (TextUtils.isEmpty(scoreStr)) {
                    movieScoreText.setVisibility(GONE);
                    itemView.findViewById(R.id.ys_summary_movie_point).setVisibility(GONE);
                    if (TextUtils.isEmpty(resource.getScreenTimeToYear())) {
                        movieTimeText.setVisibility(GONE);
                    } else {
                        movieTimeText.setVisibility(VISIBLE);
                        movieTimeText.setText("年份：" + resource.getScreenTimeToYear());
                    }
                } else {
                    movieScoreText.setVisibility(VISIBLE);
                    itemView.findViewById(R.id.ys_summary_movie_point).setVisibility(VISIBLE);
                    movieScoreText.setText(scoreStr);//评分
                    movieTimeText.setText(resource.getScreenTimeToYear() + "年");//年份
                    movieTimeText.setVisibility(VISIBLE);
                    if (TextUtils.isEmpty(resource.getScreenTimeToYear())) {
                        itemView.findViewById(R.id.ys_summary_movie_point).setVisibility(GONE);
                        movieTimeText.setVisibility(GONE);
                    }//else 上面已经修改
                }
                // Empty director or cast hides the whole parent row, label included, not just the
                // text.
                String director = resource.getDirector();
                if (TextUtils.isEmpty(director)) {
                    ((View) movieDirectorText.getParent()).setVisibility(GONE);//导演行
                } else {
                    ((View) movieDirectorText.getParent()).setVisibility(VISIBLE);
                    movieDirectorText.setText(director);//导演
                }
                String cast = resource.getCast();
                if (TextUtils.isEmpty(cast)) {
                    ((View) movieCastText.getParent()).setVisibility(GONE);//演员行
                } else {
                    ((View) movieCastText.getParent()).setVisibility(VISIBLE);
                    movieCastText.setText(cast);//演员
                }
            } else if (resource.isArtsStyle()) {
                // 综艺
                movieInfoLayout.setVisibility(GONE);
                artsInfoLayout.setVisibility(VISIBLE);
                tvInfoLayout.setVisibility(GONE);

                // Variety titles add the current video's name after the show's name, replacing the
                // text set at the top of bind.
                String name = resource.getName() + " " + resource.getCurrentVideo().getName();
                nameText.setText(name);

                artsEpisodeText.setText(resource.getEpisodeNowFormat());
                String cast = resource.getCast();
                if (TextUtils.isEmpty(cast)) {
                    ((View) artsDirectorText.getParent()).setVisibility(GONE);//导演行
                } else {
                    ((View) artsDirectorText.getParent()).setVisibility(VISIBLE);
                    artsDirectorText.setText(cast);//主持人
                }
                // Guests come from the current video while the host line comes from the resource,
                // so only the guest line changes with the episode.
                String artsCast = resource.getCurrentVideo().getCast();
                if (TextUtils.isEmpty(artsCast)) {
                    ((View) artsCastText.getParent()).setVisibility(GONE);//嘉宾行
                } else {
                    ((View) artsCastText.getParent()).setVisibility(VISIBLE);
                    artsCastText.setText(artsCast);
                }
            } else if (resource.isTVStyle()) {
                // 电视
                movieInfoLayout.setVisibility(GONE);
                artsInfoLayout.setVisibility(GONE);
                tvInfoLayout.setVisibility(VISIBLE);
                // 大结局更新到第几集
                if (resource.isEnd()) {
                    tvEpisodeText.setText(resource.getEpisodeNowFormat());
                } else {
                    String epNow = resource.getEpisodeNowFormat();
                    if (TextUtils.isEmpty(epNow)) {
                        tvEpisodeText.setText(resource.getEpisodeAllFormat());
                    } else {
                        tvEpisodeText.setText(epNow + "/" + resource.getEpisodeAllFormat());
                    }
                }
                String cast = resource.getCast();
                if (TextUtils.isEmpty(cast)) {
                    ((View) tvCastText.getParent()).setVisibility(GONE);//主演行
                } else {
                    tvCastText.setText(cast);
                }
            } else {
                // A resource of none of the three styles hides every info block and keeps only the
                // name, buttons and up-name line.
                movieInfoLayout.setVisibility(GONE);
                artsInfoLayout.setVisibility(GONE);
                tvInfoLayout.setVisibility(GONE);
            }

            // UP主信息
            View upLayout = itemView.findViewById(R.id.ys_summary_up_layout);
            // The up-name line is shown only when the current video has an up name; the source
            // label is fixed text.
            String upName = resource.getCurrentVideo().getUpName();
            if (TextUtils.isEmpty(upName)) {
                upLayout.setVisibility(GONE);
            } else {
                upLayout.setVisibility(VISIBLE);
                TextView upSrcText = itemView.findViewById(R.id.ys_summary_up_src);
                TextView upNameText = itemView.findViewById(R.id.ys_summary_up_name);

                upSrcText.setText("来源：网络");
                upNameText.setText("UP主：" + upName);
            }
        }
    }

    // 选集列表
    // 同一布局，电视剧
    private class TvEpisodeHolder extends RecyclerView.ViewHolder {

        private TextView titleText, infoText;
        private View moreButton;
        private TVEpisodeViewH tvEpisodeView;

        TvEpisodeHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.ys_episode_tv);
            infoText = itemView.findViewById(R.id.ys_episode_info);
            moreButton = itemView.findViewById(R.id.ys_episode_bt);
            tvEpisodeView = itemView.findViewById(R.id.ys_episode_list_tv);
            // The episode layout holds both a TV strip and a variety summary; this holder shows
            // the TV one and hides the other.
            tvEpisodeView.setVisibility(VISIBLE);
            itemView.findViewById(R.id.ys_episode_list_arts).setVisibility(GONE);
        }

        void bind(final ResourceBean resource) {
            titleText.setText("选集");
            infoText.setText("全部");
            // The "全部" label is replaced by the update description only while the series is
            // unfinished and a description exists.
            if (!resource.isEnd() && !TextUtils.isEmpty(resource.getUpdateDes())) {
                infoText.setText(resource.getUpdateDes());
            }

            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTvEpisodes();
                }
            });

            tvEpisodeView.setData(resource);
            tvEpisodeView.setOnItemClickListener(new TVEpisodeViewH.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Choosing from the inline strip does what the full panel does, except that
                    // nothing slides: it stores the episode, rebinds row 1 and notifies the
                    // listener.
                    VideoInfoBean selectedVideo = resource.getVideoList().get(position);
                    detailResource.setEpisode(selectedVideo.getEpisode());
                    adapter.notifyItemChanged(1);

                    if (eventListener != null) {
                        eventListener.onVideoSelected(selectedVideo);
                    }
                }
            });
        }
    }

    // 往期期数
    // 同一布局，综艺
    private class ArtsEpisodeHolder extends RecyclerView.ViewHolder {

        private TextView titleText, infoText;
        private View moreButton;
        private ArtsEpisodeSummary artsEpisodeSummary;

        ArtsEpisodeHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.ys_episode_tv);
            infoText = itemView.findViewById(R.id.ys_episode_info);
            moreButton = itemView.findViewById(R.id.ys_episode_bt);
            artsEpisodeSummary = itemView.findViewById(R.id.ys_episode_list_arts);
            // The variety counterpart of TvEpisodeHolder: same layout, with the variety summary
            // shown and the TV strip hidden.
            artsEpisodeSummary.setVisibility(VISIBLE);
            itemView.findViewById(R.id.ys_episode_list_tv).setVisibility(GONE);
        }

        void bind(final ResourceBean resource) {
            titleText.setText("往期节目");
            infoText.setText("全部");
            if (!resource.isEnd() && !TextUtils.isEmpty(resource.getUpdateDes())) {
                infoText.setText(resource.getUpdateDes());
            }

            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showArtsEpisodes();
                }
            });

            artsEpisodeSummary.setData(resource);
            artsEpisodeSummary.setOnItemClickListener(new ArtsEpisodeSummary.ArtsEpisodeSummaryItemClickListener() {

                @Override
                public void onItemClick(int position, VideoInfoBean selectedVideo) {
                    // As in the panel handler, row 0 is refreshed along with row 1 because the
                    // variety summary reads the current video.
                    detailResource.setEpisode(selectedVideo.getEpisode());
                    adapter.notifyItemChanged(0);
                    adapter.notifyItemChanged(1);
                    if (eventListener != null) {
                        eventListener.onVideoSelected(selectedVideo);
                    }
                }
            });
        }
    }

    // 相关推荐标题
    // 广告容器隐藏
    private class RelatedAdHolder extends RecyclerView.ViewHolder {

        private ViewGroup adContainer;

        RelatedAdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ys_detail_related_ad_container);
            // Hidden when created, and nothing in this class shows it again; the holder has no
            // bind step.
            adContainer.setVisibility(GONE);
        }
    }

    // 相关推荐列表
    // 3列或者2列
    // 电视剧，综艺从选集和标题之后开始
    // 电影从标题之后开始
    private class RelatedItemHolder extends RecyclerView.ViewHolder {

        private ResourceInfoView resourceView;
        private ViewGroup adContainer;

        RelatedItemHolder(View itemView) {
            super(itemView);
            resourceView = itemView.findViewById(R.id.ys_detail_related_resource_view);
            // The ratio fixed in initView is applied once per holder, so every related cell shares
            // it.
            resourceView.setAspectRatio(relatedItemWidth, relatedItemHeight);
            adContainer = itemView.findViewById(R.id.ys_detail_related_ad_container);
        }

        void bind(final ResourceBean resource) {
            // getRelatedResource returns null outside related positions, so such a call leaves the
            // holder as it was.
            if (resource == null) return;

            // id为-100时显示广告位
            if (resource.getId() == -100) {
                // INVISIBLE, unlike GONE, keeps the view's measured size, so the ad cell stays the
                // same height as its neighbours. It is filled from the last list item while the ad
                // container shows.
                resourceView.setVisibility(INVISIBLE);
                resourceView.setResourceBean(relatedList.get(relatedList.size() - 1));
                adContainer.setVisibility(VISIBLE);
            } else {
                resourceView.setVisibility(VISIBLE);
                // The ad container is made INVISIBLE here so a holder earlier bound to an ad slot
                // stops showing it.
                adContainer.setVisibility(INVISIBLE);
                resourceView.setResourceBean(resource);
                resourceView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventListener != null) {
                            eventListener.onResourceSelected(resource);
                        }
                    }
                });
            }
        }
    }

    // 按列设置相关推荐的间距
    class RelatedItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Reads the adapter position from the layout params. When there is no position
            // (NO_POSITION, -1), isRelatedPosition returns false and the offsets stay at zero.
            int position = params.getViewAdapterPosition();
            // 相关推荐位置
            if (!isRelatedPosition(position)) return;
            // Every related item gets the same bottom gap. The insets then depend on the column:
            // the first in a row gets left px30 and right px10, the row-end gets left px10 and
            // right px30, and the middle item gets px20 on both sides.
            outRect.top = 0;
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.px42_dp);
            if (isFirstColumn(position)) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.px30_dp);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.px10_dp);
            } else if (isSecondColumn(position)) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.px10_dp);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.px30_dp);
            } else if (isThirdColumn(position)) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.px20_dp);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.px20_dp);
            }
        }
    }

    /**
     * Returns true whenever a panel is recorded as open, even if hidePanel then ignores the
     * request because a slide is running.
     */
    public boolean dismissVisiblePanel() {
        if (visiblePanel != null) {
            hidePanel(visiblePanel);
            return true;
        }
        return false;
    }

    /**
     * The argument must not be null, since with labelEnabled it is written to at once. Setting the
     * same adapter again drops existing and pooled holders; this matters because view types are
     * positions, and the holder class at positions 1 and 2 changes with the resource's style.
     */
    public void setDetailResource(ResourceBean detailResource) {
        this.detailResource = detailResource;
        if (AppState.labelEnabled) {
            this.detailResource.setDisplayTp(1);
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    public void setRelatedList(List<ResourceBean> relatedList) {
        // Trims items from the end of the passed list until its size is a multiple of spanCount,
        // so the last grid row is full: 8 items with spanCount 3 become 6, and 5 with spanCount 2
        // become 4. The caller's own list is shortened; a copy is then kept here.
        if (relatedList.size() > 0) {
            while (relatedList.size() % spanCount > 0){
                relatedList.remove(relatedList.size() - 1);
            }
        }
        this.relatedList = new ArrayList<>();
        this.relatedList.addAll(relatedList);
        // While no resource is set the item count stays zero, so the refresh waits for
        // setDetailResource.
        if (detailResource != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onResourceSelected fires when a related item is tapped; onVideoSelected fires when an
     * episode is picked from the inline row or from a panel.
     */
    public interface OnDetailEventListener {
        void onResourceSelected(ResourceBean resource);

        void onVideoSelected(VideoInfoBean videoItem);
    }

    /**
     * Stored for later calls; a null value silences both events, since each call site checks for
     * null.
     */
    public void setOnCustomEventListener(OnDetailEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
