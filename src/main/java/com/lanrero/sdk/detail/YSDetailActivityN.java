/*
 * Detail screen for a single resource, with a player at the top of a collapsing app bar, a two-tab
 * pager holding the detail widget and the comment list, a comment input bar and a danmaku text
 * box. onCreate reads the id and episode from the launch intent, builds the widgets and starts a
 * background detail load. Results come back to the main thread through a weak reference and are
 * stored in resourceBean, which the listeners read later. Choosing an episode from the detail
 * widget or the player fetches that episode and plays it. The static start methods write the same
 * extras that onCreate reads.
 */
package com.lanrero.sdk.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.listener.AnimationEndListener;
import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.KeyboardUtil;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.framework.widget.PopupMenu;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.comment.widget.YsCommentView;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.DogeDownload;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.detail.playback.CommentPublisher;
import com.lanrero.sdk.detail.playback.PlayerController;
import com.lanrero.sdk.detail.widget.resourcedetail.ResourceDetailView2;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.resource.ResourceApi;
import com.lanrero.sdk.resource.api.CommentApi;
import static com.lanrero.sdk.resource.api.ResourceApi.toggleFollow;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.VideoStreamBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoNumBean;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class YSDetailActivityN extends TopBarActivity {

    /**
     * Page list shared with tabAdapter: index 0 is the detail widget and index 1 is the comment
     * view, which the page-change listener relies on.
     */
    private List<TabItem> tabItems;
    /**
     * Built before initTabs runs, because the widget is also the first tab's page; it receives
     * each loaded ResourceBean.
     */
    private ResourceDetailView2 detailWidget;

    private ViewGroup topBarLayout;
    /**
     * Height of the top bar without the inserted status-bar view, measured after the first layout
     * pass. It stays 0 until then, and it is also the collapsed minimum height used while playback
     * is paused.
     */
    private int offsetValue = 0;
    private View topColorBackground;

    private FrameLayout expandedContainer;
    private TextView commentCountView;
    private EditText searchInput;
    private CommentPublisher commentInputBar;
    private AppBarLayout appBar;
    private PlayerController playerController;
    private YsCommentView commentView;
    private TabPagerAdapter tabAdapter;
    private View topBarLeftView;
    private View topBarTitleView;

    /**
     * Stays null until the first background load finishes, and is replaced on every episode
     * change; listeners that call getId() on it assume a load has completed.
     */
    private ResourceBean resourceBean;
    /**
     * Receives the comment count request: on success it shows the total count, on a failed
     * response it toasts the code, and a null response is ignored.
     */
    private final SimpleHttpCallback<CommentVideoNumBean> commentCountCallback = new SimpleHttpCallback<CommentVideoNumBean>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoNumBean> parsedResponse) {
            if (parsedResponse != null) {
                if (parsedResponse.getResponse().isSuccess()) {
                    CommentVideoNumBean commentVideoNumBean = parsedResponse.getResult();
                    if (commentVideoNumBean != null) {
                        // Concatenating with an empty string turns the numeric count into text for
                        // setText.
                        commentCountView.setText("" + commentVideoNumBean.getAll_comment_num());
                    }
                } else {
                    ToastUtil.showToast("code=" + parsedResponse.getResponse().getCode());
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_detail_n);

        // 128 is the value of FLAG_KEEP_SCREEN_ON, so the mask changes only that bit and the
        // screen stays on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 128);

        // Must be assigned before loadDetailInBackground runs, because that method hands this
        // reference to the background task.
        this.activityRef = new WeakReference<>(this);

        Intent intent = getIntent();

        // -1 is used when the extra is missing or was stored under a different type.
        final int id = intent.getIntExtra(DATA_KEY_ID, -1);
        String episode = intent.getStringExtra(DATA_KEY_EPISODE);

        // initDetailWidget must come before initTabs, which puts detailWidget into the first tab.
        initDetailWidget();
        loadCommentCount(id);
        initCommentInput();
        initTabs(id);

        final ViewGroup playerContainerP = (ViewGroup) findViewById(R.id.player_container_p);
        final ViewGroup playerContainerL = (ViewGroup) findViewById(R.id.player_container_l);
        // The controller moves the player between the portrait and landscape containers.
        playerController = new PlayerController(this, playerContainerP, playerContainerL);
        playerController.setOrientationListener(new PlayerController.OrientationListener() {
            @Override
            public void onChange(boolean isLandscape) {
                // Runs when the orientation flips, so the danmaku box loses focus and the keyboard
                // closes; the field is read at callback time, after onCreate has assigned it.
                KeyboardUtil.hideKeyboard(searchInput);
                searchInput.clearFocus();
            }
        });

        // handle callback event of player status
        playerController.setListener(new PlayerController.PlaybackListener() {
            @Override
            public void onRetry() {
                // A retry repeats all three initial loads: detail, comment list from the start and
                // comment count.
                loadDetailInBackground(YSDetailActivityN.this, id, episode); // get detail
                commentView.setSource(id, 0);    // load comment data.
                loadCommentCount(id);  // get comment count num
            }

            @Override
            public void onEpisodeSelected(VideoInfoBean videoInfoBean) {
                detailWidget.selectEpisode(videoInfoBean);
                // Fetches the chosen episode of the currently loaded resource and plays it via
                // applyResourceToPlayer.
                loadResourceInBackground(YSDetailActivityN.this, resourceBean.getId(), videoInfoBean.getEpisode());
            }
        });

        // follow logic
        showDialog("msg_follow_state_change", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String messageName, MessageBundle messageBundle) {
                // idList holds every resource whose follow state changed; only a match with the
                // loaded resource updates its flag and the favor view.
                boolean isFollowed = messageBundle.getBoolean("followed");
                List<Long> idList = (List<Long>) messageBundle.get("idList");
                // A message that arrives before the first detail load has nowhere to apply.
                if (resourceBean == null) return;
                if (idList.contains(resourceBean.getId())) {
                    resourceBean.setFollowed(isFollowed);
                    detailWidget.updateFavorView();
                }
            }
        });

        // Started only after the player and its listeners exist, so applyResource can pass the
        // result to the controller.
        loadDetailInBackground(this, id, episode);
        // initTopBar must come before initPlayerListener, whose callbacks use appBar,
        // expandedContainer and offsetValue.
        initTopBar();
        initPlayerListener();

        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Each early return gives true to consume the action; after a successful send it falls
            // through to false.
            if (actionId == EditorInfo.IME_ACTION_SEND) {  // 检测软键盘的回车键

                if (!LoginManager.getInstance().isLoggedIn()) {  // if not login
                    ToastUtil.showToast("登录后才能发送弹幕");
                    LoginManager.getInstance().postNoLoginStatus();
                    return true;
                }

                // Three checks in order: login, empty text, then whitespace only; for example "  "
                // passes the isEmpty check but is caught by the trim check.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    ToastUtil.showToast("请输入内容");
                    return true;
                }

                String content = searchInput.getText().toString();

                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtil.showToast("发送内容不能只包含空格");
                    return true;
                }

                playerController.getPlayer().sendDanmakuText(content);
                searchInput.setText("");
            }
            return false;
        });
    }

    private void initDetailWidget() {
        // The category, star flag and star id default to 0, false and 0 when the detail was opened
        // through startDetailById.
        final int type = getIntent().getIntExtra(DATA_KEY_TYPE, 0);
        final boolean isStar = getIntent().getBooleanExtra(DATA_KEY_IS_STAR, false);
        final int starId = getIntent().getIntExtra(DATA_KEY_STAR_ID, 0);
        detailWidget = new ResourceDetailView2(this);
        detailWidget.setRelatedParams(type, isStar, starId);
        detailWidget.setOnEventListener(new ResourceDetailView2.DetailEventListener() {
            @Override
            public void onFavorClicked() {
                toggleFollow(resourceBean);
            }

            @Override
            public void onDownloadClicked(View view, final ResourceBean resourceBean) { // 下载按钮的响应事件
                // Resources without download rights stop here before any menu is built.
                if (!resourceBean.isDownload()) {
                    ToastUtil.showToast("版权受限，无法下载");
                    return;
                }
                final List<VideoStreamBean> streamBeanList = resourceBean.getCurrentVideo().getVideoStreamBeanList();
                // The quality menu is built only when there is at least one stream to choose
                // from.
                if (streamBeanList != null && streamBeanList.size() > 0) {
                    PopupMenu popupMenu = new PopupMenu(view.getContext());
                    // Menu items are stream names in list order; the click is matched back to a
                    // stream by name, not by position.
                    for (VideoStreamBean streamBean : streamBeanList) {
                        popupMenu.addItem(streamBean.getName());
                    }
                    popupMenu.setItemClickListener(new PopupMenu.ItemClickListener() {
                        @Override
                        public void click(String title, int position) {
                            saveVideoToDownloads(streamBeanList, resourceBean, title, position);
                        }
                    });
                    popupMenu.showAsDropDown(view);
                }
            }

            private void saveVideoToDownloads(List<VideoStreamBean> streamBeanList, ResourceBean bean, String title, int pos) {
                // The first stream whose name equals the chosen title wins, and the loop stops
                // after queuing one task.
                for (VideoStreamBean videoStreamBean : streamBeanList) {
                    if (title.equals(videoStreamBean.getName())) {
                        VideoInfoBean videoInfoBean = bean.getCurrentVideo();
                        String coverHUrl = "";
                        // Cover fallback: the episode's horizontal cover, then the resource's
                        // horizontal cover, then its vertical cover, else an empty string.
                        if (!TextUtils.isEmpty(videoInfoBean.getCoverUrlH())) {
                            coverHUrl = videoInfoBean.getCoverUrlH();
                        } else if (!TextUtils.isEmpty(bean.getCoverUrlH())) {
                            coverHUrl = bean.getCoverUrlH();
                        } else if (!TextUtils.isEmpty(bean.getCoverUrlV())) {
                            coverHUrl = bean.getCoverUrlV();
                        }
                        // The cover is saved under the video's vcode before the download task is
                        // queued.
                        PreferenceUtil.putString2("config_save_video_cover", videoInfoBean.getVcode(), coverHUrl);

                        DogeDownload.addDownloadTask(videoInfoBean.getUserId(), videoInfoBean.getVcode(),
                                videoStreamBean.getVtype(), videoStreamBean.getSize());
                        ToastUtil.showToast("已添加到我的下载");
                        break;
                    }
                }
            }

            @Override
            public void onEpisodeSelected(VideoInfoBean videoInfoBean) { // 点击节目，点击选片
                // Same episode path as the player's episode list: fetch that episode, then play
                // it.
                loadResourceInBackground(YSDetailActivityN.this,
                        resourceBean.getId(), videoInfoBean.getEpisode());
            }

            @Override
            public void onStreamSelected(ResourceBean bean) {  // 切流
                // Switching stream only restarts playback with the given bean; it does not
                // refetch.
                playerController.setResourceAndPlay(bean);
            }

            @Override
            public void onRelatedSelected(ResourceBean relatedBean) {  // 影片详情页，相关推荐
                // In star mode the star id is passed on so the next screen stays in star mode;
                // otherwise the current category is reused.
                if (isStar) {   // 影星详情页的推荐
                    startStarDetail(YSDetailActivityN.this, relatedBean, starId);
                } else {
                    startDetailById(YSDetailActivityN.this, relatedBean.getId(), relatedBean.getEpisode(), type);
                }
                // The current screen finishes after launching the related one, so opening related
                // items does not stack detail screens.
                YSDetailActivityN.this.finish();
            }
        });
    }

    private void showLoading() {
        findViewById(R.id.ys_detail_loading_layout).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.ys_detail_loading_layout).setVisibility(View.GONE);
    }

    private void initTopBar() {

        expandedContainer = (FrameLayout) findViewById(R.id.top_bar_expanded_container);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        topColorBackground = findViewById(R.id.top_color_bg);
        topBarLayout = (ViewGroup) findViewById(R.id.top_bar_layout);
        topBarLeftView = findViewById(R.id.top_bar_left_view);
        topBarTitleView = findViewById(R.id.top_bar_title_view);

        // A status-bar-sized view is inserted at the top of the top bar. offsetValue below
        // subtracts it.
        View fakedStatusBarView = createStatusBarView();
        // Index 0 places the status-bar-sized view above the rest of the top bar's children.
        topBarLayout.addView(fakedStatusBarView, 0);

        // Heights are only known after layout, so the measurement is posted; the bar is hidden
        // only after it has been measured.
        topBarLayout.post(() -> {
            // height of the top bar without the status bar view
            offsetValue = topBarLayout.getHeight() - fakedStatusBarView.getHeight();
            topBarLayout.setVisibility(View.GONE);
        });

        // The left view leaves the screen, while the title view only pauses playback.
        topBarLeftView.setOnClickListener(this::onBackClicked2);
        topBarTitleView.setOnClickListener(this::onBackClicked);

        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is 0 when expanded and grows negative as the bar collapses; for
            // example, with an app bar of 800 and offsetValue 150 the threshold is 325, so -400
            // shows the title and -300 hides it.
            if (-verticalOffset > (appBar.getHeight() - offsetValue) / 2) {
                // Visibility checks stop the fade from restarting on every scroll callback.
                if (topBarLayout.getVisibility() == View.GONE) {
                    showTopBarTitle();
                }
            } else {
                if (topBarLayout.getVisibility() == View.VISIBLE) {
                    hideTopBarTitle();
                }
            }
        });
    }

    private void onBackClicked2(View view) {
        finish();
    }

    private void onBackClicked(View view) {
        playerController.pausePlayback();
    }

    private void showTopBarTitle() {
        // The bar appears at once and only the colored background fades in over 500 ms.
        topBarLayout.setVisibility(View.VISIBLE);
        topColorBackground.setVisibility(View.VISIBLE);

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topColorBackground.setVisibility(View.VISIBLE);
            }
        });
        topColorBackground.setAnimation(animation);
        animation.start();
    }

    private void hideTopBarTitle() {
        // The bar disappears at once, while the background fades out and is set to GONE only when
        // the animation ends.
        topBarLayout.setVisibility(View.GONE);

        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topColorBackground.setVisibility(View.GONE);
            }
        });
        topColorBackground.setAnimation(animation);
        animation.start();
    }

    /**
     * 监听播放器播放暂停事件，调整上面componentTitle显示或隐藏
     */
    private void initPlayerListener() {
        // Links playback state to the collapsing header.
        playerController.setPlayStateListener(new CTMediaPlayView.PlayStateListener() {
            @Override
            public void onPlayed() {
                // hide title and show player
                appBar.setExpanded(true, true);

                // While playing, the header is expanded and its current height becomes its
                // minimum, so it keeps that height.
                expandedContainer.setMinimumHeight(expandedContainer.getHeight());
            }

            @Override
            public void onPaused() {
                // show title and hide player
                expandedContainer.setMinimumHeight(offsetValue);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // If the system is currently in landscape mode, let's change to portrait mode.
        if (playerController.isFullScreen()) {
            // Back handling order: leave full screen first, then close whatever panel the detail
            // widget has open, and only then leave the activity.
            playerController.exitFullScreen();
            return;
        }

        if (detailWidget.dismissCurrent()) { // 隐藏当前位于player container的widget
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including the first one after onCreate.
        playerController.onHidden();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Watch time is reported every time the activity leaves the foreground, not only when it
        // is destroyed.
        playerController.reportWatchTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the reference makes pending background results find null and return without
        // touching views; the controller is detached after this.
        activityRef.clear();
        playerController.detach();  // last
    }

    // region 代码模块

    // region 异步加载详情数据

    private WeakReference<YSDetailActivityN> activityRef;

    // 加载详情页面数据
    private static void loadDetailInBackground(YSDetailActivityN activity, long id, String episode) {
        // The loading layout shown here is hidden only by applyResource.
        activity.showLoading();

        // A static method holding only a weak reference keeps the executor task from holding the
        // activity.
        final WeakReference<YSDetailActivityN> weakReference = activity.activityRef;
        // Login state and category are read on the calling thread and passed into the task as
        // values.
        final boolean loggedIn = LoginManager.getInstance().isLoggedIn();
        final int type = activity.getIntent().getIntExtra(DATA_KEY_TYPE, 0);

        AppExecutor.execute(() -> fetchResource(episode, id, loggedIn, type, weakReference));
    }

    private static void fetchResource(String episode, long id, boolean loggedIn, int type,
                                      WeakReference<YSDetailActivityN> weakReference) {
        final ResourceApi resourceApi = SdkFacade.getResource();

        ResourceBean resourceBean;
        // With no episode given, the play records supply one; the loop has no break, so the last
        // record with a matching id decides.
        if (TextUtils.isEmpty(episode)) {  // in case episode is null
            List<ResourceBean> beanList = resourceApi.getPlayRecords().getResourceList();
            for (ResourceBean recordBean : beanList) {
                if (recordBean.getId() == id) {
                    episode = recordBean.getEpisode();
                }
            }
        }
        resourceBean = resourceApi.getResource(id, episode, loggedIn);

        // Stamps the category from the intent onto the bean, whatever the server returned.
        resourceBean.setCategoryId(type);

        // The fetch runs on the executor thread; views may only be touched after posting back to
        // the main thread.
        AppContext.runOnMain(() -> applyResource(weakReference, resourceBean));
    }

    private static void applyResource(WeakReference<YSDetailActivityN> weakReference, ResourceBean resourceBean) {
        YSDetailActivityN activity = weakReference.get();
        if (activity == null) return;

        // Order: store the bean, hide loading, fill the detail widget, then hand the resource to
        // the player without starting playback.
        activity.resourceBean = resourceBean;
        activity.hideLoading();
        activity.detailWidget.setDetailResource(resourceBean);

        PlayerController controller = activity.playerController;
        if (controller == null) return;
        controller.setResource(resourceBean);
    }

    // endregion

    // region 加载访问资源数据

    private static void loadResourceInBackground(YSDetailActivityN activity, long id, String episode) {
        final WeakReference<YSDetailActivityN> weakReference = activity.activityRef;
        final boolean loggedIn = LoginManager.getInstance().isLoggedIn();

        AppExecutor.execute(() -> fetchResourceById(id, episode, loggedIn, weakReference));
    }

    private static void fetchResourceById(long id, String episode, boolean loggedIn,
                                          WeakReference<YSDetailActivityN> weakReference) {
        // Unlike fetchResource, there is no play-record lookup or category stamping here.
        ResourceBean newBean = SdkFacade.getResource().getResource(id, episode, loggedIn);

        AppContext.runOnMain(() -> applyResourceToPlayer(weakReference, newBean));
    }

    private static void applyResourceToPlayer(WeakReference<YSDetailActivityN> weakReference, ResourceBean newBean) {
        YSDetailActivityN activity = weakReference.get();
        if (activity == null) return;

        activity.resourceBean = newBean;
        activity.detailWidget.setDetailResource(newBean);

        if (activity.playerController == null) return;

        // Playback starts and the download flag updates only when the fetched bean has a current
        // video; otherwise only the detail widget is refreshed.
        if (activity.resourceBean.getCurrentVideo() != null) {
            activity.playerController.setResourceAndPlay(activity.resourceBean);
            activity.detailWidget.setDownloaded(activity.resourceBean.isDownload());
        }
    }

    // endregion

    // region 初始化TabLayout模块

    private void initTabs(int id) {
        commentView = new YsCommentView(this);

        tabItems = new ArrayList<>();
        TabItem item = new TabItem();
        item.title = "简介";
        item.view = detailWidget;
        tabItems.add(item);

        item = new TabItem();
        item.title = "热聊";
        item.view = commentView;
        tabItems.add(item);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        CustomScrollViewPager tabViewPager = (CustomScrollViewPager) findViewById(R.id.view_pager);
        tabAdapter = new TabPagerAdapter(tabItems);
        tabViewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(tabViewPager);

        tabViewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
            @Override
            public void onPageSelected(int position) {
                // Position 1 is the comment tab; every visit reloads the comment list from the
                // start and refreshes the count.
                if (1 == position) {
                    commentView.setSource(id, 0);
                    loadCommentCount(id);
                }
            }
        });
    }

    /**
     * Pages are fixed, reused views: the TabItem is the page key, and isViewFromObject matches it
     * by its view.
     */
    public class TabPagerAdapter extends PagerAdapter {

        List<TabItem> tabItems;

        public TabPagerAdapter(List<TabItem> tabItems) {
            this.tabItems = tabItems;
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((TabItem) object).view == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is added again each time the page is instantiated, which works
            // because destroyItem removes it from the container first.
            container.addView(tabItems.get(position).view);
            return tabItems.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabItems.get(position).view);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }

    }

    public class TabItem {
        public String title;
        public View view;
    }

    // endregion

    // region 评论模块

    private void initCommentInput() {
        commentCountView = (TextView) findViewById(R.id.sub_num_tv);
        CustomScrollViewPager tabViewPager = (CustomScrollViewPager) findViewById(R.id.view_pager);
        View inputContainer = findViewById(R.id.new_comment_layout);
        TextView inputView = (TextView) findViewById(R.id.reply_input_tv);
        TextView sendView = (TextView) findViewById(R.id.commit_tv);

        // A method reference is passed instead of the bean, so the publisher reads whatever
        // resourceBean holds when it is called.
        commentInputBar = new CommentPublisher(tabViewPager, inputContainer, inputView, sendView, this::getResourceBean);
        commentInputBar.setCallback(this::refreshComments);
    }

    private ResourceBean getResourceBean() {
        return resourceBean;
    }

    /**
     * Reloads only when the publisher reports a successful post; failures leave the list
     * unchanged.
     */
    private void refreshComments(boolean posted) {
        // if the comment data was sent successfully, refresh comment node.
        if (posted) {
            commentView.reload();
        }
    }

    public void loadCommentCount(int vid) {
        // The second argument is always 0 here.
        int star = 0;
        CommentApi.getCommentVideoNum(vid, star, commentCountCallback);
    }

    // endregion

    // endregion

    public static void startDetail(Activity context, ResourceBean bean) {
        // Uses the bean's own category as the type.
        startDetailById(context, bean.getId(), bean.getEpisode(), bean.getCategoryId());
    }

    public static void startDetailWithCategory(Activity context, ResourceBean bean, int type) {
        startDetailById(context, bean.getId(), bean.getEpisode(), type);
    }

    public static void startDetailById(Activity context, long id, String episode, int type) {
        // This warning appears only when AppState.loggedIn is false and the type is 0.
        if (!AppState.loggedIn && type == 0) {
            ToastUtil.showToast("提示：传入的 categoryId 为0，将导致详情页不显示相关推荐，需要确认");
        }
        Intent intent = new Intent(context, YSDetailActivityN.class);
        // The id is narrowed to int to match getIntExtra in onCreate.
        intent.putExtra(DATA_KEY_ID, (int) id);
        intent.putExtra(DATA_KEY_EPISODE, episode);
        intent.putExtra(DATA_KEY_TYPE, type);
        context.startActivity(intent);
    }

    public static void startStarDetail(Activity context, ResourceBean relatedBean, int starId) {
        Intent intent = new Intent(context, YSDetailActivityN.class);
        intent.putExtra(DATA_KEY_ID, relatedBean.getId());
        intent.putExtra(DATA_KEY_EPISODE, relatedBean.getEpisode());
        intent.putExtra(DATA_KEY_TYPE, relatedBean.getCategoryId());
        // These two extras make initDetailWidget send related picks back through startStarDetail.
        intent.putExtra(DATA_KEY_IS_STAR, true);
        intent.putExtra(DATA_KEY_STAR_ID, starId);
        context.startActivity(intent);
    }

    /**
     * Extra keys shared by the start methods, onCreate, initDetailWidget and
     * loadDetailInBackground.
     */
    private static final String DATA_KEY_ID = "data_key_id";
    private static final String DATA_KEY_EPISODE = "data_key_episode";
    private static final String DATA_KEY_TYPE = "data_key_type";
    private static final String DATA_KEY_IS_STAR = "data_key_is_star";
    private static final String DATA_KEY_STAR_ID = "data_key_star_id";
}
