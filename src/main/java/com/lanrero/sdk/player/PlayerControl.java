/*
 * Declares the contract for a media player: a mutable MediaItem holder, the PlayerState values, a
 * PlayerListener for state, error, prepared and completion events, and the control methods an
 * implementation provides. The control methods cover setup, transport control, position queries,
 * the playlist, the video view and frame capture.
 */
package com.lanrero.sdk.player;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.exoplayer2.LoadControl;

import java.util.List;

public interface PlayerControl {

    /**
     * Mutable holder filled only through setters: until set, the title is null and the numbbers
     * are zero; title, index and count can be read back.
     */
    public static class MediaItem {
        private String title;
        private int index;
        private int count;

        public void setDuration(long duration) {
            this.duration = duration;
        }

        private long duration;

        public void setCount(int count) {
            this.count = count;
        }

        private int bitrate;

        public void setBitrate(int bitrate) {
            this.bitrate = bitrate;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getIndex() {
            return index;
        }

        public int getCount() {
            return count;
        }
    }

    public enum PlayerState {
        init,
        ready,
        playing,
        paused,
        loading,
        seeking,
        error,
        end
    }

    /**
     * Callbacks an implementation raises; onError carries both a resource id and a message string.
     */
    public interface PlayerListener {

        void onStateChange(PlayerState state);
        void onStateReset(PlayerState state);
        void onError(int resId, String errorMessage);
        void onPrepared();
        void onCompletion();
    }

    /**
     * The current item, its position in the playlist and the playlist size travel together in
     * MediaItem.
     */
    void setMediaItem(MediaItem item);
    void setMediaSource(String keyword, LoadControl source);
    void setVideoName(String videoName);
    String getVideoName();
    void prepare();

    void play();
    void pause();
    void resume();

    void stop();
    void release();

    void seekTo(long position);
    void setSpeed(Float speed);

    boolean isPlaying();
    long getDuration();

    long getPosition();
    long getBufferedPosition();

    /**
     * Position setters and getters use the same long unit as seekTo and getDuration.
     */
    void setLastPosition(long position);
    List<MediaItem> getPlaylist();
    MediaItem getCurrentItem();
    View getVideoView();
    Bitmap captureFrame();
}
