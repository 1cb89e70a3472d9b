/*
 * Texture listener that VideoPlayer installs on a promoted standby view. It keeps one
 * SurfaceTexture and one Surface per player across view detach and reattach: a texture the player
 * already holds is handed back to the view, otherwise the new texture becomes the player's output.
 */
package app.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class SurfaceListener implements TextureView.SurfaceTextureListener {
    public final VideoPlayer player;

    public SurfaceListener(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (player.surfaceTexture != null) {
            player.playerView.setSurfaceTexture(player.surfaceTexture);
        } else {
            player.surfaceTexture = texture;
            // Any earlier Surface is released before a new one wraps the adopted texture.
            if (player.surface != null) {
                player.surface.release();
                player.surface = null;
            }
            player.surface = new Surface(player.surfaceTexture);
            player.mediaPlayer.setSurface(player.surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets TextureView release the texture, which happens only when the player
        // holds none.
        return player.surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }
}
