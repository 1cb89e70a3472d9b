/*
 * Shows a pull-to-refresh vertical list with a header row, one video row per data item and a
 * footer row, and plays videos inline through one shared SinglePlayerView that is moved into
 * whichever row's cover is tapped. Rows report taps to a single ItemActionListener, which starts
 * playback, opens detail or uploader screens, toggles likes and shares. Resources are fetched on
 * AppExecutor and playback starts back on the UI thread. Adapter positions are data indexes plus
 * one because of the header, and the notify calls add that offset. The host fills the list with
 * setData, extends it with appendData, and hears refresh and load-more requests through
 * OnEventListener.
 */
package com.lanrero.sdk.widget.v2ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomLinearLayoutManager;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.SplashAdvert;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.player.SinglePlayerView;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallLabelsBean;
import com.lanrero.sdk.upuser.UpUserInfoActivity;
import com.google.android.material.chip.ChipGroup;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set from the constructor's context cast, so the view must be created with an Activity
     * context; any other context fails the cast.
     */
    private Activity activity;

    private RecyclerView recyclerView;

    private VideoListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View headerView;
    private View footerView;
    /**
     * Data items only, without header or footer rows; data index i is shown at adapter position i
     * + 1.
     */
    private List<ResourceBean> data = new ArrayList<>();
    private OnEventListener eventListener;
    private CustomLinearLayoutManager layoutManager;

    private int headerBottomSpace = 0;
    /**
     * -1 means not yet seeded; the first scroll callback seeds this and lastVisiblePosition, and
     * landscape resets it to -1 so the next portrait scroll seeds again.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;
    /**
     * Row views that were first and last on screen at the previous seed, kept so the row that just
     * scrolled out can be handed to onPlayerViewRecycled.
     */
    private View firstChildView;
    private View lastChildView;
    /**
     * Set only when the adapter builds its own placeholder header, which lets hasHeaderView tell a
     * caller-supplied header from the built-in one.
     */
    private View lastHeaderView;
    /**
     * Acquired lazily with SinglePlayerView.getInstance and set to null by releasePlayer, so code
     * that runs later checks it for null first.
     */
    private SinglePlayerView player;
    private AdSlotBean advertBean;
    private SplashAdvert advertView;
    private boolean categoryMode = false;
    private int categoryId = -1;

    /**
     * Registered for "msg_release_player" while attached; any such message releases the shared
     * player.
     */
    private MessageCenter.MessageListener messageListener = (action, message) -> onReleaseMessage(action, message);
    private int titlePreIconRes = -1;
    /**
     * Central handler for row actions; the holders convert data indexes to adapter positions
     * before calling it.
     */
    private ItemActionListener itemActionListener = new ItemActionListener() {
        @Override
        public void onPlayRequest(ViewGroup playerContainer, int position, ResourceBean item) {
            // The player may have been released earlier, so it is fetched again here before it is
            // attached to the tapped cover container.
            if (player == null) {
                player = SinglePlayerView.getInstance(activity);
            }
            // Moves the player into the tapped row and registers a completion callback that later
            // advances to the next row.
            player.attachToList(playerContainer, container -> playFinishedAt(position, container));
            player.setVideoName("");
            player.stopPlayback();
            // Playback itself starts only after the resource is fetched on a background thread.
            playInBackground(playerContainer, position, item);
        }

        private void playFinishedAt(int position, ViewGroup playerContainer) {
            onPlayFinished(playerContainer, position);
        }

        @Override
        public void onDetailClick(ResourceBean item) {
            // Remaining time (total minus current) when the inline player is playing, otherwise
            // -1, passed on to the detail screen.
            long playerProgress = -1;
            if (player != null) {
                CTMediaPlayView playerView = player.getPlayerView();
                if (playerView != null && playerView.isPlaying()) {
                    playerProgress = playerView.getTotalTime() - playerView.getCurrentTime();
                }
            }
            // In category mode the item carries the list's categoryId into the short-video detail
            // screen; otherwise the normal detail screen opens.
            if (categoryMode) {
                item.setCategoryId(categoryId);
                SmallDetailActivity.startShortVideoAt((Activity) getContext(), item, playerProgress);
            } else {
                SmallDetailActivity.startNormalAt((Activity) getContext(), item, playerProgress);
            }
        }

        @Override
        public void onPlayerViewRecycled(ViewGroup playerContainer) {
            // Only a container that currently holds the tagged player view needs the player
            // restored; other rows leaving the screen are ignored.
            View playerTagView = playerContainer.findViewWithTag(SinglePlayerView.listTag);
            if (playerTagView != null) {
                if (player == null) {
                    player = SinglePlayerView.getInstance(activity);
                }
                player.restorePlayer(true);
            }
        }

        @Override
        public void onUserClick(int userId) {
            UpUserInfoActivity.start(activity, userId);
        }

        @Override
        public void onLikeClick(int position, ResourceBean item) {
            // Local state changes only after the server call reports success.
            ResourceApi.likeSmallVideo(item, result -> applyLikeResult(item, position, result));
        }

        private void applyLikeResult(ResourceBean item, int position, HttpResponse result) {
            if (result.isSuccess()) {
                // Toggles locally: a liked item gets setLiked(2) and its count drops by one,
                // floored at zero (a count of 0 stays 0); otherwise setLiked(1) and the count
                // rises by one.
                if (item.isLiked()) {
                    item.setLiked(2);
                    item.setLikedCount(Math.max(item.getLikedCount() - 1, 0));
                } else {
                    item.setLiked(1);
                    item.setLikedCount(item.getLikedCount() + 1);
                }

                // position is already an adapter position, since the holder added 1 before calling
                // onLikeClick.
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onShareClick(ResourceBean item) {
            // The resource lookup and the share call both run on an AppExecutor thread rather than
            // on the click's thread.
            AppExecutor.execute(() -> shareResolvedResource(item));
        }

        private void shareResolvedResource(ResourceBean item) {
            ResourceBean resource = SdkFacade.getResource().getResource(item.getId(), item.getEpisode(), true);
            JumpHelper.shareResource(activity, resource);
        }

        @Override
        public void onLabelClick(SmallLabelsBean item) {
            JumpHelper.openSmallLabel(activity, item);
        }
    };

    public PlayerListView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // All later navigation and runOnUiThread calls rely on this cast.
        activity = (Activity) context;

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.v2_layout_home_list_n, this);

        refreshLayout = findViewById(R.id.v2_home_list_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.v2_home_resource_list);
        // Vertical, not reversed; findViewByPosition on this manager drives the scroll-then-play
        // chain.
        layoutManager = new CustomLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());
        // With no item animator, notifyItemChanged rebinds rows without change animations.
        recyclerView.setItemAnimator(null);

        // Tracks which rows enter and leave the screen so the player can be taken back from a row
        // scrolled past the top or bottom.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    if (PlayerListView.this.firstVisiblePosition == -1) {
                        PlayerListView.this.firstVisiblePosition = firstVisiblePosition;
                        PlayerListView.this.lastVisiblePosition = lastVisiblePosition;
                        firstChildView = recyclerView.getChildAt(0);
                        lastChildView = recyclerView.getChildAt(visibleItemCount - 1);
                    }

                    // In landscape the tracking is paused and unseeded, so no row is treated as
                    // recycled while the player is in that orientation.
                    if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        PlayerListView.this.firstVisiblePosition = -1;
                        return;
                    }

                    // 第一个可见项滑出顶部，回收其中的播放器
                    if (PlayerListView.this.firstVisiblePosition < firstVisiblePosition) {
                        PlayerListView.this.firstVisiblePosition = firstVisiblePosition;
                        PlayerListView.this.lastVisiblePosition = lastVisiblePosition;

                        PlayerListView.this.itemActionListener.onPlayerViewRecycled((ViewGroup) firstChildView);
                        firstChildView = recyclerView.getChildAt(0);
                        lastChildView = recyclerView.getChildAt(visibleItemCount - 1);
                    } else if (PlayerListView.this.lastVisiblePosition > lastVisiblePosition) {
                        // 最后一个可见项滑出底部，回收其中的播放器
                        PlayerListView.this.firstVisiblePosition = firstVisiblePosition;
                        PlayerListView.this.lastVisiblePosition = lastVisiblePosition;

                        // Only one branch runs per callback; the bottom check applies only when
                        // the top position did not grow.
                        itemActionListener.onPlayerViewRecycled((ViewGroup) lastChildView);
                        firstChildView = recyclerView.getChildAt(0);
                        lastChildView = recyclerView.getChildAt(visibleItemCount - 1);
                    }
                }
            }
        });
        // Requests more data when scrolling stops with the last row, the footer, fully visible and
        // the last scroll moving down.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrolledDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && scrolledDown) {
                    if (eventListener != null) {
                        eventListener.onLoadMoreRequested();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 记录最近一次滚动是否向下
                scrolledDown = dy > 0;
            }
        });
    }

    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    private boolean isLastPosition(int position) {
        // Needs an adapter; the last adapter position is always the footer.
        return position == adapter.getItemCount() - 1;
    }

    private void onReleaseMessage(String action, MessageBundle message) {
        releasePlayer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration and unregistration follow attach and detach, so the listener is not kept
        // while the view is off the window.
        MessageCenter.getInstance().register("msg_release_player", messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        MessageCenter.getInstance().unregister(messageListener);
        // The feed advert belongs to this view and is destroyed with it; a later setAdvert creates
        // a new one.
        if (this.advertView != null) {
            this.advertView.destroy();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until setData or appendData turns it off.
        refreshLayout.setRefreshing(true);
        if (eventListener != null) {
            eventListener.onRefreshRequested();
        }
    }

    /**
     * Must be set before setData, because the adapter reads headerView when it creates the header
     * holder.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
    }

    /**
     * Extra bottom space under the header row, in pixels; 0 adds none.
     */
    public void setHeaderBottomSpaceing(int spaceing) {
        this.headerBottomSpace = spaceing;
    }

    public void setFooterView(View view) {
        footerView = view;
    }

    public List<ResourceBean> getData() {
        return data;
    }

    /**
     * A null value keeps any earlier advert view; a non-null value destroys the old advert before
     * creating a new feed advert.
     */
    public void setAdvert(AdSlotBean value) {
        this.advertBean = value;
        if (value != null) {
            if (this.advertView != null) {
                this.advertView.destroy();
            }
            this.advertView = AdManager.getInstance().createFeedAd(this.activity, value);
        }
    }

    /**
     * Copies the list so later changes to the caller's list do not alter the rows, and installs a
     * new adapter so every row is rebuilt.
     */
    public void setData(List<ResourceBean> data) {
        refreshLayout.setRefreshing(false);
        this.data = new ArrayList<>(data);
        adapter = new VideoListAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void appendData(List<ResourceBean> data) {
        // Ignored before the first setData (no adapter yet) and for an empty list.
        if (adapter == null || data.size() == 0) {
            return;
        }

        int originSize = this.data.size();
        refreshLayout.setRefreshing(false);
        this.data.addAll(data);
        // Example: 5 items fill adapter positions 1..5 with the footer at 6; appending 3 inserts
        // positions 6..8 and the footer moves to 9.
        adapter.notifyItemRangeInserted(originSize + 1, data.size());
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    public boolean hasHeaderView() {
        // True only after a caller-supplied header; both null before any header exists, and equal
        // once the built-in placeholder is made.
        return this.headerView != this.lastHeaderView;
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        this.recyclerView.addOnScrollListener(listener);
    }

    public void incrementViewCount(ResourceBean resource) {
        // Every item with a matching id is updated, so duplicates are all counted.
        for (int i = 0; i < this.data.size(); ++i) {
            ResourceBean item = this.data.get(i);
            if (resource.getId() == item.getId()) {
                item.setViewCount(item.getViewCount() + 1);
                this.adapter.notifyItemChanged(i + 1);
            }
        }
    }

    /**
     * states is keyed by the ids the items return from getId; items missing from the map or
     * already in the requested state are left alone.
     */
    public void updateFollowStates(Map<Integer, Boolean> states) {
        Set<Integer> changedPositions = new HashSet<>();
        for (int i = 0; i < this.data.size(); ++i) {
            ResourceBean item = this.data.get(i);
            Boolean followState = states.get(item.getId());
            if (followState != null && item.isFollowed() != followState) {
                item.setFollowed(followState);

                changedPositions.add(i);
            }
        }

        for (Integer position : changedPositions) {
            // Rebinds only changed rows, offset by one for the header.
            this.adapter.notifyItemChanged(position + 1);
        }
    }

    public void setTitlePreIcon(int resourceId) {
        this.titlePreIconRes = resourceId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Category mode changes detail navigation, episode listing and the player listeners set in
     * bindPlayer.
     */
    public void setCategoryMode(boolean value, int categoryId) {
        this.categoryMode = value;
        this.categoryId = categoryId;
    }

    /**
     * Shows the replay control in the finished row and advances to the next adapter position,
     * clicking its cover to autoplay.
     */
    private void onPlayFinished(ViewGroup playerContainer, int position) {
        playerContainer.findViewById(R.id.play_view).setVisibility(GONE);
        playerContainer.findViewById(R.id.replay_view).setVisibility(VISIBLE);

        playAtPosition(position + 1, PlayAction.play);
    }

    private void scrollToAndUpdate(int position) {
        playAtPosition(position, PlayAction.update);
    }

    /**
     * If the target row is laid out it is centred at once; otherwise the list scrolls toward it
     * and retries after a delay.
     */
    private void playAtPosition(int position, PlayAction playError) {
        View playerContainer = layoutManager.findViewByPosition(position);
        if (playerContainer == null) {
            smoothScrollAndPlay(position, playError);
        } else {
            centerAndPerform(playerContainer, playError);
        }
    }

    private void smoothScrollAndPlay(int position, PlayAction playError) {
        recyclerView.smoothScrollToPosition(position);
        // 300 ms gives the smooth scroll time to lay the target row out before the second lookup.
        postDelayed(() -> retryPlayAt(position, playError), 300);
    }

    private void retryPlayAt(int position, PlayAction playError) {
        View playerContainer = layoutManager.findViewByPosition(position);
        if (playerContainer == null) {
            retryScrollAndPlay(position, playError);
        } else {
            centerAndPerform(playerContainer, playError);
        }
    }

    /**
     * Second retry with a longer 500 ms wait; after this the chain gives up silently.
     */
    private void retryScrollAndPlay(int position, PlayAction playError) {
        recyclerView.smoothScrollToPosition(position);
        postDelayed(() -> playViewAtPosition(position, playError), 500);
    }

    private void playViewAtPosition(int position, PlayAction playError) {
        View playerContainer = layoutManager.findViewByPosition(position);
        if (playerContainer == null) {
            return;
        }

        centerAndPerform(playerContainer, playError);
    }

    /**
     * Scrolls so the row's centre meets the list's centre, then acts 100 ms later.
     */
    private void centerAndPerform(View playerContainer, PlayAction action) {
        if (playerContainer == null) {
            return;
        }

        int recyclerViewHeight = recyclerView.getHeight();
        int containerHeight = playerContainer.getHeight();

        // Example: list height 1000, row height 400, row top 700: 700 - (500 - 200) = 400 px down,
        // putting the top at 300 and the centre at 500.
        int pos = playerContainer.getTop() - (recyclerViewHeight / 2 - containerHeight / 2);
        recyclerView.smoothScrollBy(0, pos);

        postDelayed(() -> performPlayOrUpdate(playerContainer, action), 100);
    }

    /**
     * play clicks the row's cover, which goes through onCoverClick and onPlayRequest; update only
     * points the player at the container without starting playback.
     */
    private void performPlayOrUpdate(View playerContainer, PlayAction action) {
        ViewGroup container = playerContainer.findViewById(R.id.small_video_cover_container);
        if (container != null) {
            if (action == PlayAction.play) {
                container.performClick();
            } else if (action == PlayAction.update) {
                player.setPreviousContainer(container);
            }
        }
    }

    /**
     * Builds an episode list from every item in the list: the entry equal to item (by
     * ResourceBean.equals) keeps its current video, the others get a new VideoInfoBean holding
     * only id and name.
     */
    private void markCurrentEpisode(ResourceBean item) {
        List<VideoInfoBean> videoList = new ArrayList<>();
        for (ResourceBean video : data) {
            if (video.equals(item)) {
                VideoInfoBean currentVideo = item.getCurrentVideo();
                item.setEpisode(item.getName());
                currentVideo.setEpisode(item.getName());
                videoList.add(currentVideo);
            } else {
                VideoInfoBean info = new VideoInfoBean();
                info.setId(video.getId());
                info.setEpisode(video.getName());
                videoList.add(info);
            }
        }
        item.setDisplayTp(3);
        item.setVideoList(videoList);
    }

    /**
     * The player is shared, so outside category mode its listeners are cleared to stop callbacks
     * registered by an earlier category-mode binding.
     */
    private void bindPlayer(ViewGroup playerContainer, int position, ResourceBean resource) {
        if (categoryMode) {
            player.setEpisodeListener(video -> onPlayerEpisodeSelected(position, resource, playerContainer, video));
            player.setChangeListener((container, isFullScreen) -> onPlayerCompleted(container, isFullScreen));
        } else {
            player.setEpisodeListener(null);
            player.setChangeListener(null);
        }
    }

    private void onPlayerEpisodeSelected(int position, ResourceBean resource, ViewGroup playerContainer, VideoInfoBean video) {
        // Falls back to the caller's position when no list item matches the chosen video's id;
        // otherwise the last matching item's adapter position wins.
        int scrollTop = position;
        for (int i = 0; i < this.data.size(); ++i) {
            ResourceBean item = this.data.get(i);
            if ((int) video.getId() == item.getId()) {
                scrollTop = i + 1;
            }
        }

        if (categoryMode) {
            // In full screen the same container plays the chosen video and the list scrolls behind
            // it; otherwise the current row is marked finished and the chosen row is played.
            if (player.isFullScreen()) {
                resource.setId((int) video.getId());
                resource.setEpisode("");
                resource.getCurrentVideo().setEpisode("");
                playInBackground(playerContainer, position, resource);
                scrollToAndUpdate(scrollTop);
            } else {
                // Example: the chosen video matches data index 4, so scrollTop is 5 and
                // onPlayFinished plays adapter position 5.
                onPlayFinished(playerContainer, scrollTop - 1);
            }
        }
    }

    private void onPlayerCompleted(ViewGroup playerContainer, boolean fullScreen) {
        if (categoryMode && !fullScreen) {
            // The 300 ms delay lets the layout settle after leaving full screen before the card is
            // recentred.
            postDelayed(() -> scrollGroupToCenter(playerContainer), 300);
        }
    }

    private void scrollGroupToCenter(ViewGroup playerContainer) {
        // 获取card整体容器
        View container = playerContainer;
        ViewParent parent = playerContainer.getParent();
        // Walks up to the view whose parent is the RecyclerView, so the whole card and not just
        // the player container is centred.
        while (parent != null && !(parent instanceof RecyclerView)) {
            container = (View) parent;
            parent = container.getParent();
        }

        int recyclerViewHeight = recyclerView.getHeight();
        int containerHeight = container.getHeight();

        int pos = container.getTop() - (recyclerViewHeight / 2 - containerHeight / 2);
        recyclerView.smoothScrollBy(0, pos);
    }

    private void playInBackground(ViewGroup playerContainer, int position, ResourceBean item) {
        AppExecutor.execute(() -> loadAndPlay(item, playerContainer, position));
    }

    /**
     * Runs on an AppExecutor thread; binding and episode marking happen here and only the playback
     * start is posted to the UI thread.
     */
    private void loadAndPlay(ResourceBean item, ViewGroup playerContainer, int position) {
        ResourceBean resource = SdkFacade.getResource().getResource(item.getId(), item.getEpisode(), true);
        // Checks that the player was not released while the resource was being fetched.
        if (player == null) {
            return;
        }

        if (categoryMode) {
            markCurrentEpisode(resource);
        }
        bindPlayer(playerContainer, position, resource);

        activity.runOnUiThread(() -> startPlayback(resource));
    }

    private void startPlayback(ResourceBean item) {
        // Without a current video nothing can play, so the user is told and the player is put
        // back.
        if (item.getCurrentVideo() != null) {
            player.getPlayerView().setVideoBeanList(item);
            // The view count shown in the list rises only when the server accepts the count
            // request.
            ResourceApi.addVideoCount(item.getId(), (int) item.getCurrentVideo().getId(), result -> onVideoResolved(item, result));
        } else {
            ToastUtil.showToast("播放失败");
            player.restorePlayer(true);
        }
    }

    private void onVideoResolved(ResourceBean item, HttpResponse result) {
        if (result.isSuccess()) {
            incrementViewCount(item);
        }
    }

    public void pausePlayback() {
        if (this.player == null) {
            return;
        }
        if (this.player.isFullScreen()) {
            this.player.getPlayerView().resumePlayback();
        }
    }

    /**
     * In full screen only playback is paused; otherwise the player is released completely.
     */
    public void togglePlayback() {
        if (this.player == null) {
            return;
        }
        if (this.player.isFullScreen()) {
            this.player.getPlayerView().pausePlayback();
        } else {
            releasePlayer();
        }
    }

    /**
     * Restores the player, releases the shared instance and drops the reference, so the next play
     * request gets a fresh instance.
     */
    public void releasePlayer() {
        if (this.player != null) {
            this.player.restorePlayer(true);
            SinglePlayerView.release();
            this.player = null;
        }
    }

    /**
     * Chooses what performPlayOrUpdate does once a row has been scrolled to the centre.
     */
    private enum PlayAction {
        play,
        update,
    }

    /**
     * Row callbacks; positions passed in are adapter positions.
     */
    private interface ItemActionListener {
        void onPlayRequest(ViewGroup playerContainer, int position, ResourceBean item);

        void onDetailClick(ResourceBean item);

        void onPlayerViewRecycled(ViewGroup playerContainer);

        void onUserClick(int upUserId);

        void onLikeClick(int position, ResourceBean item);

        void onShareClick(ResourceBean item);

        void onLabelClick(SmallLabelsBean item);
    }

    /**
     * Reads its spacing from the enclosing view, so headerBottomSpace changes take effect on the
     * next layout.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = params.getViewAdapterPosition();
            // The header gets headerBottomSpace below it, and video rows get 20 dp; the footer
            // gets none.
            if (position == 0 && headerBottomSpace != 0) {
                outRect.bottom = headerBottomSpace;
            }
            // A position of -1 from a row being removed matches neither branch and gets no offset.
            if (position > 0 && !isLastPosition(position)) {
                outRect.bottom = DensityUtils.dp2px(getContext(), 20);
            }
        }
    }

    private class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // View types: 100 header, 300 footer, 200 video row.
            if (isFirstPosition(position)) {
                return 100;
            } else if (isLastPosition(position)) {
                return 300;
            }

            return 200;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if (viewType == 100) {
                // Without a caller-supplied header a 10 dp empty placeholder is made once and
                // remembered as lastHeaderView.
                if (headerView == null) {
                    headerView = new FrameLayout(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            DensityUtils.dp2px(getContext(), 10));
                    headerView.setLayoutParams(params);
                    lastHeaderView = headerView;
                }
                return new PlaceholderViewHolder(headerView);
            } else if (viewType == 300) {
                // Without a caller-supplied footer a 1 px placeholder is made so the list still
                // has a last row for load-more detection.
                if (footerView == null) {
                    footerView = new FrameLayout(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1);
                    footerView.setLayoutParams(params);
                }
                return new PlaceholderViewHolder(footerView);
            }

            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_small_play_list_view, viewGroup, false);
            RatioFrameLayout rfVideo = view.findViewById(R.id.small_video_ratio_layout);
            // Keeps the video area at 16:9 whatever the row width.
            rfVideo.setRatio(16, 9);

            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof VideoViewHolder) {
                // Converts the adapter position back to a data index; the bounds check skips
                // header and footer positions.
                int dataPos = position - 1;
                if (dataPos >= 0 && dataPos < data.size()) {
                    VideoViewHolder holder = (VideoViewHolder) viewHolder;
                    holder.bind(dataPos);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Data items plus one header row and one footer row.
            return data.size() + 1 + 1;
        }
    }


    private class VideoViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup coverContainer;
        private TextView titleView;
        private RoundedImageView coverView;
        private ImageView avatarView;
        private TextView upUserNameView;
        private View infoContainer;
        private View commentLayout;
        private TextView commentCountView;
        private View likeLayout;
        private ImageView likeIcon;
        private TextView likeCountView;
        private ImageView shareIcon;
        private ChipGroup tagGroup;
        private ViewGroup advertContainer;

        VideoViewHolder(@NonNull View itemView) {
            super(itemView);

            coverContainer = itemView.findViewById(R.id.small_video_cover_container);
            coverView = itemView.findViewById(R.id.small_video_cover);
            coverView.setCornerRadius(DensityUtils.dp2px(PlayerListView.this.getContext(), 3));

            infoContainer = itemView.findViewById(R.id.small_video_info_container);

            titleView = itemView.findViewById(R.id.small_video_title);

            avatarView = itemView.findViewById(R.id.up_user_avatar);
            upUserNameView = itemView.findViewById(R.id.up_user_name);

            commentLayout = itemView.findViewById(R.id.command_num_layout);
            commentCountView = itemView.findViewById(R.id.command_num_tv);
            likeLayout = itemView.findViewById(R.id.like_num_layout);
            likeIcon = itemView.findViewById(R.id.like_num_iv);
            likeCountView = itemView.findViewById(R.id.like_num_tv);
            shareIcon = itemView.findViewById(R.id.share_iv);
            tagGroup = itemView.findViewById(R.id.tag_container);

            advertContainer = itemView.findViewById(R.id.advert_container);
        }

        /**
         * position is a data index; the click handlers add 1 before calling the item action
         * listener.
         */
        public void bind(int position) {
            ResourceBean item = data.get(position);
            ImageLoader.load(coverView, item.getCoverUrlH());

            // Holders are recycled, so the play control is reset after an earlier finished video
            // left replay showing.
            itemView.findViewById(R.id.play_view).setVisibility(VISIBLE);
            itemView.findViewById(R.id.replay_view).setVisibility(GONE);

            titleView.setText(item.getName());
            // A positive resource id adds a 40x18 dp icon before the title with 10 dp padding.
            if (titlePreIconRes > 0) {
                Drawable preIcon = getResources().getDrawable(titlePreIconRes);
                preIcon.setBounds(0, 0, DensityUtils.dp2px(getContext(), 40), DensityUtils.dp2px(getContext(), 18));
                titleView.setCompoundDrawables(preIcon, null, null, null);
                titleView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 10));
            }

            if (item.hasUpUser()) {
                avatarView.setVisibility(VISIBLE);
                upUserNameView.setVisibility(VISIBLE);
                ImageLoader.load(avatarView, item.getUpUserAvatar(), R.mipmap.mine_icon_head);
                upUserNameView.setText(item.getUpUserName());
            } else {
                avatarView.setVisibility(GONE);
                upUserNameView.setVisibility(GONE);
            }

            // The comment control is always hidden and its count reset.
            commentLayout.setVisibility(GONE);
            commentCountView.setText("0");

            commentLayout.setOnClickListener(v -> onCommentClick(item, v));

            if (item.isLiked()) {
                likeIcon.setImageResource(R.mipmap.icon_small_like);
            } else {
                likeIcon.setImageResource(R.mipmap.icon_small_like_grey);
            }
            likeCountView.setTextColor(Color.parseColor("#cccccc"));
            likeCountView.setText(String.valueOf(item.getLikedCount()));

            coverContainer.setOnClickListener(v -> onCoverClick(position, item, v));

            avatarView.setOnClickListener(v -> onAuthorClick(item, v));
            infoContainer.setOnClickListener(v -> onCommentHideClick(item, v));
            upUserNameView.setOnClickListener(v -> onCommentCloseClick(item, v));
            likeLayout.setOnClickListener(v -> onLikeLayoutClick(position, item, v));
            shareIcon.setOnClickListener(v -> onShareIconClick(item, v));

            tagGroup.setChipSpacingHorizontal(DensityUtils.dp2px(PlayerListView.this.getContext(), 10));
            // Chips from a recycled row are removed before this item's labels are added.
            tagGroup.removeAllViews();

            List<SmallLabelsBean> labels = item.getSmallLabelList();
            for (int i = 0; i < labels.size(); ++i) {
                SmallLabelsBean labelBean = labels.get(i);

                View labelView = LayoutInflater.from(getContext()).inflate(R.layout.view_small_label, tagGroup, false);
                ImageView labelIcon = labelView.findViewById(R.id.label_icon);
                TextView labelName = labelView.findViewById(R.id.label_name);

                ImageLoader.load(labelIcon, labelBean.getIcon(), R.color.transparent);
                labelName.setText(labelBean.getName());
                labelView.setOnClickListener(v -> onLabelViewClick(labelBean, v));

                tagGroup.addView(labelView);
            }

            // Every row is cleared unless an advert is loaded and this row is its slot, since a
            // recycled holder may still show the advert.
            if (PlayerListView.this.advertBean == null || PlayerListView.this.advertView == null) {
                advertContainer.removeAllViews();
                advertContainer.setVisibility(GONE);
            } else {
                // The advert slot counts in adapter positions: a slot of 3 matches data index 2.
                if (PlayerListView.this.advertBean.getPosition() != position + 1) {
                    advertContainer.removeAllViews();
                    advertContainer.setVisibility(GONE);
                } else {
                    advertContainer.setVisibility(VISIBLE);
                    PlayerListView.this.advertView.show(advertContainer);
                    // Closing or a load error hides the advert container in this row.
                    PlayerListView.this.advertView.setOnAdListener(new Advert.AdListener() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onClose() {
                            VideoViewHolder.this.advertContainer.removeAllViews();
                            VideoViewHolder.this.advertContainer.setVisibility(GONE);
                        }

                        @Override
                        public void onError(int code, String error) {
                            VideoViewHolder.this.advertContainer.removeAllViews();
                            VideoViewHolder.this.advertContainer.setVisibility(GONE);
                        }
                    });
                }
            }
        }

        private void onCommentClick(ResourceBean item, View view) {
            // The comment area asks detail to show comments; the info area and uploader name open
            // detail with comments hidden.
            item.setShowComment(true);
            itemActionListener.onDetailClick(item);
        }

        private void onCoverClick(int position, ResourceBean item, View view) {
            // Passes this row's cover container, where the shared player is attached, together
            // with the adapter position.
            itemActionListener.onPlayRequest(coverContainer, position + 1, item);
        }

        private void onAuthorClick(ResourceBean item, View view) {
            itemActionListener.onUserClick(item.getUpUserId());
        }

        private void onCommentHideClick(ResourceBean item, View view) {
            item.setShowComment(false);
            itemActionListener.onDetailClick(item);
        }

        private void onCommentCloseClick(ResourceBean item, View view) {
            item.setShowComment(false);
            itemActionListener.onDetailClick(item);
        }

        private void onLikeLayoutClick(int position, ResourceBean item, View view) {
            itemActionListener.onLikeClick(position + 1, item);
        }

        private void onShareIconClick(ResourceBean item, View view) {
            itemActionListener.onShareClick(item);
        }

        private void onLabelViewClick(SmallLabelsBean labelBean, View view) {
            itemActionListener.onLabelClick(labelBean);
        }
    }

    /**
     * Holds the single header or footer view; it binds nothing.
     */
    private class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The host answers onRefreshRequested with setData and onLoadMoreRequested with appendData,
     * and both calls stop the refresh spinner.
     */
    public interface OnEventListener {
        void onRefreshRequested();

        void onLoadMoreRequested();
    }
}
