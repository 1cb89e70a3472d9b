/*
 * Passes each size array a SizeListener receives on to the player's callback, cast to
 * DmpStd.SizeCallback.
 */
package app.player;

import com.elvetro.support.DmpStd;

public class SizeForwarder implements SizeListener {
    public final VideoPlayer player;

    public SizeForwarder(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onSizeChanged(int[] sizes) {
        ((DmpStd.SizeCallback) this.player.callback).updateSizes(sizes);
    }
}
