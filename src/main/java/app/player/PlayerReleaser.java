/*
 * Runnable that releases the VideoPlayer's media player, its Surface and the standby Surface,
 * skipping any that are null; the fields keep their references afterwards.
 */
package app.player;

public class PlayerReleaser implements Runnable {
    public final VideoPlayer player;

    public PlayerReleaser(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.mediaPlayer != null) {
            player.mediaPlayer.release();
        }
        if (player.surface != null) {
            player.surface.release();
        }
        if (player.nextSurface != null) {
            player.nextSurface.release();
        }
    }
}
