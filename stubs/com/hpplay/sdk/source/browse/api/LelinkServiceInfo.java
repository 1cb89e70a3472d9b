/*
 * Stand-in for the Lelink (Hpplay) casting SDK's com.hpplay.sdk.source.browse.api.LelinkServiceInfo.
 * The SDK is a proprietary AAR that no registry serves; the cast device is the host. This type
 * keeps only what the app reads, plus a constructor for the host to describe a device.
 */
package com.hpplay.sdk.source.browse.api;

/**
 * A cast receiver found on the network.
 */
public class LelinkServiceInfo {
    private final String name;
    private final String uid;
    private final String ip;
    private boolean connect;

    public LelinkServiceInfo(String name, String uid, String ip) {
        this.name = name;
        this.uid = uid;
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getIp() {
        return ip;
    }

    /**
     * True while this device is the one connected.
     */
    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
