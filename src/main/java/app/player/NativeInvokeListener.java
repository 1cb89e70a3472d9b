/*
 * Native-invoke listener that ignores its VideoPlayer argument and accepts every event by
 * returning true without acting on it.
 */
package app.player;

import android.os.Bundle;

import com.elvetro.support.IJKPlayer.IjkMediaPlayer;

public class NativeInvokeListener implements IjkMediaPlayer.OnNativeInvokeListener {

    public NativeInvokeListener(VideoPlayer videoPlayer) {
    }

    @Override
    public boolean onNativeInvoke(int what, Bundle bundle) {
        return true;
    }

}
