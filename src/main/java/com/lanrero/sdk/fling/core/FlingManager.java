package com.lanrero.sdk.fling.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.IConnectListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.lanrero.sdk.fling.model.FlingMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 投屏管理类：搜索设备、连接设备、向设备发送播放命令，并把结果转成状态码通知页面。
 * <p>
 * Wraps the Lelink SDK. Its callbacks are turned into the STATE_ codes below and delivered to
 * every listener on the main thread. getDevices holds the devices of the last search.
 */
public class FlingManager {

    /** 搜索到设备，data 为设备列表 */
    public static final int STATE_SEARCH_SUCCESS = 1;
    /** 搜索结束，没有设备 */
    public static final int STATE_SEARCH_NO_RESULT = 3;
    /** 连接成功，data 为设备 */
    public static final int STATE_CONNECT_SUCCESS = 10;
    /** 连接断开，data 为设备 */
    public static final int STATE_DISCONNECT = 11;
    /** 连接失败，data 为设备 */
    public static final int STATE_CONNECT_FAILURE = 12;
    /** 设备开始播放 */
    public static final int STATE_PLAY = 20;
    /** 设备暂停播放 */
    public static final int STATE_PAUSE = 21;
    /** 设备播放完成 */
    public static final int STATE_COMPLETION = 22;
    /** 设备停止播放 */
    public static final int STATE_STOP = 23;
    /** 设备跳转完成，data 为位置（毫秒） */
    public static final int STATE_SEEK_COMPLETE = 24;
    /** 播放进度，data 为 long[]{总长度, 当前位置}（毫秒） */
    public static final int STATE_POSITION_UPDATE = 25;
    /** 播放出错 */
    public static final int STATE_PLAY_ERROR = 26;
    /** 设备开始加载 */
    public static final int STATE_LOADING = 27;

    /** sendCommand: play the URL as audio, video or image on the connected device. */
    public static final int COMMAND_PLAY_AUDIO = 101;
    public static final int COMMAND_PLAY_VIDEO = 102;
    public static final int COMMAND_PLAY_IMAGE = 103;

    private static FlingManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FlingUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LelinkServiceInfo> devices = new ArrayList<>();
    private final LelinkSourceSDK sdk;

    /**
     * Called once at start-up; sets the SDK's listeners up.
     */
    public static void init(Application application) {
        getInstance(application);
    }

    public static synchronized FlingManager getInstance(Context context) {
        if (instance == null) {
            instance = new FlingManager();
        }
        return instance;
    }

    private FlingManager() {
        sdk = LelinkSourceSDK.getInstance();
        sdk.setBrowseResultListener(browseListener);
        sdk.setConnectListener(connectListener);
        sdk.setPlayListener(playerListener);
    }

    /**
     * A listener added twice is called once.
     */
    public void addListener(FlingUpdateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FlingUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The devices of the last search, as a new list.
     */
    public List<LelinkServiceInfo> getDevices() {
        return new ArrayList<>(devices);
    }

    public List<LelinkServiceInfo> getConnectedDevices() {
        return sdk.getConnectInfos();
    }

    /**
     * Starts a device search; type picks the protocols (1 is Lelink).
     */
    public void browse(int type) {
        sdk.browse(type);
    }

    public void connect(LelinkServiceInfo device) {
        sdk.connect(device);
    }

    /**
     * Sends a command for url to the connected device. The play commands (101 audio, 102 video,
     * 103 image) need no data; an empty URL or an unknown command is reported as STATE_PLAY_ERROR.
     */
    public void sendCommand(String url, int command, Object data) {
        switch (command) {
            case COMMAND_PLAY_AUDIO:
            case COMMAND_PLAY_VIDEO:
            case COMMAND_PLAY_IMAGE:
                if (TextUtils.isEmpty(url)) {
                    notifyListeners(STATE_PLAY_ERROR, "播放地址为空", data);
                    return;
                }
                sdk.startPlayMedia(url, command);
                break;
            default:
                notifyListeners(STATE_PLAY_ERROR, "不支持的命令：" + command, data);
                break;
        }
    }

    /**
     * Delivers on the main thread; the SDK may answer from its own threads.
     */
    private void notifyListeners(final int state, final String text, final Object data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> notifyListeners(state, text, data));
            return;
        }
        FlingMessage message = new FlingMessage(text, data);
        for (FlingUpdateListener listener : listeners) {
            listener.onUpdate(state, message);
        }
    }

    private final IBrowseListener browseListener = new IBrowseListener() {
        @Override
        public void onBrowse(int resultCode, List<LelinkServiceInfo> list) {
            final List<LelinkServiceInfo> found = list == null ? new ArrayList<>() : new ArrayList<>(list);
            // The list is replaced on the main thread, where the screen reads it.
            mainHandler.post(() -> {
                devices.clear();
                devices.addAll(found);
                if (resultCode == IBrowseListener.BROWSE_SUCCESS && !found.isEmpty()) {
                    notifyListeners(STATE_SEARCH_SUCCESS, "搜索到" + found.size() + "个设备", found);
                } else {
                    notifyListeners(STATE_SEARCH_NO_RESULT, "未搜索到设备", found);
                }
            });
        }
    };

    private final IConnectListener connectListener = new IConnectListener() {
        @Override
        public void onConnect(LelinkServiceInfo serviceInfo, int extra) {
            notifyListeners(STATE_CONNECT_SUCCESS, nameOf(serviceInfo) + "连接成功", serviceInfo);
        }

        @Override
        public void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra) {
            if (what == IConnectListener.CONNECT_ERROR_FAILED) {
                notifyListeners(STATE_CONNECT_FAILURE, nameOf(serviceInfo) + "连接失败", serviceInfo);
            } else {
                notifyListeners(STATE_DISCONNECT, nameOf(serviceInfo) + "已断开连接", serviceInfo);
            }
        }
    };

    private final ILelinkPlayerListener playerListener = new ILelinkPlayerListener() {
        @Override
        public void onLoading() {
            notifyListeners(STATE_LOADING, "开始加载", null);
        }

        @Override
        public void onStart() {
            notifyListeners(STATE_PLAY, "开始播放", null);
        }

        @Override
        public void onError(int what, int extra) {
            notifyListeners(STATE_PLAY_ERROR, "投屏失败(" + what + ")", null);
        }

        @Override
        public void onPause() {
            notifyListeners(STATE_PAUSE, "暂停播放", null);
        }

        @Override
        public void onCompletion() {
            notifyListeners(STATE_COMPLETION, "播放完成", null);
        }

        @Override
        public void onStop() {
            notifyListeners(STATE_STOP, "播放结束", null);
        }

        @Override
        public void onSeekComplete(int position) {
            notifyListeners(STATE_SEEK_COMPLETE, "：" + position / 1000 + "秒", position);
        }

        @Override
        public void onPositionUpdate(long duration, long position) {
            notifyListeners(STATE_POSITION_UPDATE, position + "/" + duration, new long[]{duration, position});
        }
    };

    private static String nameOf(LelinkServiceInfo serviceInfo) {
        return serviceInfo == null || serviceInfo.getName() == null ? "设备" : serviceInfo.getName();
    }
}
