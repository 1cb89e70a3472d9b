/*
 * Callbacks a DogeMediaPlayer delivers to observers added with addOnVideoViewStateChangeListener.
 * They cover preparation, buffering, playback, errors, fullscreen, config changes and images.
 * DogePlayer registers its AsyncLoader controller as one of these observers.
 */
package com.elvetro.support;

import android.graphics.Bitmap;

import java.util.List;

public interface MediaPlayerListener {
    void onPlayercfg(String cfg);

    void onPrepared();

    void onVideoInfo(int width, String title);

    void onPlayerInfo(int type, String info);

    void onPreparing();

    void onPlayerSizeChanged(int[] o);

    void onStoryboard(List<Bitmap> list, int width, int height);

    void onBuffering();

    void onThumb(Bitmap url);

    void onScreenShot(Bitmap bitmap);

    void onSetConfig(int key, boolean value);

    void onSetConfig(int key, String value);

    void onCompletion();

    void onBuffered();

    void onError(int what);

    void onFullScreen(boolean fullscreen);

    void onPause();

    void onStart();
}
