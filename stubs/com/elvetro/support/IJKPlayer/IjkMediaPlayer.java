// Stand-in for ijkplayer-java's IjkMediaPlayer (tv.danmaku.ijk.media.player), which the app uses under
// com.elvetro.support.IJKPlayer. The real class drives the native libijkplayer, whose natives are
// registered under tv/danmaku/..., so it cannot back this package. This one plays through
// android.media.MediaPlayer (the device's decoder) with the ijkplayer behaviour the app relies on:
// the player options "start-on-prepared" (default 1) and "seek-at-start", info 3
// (MEDIA_INFO_VIDEO_RENDERING_START) once after the first start, 701/702 while buffering, speed
// through PlaybackParams, and calls in a state that does not allow them being ignored (getters
// then return 0/false) instead of throwing. Codec options have no MediaPlayer counterpart and are
// only stored.
package com.elvetro.support.IJKPlayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_PLAYER = 4;

    public static IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_END = 8;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler;
    // Player-category options; reset() clears them, as ijkplayer does
    private final Map<String, Long> playerOptions = new HashMap<>();
    private volatile int state = STATE_IDLE;
    private boolean renderingStartSent;
    private float speed = 1.0f;
    private float appliedSpeed = 1.0f;
    private int videoWidth;
    private int videoHeight;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnNativeInvokeListener onNativeInvokeListener;

    /**
     * The loader is not used: nothing native is loaded.
     */
    public IjkMediaPlayer(IjkLibLoader libLoader) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onPlayerPrepared();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (state == STATE_END) {
                    return;
                }
                if (state != STATE_ERROR) {
                    state = STATE_COMPLETED;
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // MediaPlayer reports no sample aspect ratio: pixels count as square
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                return onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Rendering start is sent by start() once per prepared source
                if (what == MEDIA_INFO_VIDEO_RENDERING_START) {
                    return true;
                }
                return onInfoListener != null && onInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    private long getPlayerOption(String name, long defaultValue) {
        Long value = playerOptions.get(name);
        return value != null ? value : defaultValue;
    }

    private boolean isPrepared() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    private void onPlayerPrepared() {
        if (state != STATE_PREPARING) {
            return;
        }
        state = STATE_PREPARED;
        long seekAtStart = getPlayerOption("seek-at-start", 0);
        if (seekAtStart > 0) {
            seekTo(seekAtStart);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        // The listener may have started (or reset) the player already
        if (getPlayerOption("start-on-prepared", 1) != 0 && state == STATE_PREPARED) {
            start();
        }
    }

    public void setOption(int category, String name, long value) {
        // Options of any other category are dropped here, whereas ijkplayer passes format, codec
        // and sws options to its native player as well.
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (uri.getScheme() == null) {
            // a plain file path
            player.setDataSource(uri.getPath());
        } else {
            player.setDataSource(context, uri, headers);
        }
        state = STATE_INITIALIZED;
    }

    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
        state = STATE_PREPARING;
    }

    @Override
    public void start() throws IllegalStateException {
        if (!isPrepared()) {
            return;
        }
        player.start();
        state = STATE_STARTED;
        applySpeed();
        if (!renderingStartSent) {
            renderingStartSent = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state != STATE_END && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() throws IllegalStateException {
        if (state != STATE_STARTED) {
            return;
        }
        player.pause();
        state = STATE_PAUSED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (!isPrepared()) {
            return;
        }
        player.seekTo((int) Math.max(0L, msec));
    }

    public long getCurrentPosition() {
        if (!isPrepared()) {
            return 0;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public long getDuration() {
        if (!isPrepared()) {
            return 0;
        }
        try {
            return Math.max(0, player.getDuration());
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public boolean isPlaying() {
        if (!isPrepared()) {
            return false;
        }
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Kept until the player runs: MediaPlayer starts playing when a non-zero speed is set while
     * prepared or paused.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (state != STATE_STARTED || speed == appliedSpeed) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            appliedSpeed = speed;
        } catch (RuntimeException e) {
            Log.w(TAG, "setSpeed " + speed + " failed: " + e);
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (state == STATE_END) {
            return;
        }
        try {
            player.setVolume(leftVolume, rightVolume);
        } catch (IllegalStateException e) {
            Log.w(TAG, "setVolume in state " + state);
        }
    }

    public void setLooping(boolean looping) {
        if (state == STATE_END) {
            return;
        }
        try {
            player.setLooping(looping);
        } catch (IllegalStateException e) {
            Log.w(TAG, "setLooping in state " + state);
        }
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        if (state == STATE_END) {
            return;
        }
        // This stub passes the stream type on to MediaPlayer, whereas ijkplayer's own
        // setAudioStreamType does nothing with it.
        player.setAudioStreamType(streamType);
    }

    public void setSurface(Surface surface) {
        if (state == STATE_END) {
            return;
        }
        player.setSurface(surface);
    }

    public void reset() {
        if (state == STATE_END) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        player.reset();
        state = STATE_IDLE;
        playerOptions.clear();
        renderingStartSent = false;
        appliedSpeed = 1.0f;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void release() {
        if (state == STATE_END) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        state = STATE_END;
        player.release();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Stored only: without the native player nothing invokes it.
     */
    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        onNativeInvokeListener = listener;
    }
}
