/*
 * A FrameLayout that lazily builds a DmpStd player drawing into itself, together with an
 * AsyncLoader controller. The controller's views come from the standard controller layout, a rate
 * popup and a settings popup. The constructors only call super, so nothing exists until the first
 * getMediaPlayer call. That call builds everything; later calls return the same player. The
 * controller is registered as the player's state listener and as click and seek listener for its
 * widgets. It is handed to the player with setController only after updateViews.
 */
package com.elvetro.support;

import app.player.AsyncLoader;
import app.player.StatusView;
import app.player.CenterOverlay;
import app.player.ControllerTouchListener;
import app.player.util.BatteryIndicator;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Locale;

public class DogePlayer extends FrameLayout {

    /**
     * Null until the first getMediaPlayer call, which also creates mController. Both are then kept
     * for the life of this view.
     */
    public DogeMediaPlayer mMediaPlayer;

    public AsyncLoader mController;

    /**
     * The null check is the only guard, so the full view and popup setup runs once per DogePlayer.
     */
    public DogeMediaPlayer getMediaPlayer() {
        if(mMediaPlayer == null){
            mMediaPlayer = new DmpStd(getContext());
            // The player renders into this FrameLayout itself.
            mMediaPlayer.setDrawLayout(this);
            mController = new AsyncLoader(getContext());
            // The player reference is set before the controller is added as its listener, so
            // callbacks from that point can reach the player through the controller.
            mController.player = mMediaPlayer;
            mController.player.addOnVideoViewStateChangeListener(mController);

            // Build the standard controller and bind its views
            mController.rootView = LayoutInflater.from(mController.getContext())
                    .inflate(R.layout.dgplayer_layout_standard_controller, mController);
            mController.formatBuilder = new StringBuilder();
            // The Formatter writes into formatBuilder, so the two share one buffer. Number
            // formatting follows the device's default locale.
            mController.formatter = new Formatter(mController.formatBuilder, Locale.getDefault());
            mController.statusView = new StatusView(mController.getContext());
            // Marking the root clickable makes it take taps that hit no child, so they do not fall
            // through to views beneath the controller.
            mController.rootView.setClickable(true);
            mController.rootView.setFocusable(true);
            mController.centerOverlay = new CenterOverlay(mController.getContext());
            // Added by code after the inflated layout and hidden at first.
            mController.centerOverlay.setVisibility(View.GONE);
            mController.addView(mController.centerOverlay);
            mController.audioManager = (AudioManager) mController.getContext().getSystemService(Context.AUDIO_SERVICE);
            // GestureListener is an inner class, so it is created against this controller
            // instance.
            mController.gestureDetector = new GestureDetector(mController.getContext(), mController.new GestureListener());
            mController.setOnTouchListener(new ControllerTouchListener(mController));
            // From here on, most buttons register the controller itself as OnClickListener, so a
            // single onClick handles them all.
            mController.fullScreenButton = (ImageView) mController.findView(R.id.fullscreen);
            mController.fullScreenButton.setOnClickListener(mController);
            mController.bottomContainer = (LinearLayout) mController.findView(R.id.bottom_container);
            mController.topContainer = (LinearLayout) mController.findView(R.id.top_container);
            mController.seekBar = (SeekBar) mController.findView(R.id.seekBar);
            mController.seekBar.setOnSeekBarChangeListener(mController);
            mController.totalTimeText = (TextView) mController.findView(R.id.total_time);
            mController.currentTimeText = (TextView) mController.findView(R.id.curr_time);
            mController.backButton = (ImageView) mController.findView(R.id.back);
            mController.backButton.setOnClickListener(mController);
            mController.lockButton = (ImageView) mController.findView(R.id.lock);
            mController.lockButton.setOnClickListener(mController);
            mController.screenshotButton = (ImageView) mController.findView(R.id.screenshot);
            mController.screenshotButton.setOnClickListener(mController);
            mController.coverImage = (ImageView) mController.findView(R.id.thumb);
            mController.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mController.coverImage.setOnClickListener(mController);
            mController.playButton = (ImageView) mController.findView(R.id.iv_play);
            mController.playButton.setOnClickListener(mController);
            mController.startPlayButton = (ImageView) mController.findView(R.id.start_play);
            mController.startPlayButton.setOnClickListener(mController);
            mController.loadingProgress = (ProgressBar) mController.findView(R.id.loading);
            mController.bottomProgress = (ProgressBar) mController.findView(R.id.bottom_progress);
            mController.replayButton = (ImageView) mController.findView(R.id.iv_replay);
            mController.replayButton.setOnClickListener(mController);
            mController.completeLayout = (LinearLayout) mController.findView(R.id.complete_container);
            mController.completeLayout.setOnClickListener(mController);
            // MarqueeTextView always reports itself focused, which keeps a marquee title scrolling
            // without real focus.
            mController.titleText = (MarqueeTextView) mController.findView(R.id.title);
            mController.timeText = (TextView) mController.findView(R.id.sys_time);
            mController.batteryImage = (ImageView) mController.findView(R.id.iv_battery);
            // The battery image is passed into BatteryIndicator when it is constructed.
            mController.batteryReceiver = new BatteryIndicator(mController.batteryImage);
            mController.topBarIcon = (ImageView) mController.findView(R.id.iv_refresh);
            mController.topBarIcon.setOnClickListener(mController);
            mController.settingButton = (ImageView) mController.findView(R.id.setting);
            mController.settingButton.setOnClickListener(mController);
            mController.rateText = (TextView) mController.findView(R.id.tv_multi_rate);
            mController.rateText.setOnClickListener(mController);
            mController.seekPreview = (ImageView) mController.findView(R.id.storyView);

            // Rate popup
            mController.ratePopup = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mController.rateLayout = (LinearLayout) LayoutInflater.from(mController.getContext())
                    .inflate(R.layout.layout_rate_pop, mController, false);
            mController.ratePopup.setContentView(mController.rateLayout);
            mController.ratePopup.setOutsideTouchable(true);
            // With clipping disabled, the popup may be positioned partly outside the screen
            // bounds.
            mController.ratePopup.setClippingEnabled(false);
            mController.ratePopup.setAnimationStyle(R.style.setting_anim_style);

            // Setting popup
            mController.settingLayout = (LinearLayout) LayoutInflater.from(mController.getContext())
                    .inflate(R.layout.layout_setting_pop, mController, false);
            // Unlike the rate popup, the settings popup gets its content view through the
            // constructor.
            mController.settingPopup = new PopupWindow(mController.settingLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mController.settingPopup.setAnimationStyle(R.style.setting_anim_style);
            mController.settingPopup.setOutsideTouchable(true);
            mController.settingPopup.setClippingEnabled(false);
            mController.speedLayout = (LinearLayout) mController.settingLayout.findViewById(R.id.playSpeed_Container);
            mController.speedTexts = new TextView[]{(TextView) mController.settingLayout.findViewById(R.id.Speed_1),
                    (TextView) mController.settingLayout.findViewById(R.id.Speed_2),
                    (TextView) mController.settingLayout.findViewById(R.id.Speed_3),
                    (TextView) mController.settingLayout.findViewById(R.id.Speed_4),
                    (TextView) mController.settingLayout.findViewById(R.id.Speed_5),
                    (TextView) mController.settingLayout.findViewById(R.id.Speed_6),
                    (TextView) mController.settingLayout.findViewById(R.id.Speed_6)};
            // The bound 7 is written by hand and must match the speedTexts array length. A shorter
            // array would throw ArrayIndexOutOfBoundsException here.
            for (int i = 0; i < 7; i++) {
                mController.speedTexts[i].setOnClickListener(mController);
            }
            mController.loopLayout = (LinearLayout) mController.settingLayout.findViewById(R.id.loopSwitch_Container);
            // registerView is applied in the same way to the loop, mirror and scale rows of the
            // settings popup.
            mController.registerView(mController.loopLayout);
            mController.loopOpenText = (TextView) mController.settingLayout.findViewById(R.id.tv_LoopOpen);
            mController.loopOpenText.setOnClickListener(mController);
            mController.loopCloseText = (TextView) mController.settingLayout.findViewById(R.id.tv_LoopClose);
            mController.loopCloseText.setOnClickListener(mController);
            mController.mirrorLayout = (LinearLayout) mController.settingLayout.findViewById(R.id.mirror_Container);
            mController.registerView(mController.mirrorLayout);
            mController.mirrorOpenText = (TextView) mController.settingLayout.findViewById(R.id.tv_MirrorOpen);
            mController.mirrorOpenText.setOnClickListener(mController);
            mController.mirrorCloseText = (TextView) mController.settingLayout.findViewById(R.id.tv_MirrorClose);
            mController.mirrorCloseText.setOnClickListener(mController);
            mController.scaleLayout = (LinearLayout) mController.settingLayout.findViewById(R.id.scale_Container);
            mController.registerView(mController.scaleLayout);
            mController.scaleFitText = (TextView) mController.settingLayout.findViewById(R.id.scale_fit);
            mController.scaleFitText.setOnClickListener(mController);
            mController.scaleMatchText = (TextView) mController.settingLayout.findViewById(R.id.scale_match);
            mController.scaleMatchText.setOnClickListener(mController);
            mController.scaleCropText = (TextView) mController.settingLayout.findViewById(R.id.scale_crop);
            mController.scaleCropText.setOnClickListener(mController);
            mController.scale169Text = (TextView) mController.settingLayout.findViewById(R.id.scale_16_9);
            mController.scale169Text.setOnClickListener(mController);
            mController.scale43Text = (TextView) mController.settingLayout.findViewById(R.id.scale_4_3);
            mController.scale43Text.setOnClickListener(mController);
            // Insertion order is kept, so iterating yields the five scale choices under keys 1 to
            // 5 in this order.
            mController.viewMap = new LinkedHashMap<>();
            mController.viewMap.put(1, mController.scaleFitText);
            mController.viewMap.put(2, mController.scaleMatchText);
            mController.viewMap.put(3, mController.scaleCropText);
            mController.viewMap.put(4, mController.scale169Text);
            mController.viewMap.put(5, mController.scale43Text);

            // Notice bar
            mController.noticeLayout = (LinearLayout) mController.findView(R.id.notice_container);
            mController.noticeText = (TextView) mController.findView(R.id.notice_info);
            mController.noticeSubText = (TextView) mController.findView(R.id.notice_action);
            mController.noticeSubText.setOnClickListener(mController);
            mController.noticeIcon = (ImageView) mController.findView(R.id.notice_close);
            mController.noticeIcon.setOnClickListener(mController);
            // Called only after every field above is assigned. setController comes last, so the
            // player receives a fully built controller.
            mController.updateViews();
            mMediaPlayer.setController(mController);
        }
        return mMediaPlayer;
    }

    /**
     * All three constructors only call super. The player and controller are built by
     * getMediaPlayer.
     */
    public DogePlayer(Context context) {
        super(context);
    }

    public DogePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DogePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
