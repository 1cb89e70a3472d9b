/*
 * Hosts a video detail screen that plays a resource, shows an intro tab and a comment tab, and
 * sends danmaku text from an input box. onCreate reads the resource, a start position and a mode
 * from the Intent, then builds the views and controllers. It asks for the comment count and starts
 * loading the full resource details. loadResourceAsync captures plain values and a weak reference
 * to the activity, fetchResource loads the resource on the executor, and applyResource hands it to
 * the player and fragments on the main thread. The mode code set by the static start methods (0, 1
 * or 2) selects the extra short-video and playlist behavior.
 */
package com.lanrero.sdk.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.listener.AnimationEndListener;
import com.lanrero.framework.util.KeyboardUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.commonui.tab.TabItem;
import com.lanrero.sdk.detail.fragment.SmallCommentFragment;
import com.lanrero.sdk.detail.fragment.SmallSummaryFragment;
import com.lanrero.sdk.detail.playback.CommentPublisher;
import com.lanrero.sdk.detail.playback.EpisodeLoader;
import com.lanrero.sdk.detail.playback.PlayerController;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoNumBean;
import com.lanrero.sdk.userupload.bean.WorkItem;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmallDetailActivity extends BaseActivity {
    private List<TabItem> tabItems;
    private ResourceBean resource;
    private SmallSummaryFragment introFragment;
    private SmallCommentFragment commentFragment;
    private PlayerController player;
    private CommentPublisher commentInputController;
    /**
     * Created in onCreate only when type is 1, so code using it must check isShortVideoType or
     * null first.
     */
    private EpisodeLoader shortVideoController; // 仅短视频使用
    /**
     * A start value from the Intent; -1 means none. applyResource uses it for the first loaded
     * resource only, then resets it to -1.
     */
    private long remainTime = -1;
    /**
     * Mode code from the Intent: 1 is short video, 2 is playlist, and 0 (the default) is the
     * normal mode used by startNormal.
     */
    private int type;
    private ViewGroup topBarLayout;
    private View topColorBg;
    private View topBarLeftView;
    private View topBarTitleView;
    private AppBarLayout appBar;
    private TextView subNumText;
    private FrameLayout topBarExpandedContainer;
    private EditText searchInput;
    /**
     * A weak reference to this activity, shared with background loads so they don't keep a
     * finished activity alive; onDestroy clears it, so late results are dropped.
     */
    private WeakReference<SmallDetailActivity> activityRef;
    /**
     * Height of the top bar minus its status-bar view, measured once after layout; it stays 0
     * until hideTopBarAfterLayout runs.
     */
    private int collapsedOffset = 0;

    private final SimpleHttpCallback<CommentVideoNumBean> commentCountCallback = new SimpleHttpCallback<CommentVideoNumBean>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoNumBean> response) {
            // A null response is ignored. A non-success response shows its code, and a success
            // with a null result leaves the count text unchanged.
            if (response != null) {
                if (response.getResponse().isSuccess()) {
                    CommentVideoNumBean result = response.getResult();
                    if (result != null) {
                        subNumText.setText(result.getAll_comment_num() + "");
                    }
                } else {
                    ToastUtil.showToast("code=" + response.getResponse().getCode());
                }
            }
        }
    };

    private boolean isShortVideoType() {
        return type == 1;
    }

    public boolean isPlaylistType() {
        return type == 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_small_detail);

        activityRef = new WeakReference<>(this);

        resource = (ResourceBean) getIntent().getSerializableExtra("key_resource");
        remainTime = getIntent().getLongExtra("key_remain_time", -1);
        type = getIntent().getIntExtra("key_type", 0);

        if (isShortVideoType()) {
            shortVideoController = new EpisodeLoader();
        }

        initSearchInput();
        initTopBar();
        initTabs();
        initPlayer();
        initCommentInput();
        loadCommentCount();
        loadResourceAsync(this);
    }

    private void initSearchInput() {
        searchInput = findViewById(R.id.search_input);
        // Handles only the keyboard's send action. Blocked cases return true to consume the event,
        // while a sent message falls through to false. Login is checked first, then empty text,
        // then text that is only whitespace, such as "   ".
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    ToastUtil.showToast("登录后才能发送弹幕");
                    LoginManager.getInstance().postNoLoginStatus();
                    return true;
                }
                if (TextUtils.isEmpty(searchInput.getText())) {
                    ToastUtil.showToast("请输入内容");
                    return true;
                }
                String content = searchInput.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtil.showToast("发送内容不能只包含空格");
                    return true;
                }
                player.getPlayer().sendDanmakuText(content);
                searchInput.setText("");
            }
            return false;
        });
    }

    private void initCommentInput() {
        subNumText = findViewById(R.id.sub_num_tv);

        CustomScrollViewPager vpContainer = findViewById(R.id.view_pager);
        View inputLayout = findViewById(R.id.new_comment_layout);
        TextView replyInput = findViewById(R.id.reply_input_tv);
        TextView commitBtn = findViewById(R.id.commit_tv);

        // Passing this::getResource lets the publisher read the resource field each time it needs
        // it, so it sees the resource that playNext or applyResource swapped in, not the one
        // present at creation.
        commentInputController = new CommentPublisher(
                vpContainer, inputLayout, replyInput, commitBtn,
                this::getResource
        );
        commentInputController.setCallback(this::onCommentVisibilityChanged);
    }

    private ResourceBean getResource() {
        return resource;
    }

    private void onCommentVisibilityChanged(boolean visible) {
        // When the comment input becomes visible, the comment fragment flushes its pending work.
        // Hiding the input does nothing here.
        if (visible) {
            commentFragment.dispatchPending();
        }
    }

    public void loadCommentCount() {
        // Looks up the count view again so this public method works even if it is called before
        // initCommentInput has run.
        subNumText = findViewById(R.id.sub_num_tv);
        CommentApi.getCommentVideoNum(resource.getId(), 0, commentCountCallback);
    }

    private void initTopBar() {
        topBarExpandedContainer = findViewById(R.id.top_bar_expanded_container);

        appBar = findViewById(R.id.app_bar);
        topColorBg = findViewById(R.id.top_color_bg);
        topBarLayout = findViewById(R.id.top_bar_layout);
        topBarLeftView = findViewById(R.id.top_bar_left_view);
        topBarTitleView = findViewById(R.id.top_bar_title_view);

        View statusView = createStatusBarView();
        topBarLayout.addView(statusView, 0);

        // Posted so the heights are measured after layout. Reading them directly in onCreate would
        // give 0 and make collapsedOffset wrong.
        topBarLayout.post(() -> hideTopBarAfterLayout(statusView));

        topBarLeftView.setOnClickListener(this::onTopBarLeftClick);
        topBarTitleView.setOnClickListener(this::onTopBarTitleClick);

        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) ->
                onAppBarOffsetChanged(appBarLayout, verticalOffset));
    }

    private void hideTopBarAfterLayout(View statusView) {
        collapsedOffset = topBarLayout.getHeight() - statusView.getHeight();
        topBarLayout.setVisibility(View.GONE);
    }

    private void onTopBarLeftClick(View v) {
        finish();
    }

    private void onTopBarTitleClick(View v) {
        player.getPlayer().resumeWithSeek();
    }

    private void onAppBarOffsetChanged(AppBarLayout layout, int offset) {
        // verticalOffset is 0 when the app bar is fully expanded and grows negative as it
        // collapses. The bar appears once the collapse passes half of the collapsible range. For
        // example, with an app bar 800 tall and collapsedOffset 150, the threshold is (800-150)/2
        // = 325, so an offset of -400 shows the bar and -300 hides it.
        if (-offset > (appBar.getHeight() - collapsedOffset) / 2) {
            if (topBarLayout.getVisibility() == View.GONE) {
                showTopBar();
            }
        } else if (topBarLayout.getVisibility() == View.VISIBLE) {
            hideTopBar();
        }
    }

    private void initTabs() {
        introFragment = new SmallSummaryFragment();
        commentFragment = new SmallCommentFragment();

        // For short videos, the intro tab works in timing mode and its refresh pulls the episode
        // list through the loader.
        if (isShortVideoType()) {
            introFragment.setTimingVideo(true);
            introFragment.setRefreshListener(this::loadShortVideo);
        }

        tabItems = new ArrayList<>();
        TabItem tabItem = new TabItem();
        tabItem.title = "简介";
        tabItem.fragment = introFragment;
        tabItems.add(tabItem);

        tabItem = new TabItem();
        tabItem.title = "热聊";
        tabItem.fragment = commentFragment;
        commentFragment.setCommentParams(resource.getId(), 0);
        commentFragment.setTitle(resource.getName());
        tabItems.add(tabItem);

        TabLayout tablayout = findViewById(R.id.tab_layout);
        CustomScrollViewPager viewPager = findViewById(R.id.view_pager);

        // Both fragments are built once and kept in tabItems, so the adapter returns the same
        // instances rather than new ones. Index 0 is the intro tab and index 1 is the comments
        // tab, matching the setCurrentItem calls below.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                TabItem item = tabItems.get(i);
                return item.fragment;
            }

            @Override
            public int getCount() {
                return tabItems.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                TabItem item = tabItems.get(position);
                return item.title;
            }
        });

        tablayout.setupWithViewPager(viewPager);

        if (resource.isShowComment()) {
            viewPager.setCurrentItem(1); // 进入时，直接跳转到评论区
        } else {
            viewPager.setCurrentItem(0); // 进入时，保持在概要页
        }
    }

    private void loadShortVideo() {
        shortVideoController.loadEpisodesAsync(resource);
    }

    private void initPlayer() {
        ViewGroup portraitContainer = findViewById(R.id.player_container_p);
        ViewGroup landscapeContainer = findViewById(R.id.player_container_l);

        player = new PlayerController(this, portraitContainer, landscapeContainer);
        // Portrait gestures are turned off for the player. Short videos also use the timing
        // controls while in portrait.
        player.getPlayer().setHandlePortraitGesture(false);
        if (isShortVideoType()) {
            player.getPlayer().setUseTimingControlWhenPortrait(true);
        }
        player.setOrientationListener(isFull -> onPlayerFullscreenChanged(isFull));
        player.setListener(new PlayerController.PlaybackListener() {
            @Override
            public void onRetry() {
                loadResourceAsync(SmallDetailActivity.this);
            }

            @Override
            public void onEpisodeSelected(VideoInfoBean video) {
                // Only short videos switch episode in place: the new video id becomes the resource
                // id, and the episode is cleared on both the resource and its current video before
                // the reload.
                if (isShortVideoType()) {
                    resource.setId((int) video.getId());
                    resource.setEpisode("");
                    resource.getCurrentVideo().setEpisode("");
                    loadResourceAsync(SmallDetailActivity.this);
                }
            }
        });

        // 控制滑动布局
        player.getPlayer().setOnPlayStateChangeListener(new CTMediaPlayView.PlayStateListener() {
            @Override
            public void onPlayed() {
                // While playing, the app bar is expanded with animation and the container's
                // minimum height is pinned to its current full height. On pause, the minimum
                // height drops back to collapsedOffset.
                appBar.setExpanded(true, true);
                topBarExpandedContainer.setMinimumHeight(topBarExpandedContainer.getHeight());
            }

            @Override
            public void onPaused() {
                topBarExpandedContainer.setMinimumHeight(collapsedOffset);
            }
        });

        player.setEndListener(this::onVideoCompleted);
    }

    private void onPlayerFullscreenChanged(boolean isFull) {
        // Any change in fullscreen state, entering or leaving, hides the keyboard and clears focus
        // from the danmaku input.
        KeyboardUtil.hideKeyboard(searchInput);
        searchInput.clearFocus();
    }

    private void onVideoCompleted() {
        playNext();
    }

    private void playNext() {
        // Finds the current resource in the intro fragment's list by equals and moves one step. If
        // it is not found, indexOf gives -1, so max(0, 0) picks the first item. If it is last, for
        // example index 2 of 3, the position becomes 3 and nothing happens.
        List<ResourceBean> list = introFragment.dispatchPending();
        int position = list.indexOf(resource);
        position = Math.max(0, position + 1);
        ResourceBean nextResource = null;
        if (position < list.size()) {
            nextResource = list.get(position);
        }
        if (nextResource != null) {
            resource = nextResource;
            loadResourceAsync(this);
            if (commentFragment != null) {
                commentFragment.loadComments(resource.getId());
            }
        }
    }

    private void showTopBar() {
        topBarLayout.setVisibility(View.VISIBLE);
        topColorBg.setVisibility(View.VISIBLE);

        // The top bar appears at once, while its color background fades in over 500 ms.
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setDuration(500);
        alphaAnimation1.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topColorBg.setVisibility(View.VISIBLE);
            }
        });
        topColorBg.setAnimation(alphaAnimation1);
        alphaAnimation1.start();
    }

    private void hideTopBar() {
        // The bar disappears at once. The background fades out and is set to GONE only when the
        // animation ends, so it stays visible during the fade.
        topBarLayout.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topColorBg.setVisibility(View.GONE);
            }
        });
        topColorBg.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    private void updateResource(ResourceBean resourceBean) {
        introFragment.setResource(resourceBean);
        if (commentFragment != null) {
            commentFragment.loadComments(resourceBean.getId());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen. Only a second press, made outside fullscreen, finishes the
        // activity.
        if (player.isFullScreen()) {
            player.exitFullScreen();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.onHidden();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.reportWatchTime();
    }

    @Override
    protected void onDestroy() {
        // Clearing the weak reference makes applyResource return early for any load still running,
        // so it won't touch a destroyed activity or detached player.
        super.onDestroy();
        activityRef.clear();
        player.detach();
    }

    // 后台加载资源详情，完成后回到主线程刷新界面
    private static void loadResourceAsync(SmallDetailActivity activity) {
        // Reads every value it needs from the activity on the calling thread, so the background
        // task works only with copies and the weak reference, never with the live fields.
        final WeakReference<SmallDetailActivity> ref = activity.activityRef;
        final int id = activity.resource.getId();
        final String episode = activity.resource.getEpisode();
        final boolean timing = activity.isShortVideoType();
        final int categoryId = activity.resource.getCategoryId();

        AppExecutor.execute(() -> SmallDetailActivity.fetchResource(id, episode, categoryId, timing, ref));
    }

    private static void fetchResource(int id, String episode, int categoryId, boolean isTiming, WeakReference<SmallDetailActivity> activityRef) {
        // For short videos, the activity's loader fills in the episode list here, before the
        // result is posted, so applyResource receives a complete resource.
        ResourceBean event = SdkFacade.getResource().getResource(id, episode, true);
        event.setCategoryId(categoryId);

        if (isTiming) {
            SmallDetailActivity activity = activityRef.get();
            if (activity != null) {
                EpisodeLoader sdc = activity.shortVideoController;
                if (sdc != null) {
                    sdc.fillEpisodes(event);
                }
            }
        }
        AppContext.runOnMain(() -> applyResource(activityRef, event));
    }

    private static void applyResource(WeakReference<SmallDetailActivity> ref, ResourceBean video) {
        SmallDetailActivity activity = ref.get();
        if (activity == null) {
            return;
        }

        // The fetched object replaces the activity's resource. The intro fragment, the comment
        // list and the comment title are then refreshed from it.
        activity.resource = video;
        activity.updateResource(video);
        if (activity.resource != null) {
            SmallCommentFragment commentFragment = activity.commentFragment;
            if (commentFragment != null) {
                activity.commentFragment.setTitle(activity.resource.getName());
            }
        }


        // A resource with no current video shows a failure toast and is not given to the player.
        if (video.getCurrentVideo() != null) {
            if (activity.remainTime > 0) {
                // The saved value is divided by 1000 and narrowed to int. For example, 95500
                // becomes 95. It is then cleared, so retries and later episodes don't reuse it.
                video.getCurrentVideo().setRemainTime((int) (activity.remainTime / 1000));
                activity.remainTime = -1;
            }
            activity.player.setResource(video);
            // Passes no callback, so the result of the count call is ignored. Playlist mode also
            // reports a task for this resource.
            ResourceApi.addVideoCount(video.getId(), (int) video.getCurrentVideo().getId(), null);

            if (activity.isPlaylistType()) {
                CommunityApi.handleVideoTask(2, video.getId());
            }
        } else {
            ToastUtil.showToast("播放失败");
        }
    }

    public static void startShortVideo(Activity activity, ResourceBean video) {
        launch(activity, video, -1, 1);
    }

    /**
     * In short-video mode, the given currentMs goes into the same remainTime extra that
     * applyResource later divides by 1000.
     */
    public static void startShortVideoAt(Activity activity, ResourceBean video, long currentMs) {
        launch(activity, video, currentMs, 1);
    }

    public static void startPlaylist(Activity activity, ResourceBean video) {
        launch(activity, video, -1, 2);
    }

    public static void startNormal(Activity activity, ResourceBean video) {
        startNormalAt(activity, video, -1);
    }

    public static void startNormalAt(Activity activity, ResourceBean video, long remainTime) {
        launch(activity, video, remainTime, 0);
    }

    /**
     * Builds a resource with only its id, episode and category set. The other details are filled
     * in when fetchResource loads the full resource.
     */
    public static void startFromUpload(Activity activity, WorkItem video) {
        ResourceBean event = new ResourceBean();
        event.setId(video.getId());
        event.setEpisode(video.getEpisode());
        event.setCategoryId(video.getCategoryId());
        startNormal(activity, event);
    }

    /**
     * The extra keys must match the ones read in onCreate. remainTime -1 means no start value, and
     * type picks the mode: 0 normal, 1 short video, 2 playlist.
     */
    private static void launch(Activity activity, ResourceBean video, long remainTime, int type) {
        Intent intent = new Intent(activity, SmallDetailActivity.class);
        intent.putExtra("key_resource", video);
        intent.putExtra("key_remain_time", remainTime);
        intent.putExtra("key_type", type);
        activity.startActivity(intent);
    }
}
