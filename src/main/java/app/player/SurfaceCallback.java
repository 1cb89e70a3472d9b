/*
 * Connects a TextureView's surface to the player's next media player through the player's shared
 * fields. A texture that was already saved is reattached to nextPlayerView. Otherwise the new
 * texture is saved, wrapped in a fresh Surface and passed to nextMediaPlayer.
 */
package app.player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class SurfaceCallback implements TextureView.SurfaceTextureListener {
    public final VideoPlayer player;

    public SurfaceCallback(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        SurfaceTexture surfaceTexture = this.player.nextSurfaceTexture;
        // With a texture already saved, it is reattached to the view, and nextSurface and the
        // media player are left untouched.
        if (surfaceTexture != null) {
            this.player.nextPlayerView.setSurfaceTexture(surfaceTexture);
            return;
        }
        this.player.nextSurfaceTexture = surface;
        // The earlier Surface is released before a new one wraps the new texture.
        if (this.player.nextSurface != null) {
            this.player.nextSurface.release();
            this.player.nextSurface = null;
        }
        this.player.nextSurface = new Surface(surface);
        this.player.nextMediaPlayer.setSurface(this.player.nextSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture, so while one is saved it
        // survives for reattachment above.
        return this.player.nextSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
