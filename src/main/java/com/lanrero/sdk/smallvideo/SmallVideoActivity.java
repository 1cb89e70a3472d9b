/*
 * Hosts short-video browsing: one pager page per top-level category under a tab strip,
 * pull-to-refresh, a search entry, and a single player view moved between containers. onCreate
 * creates the presenter and calls loadTypes; onTypesLoaded then builds one SmallVideoFragment per
 * category, asks the presenter for each category's subcategories and sets up the pager, and later
 * presenter callbacks pass results to fragments matching their category. The player is built once
 * in initPlayer; attachPlayer moves it into a given container, and detachPlayer pulls it out on
 * page change, pause and destroy. Full screen moves it to player_container and requests landscape,
 * and that requested orientation is the state the back and play handlers check.
 */
package com.lanrero.sdk.smallvideo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallSubCatListBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.search.YSSearchActivity;
import com.lanrero.sdk.smallvideo.presenter.SmallVideoPresenter;
import com.lanrero.sdk.smallvideo.presenter.SmallVideoPresenter.SmallVideoView;
import com.lanrero.sdk.smallvideo.ui.SmallVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoActivity extends TopBarActivity implements SwipeRefreshLayout.OnRefreshListener,
    SmallVideoView {

  private SwipeRefreshLayout refreshLayout;
  private TabLayout tabLayout;
  private ViewPager viewPager;

  private VideoPagerAdapter pagerAdapter;
  /**
   * Parallel to pageFragments: index i in both lists is the same category, and onTypesLoaded fills
   * them together.
   */
  private List<String> tabTitles = new ArrayList<>();
  private List<SmallVideoFragment> pageFragments = new ArrayList<>();
  private SmallVideoPresenter presenter;
  /**
   * Category from the intent used to choose the first tab; null when started through start.
   */
  private SmallTypeBean typeBean;

  private CTMediaPlayView playerView;
  /**
   * Set by enterFullScreen and cleared by exitFullScreen, so it is non-null only while full screen
   * is shown.
   */
  private ViewGroup playerParent = null; // attach前的父视图

  @Override
  protected void onCreate(final @Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTransparentContentView(R.layout.activity_small_video);
    // Keeps the screen on for as long as this window is shown.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    initViews();
    typeBean = (SmallTypeBean) getIntent().getSerializableExtra("key_type_bean");
    presenter = new SmallVideoPresenter(this);
    // Results arrive in onTypesLoaded; the loading view set up in initViews stays until then.
    presenter.loadTypes();
    initPlayer();
  }

  private void initViews() {
    LinearLayout topBar = findViewById(R.id.small_video_top_bar);
    // Index 0 puts the status-bar spacer above the rest of the top bar.
    topBar.addView(createStatusBarView(), 0);
    refreshLayout = findViewById(R.id.small_video_empty_refresh);
    refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
    refreshLayout.setOnRefreshListener(this);
    findViewById(R.id.top_left_ic).setOnClickListener(this::onBackClicked);
    findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        YSSearchActivity.startVideoSearch(SmallVideoActivity.this);
      }
    });
    viewPager = findViewById(R.id.small_video_pager);
    tabLayout = findViewById(R.id.small_video_tab);
    tabLayout.setSelectedScaleSize(1.4f);
    tabLayout.setTabMode(0);
    viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.px20_dp));
    showLoading();
  }

  private void onBackClicked(View v) {
    finish();
  }

  private void showContent() {
    findViewById(R.id.content_normal).setVisibility(View.VISIBLE);
    findViewById(R.id.content_empty).setVisibility(View.GONE);
    findViewById(R.id.content_loading).setVisibility(View.GONE);
    refreshLayout.setRefreshing(false);
  }

  private void showEmpty() {
    findViewById(R.id.content_normal).setVisibility(View.GONE);
    findViewById(R.id.content_empty).setVisibility(View.VISIBLE);
    findViewById(R.id.content_loading).setVisibility(View.GONE);
    refreshLayout.setRefreshing(false);
  }

  private void showLoading() {
    findViewById(R.id.content_normal).setVisibility(View.GONE);
    findViewById(R.id.content_empty).setVisibility(View.GONE);
    findViewById(R.id.content_loading).setVisibility(View.VISIBLE);
    // Also stops the pull spinner, so only the central loading view signals progress.
    refreshLayout.setRefreshing(false);
  }

  /**
   * 一级分类数据加载成功
   */
  @Override
  public void onTypesLoaded(List<SmallTypeBean> typeBeans) {
    // Both lists are cleared first so a refresh replaces the categories instead of appending; on
    // an empty or null result they stay empty and the empty view is shown.
    refreshLayout.setRefreshing(false);
    tabTitles.clear();
    pageFragments.clear();
    if (typeBeans == null || typeBeans.size() == 0) {
      showEmpty();
      return;
    }
    showContent();
    // 初始化 Fragment
    for (int i = 0; i < typeBeans.size(); i++) {
      SmallTypeBean typeBean = typeBeans.get(i);
      tabTitles.add(typeBean.getName());
      SmallVideoFragment fragment = new SmallVideoFragment();
      // All pages share this one presenter.
      fragment.setPresenter(presenter); // 将 Presenter 交给每个 fragment
      fragment.setTypeBean(typeBean);
      pageFragments.add(fragment);
    }
    // 通知 Presenter 加载每个一级分类下的二级分类
    for (SmallTypeBean typeBean : typeBeans) {
      // One request per category; replies come back through onSubCatsLoaded in any order and are
      // matched by category.
      presenter.loadSubCats(typeBean);
    }

    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    if (tabTitles.size() > 0) {
      // At most five tabs are visible at once: eight categories show five, three categories show
      // three.
      tabLayout.setShowCount(Math.min(5, tabTitles.size()));
      tabLayout.setupWithViewPager(viewPager);
    }
    // Selects without animation the tab whose name equals the requested category; the loop does
    // not stop at a match, so with repeated names the last one wins.
    if (typeBean != null) {
      for (int i = 0; i < tabTitles.size(); i++) {
        if (TextUtils.equals(typeBean.getName(), tabTitles.get(i))) {
          viewPager.setCurrentItem(i, false);
        }
      }
    }

    //页面发生切换 停止播放
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageSelected(int i) {
        // Any page change stops playback and removes the player, so no video keeps playing on a
        // page that is off screen.
        detachPlayer(true);
      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });
  }

  /**
   * 该一级分类下的二级分类信息加载成功了
   */
  @Override
  public void onSubCatsLoaded(SmallTypeBean type, List<SmallSubCatListBean> subCats) {
    for (SmallVideoFragment fragment : pageFragments) {
      // Every fragment's dispatchPending result is compared with type using equals, and only
      // fragments whose result matches receive the list.
      SmallTypeBean typeBean = fragment.dispatchPending();
      // 将二级分类信息发给 Fragment
      if (type.equals(typeBean)) {
        fragment.setSubCats(subCats);
      }
    }
  }

  /**
   * 该一级分类下的二级分类下的后续资源请求成功了
   */
  @Override
  public void onNextPageLoaded(SmallTypeBean type, SmallSubCatListBean subCats) {
    for (SmallVideoFragment fragment : pageFragments) {
      SmallTypeBean typeBean = fragment.dispatchPending();
      if (type.equals(typeBean)) {
        // Adds to the matching page's resources, while onFirstPageLoaded replaces them.
        fragment.appendResources(subCats);
      }
    }
  }

  @Override
  public void onFirstPageLoaded(SmallTypeBean type, SmallSubCatListBean subCats) {
    for (SmallVideoFragment fragment : pageFragments) {
      SmallTypeBean typeBean = fragment.dispatchPending();
      if (type.equals(typeBean)) {
        fragment.replaceResources(subCats);
      }
    }
  }

  /**
   * 下拉刷新一级分类
   */
  @Override
  public void onRefresh() {
    // showContent or showEmpty turns the spinner off when onTypesLoaded runs.
    refreshLayout.setRefreshing(true);
    presenter.loadTypes();
  }


  private void initPlayer() {
    // Releases any earlier player so running this again does not leave one behind.
    if (playerView != null) {
      playerView.release();
    }
    playerView = new CTMediaPlayView(this);
    playerView.setTag("small_video_activity_play_view");
    playerView.setHandlePortraitGesture(false);
    playerView.setShareIvHide(true);
    playerView.getVideoShareIV().setVisibility(View.GONE);
    playerView.getVideoCollectIV().setVisibility(View.GONE);
    // Match-parent params make the video fill whichever container it is added to later.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    View videoPlayerView = playerView.getVideoPlayerView();
    videoPlayerView.setLayoutParams(params);
    // Both views lose any parent here, because Android's addView throws for a view that already
    // has one.
    if (videoPlayerView.getParent() != null) {
      ((ViewGroup) (videoPlayerView.getParent())).removeView(videoPlayerView);
    }
    if (playerView.getParent() != null) {
      ((ViewGroup) (playerView.getParent())).removeView(playerView);
    }
    playerView.getBackIV().setVisibility(View.GONE);
    playerView.setCallBack(new CTMediaPlayView.PlayerCallback() {
      @Override
      public void onRetryRequested() {

      }

      @Override
      public void onBackPressed() {
        // Outside full screen, back finishes the activity; in full screen it only leaves full
        // screen.
        if (exitFullScreenIfNeeded())
          finish();
      }

      @Override
      public void onFullScreenToggle(boolean fullscreen) {
        // The flag is treated as the state before the toggle: false enters full screen, true
        // leaves it.
        if (!fullscreen) {
          enterFullScreen();
        } else {
          exitFullScreen();
        }
      }

      @Override
      public void onEpisodeSelected(VideoInfoBean videoInfoBean) {

      }

      @Override
      public void onPlayRequested() {
        // In landscape the request is ignored; otherwise the player is stopped and removed from
        // its current container.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return;
        detachPlayer(true);
      }

      @Override
      public void onCollectClick(ImageView v) {
        ResourceBean bean = playerView.getResourceBean();
        ResourceApi.toggleFollowWithCallback(bean, resp -> toggleCollect(bean, v, resp));
      }

      private void toggleCollect(ResourceBean resourceBean, ImageView v, HttpResponse resp) {

        // Only a successful response flips the local followed flag and icon; a failure leaves both
        // unchanged.
        if (resp.isSuccess()) {
          if (resourceBean.isFollowed()) {
            resourceBean.setFollowed(false);
            v.setImageResource(R.mipmap.icon_favor_white);
          } else {
            resourceBean.setFollowed(true);
            v.setImageResource(R.mipmap.icon_favor_red_full);
          }

          // The pager's current index addresses pageFragments directly, which holds because the
          // adapter serves pages from that same list in order.
          pageFragments.get(viewPager.getCurrentItem()).onResourceUpdated(resourceBean);
        }
      }
    });

  }

  public CTMediaPlayView getPlayerView() {
    return playerView;
  }

  public void attachPlayer(ViewGroup viewGroup) {
    attachPlayerTo(viewGroup, true);
  }

  /**
   * Detaching first leaves both views without a parent; restart decides whether playback stops.
   * The video view is added before the player so the player is drawn on top of it.
   */
  public void attachPlayerTo(ViewGroup viewGroup, boolean restart) {
    detachPlayer(restart);
    viewGroup.addView(playerView.getVideoPlayerView());
    viewGroup.addView(playerView);
  }

  /**
   * Passing false keeps the video playing while it moves, which is what the full-screen switches
   * use; the full-screen flag and the video layout are reset on every call.
   */
  public void detachPlayer(boolean stop) {
    if (stop) {
      playerView.stopPlayback();
    }
    if (playerView.getParent() != null) {
      ((ViewGroup) (playerView.getParent())).removeView(playerView);
    }
    playerView.setFullScreenType(false);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    View videoPlayerView = playerView.getVideoPlayerView();
    videoPlayerView.setLayoutParams(params);
    if (videoPlayerView.getParent() != null) {
      ((ViewGroup) (videoPlayerView.getParent())).removeView(videoPlayerView);
    }
  }

  /**
   * 进入全屏
   */
  private void enterFullScreen() {
    // Must be read before attachPlayerTo, which detaches the player and leaves getParent null.
    playerParent = (ViewGroup) (playerView.getParent());
    ViewGroup fullscreenContainer = findViewById(R.id.player_container);
    fullscreenContainer.setVisibility(View.VISIBLE);
    attachPlayerTo(fullscreenContainer, false);
    playerView.setFullScreenType(true);
    // The landscape request is the full-screen marker read by exitFullScreenIfNeeded and
    // onPlayRequested.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    playerView.getBackIV().setVisibility(View.VISIBLE);
    playerView.getVideoShareIV().setVisibility(View.VISIBLE);
    playerView.getVideoCollectIV().setVisibility(View.VISIBLE);
  }

  /**
   * 退出全屏
   */
  private void exitFullScreen() {
    // With no stored parent there is nowhere to put the player back, so the activity finishes.
    if (playerParent == null) {
      finish();
      return;
    }
    // Restart is false so playback continues in the original container.
    attachPlayerTo(playerParent, false);
    ViewGroup fullscreenContainer = findViewById(R.id.player_container);
    fullscreenContainer.setVisibility(View.GONE);
    playerView.setFullScreenType(false);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    playerView.getBackIV().setVisibility(View.GONE);
    playerView.getVideoShareIV().setVisibility(View.GONE);
    playerView.getVideoCollectIV().setVisibility(View.GONE);
    playerParent = null;
  }

  /**
   * @return true 非全屏；false 已退出全屏
   */
  private boolean exitFullScreenIfNeeded() {
    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      exitFullScreen();
      return false;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    if (!exitFullScreenIfNeeded()) return;
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The player is stopped and detached on every pause, so a page has to attach it again after
    // resume.
    detachPlayer(true);

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    detachPlayer(true);
    if (playerView != null) {
      // Set to null after release so the player is not released a second time.
      playerView.release();
      playerView = null;
    }
  }

  /**
   * Serves the fragments already built in pageFragments instead of creating new ones.
   */
  private class VideoPagerAdapter extends FragmentStatePagerAdapter {

    Handler handler = new Handler();
    boolean dirty = false;

    VideoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int i) {
      return pageFragments.get(i);
    }

    @Override
    public int getCount() {
      // The smaller count keeps getItem and getPageTitle within both lists.
      return Math.min(tabTitles.size(), pageFragments.size());
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles.get(position);
    }
  }


  public static void start(Activity activity) {
    // With no category, the first tab stays selected.
    startWithType(activity, null);
  }

  public static void startWithType(Activity activity, SmallTypeBean typeBean) {
    Intent intent = new Intent(activity, SmallVideoActivity.class);
    // Read back in onCreate under the same key.
    intent.putExtra("key_type_bean", typeBean);
    activity.startActivity(intent);
  }
}
