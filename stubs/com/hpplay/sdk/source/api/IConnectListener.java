/*
 * Stand-in for the Lelink (Hpplay) casting SDK's connect callback. The SDK is a proprietary AAR
 * that no registry serves; the cast device is the host.
 */
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
    /** onDisconnect: a connected device was let go (another one was connected). */
    int CONNECT_INFO_DISCONNECT = 212000;
    /** onDisconnect: the device could not be connected. */
    int CONNECT_ERROR_FAILED = 212010;

    void onConnect(LelinkServiceInfo serviceInfo, int extra);

    void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra);
}
