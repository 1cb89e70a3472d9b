package app.player;

/**
 * Receives AspectTextureView's sizes array on every size change and measure pass.
 */
public interface SizeListener {
    void onSizeChanged(int[] sizes);
}
