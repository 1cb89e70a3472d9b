/*
 * On an error, tears down the VideoPlayer's standby stream switch: queued switch and retry
 * runnables are cancelled, the next player is released, its view removed and its SurfaceTexture
 * released, then the next fields are cleared and switchPending is reset.
 */
package app.player;

import com.elvetro.support.IJKPlayer.IMediaPlayer;

public class ErrorListener implements IMediaPlayer.OnErrorListener {
    public final VideoPlayer player;

    public ErrorListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Cancelled first so a posted switch check cannot promote the player that is being
        // discarded.
        player.container.removeCallbacks(player.switchRunnable);
        player.container.removeCallbacks(player.retryRunnable);
        if (player.nextMediaPlayer != null) {
            player.nextMediaPlayer.setSurface(null);
            player.nextMediaPlayer.release();
        }
        player.container.removeView(player.nextPlayerView);
        player.nextPlayerView = null;
        player.nextSurfaceTexture.release();
        player.nextSurfaceTexture = null;
        player.nextMediaPlayer = null;
        player.switchPending = false;
        return true;
    }
}
