/*
 * Shows a resource's detail page with a video player on top and a detail/related-list view below,
 * loading data on AppExecutor and applying it on the UI thread. onCreate reads the id, episode and
 * type extras, builds the player through setupPlayer, and then either loads the resource and
 * related list or shows a no-network view that retries on tap. Fullscreen state is shared by the
 * back handling, configuration changes and player callbacks, which all route through
 * enterFullScreen and exitFullScreen. Lifecycle callbacks pause, resume and release the player,
 * report the play record, and send a viewing-time message.
 */
package com.lanrero.sdk.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.advert.DataAdvert;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.detail.widget.ResourceDetailView;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.resource.ResourceApi;
import com.lanrero.sdk.resource.api.FollowApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

import java.util.List;

/**
 * 资源详情
 */
@Deprecated
public class YSDetailActivity extends TopBarActivity {

    private CTMediaPlayView player;
    private ResourceDetailView detailView;

    /**
     * Assigned from background threads by loadResource and loadResourceFresh and stays null until
     * the first load returns, which the message listener and reportPlayRecord check.
     */
    private ResourceBean resourceBean;
    private ViewGroup playLayout, adLayout;

    /**
     * True while the player fills the screen; set only by enterFullScreen and cleared only by
     * exitFullScreen.
     */
    private boolean fullScreen = false;
    /**
     * When true, reportPlayRecord treats the remaining time as zero and reports nothing; set by
     * the player's play-requested callback and cleared when a fresh episode loads.
     */
    private boolean playbackEnded = false;
    /**
     * Category from the "data_key_type" extra, -1 if absent; passed to the related-list query and
     * stamped onto each loaded resource.
     */
    private int type = -1;
    /**
     * Start of the current viewing span; reset in onResume and measured in onPause.
     */
    private long startTime = System.currentTimeMillis();
    private OrientationEventListener orientationListener;
    /**
     * Baseline angle for the orientation listener; -2 marks "not yet captured" so the next sensor
     * reading becomes the baseline.
     */
    private int lastOrientation;
    private MessageCenter.MessageListener messageListener;
    private DataAdvert advert;
    /**
     * Set in onDestroy so delayed runnables and background results skip touching views after
     * teardown.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.ys_activity_detail);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // The same extras are read again by reloadFromIntent, so both places must use the same
        // keys.
        final long resourceId = intent.getLongExtra("data_key_id", -1);
        final String episode = intent.getStringExtra("data_key_episode");
        type = intent.getIntExtra("data_key_type", -1);

        detailView = (ResourceDetailView) findViewById(R.id.ys_detail_view);
        detailView.setOnCustomEventListener(new ResourceDetailView.OnDetailEventListener() {
            @Override
            public void onVideoSelected(VideoInfoBean video) {
                loadResourceFresh(resourceBean.getId(), video.getEpisode());
            }

            @Override
            public void onResourceSelected(ResourceBean resource) {
                // Opens a new detail page for the chosen related item with the same type and
                // finishes this one instead of reusing it.
                YSDetailActivity.open(YSDetailActivity.this, resource.getId(), resource.getEpisode(), type);
                finish();
            }
        });
        // 初始化播放器
        setupPlayer();

        // 设置横竖屏
        fullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Both calls pass false, so the initial layout follows the current orientation without
        // requesting a fixed one.
        if (fullScreen) {
            enterFullScreen(false);
        } else {
            exitFullScreen(false);
        }
        // Created here but only enabled 2000 ms after a button-driven fullscreen change. It then
        // waits for the device to turn more than 30 degrees from the baseline before restoring
        // sensor rotation.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (!isAutoRotateEnabled()) {
                    return;
                }

                // First reading after enable becomes the baseline, so the difference on that call
                // is zero.
                if (lastOrientation == -2)
                    lastOrientation = orientation;

                // Shortest angle between readings across the 0/360 wrap: last 350 and now 10 give
                // 340, folded to 20, which stays under the threshold. Last 0 and now 45 give 45,
                // which releases the lock.
                int ori = Math.abs(lastOrientation - orientation);
                if (ori > 180) {
                    ori = 360 - ori;
                }
                if (ori > 30) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    // Disabling stops further checks until the next button-driven fullscreen
                    // change enables the listener again.
                    disable();
                }
            }
        };

        // 网络提示
        if (!NetworkUtil.isNetworkAvailable()) {
            // showContent hides the no-network view, so it must run before that view is made
            // visible.
            showContent();
            View tvNoNet = findViewById(R.id.ys_detail_no_net);
            tvNoNet.setVisibility(View.VISIBLE);
            tvNoNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries only when the network is back; otherwise the view stays and a toast
                    // is shown.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showToast("网络不可用，请稍后再试");
                        return;
                    }

                    showLoading();
                    loadResource(resourceId, episode);
                    loadRelatedList(type, resourceId);
                }
            });
        } else {
            // 获取资源
            loadResource(resourceId, episode);
            // 加载相关推荐列表
            loadRelatedList(type, resourceId);
        }

        messageListener = new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String msg, MessageBundle data) {
                // Reloads only if no resource has been loaded yet, so an already-shown page is not
                // refetched.
                if (resourceBean == null) {
                    reloadFromIntent();
                }
            }
        };
        MessageCenter.getInstance().register("msg_none_to_connect", messageListener);
    }

    /**
     * Safe to call again: any previous player is released and the play layout emptied before the
     * new player's views are attached.
     */
    private void setupPlayer() {
        if (player != null) {
            player.release();
        }
        // 播放器
        player = new CTMediaPlayView(this);
        playLayout = (ViewGroup) findViewById(R.id.ys_detail_play_layout);
        playLayout.removeAllViews();
        ViewGroup.LayoutParams lpPlayLayout = new ViewGroup.LayoutParams(-1, -1);
        View view = player.getVideoPlayerView();
        view.setLayoutParams(lpPlayLayout);
        // A view can have only one parent, so each view is detached from any existing parent
        // before being added here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        // The video surface is added first and the player control view after it, so the controls
        // come later in child order.
        playLayout.addView(view);
        playLayout.addView(player);

        adLayout = (ViewGroup) findViewById(R.id.ys_detail_ad_layout);
        adLayout.setVisibility(View.GONE);

        player.setCallBack(new CTMediaPlayView.PlayerCallback() {
            @Override
            public void onBackPressed() {
                if (fullScreen) {
                    exitFullScreen(true);
                } else {
                    finish();
                }
            }

            @Override
            public void onFullScreenToggle(boolean isFullScreen) {
                // The toggle only enters fullscreen; leaving it goes through the back callback or
                // onBackPressed.
                if (fullScreen)
                    return;
                enterFullScreen(true);
            }

            @Override
            public void onPlayRequested() {
                playbackEnded = true;
                reportPlayRecord();
            }

            @Override
            public void onEpisodeSelected(VideoInfoBean video) {
                // Updates the episode on the current bean right away, before the background fetch
                // replaces resourceBean.
                resourceBean.setEpisode(video.getEpisode());
                loadResourceFresh(resourceBean.getId(), video.getEpisode());
            }

            @Override
            public void onRetryRequested() {
                reloadFromIntent();
            }

            @Override
            public void onCollectClick(ImageView view) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    ToastUtil.showToast("请先登录");
                } else {
                    // Reached only when logged in; toggleFollow receives the current bean as is.
                    FollowApi.toggleFollow(resourceBean);
                }
            }
        });
    }

    /**
     * Reuses the launch extras so retries and the connectivity message reload the same resource
     * and episode as onCreate.
     */
    private void reloadFromIntent() {
        Intent intent = getIntent();
        long resourceId = intent.getLongExtra("data_key_id", -1);
        loadResource(resourceId, intent.getStringExtra("data_key_episode"));
        loadRelatedList(type, resourceId);
    }

    /**
     * 是否自动旋转
     */
    private boolean isAutoRotateEnabled() {
        // Stays 0 if the setting is missing, so a missing setting counts as auto-rotate off.
        int on = 0;
        try {
            on = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return on == 1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passing false lays out for the new orientation without requesting a fixed orientation or
        // arming the listener.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen(false);
        } else {
            exitFullScreen(false);
        }
    }

    private void enterFullScreen(boolean fromButton) {
        fullScreen = true;
        player.setFullScreenType(fullScreen);
        detailView.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = playLayout.getLayoutParams();
        lp.width = -1;
        lp.height = -1;
        playLayout.setLayoutParams(lp);
        // The ad layout shares the same LayoutParams object as the play layout, so both resize
        // together.
        adLayout.setLayoutParams(lp);
        // A button-driven change locks landscape. After 2000 ms the listener is reset and enabled
        // so a physical turn can release the lock.
        if (fromButton) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    lastOrientation = -2;
                    orientationListener.enable();
                }
            }, 2000);
        }
    }

    private void exitFullScreen(boolean fromButton) {
        fullScreen = false;
        player.setFullScreenType(fullScreen);
        detailView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = playLayout.getLayoutParams();
        lp.width = -1;
        // 16:9 height from screen width, using integer division: a 1080-pixel width gives
        // 1080*9/16 = 607.
        int height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        lp.height = height;
        playLayout.setLayoutParams(lp);
        adLayout.setLayoutParams(lp);
        if (fromButton) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    lastOrientation = -2;
                    orientationListener.enable();
                }
            }, 2000);
        }
    }

    /**
     * Shows the loading view, fetches on AppExecutor with true as the third argument, and fills
     * both the detail view and the player's video list on the UI thread.
     */
    private void loadResource(final long resourceId, final String episode) {
        showLoading();
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResourceApi resource = SdkFacade.getResource();
                resourceBean = resource.getResource(resourceId, episode, true);
                resourceBean.setCategoryId(type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Content is shown even when no current video came back, but then the
                        // views are left unfilled.
                        showContent();
                        if (resourceBean.getCurrentVideo() == null || destroyed) {
                            return;
                        }
                        detailView.setDetailResource(resourceBean);
                        player.setVideoBeanList(resourceBean);
                    }
                });
            }
        });
    }

    /**
     * Used for switching episodes: no loading view, false as the fetch flag, and the player
     * reloads via loadResource rather than setVideoBeanList.
     */
    private void loadResourceFresh(final long resourceId, final String episode) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResourceApi resource = SdkFacade.getResource();
                resourceBean = resource.getResource(resourceId, episode, false);
                resourceBean.setCategoryId(type);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resourceBean.getCurrentVideo() == null || destroyed) {
                            return;
                        }
                        // A new episode starts unfinished, so later reports use the real remaining
                        // time.
                        playbackEnded = false;
                        player.loadResource(resourceBean);
                        detailView.setDetailResource(resourceBean);
                    }
                });
            }
        });
    }

    private void loadRelatedList(final int categoryId, final long resourceId) {
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResourceApi resource = SdkFacade.getResource();
                final List<ResourceBean> relatedList = resource.getResourcesByCategory(categoryId, resourceId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        detailView.setRelatedList(relatedList);
                    }
                });
            }
        });
    }

    private void showLoading() {
        findViewById(R.id.ys_detail_loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ys_detail_info_layout).setVisibility(View.GONE);
        findViewById(R.id.ys_detail_no_net).setVisibility(View.GONE);
    }

    private void showContent() {
        findViewById(R.id.ys_detail_loading_layout).setVisibility(View.GONE);
        findViewById(R.id.ys_detail_info_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.ys_detail_no_net).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen, then closes any open panel in the detail view, and only
        // then finishes.
        if (fullScreen) {
            exitFullScreen(true);
            return;
        } else {
            if (detailView.dismissVisiblePanel()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.resumePlayback();
        }
        if (advert != null) {
            advert.stop();
        }
        // Starts a new viewing span; onPause measures from here.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Reports progress before pausing so the current position is read while the player
            // still holds it.
            reportPlayRecord();
            player.pausePlayback();
        }
        if (advert != null) {
            advert.play();
        }

        // 发送观看时长消息
        int minute = (int) ((System.currentTimeMillis() - startTime) / 1000 / 60);
        if (minute >= 1) {
            MessageBundle bundle = new MessageBundle();
            bundle.put("key_time_minute", minute);
            MessageCenter.getInstance().send("msg_view_video_time", bundle);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }

        if (messageListener != null) {
            MessageCenter.getInstance().unregister(messageListener);
        }
        // Set after the player is released; runnables posted earlier check this flag before
        // touching views or the listener.
        destroyed = true;
        if (orientationListener != null) {
            orientationListener.disable();
        }

        if (advert != null) {
            advert.load();
        }
    }

    private void reportPlayRecord() {
        if (resourceBean == null || resourceBean.getCurrentVideo() == null) {
            return;
        }
        // Captures the bean now so the background report uses this resource even if a later load
        // replaces resourceBean.
        final ResourceBean current = resourceBean;
        // Remaining time in milliseconds: a 600000 total with 150000 played leaves 450000, stored
        // as 450 seconds. Zero or negative skips the report.
        long remainTime = playbackEnded ? 0 : player.getTotalTime() - player.getCurrentTime();
        if (remainTime > 0) {
            current.getCurrentVideo().setRemainTime((int) (remainTime / 1000));
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ResourceApi resource = SdkFacade.getResource();
                    // Runs off the UI thread. The "msg_report_play_record" message is sent only
                    // after the report call returns.
                    resource.reportPlayRecord(current, current.getCategoryId());
                    // 上报后发送播放记录消息
                    MessageCenter.getInstance().send("msg_report_play_record");
                }
            });
        }
    }

    /**
     * 视频详情页
     *
     * @param context    {context 上下文}
     * @param resourceId {资源id}
     * @param episode    {指定集序号}
     * @param type       {展示类型，当展示相关推荐时使用}
     */
    public static void open(Activity context, long resourceId, String episode, int type) {
        // Launches through YSDetailActivityN.startDetailById, so callers of open reach that screen
        // rather than this class.
        YSDetailActivityN.startDetailById(context, resourceId, episode, type);
    }
}
