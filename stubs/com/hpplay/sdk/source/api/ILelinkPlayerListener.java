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
}
