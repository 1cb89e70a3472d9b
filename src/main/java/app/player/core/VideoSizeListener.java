package app.player.core;

import app.player.VideoPlayer;

import com.elvetro.support.IJKPlayer.IMediaPlayer;

/**
 * Size listener of the buffering player during a quality switch: the same as VideoPlayer's
 * sizeChangedListener, but for nextPlayerView.
 */
public class VideoSizeListener implements IMediaPlayer.OnVideoSizeChangedListener {
    public final VideoPlayer player;

    public VideoSizeListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        if (videoWidth != 0 && videoHeight != 0 && player.nextPlayerView != null) {
            player.nextPlayerView.setVideoSize(videoWidth, videoHeight, sarNum, sarDen);
        }
    }
}
