package app.player;

/**
 * Events the player core reports to its owner. DmpStd's callback object implements it through
 * DmpStd.PlayerCallbackImpl.
 */
public interface PlayerCallback {
    void onError();

    void onPrepared();

    void onStart();

    void onPause();

    /**
     * sizes as AspectTextureView publishes them: [0,1] measured, [2,3] spec default, [4,5] video.
     */
    void onSizeChanged(int[] sizes);

    void onSwitchStart();
}
