/*
 * Info listener that posts the player's switchRunnable to the container when the info code is 3,
 * so the switch check runs on the container's UI thread; every event returns true.
 */
package app.player;

import com.elvetro.support.IJKPlayer.IMediaPlayer;

public class PlaybackInfoListener implements IMediaPlayer.OnInfoListener {
    public final VideoPlayer player;

    public PlaybackInfoListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == 3) {
            player.container.post(player.switchRunnable);
        }
        return true;
    }
}
