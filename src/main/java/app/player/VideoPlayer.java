/*
 * Drives an IjkMediaPlayer inside a FrameLayout, drawing video on an AspectTextureView and
 * reporting events through the callback cast to DmpStd.PlayerCallbackImpl. createPlayer must run
 * first, because most methods use mediaPlayer without a null check. openSource resets that same
 * player, reapplies the stored settings and prepares the new URL, seeking to seekPosition once
 * prepared. The next* fields hold a standby player and view: switchRunnable promotes them once the
 * current player's position passes the standby's. setContainer and setScaleMode post their view
 * work to handler, so it runs after they return.
 */
package app.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.elvetro.support.DmpStd;
import com.elvetro.support.IJKPlayer.IMediaPlayer;
import com.elvetro.support.IJKPlayer.IjkMediaPlayer;
import com.elvetro.support.MediaPlayerListener;

import java.util.List;
import java.util.Map;

public class VideoPlayer extends BasePlayer {
    public Context context;

    public String url; // 视频url
    public boolean looping; // 是否循环
    public boolean mediaCodecEnabled; // 硬解开关
    /**
     * Boxed so that null means no volume was ever set: openSource then leaves the player's volume
     * alone, and a switch falls back to 1.0 on both channels.
     */
    public Float volumeLeft; // 左声道
    public Float volumeRight; // 右声道

    public IjkMediaPlayer mediaPlayer; // 播放器实例
    /**
     * Standby player for a stream switch. While it is non-null, switchRunnable compares positions
     * and may promote it; openSource and ErrorListener release it.
     */
    public IjkMediaPlayer nextMediaPlayer; // 缓冲播放器实例
    public Surface surface; // 播放器Surface
    public Surface nextSurface; // 缓冲播放器Surface
    /**
     * While non-null, the texture listeners reattach this texture to the view instead of adopting
     * a new one. setContainer releases and clears it so a new view's texture is adopted.
     */
    public SurfaceTexture surfaceTexture; // 播放器SurfaceTexture
    public SurfaceTexture nextSurfaceTexture; // 缓冲播放器SurfaceTexture
    public AspectTextureView playerView; // 播放器视图
    public AspectTextureView nextPlayerView; // 缓冲播放器视图
    public FrameLayout container; // 容器
    public int bufferPercent = 0; // 音视频缓冲百分比
    public boolean isBuffering = false;
    public boolean isStopped = false;
    /**
     * Stored so setContainer, openSource, a switch and rendering start can reapply it through
     * setScaleMode.
     */
    public int scaleMode = 1; // 显示比例
    /**
     * While true, seekTo and retryRunnable reopen the source. It is cleared by a finished switch,
     * by openSource's teardown and by ErrorListener.
     */
    public boolean switchPending = false; // 正在切换流
    /**
     * Set by openSource until its prepared callback has sought to seekPosition; start checks it to
     * defer the seek until prepare.
     */
    public boolean seekPending = false; // 正在Seek
    public long seekPosition = 0L;
    public boolean mirrored = false;
    public boolean fitScreen = false;
    public float speed = 1.0f;
    /**
     * The no-argument constructor binds this handler to the Looper of the thread that built the
     * player, so the posted view work and prepared notifications run there.
     */
    public Handler handler = new Handler();

    /**
     * Polls until the current player has moved past the standby one, then promotes the standby.
     * Example: current at 12000 ms and standby at 11950 ms gives 50 > 0 and swaps; standby at
     * 12010 ms gives -10, and the check is reposted 3 ms later.
     */
    public final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if (nextMediaPlayer != null) {
                // A standby that is playing at any position other than seekPosition is paused, so
                // the current player's position can pass it.
                if (nextMediaPlayer.getCurrentPosition() != seekPosition && nextMediaPlayer.isPlaying()) {
                    nextMediaPlayer.pause();
                }
                if (mediaPlayer.getCurrentPosition() - nextMediaPlayer.getCurrentPosition() > 0) {
                    // 切换前一个
                    IjkMediaPlayer oldMediaPlayer = mediaPlayer;
                    SurfaceTexture oldSurfaceTexture = surfaceTexture;

                    // Queued checks and retries are cancelled before the fields change, so no
                    // posted runnable acts on the pair mid-swap.
                    container.removeCallbacks(switchRunnable);
                    container.removeCallbacks(retryRunnable);
                    mediaPlayer = nextMediaPlayer;
                    AspectTextureView oldPlayerView = playerView;
                    playerView = nextPlayerView;
                    surfaceTexture = nextSurfaceTexture;

                    // The promoted view gets the main view's texture handling, which reattaches
                    // the held surfaceTexture, and a SizeForwarder size listener.
                    playerView.setSurfaceTextureListener(new SurfaceListener(VideoPlayer.this));
                    playerView.sizeListener =
                            new SizeForwarder(VideoPlayer.this);
                    playerView.requestLayout();

                    // The standby references are cleared so that a later openSource teardown does
                    // not release the objects that are now current.
                    nextPlayerView = null;
                    nextSurfaceTexture = null;

                    playerView.measureEnabled = true;
                    playerView.requestLayout();
                    container.removeView(oldPlayerView);

                    // The shared listeners of the main player replace whatever listeners the
                    // promoted player had.
                    mediaPlayer.setOnErrorListener(
                            errorListener);
                    mediaPlayer.setOnCompletionListener(
                            completionListener);
                    mediaPlayer.setOnInfoListener(
                            infoListener);
                    mediaPlayer.setOnBufferingUpdateListener(
                            bufferingListener);
                    mediaPlayer.setOnPreparedListener(
                            preparedListener);
                    mediaPlayer.setOnVideoSizeChangedListener(
                            sizeChangedListener);
                    // Restores the stored volume, or full volume on both channels if none was ever
                    // set.
                    if (volumeLeft != null & volumeRight != null) {
                        mediaPlayer.setVolume(volumeLeft, volumeRight);
                    } else {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    mediaPlayer.start();

                    // The old player is detached from its surface before release, and its
                    // SurfaceTexture is released afterwards because its view was already removed.
                    oldMediaPlayer.setSurface(null);
                    oldMediaPlayer.release();
                    oldSurfaceTexture.release();
                    switchPending = false;
                    // 回调通知并执行设置
                    DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
                    // Reports the switch to the callback's listener as info code 3, with the
                    // current playing quality as text.
                    callback.outer.Listener.notifyPlayerInfo(3, String.valueOf(callback.outer.getPlayingQuality()));

                    // Scale mode and speed belong to each player instance, so they are applied
                    // again to the promoted player.
                    setScaleMode(scaleMode);
                    VideoPlayer.this.setSpeed(speed);
                    VideoPlayer.this.container.removeCallbacks(retryRunnable);
                } else {
                    VideoPlayer.this.container.postDelayed(switchRunnable, 3);
                }
            }
        }
    };
    /**
     * If a switch is still pending when this runs, the current URL is reopened through play, which
     * rewinds 3 seconds. Headers are not stored, so null is passed.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (switchPending) {
                VideoPlayer.this.play(VideoPlayer.this.url, null);
            }
        }
    };
    /**
     * Any error from the main player goes to the callback's onPlayError. Returning true tells the
     * player that the error was handled.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
            callback.onPlayError();
            return true;
        }
    };
    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // With looping on, playback restarts from 0 on the same player. Otherwise every
            // registered MediaPlayerListener is told of completion, and updatePlayState is called
            // with false.
            if (looping) {
                seekTo(0);
                mediaPlayer.start();
            } else {
                DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
                List<MediaPlayerListener> listeners = callback.outer.Listener.outer.mMediaPlayerListeners;
                if (listeners != null) {
                    for (MediaPlayerListener listener : listeners) {
                        listener.onCompletion();
                    }
                }
                DmpStd.updatePlayState(callback.outer, false);
            }
        }
    };
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                // Buffering start and end both notify the listeners and both pass true to
                // updatePlayState; only the listener method called differs.
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                    DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
                    List<MediaPlayerListener> listeners = callback.outer.Listener.outer.mMediaPlayerListeners;
                    if (listeners != null) {
                        for (MediaPlayerListener listener : listeners) {
                            listener.onBuffering();
                        }
                    }
                    DmpStd.updatePlayState(callback.outer, true);
                }
                break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
                    List<MediaPlayerListener> listeners = callback.outer.Listener.outer.mMediaPlayerListeners;
                    if (listeners != null) {
                        for (MediaPlayerListener listener : listeners) {
                            listener.onBuffered();
                        }
                    }
                    DmpStd.updatePlayState(callback.outer, true);
                }
                break;
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                    ((DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback).onPlayStarted();
                    // Reapplies the stored scaleMode once the first frame is rendered.
                    VideoPlayer.this.setScaleMode(VideoPlayer.this.scaleMode);
                }
                break;
            }
            return true;
        }
    };
    public IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // onPlayPrepared is posted to handler 10 ms later instead of being called inside the
            // player callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback).onPlayPrepared();
                }
            }, 10);
        }
    };
    public IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // The size is read from the player rather than from the callback's width and height,
            // and a zero dimension is ignored; the sample aspect ratio is passed through
            // unchanged.
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                playerView.setVideoSize(videoWidth, videoHeight, sarNum, sarDen);
            }
        }
    };

    public VideoPlayer(Context context) {
        // The application context is kept, so the player does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void play(String url, Map<String, String> headers) {
        // Reopens 3000 ms before the current position, clamped at 0, and keeps playing only if
        // playback was running. Example: at 10500 ms it reopens at 7500; at 2000 ms, -1000 becomes
        // 0.
        long pos = mediaPlayer.getCurrentPosition() - 3000;
        boolean wasPlaying = mediaPlayer.isPlaying();
        openSource(url, headers, pos >= 0 ? pos : 0L, wasPlaying);
    }

    /**
     * With a seek still pending, the player is started at once and the seek waits for prepare. A
     * one-shot listener seeks, starts, clears seekPending and restores the shared
     * preparedListener, replacing the one openSource installed. Buffering is reported in the
     * meantime.
     */
    @Override
    public void start() {
        mediaPlayer.start();
        if (seekPending) {
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mp.seekTo(VideoPlayer.this.seekPosition);
                    mp.start();
                    VideoPlayer.this.seekPending = false;
                    mp.setOnPreparedListener(VideoPlayer.this.preparedListener);
                }
            });
            DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
            callback.outer.Listener.notifyBuffering();
            DmpStd.updatePlayState(callback.outer, true);
        } else {
            ((DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback).onPlayStarted();
        }
    }

    public void openSource(String url, Map<String, String> headers, long seekTo, boolean keepPlaying) {
        // Any standby player and its view are dropped first, so a pending switch cannot later
        // promote a player that belongs to the old source.
        if (switchPending) { // 重置缓冲播放器
            container.removeCallbacks(switchRunnable);
            container.removeCallbacks(retryRunnable);
            if (nextMediaPlayer != null) {
                nextMediaPlayer.setSurface(null);
                nextMediaPlayer.release();
            }
            container.removeView(nextPlayerView);
            nextPlayerView = null;
            if (nextSurfaceTexture != null) {
                nextSurfaceTexture.release();
            }
            nextSurfaceTexture = null;
            nextMediaPlayer = null;
            switchPending = false;
        }

        seekPending = true;
        if (keepPlaying) {
            DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
            callback.outer.Listener.notifyBuffering();
            DmpStd.updatePlayState(callback.outer, true);
        }
        seekPosition = seekTo;

        // After reset, the stored codec, view, mirror, scale and volume settings are applied again
        // before the new data source is set.
        mediaPlayer.reset();
        setMediaCodecEnabled(mediaCodecEnabled);
        // Posts creation of a fresh AspectTextureView and texture on the current container to
        // handler; that work runs after openSource returns.
        setContainer(container);
        setMirrored(mirrored);
        setScaleMode(scaleMode);
        boolean hasVolume = volumeLeft != null & volumeRight != null;
        if (hasVolume) {
            mediaPlayer.setVolume(volumeLeft, volumeRight);
        }
        // Stops the player from starting by itself once prepared, so the listener below decides
        // whether to start after seeking.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        try {
            Uri uri = Uri.parse(url);
            mediaPlayer.setDataSource(context, uri, headers);
        } catch (Exception e) {
            DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
            callback.onPlayError();
        }

        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
            callback.onPlayError();
        }
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Seeks first, then either starts (keepPlaying) or posts onPlayPrepared after 10
                // ms, as the shared preparedListener does.
                mediaPlayer.seekTo(seekPosition);
                if (keepPlaying) {
                    mediaPlayer.start();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback).onPlayPrepared();
                        }
                    }, 10);
                }
                seekPending = false;
                // The listener is one-shot: later prepares go back to the shared preparedListener.
                mediaPlayer.setOnPreparedListener(preparedListener);
                // Resuming at a nonzero position while playing sends the same info-code-3 quality
                // report that a finished switch sends.
                if (seekTo != 0 && keepPlaying) {
                    DmpStd.PlayerCallbackImpl callback = (DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback;
                    callback.outer.Listener.notifyPlayerInfo(3, String.valueOf(callback.outer.getPlayingQuality()));
                }
            }
        });

        // retryRunnable and seekTo reopen from this stored url. The stored speed is then applied
        // to the reset player.
        this.url = url;
        setSpeed(speed);
    }

    /**
     * Builds the IjkMediaPlayer that the other methods use, turns hardware decoding on by default,
     * routes audio to the music stream and attaches the shared listeners. The native-invoke
     * listener accepts every event.
     */
    @Override
    public void createPlayer() {
        mediaPlayer = new IjkMediaPlayer(IjkMediaPlayer.sLocalLibLoader);
        setMediaCodecEnabled(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
        mediaPlayer.setOnNativeInvokeListener(
                new IjkMediaPlayer.OnNativeInvokeListener() {
                    @Override
                    public boolean onNativeInvoke(int i, Bundle bundle) {
                        return true;
                    }
                });
    }

    @Override
    public void seekTo(long position) {
        try {
            // While a switch is pending, the position is applied by reopening the source with
            // playback on, which also drops the standby player.
            if (switchPending) { // 若当前正在切换，直接重新打开
                openSource(url, null, position, true);
            } else {
                // Clamping: a position below 0 becomes 0, and a position beyond the duration
                // becomes duration minus 1000. Example: with a duration of 60000, a request for
                // 65000 seeks to 59000, while 59500 passes unchanged.
                if (position < 0) {
                    position = 0L;
                } else if (position > mediaPlayer.getDuration()) {
                    position = mediaPlayer.getDuration() - 1000;
                }
                mediaPlayer.seekTo((int) position);
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Stored so setContainer applies it to new views; cropToFill is set on both the current and
     * the standby view.
     */
    @Override
    public void setFitScreen(boolean fitScreen) {
        this.fitScreen = fitScreen;
        if (playerView != null) {
            playerView.cropToFill = fitScreen;
            playerView.requestLayout();
        }
        if (nextPlayerView != null) {
            nextPlayerView.cropToFill = fitScreen;
            nextPlayerView.requestLayout();
        }
    }

    /**
     * Stored so openSource and a switch can apply it again to whichever player is in use.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        mediaPlayer.setSpeed(speed);
    }

    /**
     * Stored as well, so the volume survives reset in openSource and carries over to a promoted
     * standby player.
     */
    @Override
    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        mediaPlayer.setVolume(left, right);
    }

    /**
     * Only the field is set right away; the views pick up the mode when ModeUpdater runs on
     * handler.
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
        handler.post(new ModeUpdater(VideoPlayer.this));
    }

    /**
     * A null container is ignored and the old one is kept. Otherwise the old view is removed, the
     * player is detached from the old texture and that texture released, and a new view is built,
     * configured and added.
     */
    @Override
    public void setContainer(final FrameLayout container) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (container == null) {
                    return;
                }
                VideoPlayer.this.container = container;
                if (playerView != null) {
                    VideoPlayer.this.container.removeView(playerView);
                }
                if (surfaceTexture != null) {
                    mediaPlayer.setSurface(null);
                    surfaceTexture.release();
                }
                // Clearing it lets the new view's listener adopt the fresh texture and give the
                // player a new Surface.
                surfaceTexture = null;
                playerView = new AspectTextureView(VideoPlayer.this.container.getContext());
                playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                        // A held texture is handed back to the view, so the same Surface keeps
                        // working. Otherwise the new texture is adopted, and any old Surface is
                        // released before a new one wraps it.
                        if (surfaceTexture != null) {
                            playerView.setSurfaceTexture(surfaceTexture);
                        } else {
                            surfaceTexture = st;
                            if (surface != null) {
                                surface.release();
                                surface = null;
                            }
                            surface = new Surface(surfaceTexture);
                            mediaPlayer.setSurface(surface);
                        }
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        // Returning false while a texture is held keeps TextureView from releasing
                        // it.
                        return surfaceTexture == null;
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    }

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });

                playerView.sizeListener = new SizeListener() {
                    @Override
                    public void onSizeChanged(int[] videoSize) {
                        ((DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback).onVideoSize(videoSize);
                    }
                };
                playerView.requestLayout();
                // The stored mirror, fit and scale settings are applied to the new view.
                setMirrored(mirrored);
                setFitScreen(fitScreen);
                setScaleMode(scaleMode);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER);
                // Index 0 places the video beneath the container's other children, filling the
                // container and centered.
                VideoPlayer.this.container.addView(playerView, 0, layoutParams);
            }
        });
    }

    /**
     * A horizontal scale of -1 flips a view left to right. The flag is stored so that views made
     * later by setContainer get it too.
     */
    @Override
    public void setMirrored(boolean mirrored) {
        if (playerView != null)
            playerView.setScaleX(mirrored ? -1 : 1);
        if (nextPlayerView != null)
            nextPlayerView.setScaleX(mirrored ? -1 : 1);
        this.mirrored = mirrored;
    }

    /**
     * If pause throws IllegalStateException, it is printed and onPlayPaused is skipped.
     */
    @Override
    public void pause() {
        try {
            mediaPlayer.pause();
            ((DmpStd.PlayerCallbackImpl) VideoPlayer.this.callback).onPlayPaused();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the three mediacodec options together to 1 or 0, and stores the flag so openSource can
     * set them again after reset.
     */
    public void setMediaCodecEnabled(boolean enabled) {
        mediaCodecEnabled = enabled;
        mediaPlayer.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodecEnabled ? 1 : 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate",
                mediaCodecEnabled ? 1 : 0);
        mediaPlayer.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                mediaCodecEnabled ? 1 : 0);
    }

}
