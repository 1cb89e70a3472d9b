/*
 * Keeps one shared CTMediaPlayView and moves it between view containers: a list item container,
 * any container passed to attachTo, and the activity's player_container for full screen.
 * getInstance creates the single instance, or rebuilds the player view when a different activity
 * asks for it. Each move detaches both player views through restorePlayer before re-adding them.
 * Full screen stores the current parent in previousContainer and switches to landscape; leaving
 * full screen puts the player back there in portrait. Because requested orientation is how full
 * screen is tested, callbacks, back handling and isFullScreen all depend on that state.
 */
package com.lanrero.sdk.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

public class SinglePlayerView {
    /**
     * Set as the tag of every player view built in initPlayerView.
     */
    public static Object listTag = "player_view_for_list";

    private static SinglePlayerView instance;

    private CTMediaPlayView playerView;
    private EndListener endListener;
    private Activity activity;
    private ViewGroup listContainer;
    private ViewGroup previousContainer = null;
    private FullScreenChangeListener changeListener;

    private EpisodeChangeListener episodeListener;

    /**
     * Both checks run on every call, before the instance is created or reused, so even a second
     * caller must be on the main thread and own a player_container ViewGroup.
     */
    public static SinglePlayerView getInstance(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("SinglePlayerView 只能在主线程获取实例");
        }
        if (!(activity.findViewById(R.id.player_container) instanceof ViewGroup)) {
            throw new RuntimeException("Activity 中必须包含id是player_container的ViewGroup，用于全屏播放");
        }
        if (instance == null) {
            instance = new SinglePlayerView(activity);
        } else {
            instance.updateActivity(activity);
        }

        return instance;
    }

    /**
     * Clearing the field after destroy makes the next getInstance build a fresh player.
     */
    public static void release() {
        if (instance == null) {
            return;
        }
        instance.destroy();
        instance = null;
    }

    private SinglePlayerView(Activity activity) {
        this.activity = activity;
        initPlayerView();
    }

    /**
     * The same activity keeps the existing player and its playback; a different one gets a new
     * player view tied to that activity.
     */
    private void updateActivity(Activity activity) {
        if (this.activity == activity) {
            return;
        }
        this.activity = activity;
        initPlayerView();
    }

    /**
     * Releases any earlier player, builds a new one with share and collect hidden, and detaches
     * both views so a later attach can add them again.
     */
    private void initPlayerView() {
        if (playerView != null) {
            playerView.release();
        }

        playerView = new CTMediaPlayView(activity);
        this.playerView.setTag(listTag);

        playerView.setHandlePortraitGesture(false);
        playerView.setShareIvHide(true);
        playerView.getVideoShareIV().setVisibility(View.GONE);
        playerView.getVideoCollectIV().setVisibility(View.GONE);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // This local hides the field: from here it names the inner video view, which is sized to
        // fill its container.
        View playerView = this.playerView.getVideoPlayerView();
        playerView.setLayoutParams(lp);

        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }

        if (this.playerView.getParent() != null) {
            ((ViewGroup) this.playerView.getParent()).removeView(this.playerView);
        }

        this.playerView.getBackIV().setVisibility(View.GONE);

        this.playerView.setCallBack(new CTMediaPlayView.PlayerCallback() {
            @Override
            public void onBackPressed() {
                // handleBackPress returns true only in portrait; in landscape it leaves full
                // screen instead of finishing.
                if(handleBackPress()) {
                    activity.finish();
                }
            }

            @Override
            public void onFullScreenToggle(boolean isFullScreen) {
                if (!isFullScreen) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
            }

            @Override
            public void onPlayRequested() {
                // In landscape a play request is ignored, so the player is not pulled out of full
                // screen.
                if (activity != null &&  activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    return;
                }
                // The list owner hears about the end first, then playback stops and both views are
                // detached.
                if (endListener != null && listContainer != null) {
                    endListener.onEnd(listContainer);
                }
                restorePlayer(true);
            }

            @Override
            public void onEpisodeSelected(VideoInfoBean videoInfoBean) {
                if (episodeListener != null) {
                    episodeListener.onChangeEpisode(videoInfoBean);
                }
            }

            @Override
            public void onCollectClick(ImageView img) {
                // The bean is read at click time and captured for the response callback.
                final ResourceBean bean = SinglePlayerView.this.playerView.getResourceBean();
                ResourceApi.toggleFollowWithCallback(bean, response -> updateFavorite(bean, img, response));
            }

            @Override
            public void onRetryRequested() {
            }

            private void updateFavorite(ResourceBean bean, ImageView img, HttpResponse response) {
                // The icon and followed flag flip only on success; on failure both keep their
                // current value.
                if (response.isSuccess()) {
                    if (bean.isFollowed()) {
                        bean.setFollowed(false);
                        img.setImageResource(R.mipmap.icon_favor_white);
                    } else {
                        bean.setFollowed(true);
                        img.setImageResource(R.mipmap.icon_favor_red_full);
                    }
                }
            }
        });
    }

    public boolean isFullScreen() {
        return activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void setChangeListener(FullScreenChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setEpisodeListener(EpisodeChangeListener mEpisodeListener) {
        this.episodeListener = mEpisodeListener;
    }

    public interface FullScreenChangeListener {
        void onChange(ViewGroup parent, boolean isFullScreen);
    }

    public interface EpisodeChangeListener {
        void onChangeEpisode(VideoInfoBean info);
    }

    public CTMediaPlayView getPlayerView() {
        return this.playerView;
    }

    public void attachToList(final ViewGroup container, EndListener endListener) {
        this.listContainer = container;
        this.endListener = endListener;
        attachTo(container);
    }

    public void attachTo(final ViewGroup container) {
        attachToGroup(container, true);
    }

    /**
     * restorePlayer must run before addView, because adding a view that still has a parent throws
     * IllegalStateException.
     */
    public void attachToGroup(final ViewGroup container, boolean needRestore) {
        // The end listener is kept only while the player sits in the list container. Any other
        // container drops it, except moves that keep playback, such as full screen and back.
        if (needRestore && this.listContainer != container) {
            this.endListener = null;
        }

        restorePlayer(needRestore);

        // The video view is added first so the control view, added last, draws on top of it.
        container.addView(playerView.getVideoPlayerView());
        container.addView(playerView);
    }

    /**
     * With needStopPlayback false the player is only detached and reset, so playback continues
     * across the move.
     */
    public void restorePlayer(boolean needStopPlayback) {
        if (needStopPlayback) {
            playerView.stopPlayback();
        }

        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }

        // Each move resets to the inline type; enterFullScreen sets it back to true after
        // attaching.
        playerView.setFullScreenType(false);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View playerView = this.playerView.getVideoPlayerView();
        playerView.setLayoutParams(lp);

        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
    }


    private void enterFullScreen() {
        // The parent is saved before attachToGroup detaches the player, since afterwards getParent
        // would point at player_container.
        previousContainer = (ViewGroup) playerView.getParent();
        ViewGroup container = activity.findViewById(R.id.player_container);
        container.setVisibility(View.VISIBLE);
        // The listener is told about the target container before the player moves into it.
        if (this.changeListener != null) {
            changeListener.onChange(container, true);
        }
        // Passing false keeps playback running and keeps the list end listener.
        attachToGroup(container, false);
        playerView.setFullScreenType(true);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        playerView.getBackIV().setVisibility(View.VISIBLE);
        playerView.getVideoShareIV().setVisibility(View.VISIBLE);
        playerView.getVideoCollectIV().setVisibility(View.VISIBLE);
    }

    private void exitFullScreen() {
        // When no previous container was saved, leaving full screen finishes the activity;
        // setPreviousContainer can supply one.
        if (previousContainer == null) {
            activity.finish();
            return;
        }
        if (changeListener != null) {
            changeListener.onChange(previousContainer, false);
        }
        attachToGroup(previousContainer, false);
        activity.findViewById(R.id.player_container).setVisibility(View.GONE);
        playerView.setFullScreenType(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        playerView.getBackIV().setVisibility(View.GONE);
        playerView.getVideoShareIV().setVisibility(View.GONE);
        playerView.getVideoCollectIV().setVisibility(View.GONE);
        // Cleared so a later exit that has no matching enter finishes the activity.
        this.previousContainer = null;
    }

    public void setPreviousContainer(ViewGroup previousContainer) {
        this.previousContainer = previousContainer;
    }

    public void stopPlayback() {
        playerView.stopPlayback();
    }

    public static interface EndListener {
        void onEnd(ViewGroup container);
    }

    public void setVideoName(String name) {
        this.playerView.setVideoName(name);
    }

    /**
     * Returns true when the caller may close the activity, and false when the press was used to
     * leave full screen.
     */
    public boolean handleBackPress() {
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            exitFullScreen();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops and detaches the player, releases it and drops the activity reference; afterwards the
     * object holds no player view.
     */
    public void destroy() {
        restorePlayer(true);
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }

        activity = null;
    }
}
