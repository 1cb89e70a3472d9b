/*
 * Puts the video view of an ExoPlayerWrapper inside this layout and passes calls from the ad code
 * on to the player. The view is registered as the player's listener, so player events come back
 * through onStateChange, onError and onPrepared and go on to the VideoAdListener given in
 * setCallback. setPlayUrl stores the auto-play flag, and onStateChange reads it when playback
 * reaches the playing state.
 */
package com.lanrero.sdk.ads.advert.customAd.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrero.sdk.R;
import com.lanrero.sdk.player.ExoPlayerWrapper;
import com.lanrero.sdk.player.PlayerControl;

public class AdShowVideoPlayView extends RelativeLayout implements VideoAdView, PlayerControl.PlayerListener {

    private PlayerControl player;
    private VideoAdListener listener;
    /**
     * Defaults to true until setPlayUrl changes it.
     */
    private boolean autoPlay = true;

    public AdShowVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdShowVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AdShowVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_ad_video_view, this, true);
        // Passing this as the listener sends the player's state changes into onStateChange,
        // onError and onPrepared.
        player = new ExoPlayerWrapper(context, this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = player.getVideoView();
        view.setLayoutParams(params);
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // the player's view is first removed from any earlier parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }

    @Override
    public void setPlayUrl(String url, boolean needAutoPlay) {
        Log.d("测试数据", "setPlayUrl: " + url);
        player.setVideoName(url);
        // With auto-play, the stored position is set back to 0 so the clip starts from the
        // beginning. Otherwise the previous position is kept.
        if (needAutoPlay) {
            player.setLastPosition(0L);
        }
        autoPlay = needAutoPlay;
    }

    @Override
    public void setCallback(VideoAdListener callback) {
        this.listener = callback;
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.resume();
    }

    @Override
    public int getVideoRemainingTime() {
        // -1 while the clip's length is unknown (the player gives C.TIME_UNSET until it is loaded)
        if (player.getBufferedPosition() < 0) return -1;
        int i = (int) ((player.getBufferedPosition() - player.getDuration()) / 1000L);
        if (i < (player.getBufferedPosition() - player.getDuration()) / 1000L) i++;
        return i;
    }

    @Override
    public void onStateChange(PlayerControl.PlayerState state) {
        // Without a listener, state changes are dropped. States other than loading, playing and
        // paused are ignored.
        if (listener != null) {
            //加载的时候
            if (state == PlayerControl.PlayerState.loading) {
                listener.onLoading();
            } else if (state == PlayerControl.PlayerState.playing) {
                if (autoPlay) {
                    player.stop();
                } else {
                    listener.onPlaying();
                }
            } else if (state == PlayerControl.PlayerState.paused) {
                listener.onPaused();
            }
        }
    }

    @Override
    public void onStateReset(PlayerControl.PlayerState state) {

    }

    @Override
    public void onError(int errorCode, String msg) {
        // Only the message is passed on; the error code is dropped.
        if (listener != null) {
            listener.onError(msg);
        }
    }

    @Override
    public void onPrepared() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onCompletion() {

    }

}
