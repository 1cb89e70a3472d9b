/*
 * Wraps a video player core behind the DogeMediaPlayer API: it holds the playback config, loads
 * video metadata, opens streams, moves the player view in and out of full screen, and reports
 * every event to registered listeners. Init starts a worker thread that either replays stored
 * offline data or asks DogeInfoManager for the info record, whose arrival in InfoListener loads
 * and applies config, registers each stream with DogeLib and opens the chosen quality. Core events
 * come back through mCoreListener and are fanned out by ListenerDispatcher, which also requests
 * and abandons audio focus on start and pause. Config values share a per-key version map, so
 * values set through the public setters outrank defaults taken from the info record. setDrawLayout
 * must run before full screen, orientation or keep-screen-on work, because it supplies
 * parentLayout and creates the orientation listener and audio objects.
 */
package com.elvetro.support;

import app.player.AspectTextureView;
import app.player.BasePlayer;
import app.player.ErrorListener;
import app.player.NativeInvokeListener;
import app.player.PlaybackInfoListener;
import app.player.PlayerCallback;
import app.player.core.PlayerLayout;
import app.player.ModeUpdater;
import app.player.PlayerReleaser;
import app.player.SurfaceCallback;
import app.player.VideoPlayer;
import app.player.core.VideoSizeListener;
import app.player.ViewRemover;
import app.player.core.util.ActivityUtil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elvetro.support.IJKPlayer.IjkMediaPlayer;
import com.elvetro.support.PlayerUtil.DogeLib;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DmpStd implements DogeMediaPlayer {
    /**
     * Orientation codes kept in currentOrientation; its start value 0 matches none of them, so the
     * first sensor reading in any of the three ranges always acts.
     */
    public static final int PORTRAIT = 1;
    public static final int LANDSCAPE = 2;
    public static final int REVERSE_LANDSCAPE = 3;
    /**
     * Copy of the last size array from the core; startFullScreen treats entries 4 and 5 as the
     * shape of the video and refuses to act while either is 0.
     */
    public int[] ViewSize = new int[6];
    public FrameLayout parentLayout;
    public PlayerLayout playerLayout;
    public OrientationEventListener orientationEventListener;
    public Context mContext;
    public BasePlayer mCore;
    public int mCurrentVtype;
    /**
     * isInited turns true only after the online info record has been processed, and
     * getBufferedPercentage relies on it before reporting local files as fully buffered.
     */
    public boolean isFullScreen, isInited = false, isLocked = false;
    public boolean isAutoRotate = true;
    public AudioManager mAudioManager;
    public AudioFocusHelper mAudioFocusHelper;
    /**
     * Set by pause(true) to whether playback was running, so resume(true) restarts only what the
     * focus loss actually stopped.
     */
    public boolean inCyclePause = false;
    /**
     * Replaced when the online info record arrives or offline data is read; all video lookups,
     * duration and name read from it.
     */
    public DogeInfoManager.InfoSource mInfoData = new DogeInfoManager.JsonInfoData("", null);
    public List<MediaPlayerListener> mMediaPlayerListeners;
    public int currentOrientation = 0;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that built this
     * object; keep-screen-on and view moves go through it.
     */
    public Handler handler = new Handler();
    public ListenerDispatcher Listener;
    public ConfigStore mConfig = new ConfigStore();
    public String title = null;
    /**
     * Gets its User-Agent in Init and is passed to every play and openSource call that sends
     * headers.
     */
    public Map<String, String> headers = new HashMap<>();
    /**
     * Receives the three info record types requested from DogeInfoManager: 0 is the main record, 1
     * the thumbnail and 2 the storyboard. Type 0 is what starts playback, and it asks for the
     * other two once the source id and key are known.
     */
    public DogeInfoManager.infoListener InfoListener = new DogeInfoManager.infoListener() {
        @Override
        public void onInfoUpdate(int infoType, DogeInfoManager.InfoData mInfoData) {
            // Stored before the switch so LoadConfig, getVtypes and getVideoInfoByVtype below read
            // the new record.
            DmpStd.this.mInfoData = mInfoData;
            switch (infoType) {
                case 1:
                    Listener.notifyThumb(mInfoData.getThumb());
                    break;
                // Main record: config defaults are loaded and applied, streams are registered, the
                // quality is picked and the source is opened, in that order.
                case 0:
                    // LoadConfig must come first: it stores the record's defaults (version 1), and
                    // ApplyConfig pushes whatever values won into the core.
                    LoadConfig();
                    ApplyConfig();
                    Listener.notifyPlayercfg(mInfoData.getPlaycfg());
                    // Issued with this listener, so their replies come back here as cases 1 and 2;
                    // sourceId must hold an integer string or Integer.valueOf throws.
                    if (getConfig(1) != null && getConfig(2) != null) {
                        DogeInfoManager.addDogeInfoRequest(Integer.valueOf((String) getConfig(1)), (String) getConfig(2), 1, this);
                        DogeInfoManager.addDogeInfoRequest(Integer.valueOf((String) getConfig(1)), (String) getConfig(2), 2, this);
                    }
                    int localflag = -1;
                    // getVideos is a map keyed by Integer; this looks up keys 0 to size-1, so a
                    // key outside that range is never visited and a missing key yields null and is
                    // skipped.
                    for (int i = 0; i < mInfoData.getVideos().size(); i++) {
                        VideoInfo videoInfo = mInfoData.getVideos().get(i);
                        if (videoInfo != null) {
                            // Only the first local entry triggers the notice and is remembered;
                            // later local entries are still registered below.
                            if (videoInfo.isLocal && localflag == -1) {
                                sendNotice(mContext.getResources().getString(R.string.dgplayer_localplay));
                                localflag = i;
                            }
                            // Every entry, local or remote, is registered under its uniqueId so
                            // getPlayUrl can later resolve it for switching and reconnects.
                            DogeLib.addStream(mContext, videoInfo.uniqueId, videoInfo.format, videoInfo.url);
                        }
                    }
                    // A local copy wins over the record's default quality: it goes through the
                    // public setter at version 2, which outranks the version 1 default written by
                    // LoadConfig.
                    if (localflag != -1) {
                        VideoInfo videoInfo = mInfoData.getVideos().get(localflag);
                        if (videoInfo != null) {
                            setConfig(5, String.valueOf(videoInfo.vtype));
                        }

                    }
                    // Config 5 holds the vtype as a string; for example "2" from the default or a
                    // local entry becomes mCurrentVtype 2, which listeners then see with the full
                    // quality list.
                    mCurrentVtype = Integer.parseInt((String) getConfig(5));
                    Listener.notifyVideoInfo(mCurrentVtype, getVtypes());
                    VideoInfo videoInfo = getVideoInfoByVtype(mCurrentVtype);
                    // With no entry of that vtype nothing is opened, yet isInited still turns
                    // true.
                    if (videoInfo != null) {
                        VideoPlayer player = (VideoPlayer) mCore;
                        // The fourth argument is the isStopped flag that ApplyConfig just copied
                        // from config key 4.
                        player.openSource(DogeLib.getPlayUrl(mContext, videoInfo.uniqueId), null, 0L, player.isStopped);
                    }
                    isInited = true;
                    break;
                case 2:
                    // The record's storyboard images, interval and duration go out in that order,
                    // matching the offline path.
                    Listener.notifyStoryboard(mInfoData.getStoryboradImg(),
                            mInfoData.getStoryboardInterval(), mInfoData.getStoryboradDuration());
                    break;
            }
        }
    };
    /**
     * The single callback object handed to the core; each event is forwarded through Listener and
     * keeps the screen awake only between prepared and pause or error.
     */
    public PlayerCallback mCoreListener = new PlayerCallbackImpl() {
        @Override
        public void onError() {
            Listener.notifyError(0);
            setKeepScreenOn(false);
        }

        @Override
        public void onPrepared() {
            Listener.notifyPrepared();
            setKeepScreenOn(true);
        }

        @Override
        public void onStart() {
            Listener.notifyStart();
        }

        @Override
        public void onPause() {
            Listener.notifyPause();
            setKeepScreenOn(false);
        }

        @Override
        public void onSizeChanged(int[] data) {
            // The clone keeps a private copy, so later writes to the caller's array do not change
            // what startFullScreen reads.
            ViewSize = data.clone();
            Listener.notifyPlayerSizeChange(data);
        }

        @Override
        public void onSwitchStart() {

        }
    };

    public DmpStd(Context context) {
        // Built first because the core callbacks and info listeners created next report through
        // it.
        Listener = new ListenerDispatcher();
        // The Activity is taken from the given context before it is swapped for the application
        // context, which has no Activity.
        final Activity activity = ActivityUtil.getActivity(context);
        mContext = context.getApplicationContext();
        playerLayout = new PlayerLayout(context);
        playerLayout.setBackgroundColor(Color.BLACK);
        // Registration runs later through the view's message queue, after the constructor and core
        // creation have finished.
        playerLayout.post(new Runnable() {
            @Override
            public void run() {
                DogeManager.getInstance(activity).registerPlayer(activity, DmpStd.this);
            }
        });
        InitIJKPlayer();
    }

    /**
     * Creates the core once; the callback must be set before createPlayer so no early event is
     * missed, and the container ties the core's views to playerLayout.
     */
    private void InitIJKPlayer() {
        if (mCore == null) {
            mCore = new VideoPlayer(mContext);
            mCore.callback = mCoreListener;
            mCore.createPlayer();
            mCore.setContainer(playerLayout);
        }
    }

    /**
     * Pushes the winning config into the core: key 4 goes to isStopped, then mute (8), looping (9)
     * and auto-rotate (6) through their public setters, which also notify listeners.
     */
    private void ApplyConfig() {
        ((VideoPlayer) mCore).isStopped = (Boolean) getConfig(4);
        setMute((Boolean) getConfig(8));
        setLooping((Boolean) getConfig(9));
        setAutoRotate((Boolean) getConfig(6));
    }

    /**
     * Writes defaults from the info record at version 1, so they fill keys the caller never set
     * but never replace a value set through a public setter at version 2.
     */
    private void LoadConfig() {
        // For example, with a default vtype of 3 and no earlier setConfig(5, ...), config 5
        // becomes "3"; after setConfig(5, "1") it stays "1".
        setConfig(5, String.valueOf(mInfoData.getDefaultVtype()), 1);
        boolean muted = false;
        if (mInfoData.getPlaycfg() != null) {
            // Any JSON error is swallowed here, leaving muted false, so a broken player config
            // still lets playback start unmuted.
            try {
                JSONObject obj = new JSONObject(mInfoData.getPlaycfg());
                if (obj.has("switcher")) {
                    if (obj.getJSONObject("switcher").has("controller")) {
                        boolean controller = obj.getJSONObject("switcher").getBoolean("controller");
                    }
                    if (obj.getJSONObject("switcher").has("controllerAutoHide")) {
                        boolean controllerAutoHide = obj.getJSONObject("switcher").getBoolean("controllerAutoHide");
                    }
                    if (obj.getJSONObject("switcher").has("bar")) {
                        boolean bar = obj.getJSONObject("switcher").getBoolean("bar");
                    }
                    if (obj.getJSONObject("switcher").has("seekForward")) {
                        boolean seekForward = obj.getJSONObject("switcher").getBoolean("seekForward");
                    }
                    if (obj.getJSONObject("switcher").has("thumbnail")) {
                        boolean thumbnail = obj.getJSONObject("switcher").getBoolean("thumbnail");
                    }
                    if (obj.getJSONObject("switcher").has("playBtn")) {
                        boolean playBtn = obj.getJSONObject("switcher").getBoolean("playBtn");
                    }
                    if (obj.getJSONObject("switcher").has("clickPause")) {
                        boolean clickPause = obj.getJSONObject("switcher").getBoolean("clickPause");
                    }
                    if (obj.getJSONObject("switcher").has("volumeBtn")) {
                        boolean volumeBtn = obj.getJSONObject("switcher").getBoolean("volumeBtn");
                    }
                    if (obj.getJSONObject("switcher").has("time")) {
                        boolean time = obj.getJSONObject("switcher").getBoolean("time");
                    }
                    if (obj.getJSONObject("switcher").has("quality")) {
                        boolean quality = obj.getJSONObject("switcher").getBoolean("quality");
                    }
                    if (obj.getJSONObject("switcher").has("speed")) {
                        boolean speed = obj.getJSONObject("switcher").getBoolean("speed");
                    }
                    if (obj.getJSONObject("switcher").has("loop")) {
                        boolean loop = obj.getJSONObject("switcher").getBoolean("loop");
                    }
                    if (obj.getJSONObject("switcher").has("full")) {
                        boolean full = obj.getJSONObject("switcher").getBoolean("full");
                    }
                    if (obj.getJSONObject("switcher").has("notice")) {
                        boolean notice = obj.getJSONObject("switcher").getBoolean("notice");
                    }
                    if (obj.getJSONObject("switcher").has("keyboardSeek")) {
                        boolean keyboardSeek = obj.getJSONObject("switcher").getBoolean("keyboardSeek");
                    }
                    // The switcher's muted flag is the one switcher value that is carried past
                    // this block, into config 8.
                    if (obj.getJSONObject("switcher").has("muted")) {
                        muted = obj.getJSONObject("switcher").getBoolean("muted");
                    }
                }
                if (obj.has("theme")) {
                    String theme = obj.getString("theme");
                    Pattern pattern = Pattern.compile("([0-9A-Fa-f])+");
                    Matcher matcher = pattern.matcher(theme);
                    if (matcher.find()) {
                        String color = matcher.group(0);
                    }
                }
                if (obj.has("hasCover")) {
                    boolean hasCover = obj.getBoolean("hasCover");
                }

            } catch (Exception e) {
            }
        }
        // Written even when no player config exists, in which case false is stored at version 1.
        setConfig(8, muted, 1);
    }

    /**
     * Public string setter: keys 1000 and above are first handed to every listener, then the value
     * is stored at version 2 like any other key.
     */
    @Override
    public DmpStd setConfig(int key, String value) {
        // Keys from 1000 up have no case in the private setter, so the listeners' onSetConfig is
        // their only effect.
        if (key >= 1000) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener listener : mMediaPlayerListeners) {
                    listener.onSetConfig(key, value);
                }
            }
        }
        // Version 2 marks caller-set values so that later version 1 defaults from LoadConfig
        // cannot replace them.
        return setConfig(key, value, 2);
    }

    @Override
    public DmpStd setConfig(int key, boolean value) {
        if (key >= 1000) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener listener : mMediaPlayerListeners) {
                    listener.onSetConfig(key, value);
                }
            }
        }
        return setConfig(key, value, 2);
    }

    /**
     * Only keys 4 and 6 to 9 are booleans; any other key is ignored and the config is unchanged.
     */
    private DmpStd setConfig(int key, boolean value, int version) {
        switch (key) {
            case 4:
                mConfig.hardwareDecode = BoolConfig(key, value, version);
                break;
            case 6:
                mConfig.autoRotate = BoolConfig(key, value, version);
                break;
            case 7:
                mConfig.offlinePlayback = BoolConfig(key, value, version);
                break;
            case 8:
                mConfig.muted = BoolConfig(key, value, version);
                break;
            case 9:
                mConfig.looping = BoolConfig(key, value, version);
                break;
        }
        return this;
    }

    /**
     * A null value is dropped before any version check, so it never clears a stored value. Key 3
     * writes the title directly with no version check, and boolean keys accept only "1" or "0" as
     * strings.
     */
    private DmpStd setConfig(int key, String value, int version) {
        if (value == null)
            return this;
        switch (key) {
            case 1:
                mConfig.sourceId = StringConfig(key, value, version);
                break;
            case 2:
                mConfig.sourceKey = StringConfig(key, value, version);
                break;
            case 3:
                title = value;
                break;
            case 5:
                mConfig.videoType = StringConfig(key, value, version);
                break;
            case 4:
                mConfig.hardwareDecode = BoolConfig(key, value, version);
                break;
            case 6:
                mConfig.autoRotate = BoolConfig(key, value, version);
                break;
            case 7:
                mConfig.offlinePlayback = BoolConfig(key, value, version);
                break;
            case 8:
                mConfig.muted = BoolConfig(key, value, version);
                break;
            case 9:
                mConfig.looping = BoolConfig(key, value, version);
                break;
        }
        return this;
    }

    // A value is only taken when its version is not lower than the one stored for the key
    private Boolean BoolConfig(int key, String value, int version) {
        // result stays null for any string other than "1" or "0", and such a value falls through
        // to the stored one without raising the key's version.
        Boolean result = null;
        Integer old_version = mConfig.versionByKey.get(key);
        // A key seen for the first time is recorded at version 0, so any first write (versions 1
        // or 2) passes the check.
        if (null == old_version) {
            old_version = 0;
            mConfig.versionByKey.put(key, old_version);
        }
        if (value.equals("1")) {
            result = true;
        } else if (value.equals("0")) {
            result = false;
        }
        // Example: key 8 set to "1" at version 2 records 2; a later "0" at version 1 fails 1 >= 2
        // and the stored true is returned and written back unchanged.
        if (version >= old_version && result != null) {
            mConfig.versionByKey.put(key, version);
            return result;
        } else {
            return (Boolean) getConfig(key);
        }
    }

    /**
     * Same version rule as the string form, without the parse step, since every boolean is a valid
     * value.
     */
    private Boolean BoolConfig(int key, boolean value, int version) {
        Boolean result = null;
        Integer old_version = mConfig.versionByKey.get(key);
        if (null == old_version) {
            old_version = 0;
            mConfig.versionByKey.put(key, old_version);
        }
        result = value;
        if (version >= old_version) {
            mConfig.versionByKey.put(key, version);
            return result;
        } else {
            return (Boolean) getConfig(key);
        }
    }

    /**
     * Returns the new value when its version is at least the stored one, otherwise the current
     * stored string, which the caller writes back so the field stays unchanged.
     */
    private String StringConfig(int key, String value, int version) {
        String real_java_value = value;
        Integer old_version = mConfig.versionByKey.get(key);
        if (null == old_version) {
            old_version = 0;
            mConfig.versionByKey.put(key, old_version);
        }
        if (version >= old_version) {
            mConfig.versionByKey.put(key, version);
            return real_java_value;
        } else {
            return (String) getConfig(key);
        }
    }

    /**
     * Returns the first entry in map order whose vtype matches, or null when none does or the map
     * is empty.
     */
    private VideoInfo getVideoInfoByVtype(int vtype) {
        LinkedHashMap<Integer, VideoInfo> map = mInfoData.getVideos();
        for (Integer mId : map.keySet()) {
            VideoInfo videoInfo = map.get(mId);
            if (videoInfo != null && videoInfo.vtype == vtype) {
                return videoInfo;
            }
        }
        return null;
    }

    /**
     * Sensor tilt to reverse landscape: ignored while locked or already there. If full screen was
     * entered from portrait, only the state is updated and the window orientation is left alone;
     * otherwise it enters full screen and turns the window.
     */
    private void onOrientationReverseLandscape(Activity activity) {
        if (currentOrientation == REVERSE_LANDSCAPE || isLocked) {
            return;
        }
        // Full screen entered from portrait has already requested landscape, so recording the side
        // is enough.
        if (currentOrientation == PORTRAIT && isFullScreen()) {
            currentOrientation = REVERSE_LANDSCAPE;
            return;
        }
        currentOrientation = REVERSE_LANDSCAPE;
        if (!isFullScreen())
            startFullScreen();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /**
     * Same rules as the reverse case, for the normal landscape side.
     */
    private void onOrientationLandscape(Activity activity) {
        if (currentOrientation == LANDSCAPE || isLocked) {
            return;
        }

        if (currentOrientation == PORTRAIT && isFullScreen()) {
            currentOrientation = LANDSCAPE;
            return;
        }

        currentOrientation = LANDSCAPE;
        if (!isFullScreen())
            startFullScreen();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Tilt back to portrait leaves full screen only when auto-rotate is on and the lock is off. A
     * landscape state outside full screen is just reset to portrait with no window change.
     */
    private void onOrientationPortrait(Activity activity) {
        if (isLocked || !isAutoRotate)
            return;
        if (currentOrientation != PORTRAIT) {
            if ((currentOrientation == LANDSCAPE || currentOrientation == REVERSE_LANDSCAPE) && !isFullScreen()) {
                currentOrientation = PORTRAIT;
                return;
            }

            currentOrientation = PORTRAIT;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Orientation is requested before stopFullScreen, which asks for portrait again and
            // moves the view back to parentLayout.
            stopFullScreen();
        }
    }

    /**
     * The list is created lazily; the same listener can be added twice and will then be called
     * twice per event.
     */
    @Override
    public DmpStd addOnVideoViewStateChangeListener(MediaPlayerListener listener) {
        if (mMediaPlayerListeners == null) {
            mMediaPlayerListeners = new ArrayList<>();
        }
        mMediaPlayerListeners.add(listener);
        return this;
    }

    /**
     * Captures the current frame of the core's TextureView; nothing is sent when there is no view
     * or getBitmap returns null.
     */
    @Override
    public void doScreenShot() {
        TextureView textureView = ((VideoPlayer) mCore).playerView;
        Bitmap screen = textureView != null ? textureView.getBitmap() : null;
        if (screen != null)
            Listener.notifyScreenShot(screen);
    }

    @Override
    public DmpStd clearOnVideoViewStateChangeListeners() {
        if (mMediaPlayerListeners != null) {
            mMediaPlayerListeners.clear();
        }
        return this;
    }

    /**
     * Local files report 100 once initialised; if no entry matches the current vtype, offline mode
     * (config 7) also reports 100; otherwise the core's own buffer percentage is returned.
     */
    @Override
    public int getBufferedPercentage() {
        VideoInfo videoInfo = getVideoInfoByVtype(mCurrentVtype);
        if (videoInfo != null) {
            if (isInited && videoInfo.isLocal)
                return 100;
        } else {
            if ((Boolean) getConfig(7))
                return 100;
        }
        return ((VideoPlayer) mCore).bufferPercent;
    }

    /**
     * Reads a config value as Object; callers cast to String for keys 1, 2 and 5 and to Boolean
     * for 4 and 6 to 9. Key 3 and unknown keys return null, so casting their result to Boolean and
     * unboxing would throw.
     */
    @Override
    public Object getConfig(int key) {
        Object mObject = null;
        switch (key) {
            case 1:
                mObject = mConfig.sourceId;
                break;
            case 2:
                mObject = mConfig.sourceKey;
                break;
            case 5:
                mObject = mConfig.videoType;
                break;
            case 4:
                mObject = mConfig.hardwareDecode;
                break;
            case 6:
                mObject = mConfig.autoRotate;
                break;
            case 7:
                mObject = mConfig.offlinePlayback;
                break;
            case 8:
                mObject = mConfig.muted;
                break;
            case 9:
                mObject = mConfig.looping;
                break;
        }
        return mObject;
    }

    /**
     * Position in the core's units as returned by IjkMediaPlayer; 0 before the media player
     * exists.
     */
    @Override
    public long getCurrentPosition() {
        long position = 0;
        IjkMediaPlayer player = ((VideoPlayer) mCore).mediaPlayer;
        position = player != null ? player.getCurrentPosition() : 0;
        return position;
    }

    /**
     * Duration comes from the info record rather than the decoder, so it is known before the
     * stream is prepared.
     */
    @Override
    public long getDuration() {
        return mInfoData.getVideoDuration();
    }

    @Override
    public View getPlayerLayout() {
        return playerLayout;
    }

    /**
     * Returns -1 when the current vtype has no matching entry, for example before any info has
     * arrived.
     */
    @Override
    public int getPlayingQuality() {
        VideoInfo videoInfo = getVideoInfoByVtype(mCurrentVtype);
        if (videoInfo != null)
            return videoInfo.vtype;
        else
            return -1;
    }

    @Override
    public String getVideoName() {
        // A title set through setConfig(3, ...) takes precedence over the name from the info
        // record.
        if (title != null)
            return title;
        return mInfoData.getVideoName();
    }

    /**
     * Builds a JSON array with one object per entry carrying vtype, name, format and the local
     * flag under "cached"; keys are visited 0 to size-1 as in the info listener, and an empty map
     * gives an empty array.
     */
    @Override
    public String getVtypes() {
        JSONArray vtypes = new JSONArray();
        try {
            for (int i = 0; i < mInfoData.getVideos().size(); i++) {
                VideoInfo videoInfo = mInfoData.getVideos().get(i);
                if (videoInfo != null) {
                    JSONObject item = new JSONObject();
                    item.put("vtype", videoInfo.vtype);
                    item.put("name", videoInfo.name);
                    item.put("format", videoInfo.format);
                    item.put("cached", videoInfo.isLocal);
                    vtypes.put(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vtypes.toString();
    }

    /**
     * Runs on a new thread named "mediaplayer", so offline file reads and info requests stay off
     * the calling thread. Sources and config must be set before this call, since they are read
     * once here.
     */
    @Override
    public void Init() {
        Thread thread = new Thread("mediaplayer") {
            @Override
            public void run() {
                String UA = "ElveTroSDKPlayer/1.0 (Android; " + DogeInfoManager.packageName + ")";
                headers.put("User-Agent", UA);
                // Offline mode tries stored data first; on failure it turns offline mode off at
                // version 2, reports error 10 and falls through to the online request.
                if ((Boolean) getConfig(7)) {
                    if (offlinePlay()) {
                        return;
                    } else {
                        setConfig(7, false, 2);
                        Listener.notifyError(10);
                    }
                }
                // sourceId starts null, so no info request is made until setSources or
                // setConfig(1, ...) has stored one.
                if (getConfig(1) != null && getConfig(2) != null) {
                    DogeInfoManager.addDogeInfoRequest(Integer.valueOf((String) getConfig(1)), (String) getConfig(2), 0, InfoListener);
                }
                // Reported on both the online path and a failed offline attempt; a successful
                // offline start returns before it.
                Listener.notifyPreparing();
            }
        };
        thread.start();
    }

    /**
     * Rebuilds the info record from data saved for this source key and video type, sends
     * thumbnail, player config and storyboard to listeners, applies config and opens the saved
     * file. Returns false when nothing is stored or any step throws, which leads Init onto the
     * online path.
     */
    private boolean offlinePlay() {
        String fileout = DogeLib.getUniqueId(mContext, (String) getConfig(2), (String) getConfig(5));
        String infodata = DogeManager.readVideoInfo(mContext, fileout);
        if (infodata != null && !infodata.isEmpty()) {
            try {
                JSONObject playcfg = new JSONObject(infodata);
                String format = playcfg.getString("format");
                String path = playcfg.getString("dir");
                String dir = path;
                // For formats other than hls and m3u8 the stored path is a file, so images are
                // looked up in its folder; for those two the path itself is used as the folder.
                if (!format.equals("hls") && !format.equals("m3u8")) {
                    dir = new File(path).getParent();
                }
                String playerdata = playcfg.getString("playcfg");
                int storyboradCount = playcfg.getInt("storyboradCount");
                int storyboradInterval = playcfg.getInt("storyboardInterval");
                int storyboradDuration = playcfg.getInt("storyboardDuration");
                Bitmap thumb = null;
                String thumbpath = dir + "/thumb.jpg";
                File thumbF = new File(thumbpath);
                if (thumbF.exists()) {
                    FileInputStream fis = new FileInputStream(thumbF);
                    thumb = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
                Listener.notifyThumb(thumb);
                Listener.notifyPlayercfg(playerdata);
                mInfoData = new DogeInfoManager.JsonInfoData(infodata, thumb);
                List<Bitmap> storyboard = new LinkedList<>();
                // Images are read as 0.jpg, 1.jpg and so on up to count-1; missing files are
                // skipped, so with a count of 5 and 3.jpg absent the list holds 4 bitmaps.
                for (int i = 0; i < storyboradCount; i++) {
                    String bitmappath = dir + "/" + String.valueOf(i) + ".jpg";
                    File bitmapF = new File(bitmappath);
                    if (bitmapF.exists()) {
                        FileInputStream fis = new FileInputStream(bitmapF);
                        Bitmap mBitmap = BitmapFactory.decodeStream(fis);
                        storyboard.add(mBitmap);
                        fis.close();
                    }
                }
                Listener.notifyStoryboard(storyboard, storyboradInterval, storyboradDuration);
                // Runs after mInfoData is replaced so LoadConfig reads the offline record's
                // defaults and player config.
                LoadConfig();
                ApplyConfig();
                // The stream is registered under the same unique id that was used to read the
                // stored record, then opened with the User-Agent headers.
                DogeLib.addStream(mContext, fileout, format, path);
                String surl = DogeLib.getPlayUrl(mContext, fileout);
                VideoPlayer player = (VideoPlayer) mCore;
                player.openSource(surl, headers, 0L, player.isStopped);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Moves playerLayout from parentLayout into the Activity's content view at full size. It does
     * nothing when already full screen, while the size is unknown or when no Activity is
     * registered.
     */
    @Override
    public void startFullScreen() {
        if (isFullScreen)
            return;
        if (ViewSize[4] == 0 || ViewSize[5] == 0) {
            return;
        }

        Activity activity = DogeManager.getInstance(mContext).getActivity(this);
        if (activity == null) return;
        // A frame where entry 4 exceeds entry 5, such as 1920 against 1080, turns the window to
        // landscape and lets the sensor rotate it; any other shape keeps the orientation and stops
        // sensor rotation.
        if (ViewSize[4] > ViewSize[5]) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (isAutoRotate) {
                orientationEventListener.enable();
            }
        } else {
            orientationEventListener.disable();
        }

        // The layout must leave parentLayout before it can be added to the content view, since a
        // view can have only one parent.
        ActivityUtil.closeCutOut(parentLayout.getContext());
        parentLayout.removeView(playerLayout);
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.addView(playerLayout, layoutParams);
        isFullScreen = true;
        mCore.setFitScreen(true);
        playerLayout.setFullScreen(true);
        Listener.notifyFullScreen(true);

    }

    @Override
    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    public boolean isLocked() {
        return isLocked;
    }

    @Override
    public boolean isLooping() {
        return ((VideoPlayer) mCore).looping;
    }

    /**
     * Reads the core's media player directly, so it must only be called once that player exists.
     */
    @Override
    public boolean isPlaying() {
        return ((VideoPlayer) mCore).mediaPlayer.isPlaying();
    }

    /**
     * Returns true when the press was consumed: a locked player shows the lock tip, a full screen
     * player leaves full screen; otherwise the caller handles Back.
     */
    @Override
    public boolean onBackPressed() {
        if (isLocked) {
            Listener.notifyPlayerInfo(1, mContext.getResources().getString(R.string.dgplayer_lock_tip));
            return true;
        }
        if (isFullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    /**
     * After reconnecting, a remote stream that had already started is replayed from its play URL.
     * The loop keeps the last matching entry in map order, and a vtype with no entry reports error
     * 11.
     */
    @Override
    public void onNetworkChanged(boolean isconnected) {
        // A position of 0 means nothing has played yet, so there is nothing to restart.
        if (isconnected && mCore != null && getCurrentPosition() != 0) {
            LinkedHashMap<Integer, VideoInfo> map = mInfoData.getVideos();
            VideoInfo videoInfo = null;
            for (Integer mId : map.keySet()) {
                VideoInfo info = map.get(mId);
                if (info != null && info.vtype == mCurrentVtype) {
                    videoInfo = info;
                }
            }
            if (videoInfo != null) {
                if (!videoInfo.isLocal) {
                    mCore.play(DogeLib.getPlayUrl(mContext, videoInfo.uniqueId), headers);
                }
            } else {
                Listener.notifyError(11);
            }
        }
    }

    @Override
    public void pause() {
        pause(false);
    }

    /**
     * byFocus records whether playback was running before the pause, so resume(true) knows whether
     * to restart; a plain pause leaves the record untouched.
     */
    @Override
    public void pause(boolean byFocus) {
        if (byFocus) {
            inCyclePause = ((VideoPlayer) mCore).mediaPlayer.isPlaying();
        }
        setKeepScreenOn(false);
        mCore.pause();
    }

    @Override
    public DmpStd removeOnVideoViewStateChangeListener(MediaPlayerListener listener) {
        if (mMediaPlayerListeners != null) {
            mMediaPlayerListeners.remove(listener);
        }
        return this;
    }

    /**
     * Detaches from info delivery, removes every registered stream from the native bridge and
     * posts the core release to the core's handler. InfoListener is set to null, so the object is
     * not meant to start again afterwards.
     */
    @Override
    public void release() {
        setKeepScreenOn(false);
        DogeInfoManager.clearAllInfoListener(InfoListener);
        InfoListener = null;
        LinkedHashMap<Integer, VideoInfo> map = mInfoData.getVideos();
        for (Integer mId : map.keySet()) {
            VideoInfo info = map.get(mId);
            // The bridge call reads the static context, so it is set before each removal.
            DogeLib.context = mContext.getApplicationContext();
            DogeLib.NativeBridge.instance._RemoveTaskStream(info.uniqueId);
        }
        VideoPlayer player = (VideoPlayer) mCore;
        player.handler.post(new PlayerReleaser(player));
    }

    /**
     * Clears the media player for reuse while keeping this object: the player's view is removed on
     * the core's handler, and the size listener, looping and media codec settings are put back
     * because reset drops them.
     */
    @Override
    public void reset() {
        setKeepScreenOn(false);
        DogeInfoManager.clearAllInfoListener(InfoListener);
        VideoPlayer player = (VideoPlayer) mCore;
        player.mediaPlayer.reset();
        player.handler.post(new ViewRemover(player));
        player.mediaPlayer.setOnVideoSizeChangedListener(player.sizeChangedListener);
        player.mediaPlayer.setLooping(player.looping);
        player.setMediaCodecEnabled(player.mediaCodecEnabled);
    }

    @Override
    public void resume() {
        resume(false);
    }

    /**
     * A focus-driven resume only restarts what pause(true) stopped; in full screen the cutout
     * handling is reapplied afterwards on the handler first.
     */
    @Override
    public void resume(boolean byFocus) {
        if (byFocus) {
            if (isFullScreen) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.closeCutOut(parentLayout.getContext());
                    }
                });
            }
            if (!inCyclePause) {
                return;
            }
        }
        resumedo();
    }

    /**
     * Keeps the screen on and starts the core unless it is already playing, so repeated resumes do
     * not restart playback.
     */
    private void resumedo() {
        setKeepScreenOn(true);
        if (((VideoPlayer) mCore).mediaPlayer.isPlaying()) {
            return;
        }
        mCore.start();
    }

    /**
     * Reattaches to the same container and reopens the last URL from position 0 with true as the
     * fourth argument, without headers.
     */
    @Override
    public void retry() {
        VideoPlayer player = (VideoPlayer) mCore;
        player.setContainer(player.container);
        player.openSource(player.url, null, 0L, true);
    }

    @Override
    public void seekTo(long position) {
        mCore.seekTo(position);
    }

    @Override
    public void sendNotice(String message) {
        Listener.notifyPlayerInfo(1, message);
    }

    @Override
    public DmpStd setAutoRotate(boolean autoRotate) {
        isAutoRotate = autoRotate;
        return this;
    }

    /**
     * Removing first lets the same controller be set again without adding it to playerLayout
     * twice.
     */
    @Override
    public void setController(FrameLayout controller) {
        playerLayout.removeView(controller);
        if (controller != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            playerLayout.addView(controller, layoutParams);
        }
    }

    /**
     * Sets the container for the inline player: the view move runs later on the handler, while
     * parentLayout changes at once. Also creates, once each, the audio manager, focus helper and
     * orientation listener that later calls depend on.
     */
    @Override
    public void setDrawLayout(final FrameLayout layout) {
        if (parentLayout != null) {
            if (playerLayout != null) {
                // The old parent is captured because parentLayout is replaced before the posted
                // move runs.
                final FrameLayout oldParent = parentLayout;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        oldParent.removeView(playerLayout);
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        layout.addView(playerLayout, layoutParams);
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    layout.addView(playerLayout, layoutParams);
                }
            });
        }
        parentLayout = layout;
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioFocusHelper == null) {
            mAudioFocusHelper = new AudioFocusHelper();
        }
        if (orientationEventListener == null) {
            // The listener is only created here; startFullScreen enables it, and stopFullScreen or
            // a portrait-shaped full screen disable it.
            orientationEventListener = new OrientationEventListener(mContext) {
                @Override
                public void onOrientationChanged(int orientation) {
                    final Activity activity = DogeManager.getInstance(mContext).getActivity(DmpStd.this);
                    if (activity == null) return;
                    // Angles are in degrees: 340 and above counts as portrait, 260 to 280 as
                    // landscape, 70 to 90 as reverse landscape; an angle such as 30 or 180 is
                    // ignored, so small tilts do not flip the screen.
                    if (orientation >= 340) {
                        onOrientationPortrait(activity);
                    } else if (orientation >= 260 && orientation <= 280) {
                        onOrientationLandscape(activity);
                    } else if (orientation >= 70 && orientation <= 90) {
                        onOrientationReverseLandscape(activity);
                    }
                }
            };
        }
    }

    @Override
    public void setLock(boolean isLock) {
        isLocked = isLock;
        Listener.notifyPlayerInfo(8, isLock ? "1" : "0");
    }

    /**
     * Writes the core's looping field and reports info 5.
     */
    @Override
    public void setLooping(boolean looping) {
        ((VideoPlayer) mCore).looping = looping;
        Listener.notifyPlayerInfo(5, looping ? "1" : "0");
    }

    @Override
    public void setMirrorRotation(boolean mirror) {
        mCore.setMirrored(mirror);
        Listener.notifyPlayerInfo(6, mirror ? "1" : "0");
    }

    /**
     * The mute state is also stored in the core's isBuffering field, which the focus helper checks
     * before raising the volume. Without a media player only listeners are told (info 9).
     */
    @Override
    public void setMute(boolean mute) {
        VideoPlayer player = (VideoPlayer) mCore;
        if (player.mediaPlayer != null) {
            player.isBuffering = mute;
            // Full mute is volume 0 and unmute is 1 on both channels.
            float volume = mute ? 0.0F : 1.0F;
            player.mediaPlayer.setVolume(volume, volume);
        }
        Listener.notifyPlayerInfo(9, mute ? "1" : "0");
    }

    /**
     * Stores the scale type on the core and reapplies it on the core's handler; listeners get info
     * 7 with the number.
     */
    @Override
    public void setScreenScale(int screenScaleType) {
        VideoPlayer player = (VideoPlayer) mCore;
        player.scaleMode = screenScaleType;
        player.handler.post(new ModeUpdater(player));
        Listener.notifyPlayerInfo(7, String.valueOf(screenScaleType));
    }

    /**
     * The id is stored as its decimal string, so the Integer.valueOf calls in Init and the info
     * listener can parse it back.
     */
    @Override
    public DmpStd setSources(int resId, String resKey) {
        setConfig(1, resId + "").setConfig(2, resKey);
        return this;
    }

    /**
     * Needs the media player to exist; listeners get info 4 with the speed as text.
     */
    @Override
    public void setSpeed(float speed) {
        VideoPlayer player = (VideoPlayer) mCore;
        player.speed = speed;
        player.mediaPlayer.setSpeed(speed);
        Listener.notifyPlayerInfo(4, String.valueOf(speed));
    }

    /**
     * A plain start is a non-focus resume, so it always proceeds to resumedo.
     */
    @Override
    public void start() {
        resume();
    }

    /**
     * Puts the player back into parentLayout and the window back to portrait with its bars and
     * action bar showing. It does nothing when not in full screen or when no Activity is
     * registered.
     */
    @Override
    public void stopFullScreen() {
        if (!isFullScreen)
            return;
        if (isAutoRotate) {
            orientationEventListener.disable();
        }
        final Activity activity = DogeManager.getInstance(mContext).getActivity(this);
        if (activity == null) return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The bars are restored on the Activity that owns parentLayout, which is found from its
        // context.
        final Context context = parentLayout.getContext();
        Activity wapper_activity = ActivityUtil.getActivity(context);
        View decorView = wapper_activity.getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // Clears only the immersive and fullscreen flags and keeps any other bits already set on
        // the decor view.
        uiOptions &= ~(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setSystemUiVisibility(uiOptions);

        AppCompatActivity appCompatActivity = ActivityUtil.getAppCompatActivity(context);
        if (appCompatActivity != null) {
            ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab != null && !ab.isShowing()) {
                // The action bar is shown without animation so it does not slide in while the
                // layout changes.
                ab.setShowHideAnimationEnabled(false);
                ab.show();
            }
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(playerLayout);
        // Back inline the height wraps the content, matching setDrawLayout, instead of the full
        // size used in full screen.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parentLayout.addView(playerLayout, layoutParams);
        parentLayout.requestFocus();
        isFullScreen = false;
        mCore.setFitScreen(false);
        playerLayout.setFullScreen(false);
        Listener.notifyFullScreen(false);
    }

    @Override
    public void switchQuality(int vtype) {
        switchQuality(vtype, false);
    }

    /**
     * Switches to the entry with the given vtype; the same vtype is a no-op and an unknown one
     * reports error 11. Local files, or quit set to true, restart the core directly at the new
     * URL. Remote streams are switched by preparing a second player in the background.
     */
    @Override
    public void switchQuality(int vtype, boolean quit) {
        LinkedHashMap<Integer, VideoInfo> map = mInfoData.getVideos();
        VideoInfo videoInfo = null;
        for (Integer mId : map.keySet()) {
            VideoInfo info = map.get(mId);
            if (info != null && info.vtype == vtype) {
                videoInfo = info;
            }
        }
        if (videoInfo != null) {
            if (videoInfo.vtype == mCurrentVtype) {
                return;
            }
            // Direct path: a paused core is first started so that play continues in the playing
            // state.
            if (videoInfo.isLocal || quit) {
                if (!((VideoPlayer) mCore).mediaPlayer.isPlaying())
                    toggle();
                mCore.play(DogeLib.getPlayUrl(mContext, videoInfo.uniqueId), headers);
            } else {
                VideoPlayer player = (VideoPlayer) mCore;
                String url = DogeLib.getPlayUrl(mContext, videoInfo.uniqueId);
                // Drop a switch that is still in progress
                if (player.switchPending) {
                    player.container.removeCallbacks(player.switchRunnable);
                    player.container.removeCallbacks(player.retryRunnable);
                    IjkMediaPlayer oldPlayer = player.nextMediaPlayer;
                    if (oldPlayer != null) {
                        oldPlayer.setSurface(null);
                        player.nextMediaPlayer.release();
                    }
                    player.container.removeView(player.nextPlayerView);
                    player.nextPlayerView = null;
                    if (player.nextSurfaceTexture != null) {
                        player.nextSurfaceTexture.release();
                    }
                    player.nextSurfaceTexture = null;
                    player.nextMediaPlayer = null;
                    player.switchPending = false;
                }
                player.switchPending = true;
                player.callback.onSwitchStart();
                player.url = url;
                // Prepare a muted second player that starts 15 s ahead of the current position
                player.seekPosition = player.mediaPlayer.getCurrentPosition() + 15000L;
                // The retry task is scheduled 20,000 ms out; switchPending and the stored
                // runnables let a later call cancel it.
                player.container.postDelayed(player.retryRunnable, 20000L);
                player.nextMediaPlayer = new IjkMediaPlayer(IjkMediaPlayer.sLocalLibLoader);
                player.nextMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.nextMediaPlayer.setOption(4, "start-on-prepared", 1L);
                player.nextMediaPlayer.setOption(4, "seek-at-start", player.seekPosition);
                // Kept silent so only the current player is heard while the new one prepares.
                player.nextMediaPlayer.setVolume(0.0F, 0.0F);
                if (player.mediaCodecEnabled) {
                    player.nextMediaPlayer.setOption(4, "mediacodec", 1L);
                    player.nextMediaPlayer.setOption(4, "mediacodec-auto-rotate", 1L);
                    player.nextMediaPlayer.setOption(4, "mediacodec-handle-resolution-change", 1L);
                }
                player.nextMediaPlayer.setOnNativeInvokeListener(new NativeInvokeListener(player));
                SurfaceTexture surface = player.nextSurfaceTexture;
                if (surface != null) {
                    surface.release();
                }
                player.nextSurfaceTexture = null;
                player.nextPlayerView = new AspectTextureView(player.container.getContext());
                player.nextPlayerView.setSurfaceTextureListener(new SurfaceCallback(player));
                player.setMirrored(player.mirrored);
                player.setFitScreen(player.fitScreen);
                player.setScaleMode(player.scaleMode);
                player.nextPlayerView.setMeasureEnabled(false);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
                // Index 0 places the new view beneath the current one, so it stays hidden behind
                // it until the core finishes the swap.
                player.container.addView(player.nextPlayerView, 0, layoutParams);
                try {
                    Uri uri = Uri.parse(url);
                    // A failure to set the data source is swallowed and prepareAsync still runs,
                    // leaving the outcome to the error listener attached below.
                    player.nextMediaPlayer.setDataSource(player.context, uri, headers);
                } catch (Exception e) {
                }
                player.nextMediaPlayer.setOnInfoListener(new PlaybackInfoListener(player));
                player.nextMediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(player));
                player.nextMediaPlayer.setOnErrorListener(new ErrorListener(player));
                player.nextMediaPlayer.prepareAsync();
            }
            // Listeners get info 2 and the current vtype is updated as soon as the switch starts,
            // before the new stream is shown.
            Listener.notifyPlayerInfo(2, String.valueOf(videoInfo.vtype));
            mCurrentVtype = videoInfo.vtype;
        } else {
            Listener.notifyError(11);
        }
    }

    @Override
    public void toggle() {
        if (((VideoPlayer) mCore).mediaPlayer.isPlaying()) {
            mCore.pause();
        } else {
            mCore.start();
        }
    }

    /**
     * Posted rather than applied directly, since core callbacks and the worker thread may call it;
     * when it runs, parentLayout must already be set.
     */
    private void setKeepScreenOn(boolean keepScreenOn) {
        handler.post(new KeepScreenOnTask(this, keepScreenOn));
    }

    /**
     * Config values by key: 1 sourceId, 2 sourceKey, 4 hardwareDecode, 5 videoType, 6 autoRotate,
     * 7 offlinePlayback, 8 muted, 9 looping; key 3 is stored in title instead.
     */
    private class ConfigStore {
        String sourceId;
        String sourceKey = "";
        Boolean hardwareDecode = false;
        String videoType = null;
        Boolean autoRotate = true;
        Boolean muted = false;
        Boolean offlinePlayback = false;
        Boolean looping = false;
        /**
         * Last version written per key: 0 once a key is first seen, 1 for defaults from the info
         * record, 2 for caller-set values.
         */
        HashMap<Integer, Integer> versionByKey = new HashMap<Integer, Integer>();
    }

    /**
     * Reacts to audio focus changes for the player: loss pauses and remembers it, regaining
     * restarts what focus stopped, ducking lowers the volume to a tenth.
     */
    private class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
        boolean focusDenied = false;
        boolean pausedByFocus = false;
        private int focusState = AudioManager.AUDIOFOCUS_NONE;

        @Override
        public void onAudioFocusChange(int focusChange) {
            // A change equal to the last one seen is ignored, so a repeated gain does not restart
            // or change the volume twice.
            if (focusState == focusChange) return;
            focusState = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    // Playback restarts only if a focus request was denied or a focus loss paused
                    // it; both flags are cleared so the next gain does not restart it again.
                    if (focusDenied || pausedByFocus) {
                        DmpStd.this.start();
                        focusDenied = false;
                        pausedByFocus = false;
                    }
                    // Volume returns to full only while the mute flag setMute stores in
                    // isBuffering is off, so a muted player stays silent.
                    if (mCore != null && !((VideoPlayer) mCore).isBuffering)
                        mCore.setVolume(1, 1);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Only a running player is marked as paused by focus, so a gain does not start
                    // one the user had stopped.
                    if (isPlaying()) {
                        pausedByFocus = true;
                        pause();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                    if (mCore != null && isPlaying() && !((VideoPlayer) mCore).isBuffering) {
                        // Ducking drops both channels to 0.1 and keeps playing; a later gain
                        // restores 1.
                        mCore.setVolume(0.1f, 0.1f);
                    }

                    break;
            }
        }
    }

    /**
     * Fans every player event out to the registered listeners in the order they were added.
     * Nothing happens while no listener was ever added. A listener must not add or remove
     * listeners from inside a callback, since that changes the list during iteration.
     */
    public class ListenerDispatcher {
        public DmpStd outer = DmpStd.this;

        public void notifyError(int error) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onError(error);
                }
            }
        }

        public void notifyPlayerInfo(int info, String extra) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onPlayerInfo(info, extra);
                }
            }
        }

        public void notifyPlayercfg(String playercfg) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onPlayercfg(playercfg);
                }
            }
        }

        void notifyPrepared() {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onPrepared();
                }
            }
        }

        public void notifyPreparing() {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onPreparing();
                }
            }
        }

        public void notifyFullScreen(boolean isFullScreen) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onFullScreen(isFullScreen);
                }
            }
        }

        void notifyScreenShot(Bitmap bitmap) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onScreenShot(bitmap);
                }
            }
        }

        void notifyVideoInfo(int vtype, String vinfo) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onVideoInfo(vtype, vinfo);
                }
            }
        }

        void notifyPlayerSizeChange(int[] data) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onPlayerSizeChanged(data);
                }
            }
        }

        public void notifyThumb(Bitmap bitmap) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onThumb(bitmap);
                }
            }
        }

        /**
         * Arguments are passed through in order; both callers pass the storyboard interval first
         * and its duration second.
         */
        public void notifyStoryboard(List<Bitmap> bitmap, int height, int width) {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onStoryboard(bitmap, height, width);
                }
            }
        }

        /**
         * Each pause gives up audio focus and clears the denied flag, so a later focus gain does
         * not restart playback the user paused.
         */
        void notifyPause() {
            AudioFocusHelper mHelper = mAudioFocusHelper;
            if (mHelper != null) {
                AudioManager audioManager = mAudioManager;
                if (audioManager != null) {
                    mHelper.focusDenied = false;
                    audioManager.abandonAudioFocus(mHelper);
                }
            }
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onPause();
                }
            }
        }

        /**
         * Reported while the core waits for data, as on MEDIA_INFO_BUFFERING_START.
         */
        public void notifyBuffering() {
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onBuffering();
                }
            }
        }

        /**
         * Each start asks for focus: when granted the helper records gain so a repeated gain event
         * is ignored, and when refused it marks focusDenied so a later gain restarts playback.
         */
        void notifyStart() {
            AudioFocusHelper mHelper = mAudioFocusHelper;
            if (mHelper != null) {
                AudioManager audioManager = mAudioManager;
                if (audioManager != null) {
                    int status = audioManager.requestAudioFocus(mHelper,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);
                    if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status) {
                        mHelper.focusState = AudioManager.AUDIOFOCUS_GAIN;
                    } else {
                        mHelper.focusDenied = true;
                    }
                }
            }
            if (mMediaPlayerListeners != null) {
                for (MediaPlayerListener videoViewStateChangeListener : mMediaPlayerListeners) {
                    videoViewStateChangeListener.onStart();
                }
            }
        }
    }

    /**
     * The one callback object of the player core (mCoreListener). VideoPlayer casts its callback
     * to this type and calls the names below, SizeForwarder reaches it as a SizeCallback; each name
     * runs the PlayerCallback method of the same event.
     */
    public abstract class PlayerCallbackImpl implements PlayerCallback, SizeCallback {
        public final DmpStd outer = DmpStd.this;

        public void onPlayError() {
            onError();
        }

        public void onPlayStarted() {
            onStart();
        }

        public void onPlayPrepared() {
            onPrepared();
        }

        public void onPlayPaused() {
            onPause();
        }

        public void onVideoSize(int[] sizes) {
            onSizeChanged(sizes);
        }

        @Override
        public void updateSizes(int[] sizes) {
            onSizeChanged(sizes);
        }
    }

    /**
     * Lets a size source report the size array without knowing the full callback type;
     * PlayerCallbackImpl routes it to onSizeChanged.
     */
    public interface SizeCallback {
        void updateSizes(int[] sizes);
    }

    /**
     * Static access to the private setKeepScreenOn for the player core: on while playback buffers
     * or runs, off once it completed.
     */
    public static void updatePlayState(DmpStd player, boolean keepScreenOn) {
        player.setKeepScreenOn(keepScreenOn);
    }

    /**
     * Runnable posted by setKeepScreenOn; it carries the wanted state and applies it to
     * parentLayout when run on the handler's thread.
     */
    public class KeepScreenOnTask implements Runnable {
        private final DmpStd owner;
        private final boolean visibleInfo;

        KeepScreenOnTask(DmpStd param, boolean keepScreenOn) {
            this.owner = param;
            visibleInfo = keepScreenOn;

        }

        @Override
        public void run() {
            owner.parentLayout.setKeepScreenOn(visibleInfo);
        }
    }
}
