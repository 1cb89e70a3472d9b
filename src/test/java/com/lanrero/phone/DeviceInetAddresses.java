package com.lanrero.phone;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a device, InetAddresses.isNumericAddress is true only for an address literal. Robolectric's
 * version also says true for a host name that resolves ("localhost"), which sends the OSS SDK down
 * its IP-endpoint path (a null Host header). This shadow answers as a device does.
 */
@Implements(InetAddresses.class)
public class DeviceInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}
