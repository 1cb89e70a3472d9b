/*
 * Copies VideoPlayer.scaleMode into the aspectMode of both the current and the standby
 * AspectTextureView and requests a layout on each, so the mode applies on the next measure; null
 * views are skipped.
 */
package app.player;

public class ModeUpdater implements Runnable {
    private final VideoPlayer videoPlayer;

    public ModeUpdater(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void run() {
        if (videoPlayer.playerView != null) {
            videoPlayer.playerView.aspectMode = videoPlayer.scaleMode;
            videoPlayer.playerView.requestLayout();
        }
        if (videoPlayer.nextPlayerView != null) {
            videoPlayer.nextPlayerView.aspectMode = videoPlayer.scaleMode;
            videoPlayer.nextPlayerView.requestLayout();
        }
    }
}
