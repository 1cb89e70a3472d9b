/*
 * Runnable that removes the VideoPlayer's current playerView from its container, and does nothing
 * while no container has been set.
 */
package app.player;

public class ViewRemover implements Runnable {
    public final VideoPlayer player;

    public ViewRemover(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.container != null) {
            player.container.removeView(player.playerView);
        }
    }
}
