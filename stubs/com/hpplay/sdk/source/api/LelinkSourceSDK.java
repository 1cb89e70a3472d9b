/*
 * Stand-in for the Lelink (Hpplay) casting SDK's entry point, com.hpplay.sdk.source.api.
 * LelinkSourceSDK. The SDK is a proprietary AAR that no registry serves. Here the cast device is
 * the host: a browse finds only the devices the host has added with addDevice, a connect succeeds
 * for those, and a play request on a connected device is accepted (loading, then started). The
 * host's own controls on the device (pause, seek, stop) are reported as the SDK reports them. Every
 * callback arrives later on the main thread, as the SDK's answers come from the network.
 */
package com.hpplay.sdk.source.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.ArrayList;
import java.util.List;

public class LelinkSourceSDK {
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LelinkServiceInfo> hostDevices = new ArrayList<>();
    private LelinkServiceInfo connected;
    private String playing;
    private boolean browsing;
    private IBrowseListener browseListener;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    /**
     * Searches for devices. type picks the protocols (1 is Lelink); the host answers for any.
     * Devices added later are reported while the search goes on.
     */
    public void browse(int type) {
        browsing = true;
        reportBrowse();
    }

    /**
     * Host side: a device appears on the network.
     */
    public void addDevice(LelinkServiceInfo device) {
        hostDevices.add(device);
        if (browsing) {
            reportBrowse();
        }
    }

    private void reportBrowse() {
        final List<LelinkServiceInfo> found = new ArrayList<>(hostDevices);
        handler.post(() -> {
            if (browseListener != null) {
                browseListener.onBrowse(found.isEmpty() ? IBrowseListener.BROWSE_TIMEOUT : IBrowseListener.BROWSE_SUCCESS, found);
            }
        });
    }

    /**
     * Connects a device the host has added; one device is connected at a time, so a device
     * connected before is let go first.
     */
    public void connect(final LelinkServiceInfo device) {
        handler.post(() -> {
            if (connectListener == null) {
                return;
            }
            if (device == null || !isHostDevice(device)) {
                connectListener.onDisconnect(device, IConnectListener.CONNECT_ERROR_FAILED, 0);
                return;
            }
            if (connected != null && connected != device) {
                LelinkServiceInfo previous = connected;
                previous.setConnect(false);
                connected = null;
                connectListener.onDisconnect(previous, IConnectListener.CONNECT_INFO_DISCONNECT, 0);
            }
            device.setConnect(true);
            connected = device;
            connectListener.onConnect(device, 0);
        });
    }

    private boolean isHostDevice(LelinkServiceInfo device) {
        for (LelinkServiceInfo hostDevice : hostDevices) {
            if (hostDevice == device || (hostDevice.getUid() != null && TextUtils.equals(hostDevice.getUid(), device.getUid()))) {
                return true;
            }
        }
        return false;
    }

    public List<LelinkServiceInfo> getConnectInfos() {
        List<LelinkServiceInfo> infos = new ArrayList<>();
        if (connected != null) {
            infos.add(connected);
        }
        return infos;
    }

    /**
     * Asks the connected device to play url; mediaType is 101 audio, 102 video or 103 image.
     */
    public void startPlayMedia(String url, int mediaType) {
        handler.post(() -> {
            if (playListener == null) {
                return;
            }
            if (connected == null) {
                playListener.onError(ILelinkPlayerListener.PUSH_ERROR_NOT_CONNECTED, 0);
                return;
            }
            playing = url;
            playListener.onLoading();
            playListener.onStart();
        });
    }

    /**
     * Host side: the URL the connected device plays; null when it plays nothing.
     */
    public String getPlayingUrl() {
        return playing;
    }

    /**
     * Host side: the device is paused with its own controls.
     */
    public void pauseOnDevice() {
        handler.post(() -> {
            if (playListener != null && playing != null) {
                playListener.onPause();
            }
        });
    }

    /**
     * Host side: the device is moved to a position (ms) with its own controls.
     */
    public void seekOnDevice(final int position) {
        handler.post(() -> {
            if (playListener != null && playing != null) {
                playListener.onSeekComplete(position);
            }
        });
    }

    /**
     * Host side: the device stops playing.
     */
    public void stopOnDevice() {
        handler.post(() -> {
            if (playListener != null && playing != null) {
                playing = null;
                playListener.onStop();
            }
        });
    }
}
