/*
 * Owns one CTMediaPlayView for a detail screen. It moves the player between a portrait container
 * and a landscape container when full screen is entered or left, and sets the activity's requested
 * orientation to match. Player callbacks become controller behaviour: back either leaves full
 * screen or finishes the activity, and onPlayRequested marks playback as ended, saves progress and
 * notifies EndListener. Episode picks and retries go to PlaybackListener, and the favorite icon
 * toggles follow state for logged-in users. A "msg_login_success" message closes a showing login
 * dialog and resumes playback. startTime, which onHidden resets, is the base for the
 * watched-minutes report.
 */
package com.lanrero.sdk.detail.playback;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.CTMediaPlayView;
import com.lanrero.sdk.player.subview.PlayLimitDialog;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

public class PlayerController {

    private ResourceBean resource;

    private Activity activity;

    private ViewGroup portraitContainer;

    private ViewGroup landscapeContainer;

    private CTMediaPlayView player;

    private boolean fullScreen = false;

    /**
     * Set when the player calls onPlayRequested, which makes saveRemainTime treat the remaining
     * time as 0. setResource and setResourceAndPlay clear it.
     */
    private boolean ended = false;

    private PlaybackListener listener;

    private OrientationListener orientationListener;

    private EndListener endListener;

    /**
     * Non-null only while a prompt built in checkLoginForCast exists. Its dismiss listener sets
     * the field back to null.
     */
    private PlayLimitDialog loginDialog;

    private MessageCenter.MessageListener loginMessageListener = new MessageCenter.MessageListener() {
        @Override
        public void onMessage(String msg, MessageBundle msgBundle) {
            //从登录dialog跳转过去的，现在返回了，把视频放出来
            if (loginDialog != null && loginDialog.isShowing()) {
                // Waits one second before dismissing and resuming. The no-argument Handler binds
                // to the current thread's Looper, so this message must arrive on a thread that has
                // one.
                new Handler().postDelayed(() -> {
                    loginDialog.dismiss();
                    if (player != null) {
                        player.resumePlayback();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Start of the current watch period. It is set at construction and again in onHidden, and
     * reportWatchTime reads it.
     */
    private long startTime = System.currentTimeMillis();

    public PlayerController(Activity activity, ViewGroup portraitContainer, ViewGroup landscapeContainer) {
        this.activity = activity;
        this.portraitContainer = portraitContainer;
        this.landscapeContainer = landscapeContainer;
        // The player is created and placed in the portrait container here. getPlayer and the
        // setters below depend on it existing.
        setupPlayer();

        // Only detach unregisters this listener.
        MessageCenter.getInstance().register("msg_login_success", this.loginMessageListener);
    }

    private void setupPlayer() {
        // Releases any earlier player. On the constructor's call the field is still null, so
        // nothing is released.
        if (player != null) {
            player.release();
        }

        player = new CTMediaPlayView(this.activity);

        //将player 添加到 竖屏播放界面
        portraitContainer.removeAllViews();
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View videoPlayerView = player.getVideoPlayerView();
        videoPlayerView.setLayoutParams(lp);
        if (videoPlayerView.getParent() != null) {//如果还在父控件中，从父控件中移除
            ((ViewGroup) videoPlayerView.getParent()).removeView(videoPlayerView);
        }
        if (player.getParent() != null) {//如果还在父控件中，从父控件中移除
            ((ViewGroup) player.getParent()).removeView(player);
        }

        // The video surface view is added before the player view, so the player view is drawn
        // above it.
        portraitContainer.addView(videoPlayerView);
        portraitContainer.addView(player);

        //注册回调
        player.setCallBack(new CTMediaPlayView.PlayerCallback() {
            @Override
            public void onBackPressed() {
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    activity.finish();
                }
            }

            @Override
            public void onFullScreenToggle(boolean isFullScreen) {
                // Only enters full screen. A toggle while already in full screen does nothing
                // here; leaving full screen goes through back or exitFullScreen.
                if (!fullScreen) {
                    enterFullScreen();
                }
            }

            @Override
            public void onPlayRequested() {
                // ended is set before saveRemainTime runs, so the remaining time comes out as 0
                // and no play record is sent.
                PlayerController.this.ended = true;
                PlayerController.this.saveRemainTime();
                if (PlayerController.this.endListener != null) {
                    PlayerController.this.endListener.onEnd();
                }
            }

            @Override
            public void onEpisodeSelected(VideoInfoBean videoBean) {
                // resource must already have been set by setResource or setResourceAndPlay,
                // because it is changed directly here.
                resource.setEpisode(videoBean.getEpisode());
                if (PlayerController.this.listener != null) {
                    PlayerController.this.listener.onEpisodeSelected(videoBean);
                }
            }

            @Override
            public void onRetryRequested() {
                if (PlayerController.this.listener != null) {
                    listener.onRetry();
                }
            }

            @Override
            public void onCollectClick(ImageView iconView) {
                boolean isLogin = LoginManager.getInstance().isLoggedIn();
                if (!isLogin) {
                    ToastUtil.showToast("请先登录");
                    return;
                }

                // The icon and the follow flag change only on success, flipping from the state the
                // resource had before the request.
                ResourceApi.toggleFollowWithCallback(resource, (jsonBean) -> {
                    if (jsonBean.isSuccess()) {
                        if (resource.isFollowed()) {
                            resource.setFollowed(false);
                            iconView.setImageResource(R.mipmap.icon_favor_white);
                        } else {
                            resource.setFollowed(true);
                            iconView.setImageResource(R.mipmap.icon_favor_red_full);
                        }
                    }
                });
            }
        });

        player.setOnProgressListener((currentTime) -> {
            onProgress(currentTime);
        });

        player.setOnFlingCheckListener((view) -> {
            return checkLoginForCast(view);
        });
    }


    private void onProgress(long currentTime) {
        onPlayerReady();
    }

    private void onPlayerReady() {
    }

    private boolean checkLoginForCast(View castView) {
        boolean isLogin = LoginManager.getInstance().isLoggedIn();
        // With isLogin forced to true, the prompt branch below is not taken and the method returns
        // true.
        isLogin = true;//登录检查当前未启用，始终按已登录处理
        if (!isLogin && !resource.isSmallVideoStyle()) {
            loginDialog = new PlayLimitDialog(this.activity);
            loginDialog.setMessage("啊哈，登录后才可投屏哦～")
                    .setButton("去登陆", (v) -> {
                        MessageCenter.getInstance().send("msg_no_login_status");
                    })
                    .setOnDismissListener((di) -> {
                        // Clearing the field before resuming means onHidden and the login message
                        // listener see no dialog afterwards.
                        loginDialog = null;
                        player.resumePlayback();
                    })
                    .showAdaptive(this.activity);

            player.pausePlayback();
            return false;
        }
        return true;
    }


    /**
     * The player is moved into the landscape container before the landscape orientation is
     * requested.
     */
    public void enterFullScreen() {
        this.fullScreen = true;
        player.setFullScreenType(true);
        if (this.orientationListener != null) {
            this.orientationListener.onChange(true);
        }

        this.portraitContainer.setVisibility(View.GONE);
        attachPlayerTo(this.landscapeContainer);//挂载横屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void exitFullScreen() {
        this.fullScreen = false;
        player.setFullScreenType(false);
        if (this.orientationListener != null) {
            this.orientationListener.onChange(false);
        }
        this.landscapeContainer.setVisibility(View.GONE);
        attachPlayerTo(this.portraitContainer);//挂载竖屏
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 将播放器贴到指定的容器
     **/
    private void attachPlayerTo(ViewGroup container) {
        // Clears the target container first, which also drops any other children it had. Whichever
        // container held the player before is hidden as well as emptied below.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View videoPlayerView = player.getVideoPlayerView();
        videoPlayerView.setLayoutParams(lp);
        if (videoPlayerView.getParent() != null) {//如果还在父控件中，从父控件中移除
            ((ViewGroup) videoPlayerView.getParent()).setVisibility(View.GONE);
            ((ViewGroup) videoPlayerView.getParent()).removeView(videoPlayerView);
        }
        if (player.getParent() != null) {//如果还在父控件中，从父控件中移除
            ((ViewGroup) player.getParent()).setVisibility(View.GONE);
            ((ViewGroup) player.getParent()).removeView(player);
        }
        container.addView(videoPlayerView);
        container.addView(player);
    }

    private boolean onBackPressed() {
        activity.finish();
        return true;
    }

    public CTMediaPlayView getPlayer() {
        return player;
    }

    /**
     * Hands the resource to the player through setVideoBeanList, whereas setResourceAndPlay uses
     * loadResource.
     */
    public void setResource(ResourceBean bean) {
        this.ended = false;
        this.resource = bean;
        player.setVideoBeanList(this.resource);
    }

    public void setResourceAndPlay(ResourceBean resource) {
        this.ended = false;
        this.resource = resource;
        player.loadResource(this.resource);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setOrientationListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public void setEndListener(EndListener endListener) {
        this.endListener = endListener;
    }

    public void setPlayStateListener(CTMediaPlayView.PlayStateListener playStateListener) {
        player.setOnPlayStateChangeListener(playStateListener);
    }

    public void pausePlayback() {
        player.resumeWithSeek();
    }

    /**
     * 恢复播放并重新开始计时；登录提示框显示时不做处理
     **/
    public void onHidden() {
        // While the login prompt is up, the player is not resumed and the watch timer is not
        // restarted.
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        if (player != null) player.resumePlayback();

        startTime = System.currentTimeMillis();
    }

    /**
     * 暂停播放，保存播放进度并上报观看时长
     **/
    public void reportWatchTime() {
        if (player != null) {
            saveRemainTime();
            player.pausePlayback();//暂停播放
        }
        // Counts whole minutes since startTime, rounded down: 119 seconds gives 1, and 59 seconds
        // gives 0, so nothing is sent.
        long viewTime = (System.currentTimeMillis() - startTime) / 1000 / 60;
        if (viewTime >= 1) {//只统计满1分钟的
            MessageBundle messageBundle = new MessageBundle();
            messageBundle.put("key_time_minute", (int) viewTime);
            MessageCenter.getInstance().send("msg_view_video_time", messageBundle);
        }
    }

    /**
     * Releases the player and stops listening for login success. Call this once the screen is
     * finished.
     */
    public void detach() {
        if (player != null) player.release();
        MessageCenter.getInstance().unregister(loginMessageListener);
    }

    /**
     * 记录播放进度
     **/
    private void saveRemainTime() {
        ResourceBean resourceBean = this.resource;
        if (resourceBean == null || resourceBean.getCurrentVideo() == null) {
            return;
        }
        // The remaining time is in milliseconds and is stored in seconds. For example, total
        // 600000 and current 450000 give 150000, which is saved as 150. A value of zero or less,
        // including after ended is set, saves and reports nothing.
        long remainTime = ended ? 0 : player.getTotalTime() - player.getCurrentTime();
        if (remainTime > 0) {
            resourceBean.getCurrentVideo().setRemainTime((int) (remainTime / 1000));
            // The report runs on a background thread, using the resource captured when this method
            // was called.
            AppExecutor.execute(() -> reportPlayRecord(resourceBean));
        }
    }

    /**
     * 上报播放进度
     **/
    private static void reportPlayRecord(ResourceBean resourceBean) {
        // Sends "msg_report_play_record" on the same background thread once the report call
        // returns.
        SdkFacade.getResource().reportPlayRecord(resourceBean, resourceBean.getCategoryId());
        MessageCenter.getInstance().send("msg_report_play_record");
    }

    /**
     * 播放全屏时的回调
     **/
    public interface OrientationListener {
        void onChange(boolean isFullScreen);
    }

    /**
     * 播放结束(下一个)、失败(重试)的回调
     */
    public interface PlaybackListener {
        void onRetry();

        void onEpisodeSelected(VideoInfoBean videoBean);
    }

    public interface EndListener {
        void onEnd();
    }

}
