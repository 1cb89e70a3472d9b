/*
 * Hosts a video player surface with its own control overlay: top and bottom bars, episode and
 * definition pickers, a danmaku layer, gestures for volume, brightness and seeking, and several ad
 * slots. A PlayerPresenter does the playback. It reports back through onStateChanged, onNext,
 * onCompleted and onVideoChanged, which this view turns into a PlayStatus and changes to the
 * controls. A main-looper Handler drives all timed work: a half-second progress tick, a one-second
 * auto-hide countdown, delayed show or hide after a tap, the resume-point seek and the mobile-data
 * tip. The host starts a resource with loadResource or setVideoBeanList, forwards lifecycle
 * through pausePlayback, resumePlayback and release, and receives user requests through its own
 * PlayerCallback.
 */
package com.lanrero.sdk.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrero.dependency.ShareUtil;
import com.lanrero.dependency.wechat.WeChatShare;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.framework.util.BitmapSaver2;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.KeyboardUtil;
import com.lanrero.framework.util.StatusBarUtil;
import com.lanrero.framework.util.TimeFormatter;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.DataAdvert;
import com.lanrero.sdk.ads.advert.SizedAdvert;
import com.lanrero.sdk.ads.advert.marquee.MarqueeTextView;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.advert.PlatAdvertBean;
import com.lanrero.sdk.analytics.ShareUrls;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.fling.VideoPlayerFlingActivity;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.player.danmaku.Danmaku;
import com.lanrero.sdk.player.danmaku.DanmakuLoader;
import com.lanrero.sdk.player.subview.DanmakuOperationView;
import com.lanrero.sdk.player.subview.DanmakuSettingView;
import com.lanrero.sdk.player.subview.DanmakuView;
import com.lanrero.sdk.player.subview.VideoChangeVideoCustom;
import com.lanrero.sdk.player.subview.VideoDefinitionChange;
import com.lanrero.sdk.player.subview.VideoPlayerSettingView;
import com.lanrero.sdk.player.subview.VideoSpeedSettingView;
import com.lanrero.sdk.player.widget.SimpleColorChooseView;
import com.lanrero.sdk.resource.api.DanmuApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.VideoStreamBean;
import com.lanrero.sdk.widget.dialog.DialogHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class CTMediaPlayView extends LinearLayout implements PlayerPresenter.PlayerCallback {
    /**
     * Static, so it is shared by every instance in the process. The error button's continue branch
     * sets it to true. After that, the network checks in loadResource, setVideoBeanList and the
     * progress tick no longer force the error state on a non-Wi-Fi connection.
     */
    public static boolean allowMobilePlayback = false;
    private TextView danmakuToggleText;
    private View danmakuSettingButton;
    private View danmakuSwitchButton;
    private TextView videoChooseInfo;
    private TextView timeLimitText;
    private DanmakuSettingView danmakuSettingView;
    private DanmakuOperationView danmakuOperationView;
    private ViewGroup timingControlBox;
    private ImageView timingPreButton;
    private ImageView timingPlayButton;
    private ImageView timingNextButton;
    private View centerBox;
    private ViewGroup adBackView;
    private ViewGroup videoAdContainer;
    private ViewGroup adLogoView;
    private ViewGroup videoAdBackView;
    private ImageView adCloseButton;
    private ImageView adFullButton;
    /**
     * Ad objects currently held: advertHolder for platform pause ads, preRollAd before the video,
     * centerAd for self-served pause ads and logoAd for the overlay. Each gets load() called on it
     * when its slot is hidden or closed, and again in release.
     */
    private SizedAdvert advertHolder;
    private com.lanrero.sdk.ads.advert.DataAdvert preRollAd;
    private com.lanrero.sdk.ads.advert.DataAdvert centerAd;
    private com.lanrero.sdk.ads.advert.DataAdvert logoAd;
    private View leftMenuView;
    private AudioManager audioManager;
    private int maxVolume;
    private Activity activity;
    private DanmakuLoader danmakuManager;
    private ProgressListener progressListener;
    private FlingCheckListener flingCheckListener;
    private PlayStateListener playStateListener;
    private ImageView lockButton;
    private View rightMenuView;
    private ImageView shotButton;
    private View brightnessBox;
    private TextView brightnessText;
    private View volumeBox;
    private ImageView volumeIcon;
    private TextView volumeText;
    private View fastForwardBox;
    private TextView fastForwardText;
    private TextView fastForwardTargetText;
    private TextView fastForwardAllText;
    private ViewGroup statusBox;
    private TextView statusText;
    private Button errorButton;
    private ProgressBar loadingBar;
    private TextView mobileUseTipText;
    /**
     * Stream picked in the definition menu whose switch onCompleted has not yet reported. While it
     * is set, showing the controls keeps the switching label visible.
     */
    private PlayerControl.MediaItem pendingDefinition;
    private PlayerCallback playerCallback;
    private int screenWidth;
    private PlayerPresenter playerController;
    /**
     * Last status passed to setVideoPlayerStatus. Taps, the seek bar and the hide countdown read
     * it, and error blocks play/pause toggling and seeking.
     */
    private PlayStatus playerState;
    private VideoDefinitionChange definitionChange;
    private VideoChangeVideoCustom episodeChange;
    private VideoPlayerSettingView playerSettingView;
    private DanmakuView danmakuView;
    private ViewGroup appVideoBox;
    private ViewGroup topBox;
    private ImageView backButton;
    private TextView videoNameText;
    private TextView videoChangeText;
    private ImageView shareButton;
    private ImageView flingButton;
    private ImageView collectButton;
    private ViewGroup bottomBox;
    private ImageView playButton;
    private ImageView nextButton;
    private SeekBar seekBar;
    private TextView seekTimeText;
    private TextView timeText;
    private View speedButton;
    private VideoSpeedSettingView speedSettingView;
    private TextView definitionButton;
    private String logTag = "CTMediaPlayView";
    /**
     * Seconds left before the auto-hide fires. resetControlsTimer sets it to 5 and each 10001
     * message counts it down by one.
     */
    private int controlHideCountdown = 0;
    /**
     * True while a 10001 countdown chain is scheduled, so showControls does not start a second
     * chain. Every path that stops the countdown also clears it.
     */
    private boolean controlsHidden = false;
    /**
     * Target position in ms for a seek not yet performed, where -1 means none. The seek bar, the
     * fast-forward drag and seekTo set it; seekToPending consumes it and resets it to -1.
     */
    private long pendingSeekTime = -1;
    /**
     * Set when a different definition is chosen and cleared in onCompleted. While it is true, the
     * auto-hide countdown keeps the controls up.
     */
    private boolean definitionSwitching = false;
    private boolean fullScreen = false;
    private ImageView fullScreenButton;
    /**
     * Volume and brightness at the start of the current drag, with -1 meaning no drag is in
     * progress. Each move is applied relative to them, so the change follows the total finger
     * travel rather than adding up per event.
     */
    private int startVolume = -1;
    private float startBrightness = -1f;
    /**
     * Play position from the latest refreshPlayState. The continue button resumes instead of
     * reloading when it is above 0, and screenshots put it in the file name.
     */
    private long lastPlayTime = 0;
    /**
     * Set by onNext. While it is true, resuming or releasing the seek bar reloads the current
     * video first, the loading spinner stays hidden, and drags only change volume or brightness.
     */
    private boolean seekPending = false;
    /**
     * Cleared by pausePlayback. The progress tick then pauses the player and stops rescheduling
     * itself until resumePlayback sets the flag again.
     */
    private boolean visibleToUser = true;
    /**
     * Whether the window had a light status bar when this view was built. applyStatusBarState
     * restores it outside full screen.
     */
    private boolean statusBarFlag = false;
    /**
     * When true, portrait mode uses the separate timing bar with previous, play and next, and
     * hides the bottom bar's play and next buttons.
     */
    private boolean useTimingControlWhenPortrait = false;
    /**
     * Timed work is posted here by message code: 10000 is the progress tick, 10001 the auto-hide
     * countdown, 10003 and 10004 the delayed hide and show after a single tap, 10005 hides the
     * mobile-data tip, and 10002 waits for the length to be known before seeking to the resume
     * point.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10000) {
                refreshPlayState();
                // The next tick is queued before the checks, so the visibility check below can
                // still cancel it.
                messageHandler.sendEmptyMessageDelayed(10000, 500);
                if (playerController.getOverlayAd() != null && adLogoView.getVisibility() != View.VISIBLE) {
                    // In this class getDuration() is used as the play position and
                    // getBufferedPosition() as the full length. The overlay ad fires when its
                    // start time equals the current whole second, or its end time equals the whole
                    // seconds remaining. Example: at 90,400 ms of 1,200,000 ms these are 90 and
                    // 1109. The visibility test keeps it from being rebuilt on the second tick
                    // within the same second.
                    int startTime = (int) (playerController.getDuration() / 1000);
                    int endTime = (int) ((playerController.getBufferedPosition() - playerController.getDuration()) / 1000);
                    Log.d(logTag, "startTime: " + startTime + "   endTime: " + endTime);
                    if (playerController.getOverlayAd().getStartTime() == startTime || playerController.getOverlayAd().getEndTime() == endTime) {
                        showLogoAd();
                    }
                }
                if (playerController.getEndAd() != null) {
                    int startTime = (int) (playerController.getDuration() / 1000);
                    int endTime = (int) ((playerController.getBufferedPosition() - playerController.getDuration()) / 1000);
                    if (playerController.getEndAd().getStartTime() == startTime || playerController.getEndAd().getEndTime() == endTime) {
                        // Setting both times to -1 keeps later ticks from matching again: the
                        // current second is never negative, and the remaining seconds go negative
                        // only past the end.
                        playerController.getEndAd().setStartTime(-1);
                        playerController.getEndAd().setEndTime(-1);
                        showTextAd(playerController.getEndAd());
                    }
                }
                // Losing the network, or moving to mobile data without permission, puts the player
                // into the error state on the next tick, even mid-playback.
                if (!isNetworkAvailable() || (isMobileNetwork() && !allowMobilePlayback)) {
                    onStateChanged(PlayerControl.PlayerState.error);
                }
                if (!visibleToUser) {
                    playerController.pause();
                    messageHandler.removeMessages(10000);
                }
                // The listener receives the play position in ms on every tick.
                if (progressListener != null)
                    progressListener.onProgress(playerController.getDuration());
            } else if (msg.what == 10001) {
                // Countdown tick: the controls hide only once the count reaches 0 and no load or
                // definition switch is in progress. Otherwise it counts down and checks again a
                // second later, so from a count of 5 they hide about five seconds after the last
                // reset.
                if (controlHideCountdown <= 0 && playerState != PlayStatus.loading && !definitionSwitching) {
                    updateControlsVisibility(false);
                    controlsHidden = false;
                    messageHandler.removeMessages(10001);
                } else {
                    controlHideCountdown--;
                    messageHandler.sendEmptyMessageDelayed(10001, 1000);
                }
            } else if (msg.what == 10003) {
                updateControlsVisibility(false);
            } else if (msg.what == 10004) {
                updateControlsVisibility(true);
            } else if (msg.what == 10005) {
                mobileUseTipText.setVisibility(GONE);
            } else if (msg.what == 10002) {
                // A failed load cancels the resume seek and queues no further 10002 message.
                if (playerState == PlayStatus.error) return;
                if (playerController.getBufferedPosition() > 0) {
                    // The resume point is the length minus the remaining time. Example: 1,200,000
                    // ms long with 300,000 ms remaining seeks to 900,000 ms. A remaining time of
                    // the whole length or more gives 0 or less, and the video plays on from its
                    // start. Until the length is known, it polls again every second and the view
                    // stays invisible.
                    long time = playerController.getBufferedPosition() - playerController.getCurrentVideo().getRemainTimeMillis();
                    if (time > 0) {
                        seekTo(time);
                    }
                    // The view is shown again whether or not a seek was needed.
                    getVideoPlayerView().setVisibility(View.VISIBLE);
                    return;
                }
                messageHandler.sendEmptyMessageDelayed(10002, 1000);
            }
        }
    };
    /**
     * When false, drags in portrait are ignored; drags in full screen are always handled.
     */
    private boolean handlePortraitGesture = true;
    /**
     * Keeps showControls from making the share button visible; setting it does not hide a button
     * already shown.
     */
    private boolean shareIvHidden = false;

    /**
     * The context must be an Activity: initView casts it and later uses its window for the status
     * bar and brightness.
     */
    public CTMediaPlayView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        // Order matters here. The layout is inflated before any lookup, and the presenter is
        // created last. Because of that, the setFullScreenType(false) call inside bindViews runs
        // while playerController is still null, and that method guards for it.
        LayoutInflater.from(getContext()).inflate(R.layout.ys_view_player, this);
        this.activity = (Activity) context;
        int oldUi = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Reads the light-status-bar flag before any full-screen change overwrites it. Below API
        // 23 the flag does not exist, and false is kept.
        statusBarFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (oldUi & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        danmakuView = new DanmakuView(activity);
        ((LinearLayout) findViewById(R.id.view_danmaku_back)).addView(danmakuView, 0);
        // Loaded danmaku lists come back through onDanmakuListLoaded.
        danmakuManager = new DanmakuLoader();
        danmakuManager.setListener(this::onDanmakuListLoaded);

        bindViews();
        setupGestures();
        playerController = new PlayerPresenter(activity, this);
        // Starts in the loading state, which hides the controls and shows the spinner until the
        // presenter reports another state.
        onStateChanged(PlayerControl.PlayerState.loading);
    }

    private void onDanmakuListLoaded(long videoId, List listDanmakus) {
        // Lists arrive asynchronously. A list for a video that is no longer current, or one that
        // arrives before any video is set, is dropped, and each element is cast to Danmaku.
        if (playerController.getCurrentVideo() == null || videoId != playerController.getCurrentVideo().getId()) {
            return;
        }
        for (Object obj : listDanmakus) {
            Danmaku danmaku = (Danmaku) obj;
            danmakuView.addDanmaku(danmaku);
        }
    }

    private void showDanmakuDialog() {
        // Posting needs a login; otherwise a prompt dialog is shown and playback is left
        // untouched.
        if (!LoginManager.getInstance().isLoggedIn()) {
            DialogHelper.showMessageDialog(activity, "登录后才可以发布弹幕哦", "以后再说", "注册登录");
            return;
        }
        // Playback and danmaku pause while the input sheet is open. Dismissing the sheet, by
        // sending or any other way, resumes through resumeWithSeek.
        pauseAll();
        View mdView = View.inflate(getContext(), R.layout.ys_player_danmu_dialog, null);
        SimpleColorChooseView mColorChooseView = mdView.findViewById(R.id.color_choose_view);
        mColorChooseView.addColors(
                "#FFFFFF",
                "#FFCC01",
                "#FF2828",
                "#28910E",
                "#4A90E2",
                "#401A78"
        );
        final EditText et = mdView.findViewById(R.id.edit_danmu);
        final View btnSend = mdView.findViewById(R.id.btn_send_danmu);
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetEdit);
        dialog.setContentView(mdView);

        dialog.setOnDismissListener(dialog1 -> {
            KeyboardUtil.hideKeyboard(et);
            resumeWithSeek();
        });
        dialog.show();
        // The keyboard request is posted so it runs after the dialog's view is attached.
        mdView.post(() -> {
            showSoftKeyboard(et);
        });

        btnSend.setOnClickListener(v -> {
            String text = et.getText().toString();
            // Empty input keeps the sheet open and shows a toast. Otherwise the sheet closes
            // before the request goes out, so the dismiss listener has already resumed playback.
            if (!text.isEmpty()) {
                KeyboardUtil.hideKeyboard(et);
                dialog.dismiss();
                sendDanmakuWithColor(text, mColorChooseView.getCheckedColor());
            } else {
                ToastUtil.showToast("请输入弹幕");
            }
        });
    }

    private static void showSoftKeyboard(EditText et) {
        KeyboardUtil.showKeyboardDelayed(et, 0L);
    }

    /**
     * Posts in white, the first swatch the send dialog offers.
     */
    public void sendDanmakuText(String txt) {
        sendDanmakuWithColor(txt, "#FFFFFF");
    }

    public void sendDanmakuWithColor(String txt, String color) {
        // The position is sent in whole seconds. Whatever the result, playback resumes. On code 0
        // the text is added locally 1000 ms after the danmaku clock's current time, so it appears
        // without a reload. Codes -1 and -2 get explanatory dialogs, and any other code gets a
        // toast.
        DanmuApi.sendDanmu(playerController.getCurrentVideo().getId(), txt, (int) (playerController.getDuration() / 1000), color, (code, msg) -> {
            resumeWithSeek();
            if (code == 0) {
                danmakuView.addTextDanmaku(danmakuView.getCurrentPlayTime() + 1000, txt, color);
            } else if (code == -1) {
                DialogHelper.showConfirmDialog(activity, "您的账号目前无法发送弹幕哦", "知道了",null);
            } else if (code == -2) {
                DialogHelper.showConfirmDialog(activity, "您输入的内容含有违规内容，\n重新换一句试试吧", "知道了",null);
            } else {
                ToastUtil.showToast("发送弹幕失败");
            }
        });
    }

    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    /**
     * Host hook for when the view leaves the screen. Clearing visibleToUser also makes the next
     * progress tick pause the player and stop polling.
     */
    public void pausePlayback() {
        visibleToUser = false;
        if (playerController != null && playerController.isPlaying()) {
            playerController.pause();
            if (!danmakuView.isHidden()) {
                danmakuView.pause();
            }
        }
        if (preRollAd != null) {
            preRollAd.play();
        }
    }

    /**
     * Removes any queued tick and posts a new one a second later, so only one tick chain runs.
     */
    public void resumePlayback() {
        visibleToUser = true;
        if (playerController != null) {
            playerController.play();
            if (danmakuView.isPrepared())
                danmakuView.resume();
            messageHandler.removeMessages(10000);
            messageHandler.sendEmptyMessageDelayed(10000, 1000);
        }
        if (preRollAd != null) {
            preRollAd.stop();
        }
    }

    /**
     * Pauses only the player; danmaku and the progress tick are left as they are.
     */
    public void stopPlayback() {
        playerController.pause();
    }

    /**
     * Scheduled messages are removed first, so no queued tick or countdown reaches the presenter
     * after it is released. Each held ad then gets load() before the presenter, the danmaku loader
     * and the danmaku view are released.
     */
    public void release() {
        cancelScheduledMessages();
        if (advertHolder != null)
            advertHolder.load();
        if (preRollAd != null)
            preRollAd.load();
        if (centerAd != null)
            centerAd.load();
        if (logoAd != null)
            logoAd.load();
        playerController.release();
        danmakuManager.release();
        danmakuView.release();
    }

    public void cancelScheduledMessages() {
        messageHandler.removeMessages(10000);
        messageHandler.removeMessages(10001);
        // controlsHidden is cleared together with the removal of 10001, so a later showControls
        // starts a fresh countdown.
        controlsHidden = false;
        messageHandler.removeMessages(10002);
        messageHandler.removeMessages(10003);
        messageHandler.removeMessages(10004);
        messageHandler.removeMessages(10005);
    }

    /**
     * Sets a new resource and starts it. The title is built from the name and episode according to
     * the resource style; a TV-style resource with episode 3 gives the name followed by " 第3集".
     * Without a usable connection it goes straight to error. If the presenter has a pre-roll ad,
     * the video URL loads only after that ad closes or fails. The selected playback speed is
     * applied last.
     */
    public void loadResource(ResourceBean resourceBean) {
        seekPending = false;
        if (preRollAd != null) {
            preRollAd.play();
        }
        playerController.setResource(resourceBean);
        if (resourceBean.isMovieStyle()) {
            videoNameText.setText(resourceBean.getName());
        } else if (resourceBean.isTVStyle()) {
            videoNameText.setText(resourceBean.getName() + " 第" + resourceBean.getEpisode() + "集");
        } else {
            videoNameText.setText(resourceBean.getName() + " " + resourceBean.getEpisode());
        }
        if (!isNetworkAvailable() || (isMobileNetwork() && !allowMobilePlayback)) {
            onStateChanged(PlayerControl.PlayerState.error);
        } else {
            if (playerController.getPrerollAd() != null) {
                playPreRollAd();
            } else {
                setVideoPlayUrl(playerController.getCurrentVideo());
            }
        }
        updateControlsVisibility(true);
        playerController.setPlaybackSpeed(speedSettingView.getCurrentMultiplierSpeed());
    }

    /**
     * A pre-roll still held from before is discarded and the presenter released before the new ad
     * is built in the video ad container. On close the player is resumed and the resource's real
     * URL loaded; on error the URL is loaded without the resume call.
     */
    private void playPreRollAd() {
        if (playerController.getPrerollAd() != null) {
            if (preRollAd != null) {
                preRollAd.load();
                videoAdBackView.setVisibility(GONE);
                preRollAd = null;
                playerController.release();
            }
            videoAdBackView.setVisibility(View.VISIBLE);
            preRollAd = AdManager.getInstance().createBannerAd(activity, playerController.getPrerollAd());
            preRollAd.setOnAdListener(new Advert.AdListener() {
                @Override
                public void onClose() {
                    // A cover that loads (or fails) after the ad has closed reports again; the ad is
                    // gone by then.
                    if (preRollAd == null) return;
                    preRollAd.load();
                    preRollAd = null;
                    videoAdBackView.setVisibility(GONE);
                    resumePlayback();
                    setVideoPlayUrl(playerController.getResource().getRealVideoUrl());
                }

                @Override
                public void onError(int code, String msg) {
                    if (preRollAd == null) return;
                    preRollAd.load();
                    preRollAd = null;
                    videoAdBackView.setVisibility(GONE);
                    setVideoPlayUrl(playerController.getResource().getRealVideoUrl());
                }

                @Override
                public void onShow() {

                }
            });
            preRollAd.show(videoAdContainer);
        }
    }

    /**
     * Used for a pause ad that carries an advertising bean. The ad is drawn in the center box, and
     * the box is hidden again on close or error.
     */
    private void showCenterAd(AdSlotBean ad) {
        if (ad.getAdvertisingBean() == null)
            return;
        adBackView.setVisibility(View.VISIBLE);
        centerAd = AdManager.getInstance().createBannerAd(activity, ad);
        centerAd.setOnAdListener(new Advert.AdListener() {
            @Override
            public void onClose() {
                adBackView.setVisibility(GONE);
                centerAd.load();
            }

            @Override
            public void onError(int code, String msg) {
                adBackView.setVisibility(GONE);
                centerAd.load();
            }

            @Override
            public void onShow() {

            }
        });
        centerAd.show(adBackView);
    }

    /**
     * Each call replaces any scrolling text already in the container with a new marquee, so only
     * one runs. When it finishes its run, the container is emptied and hidden.
     */
    private void showTextAd(AdSlotBean ad) {
        if (ad.getAdvertisingBean() == null)
            return;
        ViewGroup adTextBackView = findViewById(R.id.text_ad_container);
        MarqueeTextView adTextView = new MarqueeTextView(getContext());
        adTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adTextView.setAdvert(ad);
        adTextBackView.setVisibility(View.VISIBLE);
        adTextBackView.removeAllViews();
        adTextBackView.addView(adTextView);
        adTextView.setOnMoveCompletedListener(() -> clearAndHide(adTextBackView));
    }

    private static void clearAndHide(ViewGroup adTextBackView) {
        adTextBackView.removeAllViews();
        adTextBackView.setVisibility(GONE);
    }

    /**
     * Builds a new banner for the overlay ad on each call. The progress tick calls it only while
     * the logo box is not visible.
     */
    private void showLogoAd() {
        if (playerController.getOverlayAd() != null) {
            adLogoView.setVisibility(View.VISIBLE);
            logoAd = AdManager.getInstance().createBannerAd(activity, playerController.getOverlayAd());
            logoAd.setOnAdListener(new Advert.AdListener() {
                @Override
                public void onClose() {
                    adLogoView.setVisibility(GONE);
                    logoAd.load();
                }

                @Override
                public void onError(int code, String msg) {
                    adLogoView.setVisibility(GONE);
                    logoAd.load();
                }

                @Override
                public void onShow() {

                }
            });
            logoAd.show(adLogoView);
        }
    }

    /**
     * Follows the same start-up path as loadResource and also sets the favourite icon. It does not
     * start a held pre-roll ad and does not reapply the playback speed.
     */
    public void setVideoBeanList(ResourceBean resourceBean) {
        seekPending = false;
        playerController.setResource(resourceBean);
        if (resourceBean.isFollowed()) {
            collectButton.setImageResource(R.mipmap.icon_favor_red_full);
        } else {
            collectButton.setImageResource(R.mipmap.icon_favor_white);
        }
        if (resourceBean.isMovieStyle()) {
            videoNameText.setText(resourceBean.getName());
        } else if (resourceBean.isTVStyle()) {
            videoNameText.setText(resourceBean.getName() + " 第" + resourceBean.getEpisode() + "集");
        } else {
            videoNameText.setText(resourceBean.getName() + " " + resourceBean.getEpisode());
        }
        if (!isNetworkAvailable() || (isMobileNetwork() && !allowMobilePlayback)) {
            onStateChanged(PlayerControl.PlayerState.error);
        } else {
            if (playerController.getPrerollAd() != null) {
                playPreRollAd();
            } else {
                setVideoPlayUrl(playerController.getCurrentVideo());
            }
        }
        updateControlsVisibility(true);
    }

    public ResourceBean getResourceBean() {
        return playerController.getResource();
    }

    /**
     * The definition, top, center, bottom and status views that setFullScreenType(false) touches
     * are bound before it runs.
     */
    private void bindViews() {
        playerState = PlayStatus.init;

        appVideoBox = findViewById(R.id.app_video_box);

        bindDefinitionViews();
        bindTopViews();
        bindCenterViews();
        bindBottomViews();
        bindStatusViews();
        bindLeftMenu();
        bindRightMenu();
        setFullScreenType(false);
        bindTimingControls();
    }

    /**
     * The timing bar is the portrait previous/play/next row used when useTimingControlWhenPortrait
     * is set.
     */
    private void bindTimingControls() {
        timingControlBox = findViewById(R.id.timing_video_control);
        timingPreButton = findViewById(R.id.timing_video_pre);
        timingPlayButton = findViewById(R.id.timing_video_play);
        timingNextButton = findViewById(R.id.timing_video_next);
        timingPlayButton.setOnClickListener(this::onTimingPlayClick);
        timingPreButton.setOnClickListener(this::onTimingPreClick);
        timingNextButton.setOnClickListener(this::onTimingNextClick);
    }

    /**
     * 竖屏定时控制栏--播放暂停按钮
     */
    private void onTimingPlayClick(View view) {
        togglePlayPause();
    }

    /**
     * 竖屏定时控制栏--上一集
     */
    private void onTimingPreClick(View view) {
        updateControlsVisibility(false);
        // Finds the current episode by comparing episode values and takes the entry before it.
        // Example: with episodes 1, 2, 3 and 2 playing, it picks 1. If the current one is first,
        // or is not in the list, nothing is found and a toast says so. With duplicate episode
        // values, the first match is used.
        ResourceBean resourceBean = playerController.getResource();
        List<VideoInfoBean> videoList = resourceBean.getVideoList();
        VideoInfoBean currentVideo = resourceBean.getCurrentVideo();
        if (currentVideo == null) {
            ToastUtil.showToast("无法获取上一集");
            return;
        }
        VideoInfoBean preVideo = null;
        for (int ii = 0; ii < videoList.size(); ii++) {
            if (videoList.get(ii).getEpisode().equals(currentVideo.getEpisode())) {
                if (--ii >= 0) {
                    preVideo = videoList.get(ii);
                }
                break;
            }
        }
        if (preVideo == null) {
            ToastUtil.showToast("当前已是第一集");
            return;
        }
        playerController.updateEpisode(preVideo);
        onVideoChanged(preVideo);
    }

    /**
     * 竖屏定时控制栏--下一集
     */
    private void onTimingNextClick(View view) {
        updateControlsVisibility(false);
        // Mirrors the previous-episode search one step forward. Example: with 3 playing in a list
        // of 1, 2, 3, the index moves past the end and the last-episode toast shows.
        ResourceBean resourceBean = playerController.getResource();
        List<VideoInfoBean> videoList = resourceBean.getVideoList();
        VideoInfoBean currentVideo = resourceBean.getCurrentVideo();
        if (currentVideo == null) {
            ToastUtil.showToast("无法获取下一集");
            return;
        }
        VideoInfoBean nextVideo = null;
        for (int ii = 0; ii < videoList.size(); ii++) {
            if (videoList.get(ii).getEpisode().equals(currentVideo.getEpisode())) {
                if (++ii < videoList.size()) {
                    nextVideo = videoList.get(ii);
                }
                break;
            }
        }
        if (nextVideo == null) {
            ToastUtil.showToast("当前已是最后一集");
            return;
        }
        playerController.updateEpisode(nextVideo);
        onVideoChanged(nextVideo);
    }

    private void bindDefinitionViews() {
        definitionChange = findViewById(R.id.custom_video_definition_change);
        episodeChange = findViewById(R.id.custom_video_info_change);
        playerSettingView = findViewById(R.id.custom_video_setting_menu);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The music stream's maximum is the scale adjustVolume maps drags onto.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Shows the pause ad when asked and the presenter has one. An ad that carries an advertising
     * bean becomes a self-served banner. Otherwise a platform reward ad is built once and reused
     * on later pauses. Every other case hides the box and calls load() on the held banner and
     * reward ads.
     */
    private void updateAdVisibility(boolean show) {
        if (playerController != null && show) {
            AdSlotBean ad = playerController.getPauseAd();
            if (ad != null) {
                if (ad.getAdvertisingBean() != null) {
                    showCenterAd(ad);
                    return;
                }
                PlatAdvertBean platAd = ad.getAdBean();
                if (platAd != null) {
                    if (advertHolder == null) {
                        advertHolder = AdManager.getInstance().createRewardAd(activity, platAd.getId(), platAd.getAdAppKey(), platAd.getAdId());
                    }
                    adBackView.setVisibility(View.VISIBLE);
                    advertHolder.show(adBackView);
                    return;
                }
            }
        }
        adBackView.setVisibility(GONE);
        if (advertHolder != null)
            advertHolder.load();
        if (centerAd != null)
            centerAd.load();
    }

    private void bindTopViews() {
        topBox = findViewById(R.id.app_video_top_box);
        videoChangeText = findViewById(R.id.tv_video_change);
        backButton = findViewById(R.id.iv_go_back);
        videoNameText = findViewById(R.id.tv_video_name);
        shareButton = findViewById(R.id.iv_video_share);
        flingButton = findViewById(R.id.iv_video_fling);
        collectButton = findViewById(R.id.iv_video_collect);
        flingButton.setOnClickListener(this::onFlingClick);
        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerCallback != null)
                    playerCallback.onCollectClick(collectButton);
            }
        });
    }

    /**
     * Without a check listener, casting is always allowed. The casting screen receives the video
     * name, the total length, the current stream size and resolution, and the video's
     * getCloudtype() value.
     */
    private void onFlingClick(View view) {
        if (flingCheckListener == null || flingCheckListener.isAllowedFling(view))
            VideoPlayerFlingActivity.start(activity, playerController.getPlayer().getVideoName(), playerController.getBufferedPosition(), playerController.getCurrentStreamSize(), playerController.getCurrentResolution(), playerController.getCurrentVideo().getCloudtype());
    }

    private void bindBottomViews() {
        bottomBox = findViewById(R.id.app_video_bottom_box);
        seekBar = findViewById(R.id.app_video_seekBar);
        speedButton = findViewById(R.id.app_video_speed);
        speedSettingView = findViewById(R.id.custom_video_speed_setting);
        definitionButton = findViewById(R.id.app_video_choose_definition);
        playButton = findViewById(R.id.app_video_play);
        nextButton = findViewById(R.id.app_video_play_next);
        timeText = findViewById(R.id.player_time_p);
        seekTimeText = findViewById(R.id.player_time_h);
        fullScreenButton = findViewById(R.id.app_video_full_screen);
        danmakuToggleText = findViewById(R.id.tv_danmaku_func);
        danmakuSettingButton = findViewById(R.id.iv_danmaku_setting);
        danmakuSwitchButton = findViewById(R.id.iv_danmaku_switch);
        // The switch starts selected exactly when the layout shows the send entry.
        danmakuSwitchButton.setSelected(danmakuToggleText.getVisibility() == View.VISIBLE);
        videoChooseInfo = findViewById(R.id.app_video_choose_info);
        timeLimitText = findViewById(R.id.time_limit_tv);
        danmakuSettingView = findViewById(R.id.custom_danmaku_setting);
        danmakuSettingView.bindPlayer(danmakuView);
        danmakuOperationView = findViewById(R.id.custom_danmaku_operation);
        danmakuOperationView.setCTMediaPlayView(this);
        bindListeners();
    }

    private void onDanmakuClick(View view) {
        showDanmakuDialog();
    }

    private void bindListeners() {
        danmakuToggleText.setOnClickListener(this::onDanmakuClick);
        danmakuSettingButton.setOnClickListener(this::onDanmakuSettingClick);
        danmakuSwitchButton.setOnClickListener(this::onDanmakuSwitchClick);
        danmakuView.setOnDanmakuClickListener(new DanmakuView.OnDanmakuClickListener() {
            @Override
            public void onDanmakuClick(Danmaku danmaku) {
                // 全屏时才可以操作弹幕
                if (!fullScreen) {
                    return;
                }
                danmakuOperationView.showDanmaku(danmaku);
            }
        });
        //弹幕设置
        danmakuSettingView.setOnDanmakuCheckListener(new DanmakuSettingView.OnDanmakuCheckListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The setting's checked state turns merging of duplicate danmaku on or off.
                danmakuView.setDuplicateMergingEnabled(isChecked);
            }
        });
    }

    private void onDanmakuSettingClick(View view) {
        danmakuSettingView.show();
    }

    /**
     * Selected shows the danmaku layer and the send entry. Deselected hides the danmaku layer and
     * hides the entry with INVISIBLE, so the row keeps its space.
     */
    private void onDanmakuSwitchClick(View v) {
        // Any use of the switch restarts the five-second hide countdown.
        resetControlsTimer();
        danmakuSwitchButton.setSelected(!danmakuSwitchButton.isSelected());
        if (danmakuSwitchButton.isSelected()) {
            danmakuView.show();
            danmakuToggleText.setVisibility(View.VISIBLE);
        } else {
            danmakuView.setVisible(false);
            danmakuToggleText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindCenterViews() {
        centerBox = findViewById(R.id.app_video_center_box);
        adBackView = findViewById(R.id.view_ad_back);
        videoAdContainer = findViewById(R.id.view_video_Ad);
        videoAdBackView = findViewById(R.id.video_Ad_back);
        adCloseButton = findViewById(R.id.iv_view_ad_close);
        adFullButton = findViewById(R.id.iv_view_ad_full);
        adLogoView = findViewById(R.id.view_ad_logo);
        brightnessBox = findViewById(R.id.app_video_brightness_box);
        brightnessText = findViewById(R.id.app_video_brightness);
        volumeBox = findViewById(R.id.app_video_volume_box);
        volumeIcon = findViewById(R.id.app_video_volume_icon);
        volumeText = findViewById(R.id.app_video_volume);
        fastForwardBox = findViewById(R.id.app_video_fastForward_box);
        fastForwardText = findViewById(R.id.app_video_fastForward);
        fastForwardTargetText = findViewById(R.id.app_video_fastForward_target);
        fastForwardAllText = findViewById(R.id.app_video_fastForward_all);
    }

    private void bindLeftMenu() {
        leftMenuView = findViewById(R.id.view_left_menu);
        lockButton = findViewById(R.id.iv_play_lock);
    }

    private void bindRightMenu() {
        rightMenuView = findViewById(R.id.view_right_menu);
        shotButton = findViewById(R.id.iv_play_shot);
    }

    private void bindStatusViews() {
        statusBox = findViewById(R.id.app_video_status);
        statusText = findViewById(R.id.app_video_status_text);
        loadingBar = findViewById(R.id.app_video_loading);
        errorButton = findViewById(R.id.btn_error);
        mobileUseTipText = findViewById(R.id.tv_message_use_mobile);
    }

    /**
     * The detector sees every touch on the video box first. An ACTION_UP it does not consume ends
     * a drag through onTouchReleased. Returning false in other cases lets the clickable box handle
     * the event itself.
     */
    private void setupGestures() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener());
        appVideoBox.setClickable(true);
        appVideoBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (gestureDetector.onTouchEvent(motionEvent)) {
                    return true;
                }
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        CTMediaPlayView.this.onTouchReleased();
                        break;
                }
                return false;
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // playerCallback must be set before the back or full-screen buttons are used,
                // because these handlers call it without a null check.
                playerCallback.onBackPressed();
            }
        });


        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CTMediaPlayView.this.togglePlayPause();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same search as the timing bar's next button, for the full-screen bottom bar.
                ResourceBean resourceBean = playerController.getResource();
                List<VideoInfoBean> videoList = resourceBean.getVideoList();
                VideoInfoBean currentVideo = resourceBean.getCurrentVideo();
                if (currentVideo == null) {
                    ToastUtil.showToast("无法获取下一集");
                    return;
                }
                VideoInfoBean nextVideo = null;
                for (int ii = 0; ii < videoList.size(); ii++) {
                    if (videoList.get(ii).getEpisode().equals(currentVideo.getEpisode())) {
                        if (++ii < videoList.size()) {
                            nextVideo = videoList.get(ii);
                        }
                        break;
                    }
                }
                if (nextVideo == null) {
                    ToastUtil.showToast("当前已是最后一集");
                    return;
                }
                playerController.updateEpisode(nextVideo);
                onVideoChanged(nextVideo);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the preview time is length × progress / 100. Example: 1,200,000
                // ms at 40 gives 480,000 ms. The label is refreshed on every change, including
                // those the progress tick makes.
                if (playerState != PlayStatus.error && fromUser) {
                    long newTime = playerController.getBufferedPosition() * progress / 100;
                    CTMediaPlayView.this.updateSeekPreview(newTime);
                    CTMediaPlayView.this.resetControlsTimer();
                }
                CTMediaPlayView.this.refreshProgressLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Marks seeking. The progress tick updates the bar only while playing, so it stops
                // moving the thumb under the finger.
                CTMediaPlayView.this.setVideoPlayerStatus(PlayStatus.seeking);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerState == PlayStatus.error) return;
                // The target comes from the thumb's final percent. After onNext the current video
                // is reloaded before seeking. Otherwise the seek runs now, and a paused player
                // resumes.
                CTMediaPlayView.this.pendingSeekTime = playerController.getBufferedPosition() * seekBar.getProgress() / 100;
                if (seekPending) {
                    setVideoPlayUrl(playerController.getCurrentVideo());
                    seekTo(pendingSeekTime);
                    seekPending = false;
                } else {
                    seekToPending();
                }
            }
        });

        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host decides the new orientation and is told the current mode.
                playerCallback.onFullScreenToggle(fullScreen);
            }
        });
        errorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerController == null || playerController.getResource() == null) {
                    if (playerCallback != null) {
                        playerCallback.onRetryRequested();
                    } else {
                        ToastUtil.showToast("播放失败");
                    }
                } else {
                    // The branch is chosen by the button text set in updateErrorView, so the label
                    // and this comparison must change together. Continuing on mobile data sets the
                    // shared allowMobilePlayback flag. It then resumes if something had played, or
                    // otherwise loads the current video.
                    if (errorButton.getText().toString().equals("继续播放")) {
                        allowMobilePlayback = true;
                        if (lastPlayTime > 0) {
                            playerController.play();
                            setVideoPlayerStatus(PlayStatus.playing);
                        } else {
                            CTMediaPlayView.this.setVideoPlayUrl(playerController.getCurrentVideo());
                        }
                    } else if (!isNetworkAvailable()) {
                        ToastUtil.showToast("网络不可用，请稍后再试");
                    } else {
                        if (playerController == null || playerController.getResource() == null) {
                            if (playerCallback != null) {
                                playerCallback.onRetryRequested();
                            }
                        } else {
                            CTMediaPlayView.this.setVideoPlayUrl(playerController.getCurrentVideo());
                        }
                    }
                }
            }
        });

        speedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                speedSettingView.setVisibility(View.VISIBLE);
            }
        });

        speedSettingView.setOnSpeedChooseListener(new VideoSpeedSettingView.OnSpeedChooseListener() {
            @Override
            public void onSpeedChoose(float speed) {
                // Speeds from the speed panel and from the settings menu both go straight to the
                // presenter.
                playerController.setPlaybackSpeed(speed);
            }
        });
        definitionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                definitionChange.setVisibility(View.VISIBLE);
            }
        });
        definitionChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                definitionChange.setVisibility(View.GONE);
            }
        });

        playerSettingView.setDelegate(new VideoPlayerSettingView.OnSettingChangeListener() {
            @Override
            public void onRatioChanged(int i, String str) {
                // Choice 2 fills the screen, 3 forces 16:9, 4 forces 4:3, and any other value
                // restores the video's own size.
                ExoPlayerWrapper player = playerController.getWrapper();
                if (i == 2) {
                    player.setFillScreen();
                } else if (i == 3) {
                    player.setAspectRatio2((float) (16.0d / 9));
                } else if (i == 4) {
                    player.setAspectRatio2((float) (4.0 / 3));
                } else {
                    player.restoreVideoSize();
                }
            }

            @Override
            public void onMultiplierSpeedChanged(Float f) {
                playerController.setPlaybackSpeed(f);
            }

            @Override
            public void onFastSpeedChanged(long time) {

            }
        });
        definitionChange.setCallback(new VideoDefinitionChange.OnDefinitionChangeListener() {
            @Override
            public void onDefinitionSelected(PlayerControl.MediaItem bean) {
                //如果切换到另一个清晰度
                if (!TextUtils.isEmpty(playerController.getCurrentStream().getTitle()) && playerController.getCurrentStream().getIndex() != bean.getIndex()) {
                    // A switch starts only when the current stream has a title and a different
                    // index. The status goes to loading, and definitionSwitching keeps the
                    // controls up until onCompleted reports the change.
                    definitionSwitching = true;
                    playerController.selectStream(bean);
                    pendingDefinition = bean;
                    videoChangeText.setText("正在切换至: " + VideoDefinitionChange.simplifyDefinition(bean.getTitle()) + "...");
                    videoChangeText.setVisibility(View.VISIBLE);
                    setVideoPlayerStatus(PlayStatus.loading);
                    definitionButton.setText(VideoDefinitionChange.simplifyDefinition(bean.getTitle()));
                    updateControlsVisibility(true);
                }
                definitionChange.setVisibility(View.GONE);
            }
        });
        episodeChange.setCallback(new VideoChangeVideoCustom.OnVideoSelectedListener() {
            @Override
            public void onVideoSelected(VideoInfoBean priorityVideo) {
                // Picking the episode already playing only closes the picker.
                if (!playerController.getCurrentVideo().getEpisode().equals(priorityVideo.getEpisode())) {
                    playerController.updateEpisode(priorityVideo);
                    onVideoChanged(priorityVideo);
                }
                episodeChange.setVisibility(View.GONE);
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In full screen this button is the settings gear, since setFullScreenType swaps
                // its icon. In portrait it shares the current video: the shared share info is
                // filled from the title shown in videoNameText and a URL built from the resource
                // and video ids.
                if (fullScreen)
                    playerSettingView.show();
                else if (playerController.getResource() != null) {
                    SdkConfig.getInstance().shareInfo.title = "我在看《" + videoNameText.getText().toString() + "》，最新" + SdkConfig.getInstance().shareInfo.channel + "尽在" + SdkConfig.getInstance().shareInfo.appName;
                    SdkConfig.getInstance().shareInfo.imageUrl = SdkConfig.getInstance().shareInfo.title;
                    SdkConfig.getInstance().shareInfo.targetUrl = ShareUrls.buildShareUrl(playerController.getResource().getId(), playerController.getCurrentVideo().getId());
                    ShareUtil.showShareDialog2(activity, SdkConfig.getInstance().shareInfo);
                } else {
                    ToastUtil.showToast("正在获取资源，请稍后再试");
                }
            }
        });


        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking hides the controls and unlocking shows them. While locked, showing keeps
                // only the right menu, without its screenshot button, in full screen; double taps
                // are ignored and drag seeking does nothing.
                lockButton.setSelected(!lockButton.isSelected());
                updateControlsVisibility(!lockButton.isSelected());
            }
        });


        shotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreenshotDialog();
            }
        });


        videoChooseInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                episodeChange.setResourceBean(playerController.getResource());
                episodeChange.setVisibility(View.VISIBLE);
            }
        });

        adCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(playerCallback == null)) {
                    // The ad's close button hands off to the host's back handling and brings back
                    // the full-screen button. The full-screen button hides itself and asks the
                    // host to toggle.
                    adFullButton.setVisibility(View.VISIBLE);
                    playerCallback.onBackPressed();
                }
            }
        });
        adFullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(playerCallback == null)) {
                    adFullButton.setVisibility(View.GONE);
                    playerCallback.onFullScreenToggle(fullScreen);
                }
            }
        });
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Decided on the first scroll event after each down: which side of the screen the touch
         * started on and which axis dominated.
         */
        private boolean firstScroll;
        private boolean scrollOnRightSide;
        private boolean verticalScroll;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            this.firstScroll = true;
            return super.onDown(motionEvent);
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            if (CTMediaPlayView.this.lockButton.isSelected()) {
                return false;
            }
            // A double tap toggles playback and cancels the show or hide queued by the first tap's
            // onSingleTapUp, so the controls do not flicker.
            CTMediaPlayView.this.messageHandler.removeMessages(10003);
            CTMediaPlayView.this.messageHandler.removeMessages(10004);
            CTMediaPlayView.this.togglePlayPause();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // Taps do nothing while loading. Otherwise the controls toggle after 300 ms, which
            // gives onDoubleTap time to cancel the change.
            if (CTMediaPlayView.this.playerState == PlayStatus.loading) {
                return true;
            }
            if (bottomBox.getVisibility() == View.VISIBLE) {
                CTMediaPlayView.this.messageHandler.sendEmptyMessageDelayed(10003, 300);
            } else {
                CTMediaPlayView.this.messageHandler.sendEmptyMessageDelayed(10004, 300);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!handlePortraitGesture && !fullScreen) {
                return false;
            }
            float mOldX = e1.getX();
            float scrollDeltaY = e1.getY() - e2.getY();
            float scrollDeltaX = e1.getX() - e2.getX();
            if (this.firstScroll) {
                // The flag is true when horizontal movement is at least as large as vertical. Such
                // a drag seeks; any other drag changes volume on the right half of the screen or
                // brightness on the left. While seekPending is set, every drag takes the
                // volume/brightness path.
                this.verticalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                this.scrollOnRightSide = mOldX > ((float) screenWidth) * 0.5f;
                this.firstScroll = false;
            }
            if (!this.verticalScroll || CTMediaPlayView.this.seekPending) {
                // Amounts are measured from the gesture's start point as a fraction of the player
                // view's size, and upward and rightward travel are positive. Example: a 300 px
                // upward drag on a 600 px tall view gives 0.5.
                float percent = scrollDeltaY / ((float) CTMediaPlayView.this.playerController.getView().getHeight());
                if (this.scrollOnRightSide) {
                    CTMediaPlayView.this.adjustVolume(percent);
                } else {
                    CTMediaPlayView.this.adjustBrightness(percent);
                }
            } else
                CTMediaPlayView.this.adjustFastForward(-(scrollDeltaX / ((float) CTMediaPlayView.this.playerController.getView().getWidth())));
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Places the full-screen time label above the seek thumb. It starts at the bar's left edge
     * plus 15 dp, minus half the label's width. It then moves by the bar's inner width, less 15 dp
     * at each end, per unit of progress. Example: a bar 1000 px wide with 15 dp as 45 px, at
     * progress 50 of 100, gives an offset of 910 / 100 × 50 = 455 px. The result is clamped to
     * stay 5 dp from both edges of this view.
     */
    private void refreshProgressLabel() {
        int pro = seekBar.getProgress();
        String videoTIme = TimeFormatter.formatDuration(playerController.getDuration());
        String totalTime = TimeFormatter.formatDuration(playerController.getBufferedPosition());
        seekTimeText.setText(videoTIme + "/" + totalTime);
        float seekTimeWidth = seekTimeText.getWidth();
        float left = seekBar.getLeft();
        float startX = left - (seekTimeWidth / 2) + DensityUtils.dpToPx(15.0F);
        float offsetX = ((seekBar.getWidth() - DensityUtils.dpToPx(15.0F) * 2.0F) / (float) (Math.abs(seekBar.getMax()))) * pro;

        float propointX = startX + offsetX;
        if (propointX < DensityUtils.dpToPx(5.0F))
            propointX = DensityUtils.dpToPx(5.0F);
        else if (propointX > getWidth() - DensityUtils.dpToPx(5.0F) - seekTimeWidth)
            propointX = getWidth() - DensityUtils.dpToPx(5.0F) - seekTimeWidth;

        if (seekTimeText.getX() != propointX)
            seekTimeText.setX(propointX);
    }

    /**
     * The play button's selected state mirrors playing, as set in setVideoPlayerStatus, so it
     * decides the direction. Nothing happens in the error state.
     */
    private void togglePlayPause() {
        if (this.playerState != PlayStatus.error) {
            if (CTMediaPlayView.this.playButton.isSelected()) {
                CTMediaPlayView.this.pauseAll();
            } else {
                this.resumeWithSeek();
            }
        }
    }

    /**
     * 暂停视频和弹幕
     */
    private void pauseAll() {
        playerController.pause();
        danmakuView.pause();
    }

    /**
     * After onNext, resuming reloads the current video instead of playing. An already playing
     * player is left alone.
     */
    public void resumeWithSeek() {
        if (seekPending) {
            setVideoPlayUrl(playerController.getCurrentVideo());
            seekPending = false;
        } else {
            if (isPlaying()) {
                return;
            }
            playerController.play();
            // Danmaku is re-sought to its own clock so it restarts in step after the pause.
            danmakuView.seek(danmakuView.getCurrentPlayTime());
        }
    }

    /**
     * Applies the UI for a status before storing it, so code called from here still sees the
     * previous playerState. Pausing shows the pause ad and playing removes it; both also update
     * the two play buttons and the listener. Loading and seeking only record the state.
     */
    public void setVideoPlayerStatus(PlayStatus status) {
        switch (status) {
            case init:
                hideControlsNow();
                break;
            case paused:
                playButton.setSelected(false);
                timingPlayButton.setSelected(false);
                updateAdVisibility(true);
                if (playStateListener != null) {
                    playStateListener.onPaused();
                }
                break;
            case playing:
                playButton.setSelected(true);
                timingPlayButton.setSelected(true);
                updateAdVisibility(false);
                if (playStateListener != null) {
                    playStateListener.onPlayed();
                }
                break;
            case error:
                updateErrorView();
                break;
            default:
                break;
        }
        playerState = status;
    }

    public void setCallBack(PlayerCallback callback) {
        playerCallback = callback;
    }

    /**
     * Lays out the controls for one mode. Full screen hides the bars until the next show, reveals
     * next, lock, screenshot and speed, and uses the larger ad boxes. Portrait closes every side
     * panel and uses the smaller boxes.
     */
    public void setFullScreenType(boolean fullScreen) {
        this.fullScreen = fullScreen;
        ViewGroup.LayoutParams logoLp = adLogoView.getLayoutParams();
        ViewGroup.LayoutParams backLp = adBackView.getLayoutParams();
        if (fullScreen) {
            fullScreenButton.setVisibility(GONE);
            getVideoBitrateList();
            topBox.setVisibility(GONE);
            bottomBox.setVisibility(GONE);
            timingControlBox.setVisibility(GONE);
            leftMenuView.setVisibility(GONE);
            rightMenuView.setVisibility(GONE);
            if (advertHolder != null)
                advertHolder.resize(320, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoNameText.setVisibility(View.VISIBLE);
            findViewById(R.id.top_box_sub_container).setPadding(0, DensityUtils.dpToPx(getContext(), 10), 0, 0);
            videoNameText.setPadding(0, DensityUtils.dpToPx(getContext(), 10), 0, 0);
            shareButton.setImageResource(R.mipmap.ic_player_setting);
            nextButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            shotButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.GONE);
            seekTimeText.setVisibility(View.VISIBLE);
            logoLp.width = DensityUtils.dpToPx(activity, 250);
            logoLp.height = DensityUtils.dpToPx(activity, 100);
            backLp.width = DensityUtils.dpToPx(activity, 400);
            backLp.height = DensityUtils.dpToPx(activity, 225);//固定16:9
        } else {
            videoChooseInfo.setVisibility(GONE);
            definitionChange.setVisibility(View.GONE);
            episodeChange.setVisibility(View.GONE);
            playerSettingView.setVisibility(View.GONE);
            speedSettingView.setVisibility(GONE);
            danmakuSettingView.setVisibility(GONE);
            danmakuOperationView.setVisibility(GONE);
            speedButton.setVisibility(View.GONE);
            definitionButton.setVisibility(GONE);
            fullScreenButton.setVisibility(View.VISIBLE);
            topBox.setVisibility(View.VISIBLE);
            videoChangeText.setVisibility(GONE);
            if (advertHolder != null)
                advertHolder.resize(230, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoNameText.setVisibility(View.VISIBLE);
            findViewById(R.id.top_box_sub_container).setPadding(0, 0, 0, 0);
            videoNameText.setPadding(DensityUtils.dpToPx(getContext(), 20), 0, 0, 0);
            shareButton.setImageResource(R.mipmap.ic_video_share);
            nextButton.setVisibility(View.GONE);
            leftMenuView.setVisibility(GONE);
            rightMenuView.setVisibility(GONE);
            lockButton.setVisibility(View.GONE);
            shotButton.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            seekTimeText.setVisibility(View.GONE);
            logoLp.width = DensityUtils.dpToPx(activity, 125);
            logoLp.height = DensityUtils.dpToPx(activity, 50);
            backLp.width = DensityUtils.dpToPx(activity, 208);
            backLp.height = DensityUtils.dpToPx(activity, 117);//固定16:9
        }
        adLogoView.setLayoutParams(logoLp);
        adBackView.setLayoutParams(backLp);

        // With the portrait timing bar in use, the bottom bar's play and next buttons appear only
        // in full screen.
        if (useTimingControlWhenPortrait) {
            if (fullScreen) {
                playButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(GONE);
                playButton.setVisibility(View.GONE);
            }
        }
        lockButton.setSelected(false);
        // A visible pause ad is hidden and shown again so it is rebuilt at the new size.
        if (adBackView.getVisibility() == View.VISIBLE) {
            updateAdVisibility(false);
            updateAdVisibility(true);
        }
        // bindViews calls this before the presenter exists, hence the null check. Next is hidden
        // for small-video resources and for lists with at most one episode.
        if (playerController != null) {
            ResourceBean res = playerController.getResource();
            if (res != null) {
                List<VideoInfoBean> list = playerController.getResource().getVideoList();
                if (res.isSmallVideoStyle() || (list != null && list.size() <= 1)) {
                    nextButton.setVisibility(View.GONE);
                }
            }
        }
        // Re-read on each mode change; onScroll uses it to decide which half of the screen a drag
        // started in.
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        //弹幕按钮组更新状态
        danmakuToggleText.setVisibility(fullScreen && danmakuSwitchButton.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // The danmaku controls show only in full screen, and the send entry also needs the switch
        // on. The switch and send entry use INVISIBLE in portrait so their space is kept.
        danmakuSettingButton.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        danmakuSwitchButton.setVisibility(fullScreen ? View.VISIBLE : View.INVISIBLE);
        if (fullScreen) {
            hideStatusBar();
        } else {
            applyStatusBarState();
        }
    }


    /**
     * 根据是否显示，更新各内容区域的显示状态
     *
     * @param isShow 是否显示面板区域
     */
    private void updateControlsVisibility(boolean isShow) {
        // Showing starts or refreshes the five-second hide countdown and drops the definition
        // label unless a switch is pending. Unlocked, it shows the bars and side menus and
        // refreshes progress.
        if (isShow) {
            if (pendingDefinition == null) {
                videoChangeText.setVisibility(GONE);
            }
            showControls();
            if (!this.lockButton.isSelected()) {
                bottomBox.setVisibility(View.VISIBLE);

                if (useTimingControlWhenPortrait) {
                    if (fullScreen) {
                        timingControlBox.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                    } else {
                        timingControlBox.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                    }
                }

                topBox.setVisibility(View.VISIBLE);
                leftMenuView.setVisibility(View.VISIBLE);
                rightMenuView.setVisibility(View.VISIBLE);
                this.refreshPlayState();
                if (fullScreen) {
                    getVideoBitrateList();
                    // In full screen the episode picker entry shows for any loaded resource that
                    // is not movie style.
                    if (playerController.getResource() != null && (!playerController.getResource().isMovieStyle())) {
                        videoChooseInfo.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                bottomBox.setVisibility(View.GONE);
                timingControlBox.setVisibility(View.GONE);
                topBox.setVisibility(View.GONE);
                leftMenuView.setVisibility(View.GONE);
            }
            // In full screen the right menu is always shown, with its screenshot button only when
            // unlocked.
            if (fullScreen) {
                rightMenuView.setVisibility(View.VISIBLE);
                if (this.lockButton.isSelected()) {
                    shotButton.setVisibility(GONE);
                } else {
                    shotButton.setVisibility(View.VISIBLE);
                }
            }
            if (fullScreen) {
                // Posted so the label is placed after layout has given it a width.
                seekTimeText.post(this::refreshProgressLabel);
            }
            if (!shareIvHidden)
                shareButton.setVisibility(VISIBLE);
            // The time-limit hint shows for users not logged in, when labelEnabled is off and the
            // resource is not small-video style. It stays hidden while no resource is loaded.
            if (!AppState.labelEnabled && !LoginManager.getInstance().isLoggedIn() && playerController.getResource() != null && !playerController.getResource().isSmallVideoStyle())
                timeLimitText.setVisibility(View.VISIBLE);
            else
                timeLimitText.setVisibility(GONE);
            applyStatusBarState();
        } else {
            // Hiding also stops the countdown, so the next showControls starts a new one.
            controlsHidden = false;
            controlHideCountdown = 0;
            messageHandler.removeMessages(10001);
            topBox.setVisibility(GONE);
            bottomBox.setVisibility(GONE);
            timingControlBox.setVisibility(GONE);
            leftMenuView.setVisibility(GONE);
            rightMenuView.setVisibility(GONE);
            if (fullScreen) {
                hideStatusBar();
            }
        }
    }

    /**
     * Full screen turns light status-bar mode off; portrait restores whatever the window had when
     * the view was created.
     */
    private void applyStatusBarState() {
        if (fullScreen) {
            StatusBarUtil.setStatusBarLightMode(activity, false);
        } else {
            StatusBarUtil.setStatusBarLightMode(activity, statusBarFlag);
        }
    }

    private void hideStatusBar() {
        StatusBarUtil.setTransparentStatusBar(activity);
    }

    /**
     * Grabs the current frame from the presenter and shows it in a full-screen popup. Tapping
     * anywhere or the close button dismisses it, and each share button shares the image before
     * dismissing. Saving runs on AppExecutor while the popup is up, naming the file from the
     * resource name, episode and lastPlayTime. Dismissal hides the controls.
     */
    private void showScreenshotDialog() {
        Bitmap shot = playerController.getSnapshot();
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.alert_video_player_shot, null, false);

        ImageView shotIV = contentView.findViewById(R.id.iv_shot);
        shotIV.setImageBitmap(shot);

        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(this::onShotDismissed);
        contentView.setOnClickListener((v) -> dismissShotWindow(popupWindow, v));
        contentView.findViewById(R.id.iv_close).setOnClickListener((v) -> closeShotWindow(popupWindow, v));
        contentView.findViewById(R.id.iv_share_wechat).setOnClickListener((v) -> shareShotToWechat(shot, popupWindow, v));
        contentView.findViewById(R.id.iv_share_wechat_moment).setOnClickListener((v) -> shareShotToMoments(shot, popupWindow, v));
        AppExecutor.execute(() -> saveShot(shot));
    }

    private void onShotDismissed(){
        updateControlsVisibility(false);
    }

    private static void dismissShotWindow(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private static void closeShotWindow(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private static void shareShotToWechat(Bitmap shot, PopupWindow popupWindow, View v) {
        WeChatShare.shareImage(shot, true);
        popupWindow.dismiss();
    }

    private static void shareShotToMoments(Bitmap shot, PopupWindow popupWindow, View v) {
        WeChatShare.shareImage(shot, false);
        popupWindow.dismiss();
    }

    private void saveShot(Bitmap shot) {
        ResourceBean resourceBean = playerController.getResource();
        BitmapSaver2.saveBitmap(shot, "ExampleVideo_" + resourceBean.getName() + "_" + resourceBean.getEpisode() + "_" + lastPlayTime);
    }

    /**
     * Only updates pendingSeekTime and the portrait time label; the seek itself waits for the
     * thumb to be released.
     */
    private void updateSeekPreview(long progress) {
        pendingSeekTime = progress;
        String videoTime = TimeFormatter.formatDuration(pendingSeekTime);
        String totalTime = TimeFormatter.formatDuration(playerController.getBufferedPosition());
        timeText.setText(videoTime + "/" + totalTime);
    }

    /**
     * A target equal to the current position is skipped. After a seek, a paused player starts
     * playing. The reset to -1 tells onTouchReleased there is nothing left to commit.
     */
    private void seekToPending() {
        if (pendingSeekTime != playerController.getDuration()) {
            playerController.seekTo(pendingSeekTime);
            if (!playerController.isPlaying()) {
                playerController.play();
            }
        }
        pendingSeekTime = -1;
    }

    /**
     * Resets the count to 5. The first 10001 is sent at once only if no countdown is running; a
     * running countdown just picks up the new count.
     */
    private void showControls() {
        resetControlsTimer();
        if (!controlsHidden) {
            controlsHidden = true;
            messageHandler.sendEmptyMessage(10001);
        }
    }

    private void resetControlsTimer() {
        controlHideCountdown = 5;
    }

    /**
     * Public entry for an immediate seek, also used by the 10002 resume-point step.
     */
    public void seekTo(long defaultTime) {
        this.pendingSeekTime = defaultTime;
        this.seekToPending();
    }

    /**
     * Sets stream type 3, the music stream maxVolume was read from, relative to the volume at drag
     * start, clamped to 0..max. Example: max 15, start 5 and fraction 0.2 give 3 + 5 = 8, shown as
     * 8 / 15 = 53%. A result of 0 shows "off" with the muted icon.
     */
    private void adjustVolume(float delta) {
        if (this.startVolume == -1) {
            this.startVolume = audioManager.getStreamVolume(3);
            if (this.startVolume < 0) {
                this.startVolume = 0;
            }
        }
        int index = ((int) (((float) maxVolume) * delta)) + this.startVolume;
        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }
        audioManager.setStreamVolume(3, index, 0);
        index = (int) (((((double) index) * 1.0d) / ((double) maxVolume)) * 100.0d);
        String volume1 = index + "%";
        if (index == 0) {
            volume1 = "off";
        }
        volumeIcon.setImageResource(index == 0 ? R.mipmap.ic_volume_off_white_36dp : R.mipmap.ic_volume_up_white_36dp);
        volumeText.setText(volume1);
        brightnessBox.setVisibility(GONE);
        fastForwardBox.setVisibility(GONE);
        centerBox.setVisibility(View.VISIBLE);
        volumeBox.setVisibility(View.VISIBLE);
    }

    /**
     * A window brightness of 0 or below starts from 0.5. The result is clamped to 0.01..1.0, so a
     * drag never takes the screen fully dark. Example: start 0.5 and fraction 0.3 give 0.8, shown
     * as 80%.
     */
    private void adjustBrightness(float delta) {
        if (startBrightness < 0) {
            startBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0.00f)
                startBrightness = 0.50f;
            else if (startBrightness < 0.01f)
                startBrightness = 0.01f;
        }
        WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
        attr.screenBrightness = startBrightness + delta;
        if (attr.screenBrightness > 1.0f) {
            attr.screenBrightness = 1.0f;
        } else if (attr.screenBrightness < 0.01f) {
            attr.screenBrightness = 0.01f;
        }
        brightnessText.setText(((int) (attr.screenBrightness * 100)) + "%");
        activity.getWindow().setAttributes(attr);
        fastForwardBox.setVisibility(GONE);
        volumeBox.setVisibility(GONE);
        brightnessBox.setVisibility(View.VISIBLE);
        centerBox.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every progress tick and on each show. Only while playing are the text and bars
     * updated. Primary progress is position × 100 / length; for example, 300,000 of 1,200,000 ms
     * gives 25. The secondary bar uses getCurrentPosition the same way. With no length yet, both
     * bars stay at 0 and danmaku is not synced.
     */
    private void refreshPlayState() {
        if (playerController == null) {
            return;
        }
        if (playerController.hasStreams()) {
            flingButton.setVisibility(View.VISIBLE);
        } else {
            flingButton.setVisibility(View.GONE);
        }

        if (this.playerState.equals(PlayStatus.playing)) {
            String videoTime = TimeFormatter.formatDuration(playerController.getDuration());
            String totalTime = TimeFormatter.formatDuration(playerController.getBufferedPosition());
            timeText.setText(videoTime + "/" + totalTime);
            refreshProgressLabel();
            if (playerController.getBufferedPosition() > 0) {
                long pr = (playerController.getDuration() * 100) / playerController.getBufferedPosition();
                this.seekBar.setProgress((int) pr);
                long sec = (playerController.getCurrentPosition() * 100) / playerController.getBufferedPosition();
                this.seekBar.setSecondaryProgress((int) sec);
                syncDanmakuTime();
            } else {
                this.seekBar.setProgress(0);
                this.seekBar.setSecondaryProgress(0);
            }
        }
        // Recorded in every state, so the continue button and screenshot names see the last known
        // position.
        lastPlayTime = playerController.getDuration();
    }

    private void syncDanmakuTime() {
        boolean change = false;
        // Runs only while danmaku is shown and the player plays. The gap is compared in whole
        // seconds after integer division: 5,999 ms gives 5 and is left alone, while 6,000 ms
        // triggers a resync. A prepared view seeks and an unprepared one syncs its time, visible
        // danmaku are cleared, and the loader is told the position changed.
        if (!danmakuView.isHidden() && playerController.isPlaying()) {
            // 弹幕与视频相差超过5秒时重新对齐
            if (!danmakuView.isPrepared() || (danmakuView.getCurrentPlayTime() - getCurrentTime()) / 1000 > 5 || (danmakuView.getCurrentPlayTime() - getCurrentTime()) / 1000 < -5) {
                if (danmakuView.isPrepared()) {
                    danmakuView.seek(playerController.getDuration());
                } else {
                    danmakuView.syncTime(playerController.getDuration());
                }
                danmakuView.hideDanmaku();
                change = true;
            }
            danmakuManager.loadDanmaku(playerController.getCurrentVideo().getId(), getCurrentTime() / 1000, change);
        }
    }

    /**
     * The definition button shows only with more than one stream option. Its label starts from the
     * current stream's title and is replaced by the name of the first stream bean whose width
     * equals the current stream's index. The picker then gets all options, with the one of
     * matching index marked as default.
     */
    private void getVideoBitrateList() {
        if (playerController.getStreamOptions().size() > 1) {
            List<VideoStreamBean> vl = playerController.getCurrentVideo().getVideoStreamBeanList();
            definitionButton.setText(VideoDefinitionChange.simplifyDefinition(playerController.getCurrentStream().getTitle()));
            if (vl != null && vl.size() > 0) {
                for (VideoStreamBean bean : vl) {
                    if (bean.getWidth() == playerController.getCurrentStream().getIndex()) {
                        definitionButton.setText(VideoDefinitionChange.simplifyDefinition(bean.getName()));
                        break;
                    }
                }
            }
            definitionButton.setVisibility(View.VISIBLE);
            definitionChange.setDefinitionList(playerController.getStreamOptions());
            for (PlayerControl.MediaItem bean : playerController.getStreamOptions()) {
                if (bean.getIndex() == playerController.getCurrentStream().getIndex()) {
                    definitionChange.setDefaultDefinition(bean);
                    break;
                }
            }
        } else {
            definitionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Ignored while locked or before the length is known. A drag across the full view width moves
     * by the lesser of 100,000 ms and the remaining time. Example: at 60,000 of 1,200,000 ms, a
     * rightward drag of a quarter width gives 25,000 ms, a target of 85,000 ms and "+25s". The
     * target is clamped to 0..length, and the seek happens on release.
     */
    private void adjustFastForward(float delta) {
        if (lockButton.isSelected()) return;
        long totalTime = playerController.getDuration();
        long allTime = playerController.getBufferedPosition();
        if (allTime > 0) {
            long bufferedTime = Math.min(100000, (allTime - totalTime));
            long newTime = (long) (bufferedTime * delta);
            pendingSeekTime = newTime + (totalTime);
            if (pendingSeekTime > allTime) {
                pendingSeekTime = allTime;
            } else if (pendingSeekTime <= 0) {
                pendingSeekTime = 0;
                // At 0 the shown change becomes minus the current position, so the label matches
                // the clamped target.
                newTime = -totalTime;
            }
            int del = ((int) newTime) / 1000;
            // The labels update only when the change is at least a whole second.
            if (del != 0) {
                String text = del > 0 ? ("+" + del) : "" + del;
                fastForwardText.setText(text + "s");

                fastForwardAllText.setText(formatTime(allTime));
                fastForwardTargetText.setText(formatTime(pendingSeekTime) + "/");
            }
            volumeBox.setVisibility(GONE);
            brightnessBox.setVisibility(GONE);
            fastForwardBox.setVisibility(View.VISIBLE);

            centerBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whole seconds only, with hours shown only when non-zero. Example: 3,725,000 ms gives
     * "01:02:05" and 125,000 ms gives "02:05".
     */
    private String formatTime(long newTime) {
        int del = (int) (newTime / (1000));
        int sec = del % 60;
        int min = (del / 60) % 60;
        int hour = (del / 3600);
        return hour > 0 ? String.format("%02d:%02d:%02d", hour, min, sec) : String.format("%02d:%02d", min, sec);
    }

    /**
     * Picks the message in order: mobile data first, with an offer to continue, then no
     * connection, then the presenter's error message or a default. The button text chosen here is
     * what the error button's click handler branches on.
     */
    private void updateErrorView() {
        //暂停播放
        if (playerController != null && playerController.isPlaying()) {
            playerController.pause();
        }
        if (isMobileNetwork()) {
            errorButton.setText("继续播放");
            statusText.setText("您正在使用非WIFI网络，播放将消耗流量费用");
        } else if (!isNetworkAvailable()) {
            errorButton.setText("点击重试");
            statusText.setText("网络未连接，请检查网络后重试");
        } else {
            statusText.setText(TextUtils.isEmpty(playerController.getErrorMessage()) ? "播放出现问题" : playerController.getErrorMessage());
            errorButton.setText("点击重试");
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }

    /**
     * Any connected network that is not Wi-Fi counts as mobile.
     */
    private boolean isMobileNetwork() {
        return isNetworkAvailable() && !NetworkUtil.isWifi(getContext());
    }

    private void hideControlsNow() {
        updateControlsVisibility(false);
    }

    /**
     * Loads a URL and restarts the progress tick a second later. When the current video has a
     * remaining time, the player view is hidden and the 10002 resume seek is scheduled. On mobile
     * data that is allowed, a tip shows for two seconds, and old danmaku is cleared.
     */
    private void setVideoPlayUrl(String url) {
        setVideoPlayerStatus(PlayStatus.init);
        playerController.loadVideo(url);
        messageHandler.removeMessages(10000);
        messageHandler.sendEmptyMessageDelayed(10000, 1000);
        if (playerController.getResource() != null && playerController.getResource().getCurrentVideo().getRemainTimeSecond() > 0) {
            messageHandler.removeMessages(10002);
            messageHandler.sendEmptyMessageDelayed(10002, 1000);
            getVideoPlayerView().setVisibility(View.INVISIBLE);
        }
        if (isMobileNetwork() && allowMobilePlayback) {
            mobileUseTipText.setVisibility(View.VISIBLE);
            messageHandler.removeMessages(10005);
            messageHandler.sendEmptyMessageDelayed(10005, 2000);
        }
        if (danmakuView != null) {
            danmakuView.hideDanmaku();
        }
    }

    /**
     * Same steps as the URL overload, but the URL comes from the video bean, and a non-empty
     * getVcode() picks loadVideo over loadVideoWithOptions. It also handles a resource with no
     * current video.
     */
    private void setVideoPlayUrl(VideoInfoBean videoInfoBean) {
        setVideoPlayerStatus(PlayStatus.init);
        String realVideoUrl = videoInfoBean.getRealVideoUrl();
        if (!TextUtils.isEmpty(videoInfoBean.getVcode()) && !TextUtils.isEmpty(videoInfoBean.getVcode())) {
            playerController.loadVideo(realVideoUrl);
        } else {
            playerController.loadVideoWithOptions(realVideoUrl);
        }
        messageHandler.removeMessages(10000);
        messageHandler.sendEmptyMessageDelayed(10000, 1000);
        if (playerController.getResource() != null && playerController.getResource().getCurrentVideo() != null
                && playerController.getResource().getCurrentVideo().getRemainTimeSecond() > 0) {
            messageHandler.removeMessages(10002);
            messageHandler.sendEmptyMessageDelayed(10002, 1000);
            getVideoPlayerView().setVisibility(View.INVISIBLE);
        }
        if (isMobileNetwork() && allowMobilePlayback) {
            mobileUseTipText.setVisibility(View.VISIBLE);
            messageHandler.removeMessages(10005);
            messageHandler.sendEmptyMessageDelayed(10005, 2000);
        }
        if (danmakuView != null) {
            danmakuView.hideDanmaku();
        }
    }

    public PlayerControl getCtMediaConverter() {
        return playerController.getPlayer();
    }

    /**
     * 当前视频播放到指定位置花费的时间
     */
    public long getCurrentTime() {
        return playerController.getDuration();
    }

    public long getTotalTime() {
        return playerController.getBufferedPosition();
    }

    public View getVideoPlayerView() {
        return playerController.getView();

    }

    /**
     * Every presenter state change first hides the status box and the pause ad; a later paused
     * state shows the ad again through setVideoPlayerStatus. Ready maps to init, and loading hides
     * the controls.
     */
    @Override
    public void onStateChanged(PlayerControl.PlayerState status) {
        statusBox.setVisibility(GONE);
        updateAdVisibility(false);
        Log.d(logTag, "videoStatusChanged: status" + status);
        switch (status) {
            case init:
                loadingBar.setVisibility(GONE);
                setVideoPlayerStatus(PlayStatus.init);
                break;
            case playing:
                loadingBar.setVisibility(GONE);
                setVideoPlayerStatus(PlayStatus.playing);
                break;
            case paused:
                loadingBar.setVisibility(GONE);
                setVideoPlayerStatus(PlayStatus.paused);
                break;
            case seeking:
                loadingBar.setVisibility(GONE);
                setVideoPlayerStatus(PlayStatus.seeking);
                break;
            case loading:
                updateControlsVisibility(false);
                if (!seekPending) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                setVideoPlayerStatus(PlayStatus.loading);
                resetControlsTimer();
                break;
            case error:
                loadingBar.setVisibility(GONE);
                statusBox.setVisibility(View.VISIBLE);
                setVideoPlayerStatus(PlayStatus.error);
                break;
            case ready:
                loadingBar.setVisibility(GONE);
                setVideoPlayerStatus(PlayStatus.init);
                break;
            default:
                break;
        }
        // Whatever state was reported, having no connection ends in error.
        if (!isNetworkAvailable()) {
            loadingBar.setVisibility(GONE);
            statusBox.setVisibility(View.VISIBLE);
            setVideoPlayerStatus(PlayStatus.error);
        }
    }

    /**
     * Called by the presenter. The player pauses without a spinner, and seekPending makes the next
     * resume or seek reload the current video. The host is then asked to play; playerCallback must
     * be set.
     */
    @Override
    public void onNext() {
        seekPending = true;
        playerController.pause();
        setVideoPlayerStatus(PlayStatus.paused);
        loadingBar.setVisibility(View.GONE);
        playerCallback.onPlayRequested();
    }

    /**
     * Ends a definition switch: the controls stay up another five seconds, and the label and
     * picker are refreshed to the new stream.
     */
    @Override
    public void onCompleted() {
        definitionSwitching = false;
        if (pendingDefinition != null) {
            resetControlsTimer();
            getVideoBitrateList();
            videoChangeText.setText("已切换至: " + pendingDefinition.getTitle());
            pendingDefinition = null;
        }
    }

    /**
     * Stops all timed work for the old episode and passes the choice to the host.
     */
    @Override
    public void onVideoChanged(VideoInfoBean priorityVideo) {
        cancelScheduledMessages();
        if (playerCallback != null) playerCallback.onEpisodeSelected(priorityVideo);
    }

    /**
     * 监控控制面板上的手势结束时的事件
     */
    private void onTouchReleased() {
        // Resetting the baselines makes the next drag read the current volume and brightness
        // again.
        startVolume = -1;
        startBrightness = -1.0f;
        centerBox.setVisibility(View.GONE);

        // A fast-forward drag leaves its target here, and release performs the seek.
        if (pendingSeekTime > -1)
            seekToPending();
    }

    public void setHandlePortraitGesture(boolean handle) {
        this.handlePortraitGesture = handle;
    }

    public void setUseTimingControlWhenPortrait(boolean useTimingControlWhenPortrait) {
        this.useTimingControlWhenPortrait = useTimingControlWhenPortrait;
    }

    /**
     * Shows the danmaku layer without changing the switch button's state.
     */
    public void enableDanmaku() {
        danmakuView.setVisible(true);
    }

    public void setVideoName(String videoName) {
        if (TextUtils.isEmpty(videoName)) {
            videoNameText.setText("");
            return;
        }
        videoNameText.setText(videoName);
    }

    public ImageView getBackIV() {
        return backButton;
    }

    public ImageView getVideoShareIV() {
        return shareButton;
    }

    public ImageView getVideoCollectIV() {
        return collectButton;
    }

    public void setShareIvHide(boolean b) {
        this.shareIvHidden = b;
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnFlingCheckListener(FlingCheckListener listener) {
        this.flingCheckListener = listener;
    }

    public void setOnPlayStateChangeListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    /**
     * Statuses the controls track; the numeric type follows declaration order from 0.
     */
    enum PlayStatus {
        init(0),
        playing(1),
        paused(2),
        loading(3),
        seeking(4),
        error(5);

        public int type;

        private PlayStatus(int type) {
            this.type = type;
        }
    }

    /**
     * Requests the view passes to its host: retry when no resource is loaded, play after onNext,
     * episode changes, favourite, back, and full-screen toggles with the current mode.
     */
    public interface PlayerCallback {

        void onRetryRequested();

        void onPlayRequested();

        void onEpisodeSelected(VideoInfoBean videoInfoBean);

        void onCollectClick(ImageView view);

        void onBackPressed();

        void onFullScreenToggle(boolean isFullscreen);
    }

    /**
     * Receives the play position in ms on each 500 ms tick.
     */
    public interface ProgressListener {
        void onProgress(long time);
    }

    public interface PlayStateListener {
        void onPlayed();

        void onPaused();
    }

    /**
     * Returning false blocks opening the casting screen for that click.
     */
    public interface FlingCheckListener {
        boolean isAllowedFling(View view);
    }

}
