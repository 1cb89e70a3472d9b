/*
 * Stand-in for the Lelink (Hpplay) casting SDK's playback callback. The SDK is a proprietary AAR
 * that no registry serves; the cast device is the host.
 */
package com.hpplay.sdk.source.api;

public interface ILelinkPlayerListener {
    /** onError: nothing is connected to play on. */
    int PUSH_ERROR_NOT_CONNECTED = 210010;

    void onLoading();

    void onStart();

    void onError(int what, int extra);

    void onPause();

    void onCompletion();

    void onStop();

    /** The device has moved to position (ms). */
    void onSeekComplete(int position);

    /** Where the device is in the media, both in ms. */
    void onPositionUpdate(long duration, long position);
}
