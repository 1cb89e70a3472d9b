/*
 * Contract for a video player component. DogePlayer creates it as DmpStd and wires it to a
 * controller, and DogeManager drives it through Activity lifecycle and network calls. Setters that
 * return DogeMediaPlayer allow chained calls. Listeners attach through
 * addOnVideoViewStateChangeListener, as DogePlayer does with its controller.
 */
package com.elvetro.support;

import android.view.View;
import android.widget.FrameLayout;

public interface DogeMediaPlayer {
    void Init();

    DogeMediaPlayer setSources(int type, String urls);

    void release();

    void stopFullScreen();

    void startFullScreen();

    void setScreenScale(int scale);

    boolean isFullScreen();

    DogeMediaPlayer setAutoRotate(boolean autoRotate);

    void setLock(boolean lock);

    void start();

    /**
     * DogeManager's pause and resume forwarding always passes true to the boolean overloads.
     */
    void pause(boolean user);
    void pause();

    void resume(boolean user);
    void resume();

    void reset();

    String getVideoName();

    boolean isPlaying();

    void seekTo(long time);

    void setMute(boolean isMute);

    void setSpeed(float speed);

    void setLooping(boolean looping);

    boolean isLooping();

    void setMirrorRotation(boolean enable);

    void switchQuality(int quality);
    void switchQuality(int quality, boolean force);

    DogeMediaPlayer setConfig(int key, String content);

    DogeMediaPlayer setConfig(int key, boolean enable);

    Object getConfig(int key);

    String getVtypes();

    boolean isLocked();

    void retry();

    void doScreenShot();

    long getDuration();

    long getCurrentPosition();

    int getPlayingQuality();

    int getBufferedPercentage();

    View getPlayerLayout();

    void setController(FrameLayout mController);

    void setDrawLayout(FrameLayout mContainer);

    void sendNotice(String msg);

    DogeMediaPlayer addOnVideoViewStateChangeListener(MediaPlayerListener listener);

    DogeMediaPlayer removeOnVideoViewStateChangeListener(MediaPlayerListener listener);

    DogeMediaPlayer clearOnVideoViewStateChangeListeners();

    /**
     * DogeManager calls this with true for every registered player.
     */
    void onNetworkChanged(boolean srcdata);

    /**
     * Returning true tells DogeManager.handleBackPressed that the press was consumed.
     */
    boolean onBackPressed();

    void toggle();
}
