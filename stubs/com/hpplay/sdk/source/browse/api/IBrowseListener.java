/*
 * Stand-in for the Lelink (Hpplay) casting SDK's browse callback. The SDK is a proprietary AAR
 * that no registry serves; the cast device is the host.
 */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    /** Devices were found; the list holds all of them. */
    int BROWSE_SUCCESS = 1;
    /** The search ended without finding a device; the list is empty. */
    int BROWSE_TIMEOUT = 3;

    void onBrowse(int resultCode, List<LelinkServiceInfo> list);
}
