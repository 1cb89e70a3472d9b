/*
 * A controller overlay that sits over a media player, mirrors the player's state in its buttons,
 * progress bars, popups and notices, and turns taps, drags and swipes into player calls. Player
 * callbacks arrive through the listener methods, which mostly post their work to the view's queue
 * and route it into setState, the config setters or the selection repainters. Config values flow
 * from a JSON string or single keyed values through priority-checked setters into a ConfigHolder.
 * onPlayercfg then disables views, and only views still enabled in viewEnabled can be shown or
 * animated. Until that pass sets configured, idle state changes and showControls do nothing.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvetro.support.DogeMediaPlayer;
import com.elvetro.support.MarqueeTextView;
import com.elvetro.support.MediaPlayerListener;
import com.elvetro.support.R;
import com.elvetro.support.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.player.util.BatteryIndicator;
import app.player.util.DisplayUtils;

public class AsyncLoader extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayerListener {
    /**
     * True while the user holds the seek bar thumb; progressRunnable leaves the bars alone then,
     * so the ticking position cannot overwrite the dragged one.
     */
    public boolean isDragging;
    public ProgressBar bottomProgress;
    public ImageView playButton;
    public ImageView startPlayButton;
    public ImageView replayButton;
    public ProgressBar loadingProgress;
    public ImageView coverImage;
    public LinearLayout completeLayout;
    public TextView timeText;
    public ImageView batteryImage;
    public BatteryIndicator batteryReceiver;
    public ImageView topBarIcon;
    public TextView rateText;
    public ImageView settingButton;
    public ColorDrawable themeColor;
    public PopupWindow ratePopup;
    public List<String> rateNames;
    public List<TextView> rateViews;
    /**
     * Position in rateNames and rateViews of the selected quality; applyTheme paints that entry in
     * the theme colour.
     */
    public int rateIndex;
    public LinearLayout speedLayout;
    public DogeMediaPlayer player;
    public TextView scaleMatchText;
    public TextView scaleCropText;
    public TextView scale169Text;
    public TextView scale43Text;
    public LinkedHashMap<Integer, View> viewMap;
    /**
     * Volume and window brightness captured in onDown; each scroll step adds its whole offset from
     * the touch-down point to these, so values are not accumulated step by step.
     */
    public int startVolume;
    public float startBrightness;
    /**
     * Target time in ms from a horizontal swipe, plus whether it still has to be applied;
     * onTouchEvent seeks to it when the finger lifts and clears the flag.
     */
    public int seekTarget;
    public boolean seekPending;
    public LinearLayout rateLayout;
    public TextView[] speedTexts;
    public LinkedHashMap<Integer, VideoInfo> videoInfos;
    public ImageView seekPreview;
    public boolean isFullScreen;
    public List<Bitmap> storyboardImages;
    public PopupWindow settingPopup;
    public LinearLayout settingLayout;
    public TextView loopOpenText;
    public TextView loopCloseText;
    public LinearLayout loopLayout;
    public TextView noticeText;
    public TextView noticeSubText;
    public ImageView noticeIcon;
    public LinearLayout noticeLayout;
    public LinearLayout mirrorLayout;
    public TextView mirrorOpenText;
    public TextView mirrorCloseText;
    public LinearLayout scaleLayout;
    public TextView scaleFitText;
    public View rootView;
    /**
     * Whether the full control set is up; showControls changes visibilities only when this is
     * false and hideControls only when it is true, so clearing it forces the next show to rebuild
     * the set.
     */
    public boolean controlsShowing;
    public StringBuilder formatBuilder;
    public Formatter formatter;
    /**
     * Last code given to setState, unknown codes included; showControls reads it to keep the start
     * button hidden while preparing (1) or buffering (6), and state 6 reads it to keep the cover
     * after preparing.
     */
    public int currentState;
    public StatusView statusView;
    public GestureDetector gestureDetector;
    public CenterOverlay centerOverlay;
    public AudioManager audioManager;
    public TextView totalTimeText;
    public TextView currentTimeText;
    public ImageView fullScreenButton;
    public LinearLayout bottomContainer;
    public LinearLayout topContainer;
    public SeekBar seekBar;
    public ImageView backButton;
    public ImageView lockButton;
    public ImageView screenshotButton;
    public MarqueeTextView titleText;
    public boolean seekDisabled;
    public ConfigHolder config = new ConfigHolder();
    /**
     * Auto-hide delay in ms that showControlsDelayed passes on while autoHide is on.
     */
    public int hideDelay = 4000;
    /**
     * Set at the end of onPlayercfg; before that setState(0) only records the state and
     * showControls returns at once.
     */
    public boolean configured;
    public boolean gestureEnabled;
    public boolean doubleTapEnabled;
    public Animation fadeIn;
    public Animation fadeOut;
    public Boolean autoHide;
    public int speedIndex;
    public Boolean volumeGestureEnabled;
    /**
     * Entry 0 pads totalTimeText in the small layout when the fullscreen button is missing, entry
     * 1 pads it in fullscreen when the quality text is missing; set in onPlayercfg, read in
     * setControllerLocked.
     */
    public Boolean[] timePadding;
    public Boolean seekGestureEnabled;
    /**
     * Frame step and frame count from onStoryboard; a step of 0 turns frame cropping off, and
     * count / step - 1 is the last frame index used.
     */
    public int storyboardStep;
    public int storyboardCount;
    /**
     * Size array from onPlayerSizeChanged; only its third entry is read, as the span for the seek
     * preview's horizontal offset.
     */
    public int[] playerSize;
    /**
     * Enable flag per registered view; setVisibilitySafely and startAnimationSafely look the view
     * up here and do nothing when the flag is false.
     */
    public HashMap<View, Boolean> viewEnabled;
    public Runnable progressRunnable;
    public final Runnable hideRunnable;
    /**
     * True during a storyboard swipe; it lets onProgressChanged handle progress set from code, so
     * the preview follows the swipe.
     */
    public boolean storyboardSeeking;
    public final Runnable noticeHideRunnable;

    /**
     * Reads the theme hex from config key 1003, normalises it to eight ARGB digits and paints
     * every themed view: the progress layers and the seek thumb fully opaque, the two round play
     * buttons at alpha CC, and the labels that mark the current selection. Every view is
     * dereferenced here, so this must run after they are bound.
     */
    public void applyTheme() {
        String hex = (String) this.getConfigValue(1003);

        // Example: "abc" becomes "a0b0c0" here, and then "FFa0b0c0" below.
        if (hex.length() == 3) {
            // expand the short form by putting a '0' after each digit
            byte[] b = hex.getBytes();
            byte[] bytes = new byte[]{b[0], (byte) 48, b[1], (byte) 48, b[2], (byte) 48};

            hex = new String(bytes);
        }

        // Six digits carry no alpha, so FF (opaque) is prefixed: "ee7722" becomes "FFee7722".
        if (hex.length() == 6) {
            hex = "FF" + hex;
        }

        // Any other length, such as 4, 5, 7 or 9 digits, falls back to the fixed default instead
        // of reaching the parse below.
        if (hex.length() != 8) {
            hex = "FFb7daff";
        }

        // Parsed as a long because eight hex digits with a high first digit exceed the int range;
        // intValue keeps the low 32 bits, which are the ARGB value.
        this.themeColor = new ColorDrawable(Long.valueOf(hex, 16).intValue());
        LayerDrawable progress = (LayerDrawable) this.seekBar.getProgressDrawable();
        // The third layer of the progress drawable gets the theme colour; SRC mode replaces that
        // layer's colour rather than blending with it.
        progress.getDrawable(2).setColorFilter(toArgbColor(hex, "FF"), PorterDuff.Mode.SRC);
        this.seekBar.getThumb().setColorFilter(toArgbColor(hex, "FF"), PorterDuff.Mode.SRC);
        this.seekBar.invalidate();
        LayerDrawable bProgress = (LayerDrawable) this.bottomProgress.getProgressDrawable();
        bProgress.getDrawable(2).setColorFilter(toArgbColor(hex, "FF"), PorterDuff.Mode.SRC);
        this.bottomProgress.invalidate();
        LayerDrawable aProgress = (LayerDrawable) this.centerOverlay.progressBar.getProgressDrawable();
        aProgress.getDrawable(2).setColorFilter(toArgbColor(hex, "FF"), PorterDuff.Mode.SRC);
        this.centerOverlay.progressBar.invalidate();
        GradientDrawable g = (GradientDrawable) this.startPlayButton.getBackground();
        // toArgbColor swaps the alpha for CC, so the button fill has the same alpha whatever alpha
        // the theme carried.
        g.setColor(this.toArgbColor(hex, "CC"));
        this.startPlayButton.invalidate();
        GradientDrawable d = (GradientDrawable) this.replayButton.getBackground();
        d.setColor(this.toArgbColor(hex, "CC"));
        this.replayButton.invalidate();
        GradientDrawable statusBackground = (GradientDrawable) this.statusView.statusButton.getBackground();
        statusBackground.setColor(this.themeColor.getColor());
        this.statusView.statusButton.invalidate();
        this.speedTexts[2].setTextColor(this.themeColor.getColor());
        this.loopCloseText.setTextColor(this.themeColor.getColor());
        this.noticeSubText.setTextColor(this.themeColor.getColor());
        // The active loop choice gets the theme colour and the other one plain white (-1 is
        // 0xFFFFFFFF).
        if (this.player.isLooping()) {
            this.loopOpenText.setTextColor(this.themeColor.getColor());
            this.loopCloseText.setTextColor(-1);
        } else {
            this.loopOpenText.setTextColor(-1);
            this.loopCloseText.setTextColor(this.themeColor.getColor());
        }
        this.mirrorCloseText.setTextColor(this.themeColor.getColor());
        this.scaleFitText.setTextColor(this.themeColor.getColor());
        // rateViews exists only after onVideoInfo has built the quality list; before that there is
        // no entry to mark.
        if (this.rateViews != null)
            rateViews.get(rateIndex).setTextColor(this.themeColor.getColor());
    }

    /**
     * Switches the overlay's views to a player state code and records the code in currentState;
     * each handled code also logs its state name. Unknown codes are stored without touching any
     * view. All visibility changes go through setVisibilitySafely, so disabled views stay as they
     * are and changes land on a later queue turn.
     */
    public void setState(int state) {
        String message;
        switch (state) {
            case -1: {
                // Removed first because addView below would throw if the status view still had a
                // parent from an earlier error.
                removeView(statusView);
                String errorText = getResources().getString(R.string.dgplayer_error_message);
                if (statusView.messageView != null) {
                    statusView.messageView.setText(errorText);
                }
                String retryText = getResources().getString(R.string.dgplayer_retry);
                if (statusView.statusButton != null) {
                    statusView.statusButton.setText(retryText);
                    // Retry drops the error view, resets the overlay to idle and asks the player
                    // to retry.
                    statusView.statusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeView(statusView);
                            setState(0);
                            player.retry();
                        }
                    });
                }
                addView(statusView);
                setVisibilitySafely(startPlayButton, View.GONE);
                setVisibilitySafely(loadingProgress, View.GONE);
                setVisibilitySafely(coverImage, View.GONE);
                setVisibilitySafely(bottomProgress, View.GONE);
                setVisibilitySafely(topContainer, View.GONE);
                message = "UI:STATE_ERROR";
                break;
            }
            case 0:
                // Before onPlayercfg has finished, the idle state is only recorded and no view is
                // reset.
                if (!configured) {
                    currentState = state;
                    return;
                }
                // Controls go down before the lock is cleared and both bars are zeroed, so the
                // idle screen shows only the start button and the cover.
                hideControls();
                player.setLock(false);
                lockButton.setSelected(false);
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                setVisibilitySafely(completeLayout, View.GONE);
                setVisibilitySafely(bottomProgress, View.GONE);
                setVisibilitySafely(loadingProgress, View.GONE);
                setVisibilitySafely(startPlayButton, View.VISIBLE);
                setVisibilitySafely(coverImage, View.VISIBLE);
                message = "UI:STATE_IDLE";
                break;
            case 1:
                setVisibilitySafely(completeLayout, View.GONE);
                setVisibilitySafely(startPlayButton, View.GONE);
                if (loadingProgress.getVisibility() != View.VISIBLE) {
                    setVisibilitySafely(loadingProgress, View.VISIBLE);
                }
                setVisibilitySafely(coverImage, View.VISIBLE);
                message = "UI:STATE_PREPARING";
                break;
            case 2:
                // The thin bottomProgress stands in for the seek bar only while the full controls
                // are hidden.
                if (!seekDisabled && !controlsShowing) {
                    setVisibilitySafely(bottomProgress, View.VISIBLE);
                }
                // Controls that are up at prepare time lose their pending auto-hide, so they stay
                // on screen.
                if (controlsShowing) {
                    removeCallbacks(hideRunnable);
                }
                setVisibilitySafely(coverImage, View.VISIBLE);
                if (loadingProgress.getVisibility() == View.VISIBLE) {
                    setVisibilitySafely(loadingProgress, View.GONE);
                }
                setVisibilitySafely(startPlayButton, View.VISIBLE);
                message = "UI:STATE_PREPARED";
                break;
            case 3:
                // Starts the progress ticks; progressRunnable keeps reposting itself while the
                // player reports playing.
                post(progressRunnable);
                playButton.setSelected(true);
                startPlayButton.setSelected(true);
                setVisibilitySafely(loadingProgress, View.GONE);
                setVisibilitySafely(completeLayout, View.GONE);
                setVisibilitySafely(coverImage, View.GONE);

                // With the controls up, the start button stays in its selected look.
                if (!controlsShowing) {
                    setVisibilitySafely(startPlayButton, View.GONE);
                }

                message = "UI:STATE_PLAYING";
                break;
            case 4:
                playButton.setSelected(false);
                startPlayButton.setSelected(false);
                message = "UI:STATE_PAUSED";
                break;
            case 5:
                hideControls();
                // Stops the ticks so the bars keep the zero values set just below.
                removeCallbacks(progressRunnable);
                setVisibilitySafely(startPlayButton, View.GONE);
                setVisibilitySafely(completeLayout, View.VISIBLE);
                bottomProgress.setProgress(0);
                bottomProgress.setSecondaryProgress(0);
                player.setLock(false);
                message = "UI:STATE_PLAYBACK_COMPLETED";
                break;
            case 6:
                setVisibilitySafely(startPlayButton, View.GONE);
                setVisibilitySafely(loadingProgress, View.VISIBLE);
                if (loadingProgress.getVisibility() != View.VISIBLE) {
                    setVisibilitySafely(loadingProgress, View.VISIBLE);
                }
                // Buffering straight after preparing keeps the cover; buffering in mid-playback
                // hides it.
                if (currentState != 1) {
                    setVisibilitySafely(coverImage, View.GONE);
                }
                message = "UI:STATE_BUFFERING";
                break;
            case 7:
                setVisibilitySafely(loadingProgress, View.GONE);
                setVisibilitySafely(startPlayButton, View.GONE);
                setVisibilitySafely(coverImage, View.GONE);
                // If the controls are up, the start button hidden above comes back, and in
                // fullscreen the screenshot button as well.
                if (controlsShowing) {
                    setVisibilitySafely(startPlayButton, View.VISIBLE);
                    if (player.isFullScreen()) {
                        setVisibilitySafely(screenshotButton, View.VISIBLE);
                    }
                }
                message = "UI:STATE_BUFFERED";
                break;
            case 8: {
                removeView(statusView);
                String errorText = getResources().getString(R.string.dgplayer_offline_no_found_message);
                if (statusView.messageView != null) {
                    statusView.messageView.setText(errorText);
                }
                String retryText = getResources().getString(R.string.dgplayer_offline_no_found_retry);
                if (statusView.statusButton != null) {
                    statusView.statusButton.setText(retryText);
                    statusView.statusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeView(statusView);
                            setState(0);
                            // The offline error retries through player.Init, not player.retry.
                            player.Init();
                        }
                    });
                }
                addView(statusView);
                setVisibilitySafely(startPlayButton, View.GONE);
                setVisibilitySafely(loadingProgress, View.GONE);
                setVisibilitySafely(coverImage, View.GONE);
                setVisibilitySafely(bottomProgress, View.GONE);
                setVisibilitySafely(topContainer, View.GONE);
                message = "UI:STATE_ERROR";
                break;
            }
            default:
                currentState = state;
                return;
        }
        Log.e("ElveTroPlayer", message);
        currentState = state;
    }

    /**
     * Shows the controls that suit the mode and re-arms the auto-hide: a delay of 0 leaves them up
     * until hideControls runs, any other value hides them after that many ms. Visibilities change
     * only on the step from hidden to shown; later calls only refresh the clock text and restart
     * the timer.
     */
    public void showControls(int delay) {
        if (!configured) {
            return;
        }

        if (timeText != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            timeText.setText(sdf.format(new Date()));
        }

        if (!controlsShowing) {
            // Fullscreen shows the lock button even when locked; with the lock on nothing else
            // appears, which leaves the lock button as the only control.
            if (player.isFullScreen()) {
                setVisibilitySafely(lockButton, View.VISIBLE);
                if (!player.isLocked()) {
                    setVisibilitySafely(bottomContainer, View.VISIBLE);
                    startAnimationSafely(bottomContainer, fadeIn);
                    setVisibilitySafely(topContainer, View.VISIBLE);
                    startAnimationSafely(topContainer, fadeIn);
                    // The idle screen gets no screenshot button.
                    if (currentState != 0)
                        setVisibilitySafely(screenshotButton, View.VISIBLE);

                    // While preparing (1) or buffering (6) the loading spinner takes the start
                    // button's place.
                    if (currentState != 6 && currentState != 1) {
                        setVisibilitySafely(startPlayButton, View.VISIBLE);
                    }
                }
            } else {
                setVisibilitySafely(bottomContainer, View.VISIBLE);
                startAnimationSafely(bottomContainer, fadeIn);
                if (currentState != 6 && currentState != 1) {
                    setVisibilitySafely(startPlayButton, View.VISIBLE);
                }
            }

            // The thin bottomProgress gives way to the full seek bar while the controls are up.
            if (!player.isLocked() && !seekDisabled) {
                setVisibilitySafely(bottomProgress, View.GONE);
                startAnimationSafely(bottomProgress, fadeOut);
            }

            controlsShowing = true;
        }
        // Removing the old callback first means repeated calls push the hide time back instead of
        // queueing several hides.
        removeCallbacks(hideRunnable);
        if (delay != 0) {
            postDelayed(hideRunnable, delay);
        }
    }

    /**
     * Reverses showControls for the current mode and brings the thin bottom bar back; popups are
     * dismissed on every call, even when the controls were already hidden.
     */
    public void hideControls() {
        if (controlsShowing) {
            if (player.isFullScreen()) {
                setVisibilitySafely(lockButton, View.GONE);
                setVisibilitySafely(screenshotButton, View.GONE);

                // Containers are checked because locked fullscreen leaves them hidden when the
                // controls are up; only visible ones get the fade-out.
                if (topContainer.getVisibility() == View.VISIBLE) {
                    setVisibilitySafely(topContainer, View.GONE);
                    startAnimationSafely(topContainer, fadeOut);
                }
                if (bottomContainer.getVisibility() == View.VISIBLE) {
                    setVisibilitySafely(bottomContainer, View.GONE);
                    startAnimationSafely(bottomContainer, fadeOut);
                }
            } else {
                setVisibilitySafely(bottomContainer, View.GONE);
                startAnimationSafely(bottomContainer, fadeOut);
            }

            setVisibilitySafely(startPlayButton, View.GONE);

            if (!seekDisabled) {
                setVisibilitySafely(bottomProgress, View.VISIBLE);
                startAnimationSafely(bottomProgress, fadeIn);
            }

            controlsShowing = false;
        }

        hidePopups();
    }

    /**
     * Maps a config key to its ConfigHolder value: 1003 gives the theme String, 1001, 1002 and
     * 1004 to 1020 give a Boolean, and any other key gives null. Callers cast the result to the
     * type they expect.
     */
    public Object getConfigValue(int k) {
        switch (k) {
            case 1001:
                return this.config.coverEnabled;
            case 1002:
                return this.config.extraEnabled;
            case 1003:
                return this.config.themeHex;
            case 1004:
                return this.config.controllerEnabled;
            case 1005:
                return this.config.autoHideEnabled;
            case 1006:
                return this.config.barEnabled;
            case 1007:
                return this.config.seekForwardEnabled;
            case 1008:
                return this.config.thumbnailEnabled;
            case 1009:
                return this.config.playButtonEnabled;
            case 1010:
                return this.config.clickPauseEnabled;
            case 1011:
                return this.config.volumeEnabled;
            case 1012:
                return this.config.timeEnabled;
            case 1013:
                return this.config.qualityEnabled;
            case 1014:
                return this.config.speedEnabled;
            case 1015:
                return this.config.loopEnabled;
            case 1016:
                return this.config.fullEnabled;
            case 1017:
                return this.config.noticeEnabled;
            case 1018:
                return this.config.keyboardSeekEnabled;
            case 1019:
                return this.config.fullscreenEnabled;
            case 1020:
                return this.config.bottomBarEnabled;
            default:
                return null;
        }
    }

    /**
     * Dispatches clicks from the bound controls by view id. Most player actions end in
     * showControlsDelayed, so the controls stay up for a fresh hide delay after each action.
     */
    @Override
    public void onClick(View v) {

        int vid = v.getId();

        // Back and fullscreen share one toggle; setControllerLocked shows only the one of the two
        // that fits the current mode.
        if (vid == R.id.fullscreen || vid == R.id.back) {
            if (player.isFullScreen()) {
                player.stopFullScreen();
            } else {
                player.startFullScreen();
            }
            showControlsDelayed();
        } else if (vid == R.id.lock) {
            if (player.isLocked()) {
                player.setLock(false);
            } else {
                player.setLock(true);
            }
            showControlsDelayed();
        } else if (vid == R.id.iv_play || vid == R.id.start_play) {
            player.toggle();
            showControlsDelayed();
        } else if (vid == R.id.iv_replay) {
            setVisibilitySafely(completeLayout, View.GONE);
            player.retry();
        } else if (vid == R.id.iv_refresh) {
            // no action
        } else if (vid == R.id.screenshot) {
            player.doScreenShot();
            showControlsDelayed();
        } else if (vid == R.id.setting) {
            hidePopups();

            // measure(0, 0) passes unspecified specs, so the popup content has a size before it is
            // first shown, which the offsets need.
            settingLayout.measure(0, 0);
            // The x offset moves the popup left by its extra width so its right edge lines up with
            // the settings button; the y offset comes from the measured heights less 10 dp.
            settingPopup.showAsDropDown(settingButton, -(settingLayout.getMeasuredWidth() - settingButton.getMeasuredWidth()), settingLayout.getMeasuredHeight() - settingButton.getMeasuredHeight() - DisplayUtils.dpToPx(getContext(), 10.0F));
            // A delay of 0 keeps the controls up, with no auto-hide, while the popup is open.
            showControls(0);
        } else if (vid == R.id.tv_multi_rate) {
            hidePopups();

            rateLayout.measure(0, 0);
            // The negative y offset lifts the popup above the quality text by its own height, the
            // text's height and a 10 dp gap.
            ratePopup.showAsDropDown(rateText, -(rateLayout.getMeasuredWidth() - rateText.getMeasuredWidth()), -(DisplayUtils.dpToPx(getContext(), 10.0F) + rateText.getMeasuredHeight() + rateLayout.getMeasuredHeight()));
            showControls(0);
        } else if (vid == R.id.Speed_1 || vid == R.id.Speed_2 || vid == R.id.Speed_3 || vid == R.id.Speed_4 || vid == R.id.Speed_5 || vid == R.id.Speed_6) {
            // The speed is 0.5 + 0.25 × ind: Speed_1 gives 0.5, Speed_3 gives 1.0, Speed_5 gives
            // 1.5, and Speed_6 maps to 6, giving 2.0. This branch only calls the player; label
            // changes come through onPlayerInfo code 4.
            int ind;
            if (vid == R.id.Speed_1)
                ind = 0;
            else if (vid == R.id.Speed_2)
                ind = 1;
            else if (vid == R.id.Speed_3)
                ind = 2;
            else if (vid == R.id.Speed_4)
                ind = 3;
            else if (vid == R.id.Speed_5)
                ind = 4;
            else if (vid == R.id.Speed_6)
                ind = 6;
            else
                ind = 0;

            player.setSpeed(0.5f + 0.25f * ind);
        } else if (vid == R.id.tv_LoopOpen) {
            player.setLooping(true);
        } else if (vid == R.id.tv_LoopClose) {
            player.setLooping(false);
        } else if (vid == R.id.tv_MirrorOpen) {
            player.setMirrorRotation(true);
        } else if (vid == R.id.tv_MirrorClose) {
            player.setMirrorRotation(false);
        } else if (vid == R.id.scale_fit) {
            // Scale codes 1 to 5 follow the order fit, match, crop, 16:9, 4:3.
            player.setScreenScale(1);
        } else if (vid == R.id.scale_match) {
            player.setScreenScale(2);
        } else if (vid == R.id.scale_crop) {
            player.setScreenScale(3);
        } else if (vid == R.id.scale_16_9) {
            player.setScreenScale(4);
        } else if (vid == R.id.scale_4_3) {
            player.setScreenScale(5);
        } else if (vid == R.id.notice_close) {
            // Cancelling the timed hide keeps its fade-out from running on the notice that is
            // already closed.
            removeCallbacks(noticeHideRunnable);
            setVisibilitySafely(noticeLayout, View.GONE);
        }
    }

    /**
     * Handles player reports by code, with the value carried as text in message. View work is
     * posted to the queue, except for codes 3 and 8, which change views directly.
     */
    @Override
    public void onPlayerInfo(int Code, String message) {
        switch (Code) {
            case 1:
                post(() -> showNotice(message));
                break;
            case 2:
                // message holds a quality vtype; findRateIndex turns it into a list position, and
                // an unknown vtype (-1) leaves the selection unchanged.
                int rateType = Integer.valueOf(message).intValue();
                int found;
                if ((found = this.findRateIndex(rateType)) != -1) {
                    this.post(new QualitySelectListener(this, found));
                }
                break;
            case 3:
                int switchedType = Integer.valueOf(message).intValue();
                switchedType = this.findRateIndex(switchedType);
                this.showNotice(this.getResources().getString(R.string.dgplayer_switched) + this.rateNames.get(switchedType));
                break;
            case 4:
                // Example: 1.3 gives gaps 0.8, 0.55, 0.3, 0.05, 0.2 and 0.7, so index 3 (1.25)
                // wins; on equal gaps the earlier, slower entry stays because the test is strict.
                float speed = Float.valueOf(message).floatValue();
                float[] speeds = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
                Float nearestGap = null;
                int nearest = -1;

                // pick the nearest supported speed
                for (int i = 0; i < speeds.length; ++i) {
                    float gap = Math.abs(speed - speeds[i]);

                    if (nearestGap == null || gap < nearestGap) {
                        nearestGap = gap;
                        nearest = i;
                    }
                }

                // Nothing is repainted when the nearest entry is already the selected one.
                if (this.speedIndex == nearest) {
                    break;
                }

                this.post(new SelectionUpdater(this, nearest));
                break;
            case 5:
                // "1" means on; any other text means off.
                boolean looping = message.equals("1");
                this.post(new ToggleColorUpdater(this, looping));
                break;
            case 6:
                boolean mirrored = message.equals("1");
                this.post(new ModeColorUpdater(this, mirrored));
                break;
            case 7:
                int ret = Integer.parseInt(message);
                this.post(new ResolutionColorUpdater(this, ret));
                break;
            case 8:
                // Unlock: controlsShowing is cleared first so showControlsDelayed rebuilds the
                // whole control set instead of only restarting its timer.
                if (!message.equals("1")) {
                    controlsShowing = false;
                    gestureEnabled = true;
                    showControlsDelayed();
                    lockButton.setSelected(false);
                    break;
                }

                // Lock: controls go down and gestures stop, while a single tap can still bring up
                // the lock button through showControls.
                hideControls();
                gestureEnabled = false;
                lockButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Handles user drags, and progress set from code during a storyboard swipe; other progress set
     * from code, such as the ticks, is ignored. It shows the seek preview in fullscreen, crops the
     * storyboard frame for the new position and updates the current-time text.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if ((!fromUser) && (!storyboardSeeking)) {
            return;
        }

        int frameIndex = 0;
        if (seekPreview.getVisibility() != View.VISIBLE && isFullScreen) {
            setVisibilitySafely(seekPreview, View.VISIBLE);
        }
        if (storyboardImages != null) {
            Bitmap images;
            // One storyboard frame per 10 s. Example: duration 600000 ms and progress 500 of max
            // 1000 give 300000 / 10000 = 30.
            int frame = (int) (this.player.getDuration() * progress / this.seekBar.getMax() / 10000L);

            if (storyboardStep != 0) {
                if (frame >= 0)
                    frameIndex = frame;

                // The index moves one frame ahead and is then capped at storyboardCount /
                // storyboardStep - 1; frame 30 becomes 31.
                frameIndex += 1;
                int last = storyboardCount / storyboardStep - 1;
                if (frameIndex > last)
                    frameIndex = last;

                // each sheet holds 10 x 10 frames of 160 x 90
                int sheet = frameIndex / 100;
                int cell = frameIndex % 100;
                // Index 31 gives sheet 0 and cell 31, so row 3 and column 1: top 270, left 160.
                int top = cell / 10 * 90;
                int left = cell % 10 * 160;

                // A missing sheet yields a blank 160 × 90 bitmap instead of a crop.
                if (storyboardImages.get(sheet) != null) {
                    images = Bitmap.createBitmap(storyboardImages.get(sheet), left, top, 160, 90);
                } else {
                    images = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
                }
            } else {
                images = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            }
            seekPreview.setImageBitmap(images);
            // The preview slides across playerSize[2] less its 160 dp width in proportion to
            // progress / 1000, from the left edge at 0 to the far end at 1000.
            seekPreview.setTranslationX((this.playerSize[2] - DisplayUtils.dpToPx(this.getContext(), 160.0F)) * progress / 1000.0F);
        }
        // The time text comes from the progress, not from the player, so it follows the thumb
        // before any seek is made.
        long pos = this.player.getDuration() * progress / this.seekBar.getMax();
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(this.formatTime((int) pos));
        }
    }

    /**
     * Sets a boolean config key at priority 2, which beats the priority 1 that applyConfigJson
     * uses, so a value set here survives a later JSON config. Key 1003 has no case because the
     * theme is a string; unknown keys are ignored.
     */
    @Override
    public void onSetConfig(int k, boolean v) {
        switch (k) {
            case 1001:
                ConfigHolder.setCoverEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1002:
                ConfigHolder.setExtraEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1004:
                ConfigHolder.setControllerEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1005:
                ConfigHolder.setAutoHideEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1006:
                ConfigHolder.setBarEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1007:
                ConfigHolder.setSeekForwardEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1008:
                ConfigHolder.setThumbnailEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1009:
                ConfigHolder.setPlayButtonEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1010:
                ConfigHolder.setClickPauseEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1011:
                ConfigHolder.setVolumeEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1012:
                ConfigHolder.setTimeEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1013:
                ConfigHolder.setQualityEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1014:
                ConfigHolder.setSpeedEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1015:
                ConfigHolder.setLoopEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1016:
                ConfigHolder.setFullEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1017:
                ConfigHolder.setNoticeEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1018:
                ConfigHolder.setKeyboardSeekEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1019:
                ConfigHolder.setFullscreenEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            case 1020:
                ConfigHolder.setBottomBarEnabled(this.config, this.setConfigBoolean(k, v, 2));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the storyboard sheets and frame counts that onProgressChanged and onScroll read; a
     * null list switches the storyboard preview and the 90-second swipe off.
     */
    @Override
    public void onStoryboard(List<Bitmap> images, int numsPer, int num) {
        this.storyboardImages = images;
        this.storyboardStep = numsPer;
        this.storyboardCount = num;
    }

    /**
     * Shows a one-line notice and hides it again 5 s later; an empty message is ignored. A new
     * notice cancels the previous timer, so each one gets the full 5 s.
     */
    public void showNotice(String m) {

        String e = "";
        boolean showIcon = false;

        if ("".equals(m)) {
            return;
        }

        noticeText.setText(m);

        if (e == "") {
            setVisibilitySafely(noticeSubText, View.GONE);
        } else {
            setVisibilitySafely(noticeSubText, View.VISIBLE);
            noticeSubText.setText(e);
        }

        if (showIcon) {
            setVisibilitySafely(noticeIcon, View.VISIBLE);
        }
        setVisibilitySafely(noticeLayout, View.VISIBLE);
        removeCallbacks(noticeHideRunnable);
        startAnimationSafely(noticeLayout, fadeIn);
        postDelayed(noticeHideRunnable, 5000L);
    }

    /**
     * Changes a view's visibility on a later queue turn unless the view is disabled in
     * viewEnabled. The view needs an entry there from findView or registerView, since the flag is
     * unboxed directly. The test reads the visibility at call time, so a change posted earlier but
     * not yet run is not seen.
     */
    public void setVisibilitySafely(final View v, final int visibility) {
        if (!this.viewEnabled.get(v).booleanValue()) {
            return;
        }

        if (v.getVisibility() != visibility) {
            post(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Sets a config key from text at the given priority and returns this for chaining. A null
     * value changes nothing; boolean keys go through parseConfigFlag and the theme through the
     * inline check below.
     */
    public final AsyncLoader setConfigValue(int k, String v, int priority) {
        if (v == null) {
            return this;
        }

        switch (k) {
            case 1001:
                this.config.coverEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1002:
                this.config.extraEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1003:
                // the theme is only replaced by a source of equal or higher priority
                if (this.config.priorities.get(k) == null) {
                    this.config.priorities.put(k, 0);
                }
                // Example: JSON sets the theme at priority 1, then onSetConfig sets it at 2; a
                // later JSON pass at 1 fails this test and writes the stored value back unchanged.
                if (priority >= this.config.priorities.get(k).intValue()) {
                    this.config.priorities.put(k, priority);
                } else {
                    v = (String) this.getConfigValue(k);
                }
                this.config.themeHex = v;
                break;
            case 1004:
                this.config.controllerEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1005:
                this.config.autoHideEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1006:
                this.config.barEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1007:
                this.config.seekForwardEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1008:
                this.config.thumbnailEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1009:
                this.config.playButtonEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1010:
                this.config.clickPauseEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1011:
                this.config.volumeEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1012:
                this.config.timeEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1013:
                this.config.qualityEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1014:
                this.config.speedEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1015:
                this.config.loopEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1016:
                this.config.fullEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1017:
                this.config.noticeEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1018:
                this.config.keyboardSeekEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1019:
                this.config.fullscreenEnabled = parseConfigFlag(k, v, priority);
                break;
            case 1020:
                this.config.bottomBarEnabled = parseConfigFlag(k, v, priority);
                break;
            default:
                break;
        }
        return this;
    }

    /**
     * Applies a JSON config at priority 1: the "switcher" object supplies the on/off flags,
     * "theme" the colour and "hasCover" the cover flag. Missing keys, a null string or JSON that
     * doesn't parse leave the defaults, which are all on with the default theme. Keys 1002, 1019
     * and 1020 are not written here.
     */
    public void applyConfigJson(String json) {
        String theme = "FFee7722";
        boolean controller = true;
        boolean autoHideFlag = true;
        boolean bar = true;
        boolean seekForward = true;
        boolean thumbnail = true;
        boolean playBtn = true;
        boolean clickPause = true;
        boolean volumeBtn = true;
        boolean time = true;
        boolean quality = true;
        boolean speed = true;
        boolean loop = true;
        boolean full = true;
        boolean notice = true;
        boolean keyboardSeek = true;
        boolean hasCover = true;

        if (json != null) {
            JSONObject object = null;
            boolean switcherRead = false;
            // a failure while reading the switches leaves the remaining ones on and skips theme and cover
            try {
                object = new JSONObject(json);
                if (object.has("switcher")) {
                    JSONObject switcher = object.getJSONObject("switcher");
                    controller = switcher.has("controller") ? switcher.getBoolean("controller") : true;
                    autoHideFlag = switcher.has("controllerAutoHide") ? switcher.getBoolean("controllerAutoHide") : true;
                    bar = switcher.has("bar") ? switcher.getBoolean("bar") : true;
                    seekForward = switcher.has("seekForward") ? switcher.getBoolean("seekForward") : true;
                    thumbnail = switcher.has("thumbnail") ? switcher.getBoolean("thumbnail") : true;
                    playBtn = switcher.has("playBtn") ? switcher.getBoolean("playBtn") : true;
                    clickPause = switcher.has("clickPause") ? switcher.getBoolean("clickPause") : true;
                    volumeBtn = switcher.has("volumeBtn") ? switcher.getBoolean("volumeBtn") : true;
                    time = switcher.has("time") ? switcher.getBoolean("time") : true;
                    quality = switcher.has("quality") ? switcher.getBoolean("quality") : true;
                    speed = switcher.has("speed") ? switcher.getBoolean("speed") : true;
                    loop = switcher.has("loop") ? switcher.getBoolean("loop") : true;
                    full = switcher.has("full") ? switcher.getBoolean("full") : true;
                    notice = switcher.has("notice") ? switcher.getBoolean("notice") : true;
                    keyboardSeek = switcher.has("keyboardSeek") ? switcher.getBoolean("keyboardSeek") : true;
                    // read but not used
                    if (switcher.has("muted")) {
                        switcher.getBoolean("muted");
                    }
                }
                switcherRead = true;
            } catch (Exception e) {
            }

            // Theme and cover are read only once the switches parsed without error.
            if (switcherRead) {
                try {
                    if (object.has("theme")) {
                        String value = object.getString("theme");
                        // The first run of hex digits is taken, so "#ff8800" becomes "ff8800";
                        // applyTheme later deals with the length.
                        Matcher matcher = Pattern.compile("([0-9A-Fa-f])+").matcher(value);
                        if (matcher.find()) {
                            theme = matcher.group(0);
                        }
                    }
                    if (object.has("hasCover")) {
                        hasCover = object.getBoolean("hasCover");
                    }
                } catch (Exception e) {
                }
            }
        }

        // Every key is written even when unchanged, which records priority 1 for each; values set
        // earlier at priority 2 are kept.
        setConfigValue(1003, theme, 1);
        setConfigValue(1004, controller ? "1" : "0", 1);
        setConfigValue(1005, autoHideFlag ? "1" : "0", 1);
        setConfigValue(1006, bar ? "1" : "0", 1);
        setConfigValue(1007, seekForward ? "1" : "0", 1);
        setConfigValue(1008, thumbnail ? "1" : "0", 1);
        setConfigValue(1009, playBtn ? "1" : "0", 1);
        setConfigValue(1010, clickPause ? "1" : "0", 1);
        setConfigValue(1011, volumeBtn ? "1" : "0", 1);
        setConfigValue(1012, time ? "1" : "0", 1);
        setConfigValue(1013, quality ? "1" : "0", 1);
        setConfigValue(1014, speed ? "1" : "0", 1);
        setConfigValue(1015, loop ? "1" : "0", 1);
        setConfigValue(1016, full ? "1" : "0", 1);
        setConfigValue(1017, notice ? "1" : "0", 1);
        setConfigValue(1018, keyboardSeek ? "1" : "0", 1);
        setConfigValue(1001, hasCover ? "1" : "0", 1);
    }

    /**
     * Keeps the last six digits of hex as the RGB part and puts alpha in front, so ("FFee7722",
     * "CC") gives CCee7722; hex needs at least six characters.
     */
    public int toArgbColor(String hex, String alpha) {
        return new ColorDrawable(Long.valueOf(alpha + hex.substring(hex.length() - 6, hex.length()), 16).intValue()).getColor();
    }

    /**
     * Looks a view up under rootView and registers it as enabled, which setVisibilitySafely and
     * startAnimationSafely need; an id that isn't found returns null and registers nothing.
     */
    public <T extends View> T findView(int id) {
        View v = rootView.findViewById(id);
        if (v != null)
            viewEnabled.put(v, true);

        return rootView.findViewById(id);
    }

    /**
     * Returns v and stores the new priority when priority is at least the one already recorded for
     * key c (0 when none); otherwise returns the current config value, so a lower-priority source
     * cannot override.
     */
    public final Boolean setConfigBoolean(int c, boolean v, int priority) {
        if (this.config.priorities.get(c) == null) {
            this.config.priorities.put(c, 0);
        }

        Boolean b = v;
        if (priority >= this.config.priorities.get(c).intValue()) {
            this.config.priorities.put(c, priority);
            return b;
        }

        return (Boolean) this.getConfigValue(c);
    }

    /**
     * A null bitmap keeps the current cover.
     */
    public void setCoverImage(Bitmap m) {
        if (m != null) {
            this.coverImage.setImageBitmap(m);
        }
    }

    /**
     * Registers a view that didn't come through findView, so the visibility and animation helpers
     * act on it.
     */
    public void registerView(View v) {
        if (v != null) {
            this.viewEnabled.put(v, true);
        }
    }

    /**
     * Starts the animation only for enabled views; the view needs a viewEnabled entry, as in
     * setVisibilitySafely.
     */
    public void startAnimationSafely(View v, Animation a) {
        if (!this.viewEnabled.get(v).booleanValue()) {
            return;
        }

        v.startAnimation(a);
    }

    /**
     * Applies the fullscreen layout (true) or the small one (false) and records the mode in
     * isFullScreen; while the player is locked only the flag changes. The small layout fills the
     * parent and drops the fullscreen-only buttons and the popups; fullscreen swaps the fullscreen
     * button for back and turns gestures on. Both end by padding the total-time text 14 dp when
     * timePadding says its neighbour is missing, or else clearing the padding.
     */
    public void setControllerLocked(boolean i) {
        this.isFullScreen = i;
        if (!i) {
            if (player.isLocked()) return;

            setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            fullScreenButton.setSelected(false);
            setVisibilitySafely(fullScreenButton, View.VISIBLE);
            setVisibilitySafely(backButton, View.GONE);
            setVisibilitySafely(lockButton, View.GONE);
            setVisibilitySafely(screenshotButton, View.GONE);
            setVisibilitySafely(titleText, View.INVISIBLE);
            setVisibilitySafely(timeText, View.GONE);
            setVisibilitySafely(batteryImage, View.GONE);
            setVisibilitySafely(topContainer, View.GONE);
            hidePopups();
            setVisibilitySafely(rateText, View.GONE);
            // The return skips the padding reset at the end.
            if (timePadding[0]) {
                totalTimeText.setPadding(0, 0, DisplayUtils.dpToPxInt(getContext(), 14.0F), 0);
                return;
            }
        } else {
            if (player.isLocked()) return;

            gestureEnabled = true;
            fullScreenButton.setSelected(true);
            setVisibilitySafely(fullScreenButton, View.GONE);
            setVisibilitySafely(backButton, View.VISIBLE);
            setVisibilitySafely(titleText, View.VISIBLE);
            setVisibilitySafely(timeText, View.VISIBLE);
            setVisibilitySafely(batteryImage, View.VISIBLE);
            // Lock, screenshot and the top bar follow the controls: they appear now only if the
            // controls are already up.
            if (controlsShowing) {
                setVisibilitySafely(lockButton, View.VISIBLE);
                setVisibilitySafely(screenshotButton, View.VISIBLE);
                setVisibilitySafely(topContainer, View.VISIBLE);
            } else {
                setVisibilitySafely(lockButton, View.GONE);
                setVisibilitySafely(screenshotButton, View.GONE);
            }
            setVisibilitySafely(rateText, View.VISIBLE);

            if (timePadding[1]) {
                totalTimeText.setPadding(0, 0, DisplayUtils.dpToPxInt(getContext(), 14.0F), 0);
                return;
            }
        }
        totalTimeText.setPadding(0, 0, 0, 0);
    }

    /**
     * Sets the enable flag of a registered view and returns true; an unregistered view gets no
     * entry and false is returned. Visibility is not changed, so callers hide a view before
     * disabling it.
     */
    public boolean setViewEnabled(View v, boolean e) {
        if (this.viewEnabled.get(v) == null) {
            return false;
        }

        this.viewEnabled.put(v, e);

        return true;
    }

    /**
     * Like setConfigBoolean but from text, where only "1" and "0" count. Any other string, or a
     * lower priority, returns the current value and leaves the recorded priority as it is.
     */
    public final Boolean parseConfigFlag(int c, String v, int priority) {
        if (this.config.priorities.get(c) == null) {
            this.config.priorities.put(c, 0);
        }

        Boolean b = null;
        if ("1".equals(v)) {
            b = true;
        } else if ("0".equals(v)) {
            b = false;
        }

        if (priority >= this.config.priorities.get(c).intValue() && b != null) {
            this.config.priorities.put(c, priority);
            return b;
        }

        return (Boolean) this.getConfigValue(c);
    }

    /**
     * Turns ms into m:ss or h:mm:ss: 65000 gives "01:05", and 3725000 (1 h, 2 min, 5 s) gives
     * "1:02:05". The result is the formatter's whole output, so the reset of formatBuilder gives
     * clean text only when the formatter writes into it.
     */
    public String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void hidePopups() {
        if (ratePopup.isShowing()) {
            ratePopup.dismiss();
        }
        if (settingPopup.isShowing()) {
            settingPopup.dismiss();
        }
    }

    /**
     * True only for views that are registered and enabled; onPlayercfg uses it to see whether
     * neighbouring controls survived the config.
     */
    public boolean isViewRegistered(View v) {
        if (this.viewEnabled.get(v) == null) {
            return false;
        }

        return this.viewEnabled.get(v).booleanValue();
    }

    /**
     * Uses the auto-hide delay, or no auto-hide when config key 1005 turned it off.
     */
    public void showControlsDelayed() {
        this.showControls(this.autoHide.booleanValue() ? this.hideDelay : 0);
    }

    /**
     * Brings the freshly bound views up to date, as LoaderRunnable does once the player config
     * arrived: the theme colours (from the default theme until then; themeColor is read by every
     * selection repaint) and the visibilities of the current mode.
     */
    public void updateViews() {
        applyTheme();
        setControllerLocked(isFullScreen);
    }

    /**
     * Returns the map key of the first entry whose vtype matches, or -1. Keys are positions in the
     * quality list built by onVideoInfo, so the result indexes rateNames and rateViews directly.
     */
    public final int findRateIndex(int type) {
        for (Map.Entry<Integer, VideoInfo> entry : this.videoInfos.entrySet()) {
            if (entry.getValue().vtype == type) {
                return entry.getKey().intValue();
            }
        }
        return -1;
    }

    /**
     * Sets defaults and builds the three runnables; view fields and config are filled in
     * elsewhere, so no view is touched here. speedIndex 2 is the 1.0 entry of the speed list that
     * onPlayerInfo matches against.
     */
    public AsyncLoader(Context context) {
        super(context);
        configured = false;
        gestureEnabled = true;
        doubleTapEnabled = true;
        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.dgplayer_anim_alpha_in);
        fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.dgplayer_anim_alpha_out);
        autoHide = true;
        speedIndex = 2;
        volumeGestureEnabled = true;
        timePadding = new Boolean[]{false, false};
        seekGestureEnabled = true;
        storyboardStep = 0;
        storyboardCount = 0;
        playerSize = new int[6];
        viewEnabled = new HashMap<>();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                int l = 0;
                // While dragging, the tick leaves the bars alone but still reschedules itself.
                if (player != null && !isDragging) {
                    if (titleText != null && TextUtils.isEmpty(titleText.getText())) {
                        titleText.setText(player.getVideoName());
                    }
                    if (!seekDisabled) {
                        l = (int) player.getCurrentPosition();
                        int i = (int) player.getDuration();
                        if (seekBar != null) {
                            if (i > 0) {
                                seekBar.setEnabled(true);
                                // Example: 30000 of 120000 ms with a max of 1000 gives 250 on both
                                // bars.
                                int pos = (int) (l * 1.0 / i * seekBar.getMax());
                                seekBar.setProgress(pos);
                                bottomProgress.setProgress(pos);
                            } else {
                                seekBar.setEnabled(false);
                            }
                            int buffered = player.getBufferedPercentage();
                            // From 95 % on, the buffer bar is filled; below that the percent × 10
                            // is used, which fits bars with a max of 1000.
                            if (buffered >= 95) {
                                seekBar.setSecondaryProgress(seekBar.getMax());
                                bottomProgress.setSecondaryProgress(bottomProgress.getMax());
                            } else {
                                int result = buffered * 10;
                                seekBar.setSecondaryProgress(result);
                                bottomProgress.setSecondaryProgress(result);
                            }
                        }

                        if (totalTimeText != null) {
                            totalTimeText.setText(formatTime(i));
                        }

                        if (currentTimeText != null) {
                            currentTimeText.setText(formatTime(l));
                        }
                    }
                }
                // Rescheduled only while playing, timed to the next whole second of media time: at
                // 30400 ms the delay is 600 ms. setState(3), onStopTrackingTouch and window
                // visibility post it again.
                if (player.isPlaying()) {
                    rootView.postDelayed(progressRunnable, 1000 - l % 1000);
                }
            }
        };
        // Posted by showControls with the auto-hide delay; each showControls call cancels the
        // previous one first.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideControls();
            }
        };
        storyboardSeeking = false;
        // Posted 5 s after showNotice and cancelled by the next notice or the close button.
        noticeHideRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibilitySafely(noticeLayout, View.GONE);
                startAnimationSafely(noticeLayout, fadeOut);
            }
        };
    }

    /**
     * Starts the ticks and registers the battery receiver; onDetachedFromWindow undoes both, so
     * the two must stay paired.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.post(this.progressRunnable);
        this.getContext().registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    /**
     * Player callbacks post their state change, so setState runs on the view's UI thread.
     */
    @Override
    public void onBuffered() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(7);
            }
        });
    }

    @Override
    public void onBuffering() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(6);
            }
        });
    }

    @Override
    public void onCompletion() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(5);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(this.progressRunnable);
        this.getContext().unregisterReceiver(this.batteryReceiver);
    }

    /**
     * Code 10 shows the offline-not-found screen (state 8), whose retry re-inits the player; any
     * other code gives the general error (state -1).
     */
    @Override
    public void onError(final int msg) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(msg == 10 ? 8 : -1);
            }
        });
    }

    @Override
    public void onFullScreen(final boolean tf) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setControllerLocked(tf);
            }
        });
    }

    @Override
    public void onPause() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(4);
            }
        });
    }

    @Override
    public void onPlayerSizeChanged(int[] size) {
        // Copied, so later writes to the caller's array don't move the seek preview.
        this.playerSize = size.clone();
    }

    /**
     * Applies the config JSON on the UI thread, then shapes the view set: each disabled feature is
     * hidden first and then disabled, because setVisibilitySafely ignores disabled views. With the
     * controller off (1004), nearly all controls are disabled at once and the method returns early
     * without posting LoaderRunnable; otherwise configured is set and LoaderRunnable is posted.
     */
    @Override
    public void onPlayercfg(final String cfg) {
        this.post(new Runnable() {
            @Override
            public void run() {
                applyConfigJson(cfg);
                if (false == (boolean) getConfigValue(1004)) {
                    setViewEnabled(fullScreenButton, false);
                    setViewEnabled(bottomContainer, false);
                    setViewEnabled(topContainer, false);
                    setViewEnabled(seekBar, false);
                    setViewEnabled(totalTimeText, false);
                    setViewEnabled(currentTimeText, false);
                    setViewEnabled(backButton, false);
                    setViewEnabled(lockButton, false);
                    setViewEnabled(playButton, false);
                    // Only the start button is hidden before disabling; the other views keep the
                    // visibility they had.
                    setVisibilitySafely(startPlayButton, View.GONE);
                    setViewEnabled(startPlayButton, false);
                    setViewEnabled(bottomProgress, false);
                    setViewEnabled(replayButton, false);
                    setViewEnabled(completeLayout, false);
                    setViewEnabled(titleText, false);
                    setViewEnabled(timeText, false);
                    setViewEnabled(batteryImage, false);
                    setViewEnabled(topBarIcon, false);
                    doubleTapEnabled = false;
                    volumeGestureEnabled = false;
                    seekGestureEnabled = false;
                    configured = true;
                    setControllerLocked(isFullScreen);
                    applyTheme();
                    return;
                }
                if (false == (boolean) getConfigValue(1006)) {
                    setVisibilitySafely(seekBar, View.INVISIBLE);
                    setViewEnabled(seekBar, false);
                    setVisibilitySafely(bottomProgress, View.GONE);
                    setViewEnabled(bottomProgress, false);
                }
                if (false == (boolean) getConfigValue(1010)) {
                    doubleTapEnabled = false;
                    setVisibilitySafely(startPlayButton, View.GONE);
                    setViewEnabled(startPlayButton, false);
                    setVisibilitySafely(completeLayout, View.INVISIBLE);
                    setViewEnabled(completeLayout, false);
                }
                // autoHide picks the delay that showControlsDelayed uses.
                autoHide = (Boolean) getConfigValue(1005);
                if (false == (boolean) getConfigValue(1016)) {
                    setVisibilitySafely(fullScreenButton, View.GONE);
                    setViewEnabled(fullScreenButton, false);
                }

                if (false == (boolean) getConfigValue(1015)) {
                    setVisibilitySafely(loopLayout, View.GONE);
                    setViewEnabled(loopLayout, false);
                }

                if (false == (boolean) getConfigValue(1017)) {
                    setVisibilitySafely(noticeLayout, View.GONE);
                    setViewEnabled(noticeLayout, false);
                }

                if (false == (boolean) getConfigValue(1009)) {
                    setVisibilitySafely(startPlayButton, View.GONE);
                    setViewEnabled(startPlayButton, false);
                    setVisibilitySafely(playButton, View.GONE);
                    setViewEnabled(playButton, false);
                }
                if (false == (boolean) getConfigValue(1013)) {
                    setVisibilitySafely(rateText, View.GONE);
                    setViewEnabled(rateText, false);
                }
                // seekForward is read but has no effect here
                ((Boolean) getConfigValue(1007)).booleanValue();
                if (false == (boolean) getConfigValue(1014)) {
                    setVisibilitySafely(speedLayout, View.GONE);
                    setViewEnabled(speedLayout, false);
                }
                if (false == (boolean) getConfigValue(1008)) {
                    setVisibilitySafely(seekPreview, View.GONE);
                    setViewEnabled(seekPreview, false);
                }
                if (false == (boolean) getConfigValue(1001)) {
                    setVisibilitySafely(coverImage, View.GONE);
                    setViewEnabled(coverImage, false);
                }
                if (false == (boolean) getConfigValue(1012)) {
                    setVisibilitySafely(totalTimeText, View.GONE);
                    setViewEnabled(totalTimeText, false);
                    setVisibilitySafely(currentTimeText, View.GONE);
                    setViewEnabled(currentTimeText, false);
                } else {

                    // With the play button gone, the current time gets 14 dp of left padding in
                    // its place.
                    if (!isViewRegistered(playButton)) {
                        currentTimeText.setPadding(DisplayUtils.dpToPxInt(getContext(), 14.0F), 0, 0, 0);
                    }
                    // Missing right-hand neighbours are recorded for setControllerLocked, which
                    // pads the total time per mode.
                    if (!isViewRegistered(fullScreenButton))
                        timePadding[0] = true;
                    if (!isViewRegistered(rateText))
                        timePadding[1] = true;
                }
                volumeGestureEnabled = (Boolean) getConfigValue(1011);
                if (false == (boolean) getConfigValue(1018)) {
                    seekGestureEnabled = false;
                }
                if (false == (boolean) getConfigValue(1019)) {
                    setVisibilitySafely(screenshotButton, View.GONE);
                    setViewEnabled(screenshotButton, false);
                }
                if (false == (boolean) getConfigValue(1020)) {
                    setVisibilitySafely(bottomProgress, View.GONE);
                    setViewEnabled(bottomProgress, false);
                }
                if (false == (boolean) getConfigValue(1015)) {
                    setVisibilitySafely(loopLayout, View.GONE);
                    setViewEnabled(loopLayout, false);
                }
                if (false == (boolean) getConfigValue(1001)) {
                    setVisibilitySafely(coverImage, View.GONE);
                    setViewEnabled(coverImage, false);
                }
                // measure(0, 0) gives the unconstrained width; 0 means every settings row was
                // hidden, so the settings button goes as well.
                settingLayout.measure(0, 0);
                if (settingLayout.getMeasuredWidth() == 0) {
                    setVisibilitySafely(settingButton, View.GONE);
                    setViewEnabled(settingButton, false);
                }
                // configured is set last, so setState(0) and showControls start acting only once
                // the view set is final.
                configured = true;
                post(new LoaderRunnable(AsyncLoader.this));
            }
        });
    }

    @Override
    public void onPrepared() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(2);
            }
        });
    }

    @Override
    public void onPreparing() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(1);
            }
        });
    }

    @Override
    public void onScreenShot(Bitmap bd) {
    }

    /**
     * String keys, the theme (1003) among them, are set at priority 2.
     */
    @Override
    public void onSetConfig(int k, String v) {
        this.setConfigValue(k, v, 2);
    }

    @Override
    public void onStart() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setState(3);
            }
        });
    }

    /**
     * Stops the ticks and the auto-hide while the thumb is held, so neither acts during the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isDragging = true;
        this.removeCallbacks(this.progressRunnable);
        this.removeCallbacks(this.hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setVisibilitySafely(seekPreview, View.GONE);
        // Example: duration 120000 ms at 250 of max 1000 seeks to 30000 ms; the ticks then restart
        // and the controls get a fresh hide delay.
        long ms = this.player.getDuration() * seekBar.getProgress() / this.seekBar.getMax();
        player.seekTo((int) ms);
        this.isDragging = false;
        this.post(this.progressRunnable);
        this.showControlsDelayed();
    }

    @Override
    public void onThumb(final Bitmap thumb) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setCoverImage(thumb);
            }
        });
    }

    /**
     * Feeds each event to the gesture detector; on ACTION_UP (value 1) that the detector didn't
     * consume, the swipe's results are applied: the overlay is hidden, a pending seek is made and
     * a storyboard seek ends. The FrameLayout result is always returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean vvv = false;
        if (ev.getAction() == 1)
            vvv = true;

        if (!this.gestureDetector.onTouchEvent(ev) && vvv) {
            if (this.centerOverlay.getVisibility() == View.VISIBLE) {
                this.centerOverlay.setVisibility(View.GONE);
            }
            // A swipe only updates seekTarget; the real seek happens here, once, when the finger
            // lifts.
            if (this.seekPending) {
                this.player.seekTo(this.seekTarget);
                this.seekPending = false;
            }
            if (this.storyboardSeeking) {
                this.hideControls();
                this.storyboardSeeking = false;
            }
            setVisibilitySafely(seekPreview, View.GONE);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Builds the quality list once and does nothing while rateText already has text. The JSON
     * array of name, vtype and cached becomes videoInfos keyed by array position, with one
     * inflated row per entry in rateLayout, and rateText shows the short form of the current
     * quality's name.
     */
    @Override
    public void onVideoInfo(final int rateType, final String info) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (AsyncLoader.this.rateText == null || !TextUtils.isEmpty(AsyncLoader.this.rateText.getText())) {
                    return;
                }

                LinkedHashMap<Integer, VideoInfo> result = new LinkedHashMap<Integer, VideoInfo>();

                try {
                    JSONArray obj = new JSONArray(info);

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject rateObject = obj.getJSONObject(i);

                        VideoInfo rateInfo = new VideoInfo();
                        rateInfo.name = rateObject.getString("name");
                        rateInfo.vtype = rateObject.getInt("vtype");
                        rateInfo.isLocal = rateObject.getBoolean("cached");

                        result.put(Integer.valueOf(i), rateInfo);
                    }
                } catch (Exception ignored) {
                }

                // A parse error keeps the entries read before it; an empty result leaves the popup
                // empty and rateText blank, so a later call can try again.
                AsyncLoader.this.videoInfos = result;

                if (AsyncLoader.this.videoInfos == null || AsyncLoader.this.videoInfos.size() == 0) {
                    return;
                }
                int index = 0;
                AsyncLoader.this.rateNames = new ArrayList<String>();
                AsyncLoader.this.rateViews = new ArrayList<TextView>();
                for (Map.Entry<Integer, VideoInfo> entry : AsyncLoader.this.videoInfos.entrySet()) {
                    rateLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    String rateName;

                    if (entry.getValue().isLocal) {
                        // Cached entries get the downloaded suffix.
                        rateName = entry.getValue().name + getResources().getString(R.string.dgplayer_downloaded);
                    } else {
                        rateName = entry.getValue().name;
                    }

                    rateNames.add(rateName);

                    TextView rateView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, null);

                    rateView.setText(rateName);
                    // The tag holds the list position, the same key that findRateIndex returns.
                    rateView.setTag(index);

                    rateView.setOnClickListener(new RateItemClickListener(AsyncLoader.this));

                    rateLayout.addView(rateView);
                    AsyncLoader.this.rateViews.add(rateView);
                    index++;
                }

                // The first pattern checks for 2 to 4 digits followed by P; the second also takes
                // the digits and plus signs after it, so "1080P60 HD" shows "1080P60". A name
                // without that form is shown whole.
                Matcher matcher = Pattern.compile("\\d{2,4}[P|p]").matcher(AsyncLoader.this.rateNames.get(AsyncLoader.this.findRateIndex(rateType)));

                if (matcher.find()) {
                    matcher = Pattern.compile("\\d{2,4}[P|p][\\d\\+]*").matcher(AsyncLoader.this.rateNames.get(AsyncLoader.this.findRateIndex(rateType)));
                    if (matcher.find())
                        rateText.setText(matcher.group(0));
                } else
                    rateText.setText(AsyncLoader.this.rateNames.get(AsyncLoader.this.findRateIndex(rateType)));

                AsyncLoader.this.rateIndex = AsyncLoader.this.findRateIndex(rateType);

            }
        });
    }

    /**
     * Restarts the ticks when the window becomes visible again, since they stop once the player is
     * not playing.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            this.post(this.progressRunnable);
        }

    }

    /**
     * Reads the system brightness setting (0 to 255) and scales it to 0 to 1, so 128 gives about
     * 0.5; a missing setting gives 0.
     */
    public static float getSystemBrightness(Activity activity) {
        float n = 0.0f;
        try {
            n = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return n;
    }

    /**
     * Static accessors over the loader's fields; setRateIndex also returns the index it stored.
     */
    public static int setRateIndex(AsyncLoader asyncLoader, int i) {
        asyncLoader.rateIndex = i;
        return i;
    }

    public static LinkedHashMap getVideoInfos(AsyncLoader asyncLoader) {
        return asyncLoader.videoInfos;
    }

    public static LinearLayout getNoticeLayout(AsyncLoader asyncLoader) {
        return asyncLoader.noticeLayout;
    }

    public static boolean isFullScreenFlag(AsyncLoader asyncLoader) {
        return asyncLoader.isFullScreen;
    }

    public static TextView getScaleFitText(AsyncLoader asyncLoader) {
        return asyncLoader.scaleFitText;
    }

    public static TextView getScaleMatchText(AsyncLoader asyncLoader) {
        return asyncLoader.scaleMatchText;
    }

    public static TextView getScaleCropText(AsyncLoader asyncLoader) {
        return asyncLoader.scaleCropText;
    }

    public static TextView getScale169Text(AsyncLoader asyncLoader) {
        return asyncLoader.scale169Text;
    }

    public static TextView getScale43Text(AsyncLoader asyncLoader) {
        return asyncLoader.scale43Text;
    }

    public static LinkedHashMap getViewMap(AsyncLoader asyncLoader) {
        return asyncLoader.viewMap;
    }

    public static TextView getLoopCloseText(AsyncLoader asyncLoader) {
        return asyncLoader.loopCloseText;
    }

    public static TextView getLoopOpenText(AsyncLoader asyncLoader) {
        return asyncLoader.loopOpenText;
    }

    public static TextView getMirrorOpenText(AsyncLoader asyncLoader) {
        return asyncLoader.mirrorOpenText;
    }

    public static TextView getMirrorCloseText(AsyncLoader asyncLoader) {
        return asyncLoader.mirrorCloseText;
    }

    public static TextView[] getSpeedTexts(AsyncLoader asyncLoader) {
        return asyncLoader.speedTexts;
    }

    public static List getRateNames(AsyncLoader asyncLoader) {
        return asyncLoader.rateNames;
    }

    public static int getRateIndex(AsyncLoader asyncLoader) {
        return asyncLoader.rateIndex;
    }

    public static List getRateViews(AsyncLoader asyncLoader) {
        return asyncLoader.rateViews;
    }

    public static PopupWindow getRatePopup(AsyncLoader asyncLoader) {
        return asyncLoader.ratePopup;
    }

    /**
     * Holds the current config values, all on by default with the default theme, plus the highest
     * priority recorded per key; read through getConfigValue.
     */
    private static class ConfigHolder {
        public Boolean coverEnabled = true;
        public Boolean extraEnabled = true;
        public String themeHex = "FFee7722";
        public Boolean controllerEnabled = true;
        public Boolean autoHideEnabled = true;
        public Boolean barEnabled = true;
        public Boolean seekForwardEnabled = true;
        public Boolean thumbnailEnabled = true;
        public Boolean playButtonEnabled = true;
        public Boolean clickPauseEnabled = true;
        public Boolean volumeEnabled = true;
        public Boolean timeEnabled = true;
        public Boolean qualityEnabled = true;
        public Boolean speedEnabled = true;
        public Boolean loopEnabled = true;
        public Boolean fullEnabled = true;
        public Boolean noticeEnabled = true;
        public Boolean keyboardSeekEnabled = true;
        public Boolean fullscreenEnabled = true;
        public Boolean bottomBarEnabled = true;
        // highest priority that has set each key so far
        public HashMap<Integer, Integer> priorities;

        public ConfigHolder() {
            this.priorities = new HashMap<>();
        }

        /**
         * Each static setter stores the value and returns it.
         */
        public static Boolean setCoverEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.coverEnabled = aBoolean;
        }

        public static Boolean setExtraEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.extraEnabled = aBoolean;
        }

        public static Boolean setControllerEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.controllerEnabled = aBoolean;
        }

        public static Boolean setAutoHideEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.autoHideEnabled = aBoolean;
        }

        public static Boolean setBarEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.barEnabled = aBoolean;
        }

        public static Boolean setSeekForwardEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.seekForwardEnabled = aBoolean;
        }

        public static Boolean setThumbnailEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.thumbnailEnabled = aBoolean;
        }

        public static Boolean setPlayButtonEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.playButtonEnabled = aBoolean;
        }

        public static Boolean setClickPauseEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.clickPauseEnabled = aBoolean;
        }

        public static Boolean setVolumeEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.volumeEnabled = aBoolean;
        }

        public static Boolean setTimeEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.timeEnabled = aBoolean;
        }

        public static Boolean setQualityEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.qualityEnabled = aBoolean;
        }

        public static Boolean setSpeedEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.speedEnabled = aBoolean;
        }

        public static Boolean setLoopEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.loopEnabled = aBoolean;
        }

        public static Boolean setFullEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.fullEnabled = aBoolean;
        }

        public static Boolean setNoticeEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.noticeEnabled = aBoolean;
        }

        public static Boolean setKeyboardSeekEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.keyboardSeekEnabled = aBoolean;
        }

        public static Boolean setFullscreenEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.fullscreenEnabled = aBoolean;
        }

        public static Boolean setBottomBarEnabled(ConfigHolder configHolder, Boolean aBoolean) {
            return configHolder.bottomBarEnabled = aBoolean;
        }
    }

    /**
     * Turns swipes and taps into player actions. The first scroll after onDown fixes the gesture
     * kind: horizontal seeks, vertical on the right half sets volume and on the left half sets
     * brightness, the last two only in fullscreen. onDown resets the flags and captures start
     * values for each gesture.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean gestureStart;
        public boolean horizontal;
        public boolean brightnessSide;
        public boolean volumeSide;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Gestures that start in the edge zone, or while gestures are off, fall through to the
            // default handling.
            if (!gestureEnabled || DisplayUtils.isInEdgeZone(getContext(), e1)) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            float ddx = e1.getX() - e2.getX();
            float ddy = e1.getY() - e2.getY();

            if (this.gestureStart) {
                // Decided from the first scroll step's direction only; the kind stays fixed until
                // the next onDown.
                this.horizontal = Math.abs(distanceX) >= Math.abs(distanceY);
                if (!horizontal) {
                    // right half controls volume, left half brightness
                    if (e2.getX() > DisplayUtils.getScreenWidth(AsyncLoader.this.getContext(), false) / 2) {
                        this.volumeSide = true;
                    } else {
                        this.brightnessSide = true;
                    }
                }

                this.gestureStart = false;
            }

            if (this.horizontal) {
                if (seekDisabled) {
                    seekPending = false;
                } else if (seekGestureEnabled) {
                    if (storyboardImages == null) {
                        centerOverlay.setVisibility(View.VISIBLE);
                        hideControls();
                        centerOverlay.setProgressVisibility(View.GONE);

                        int sld = AsyncLoader.this.getMeasuredWidth();
                        int durationMs = (int) AsyncLoader.this.player.getDuration();
                        int currentMs = (int) AsyncLoader.this.player.getCurrentPosition();

                        // ddx is start x minus current x, so dragging right moves forward.
                        // Example: width 1000 px, 250 px to the right, duration 600000 and
                        // position 100000 give 0.25 × 600000 + 100000 = 250000 ms.
                        int aimMs = (int) (-ddx / sld * durationMs + currentMs);

                        centerOverlay.setIconResource(aimMs > currentMs
                                ? R.mipmap.dgplayer_ic_action_fast_forward
                                : R.mipmap.dgplayer_ic_action_fast_rewind);
                        // Clamped to 0 to duration after the icon is chosen, so the icon shows the
                        // drag direction.
                        if (aimMs > durationMs)
                            aimMs = durationMs;
                        if (aimMs < 0)
                            aimMs = 0;

                        seekTarget = aimMs;
                        centerOverlay.setPercentText(formatTime(aimMs) + "/" + formatTime(durationMs));
                    } else {
                        // Storyboard seeking shows the bottom bar instead of the overlay and marks
                        // the controls as up, so hideControls on finger lift hides the bar again.
                        if (!storyboardSeeking) {
                            setVisibilitySafely(bottomContainer, View.VISIBLE);
                            storyboardSeeking = true;
                            controlsShowing = true;
                        }

                        // a full-width swipe moves 90 seconds
                        float offset = -ddx;
                        long width = AsyncLoader.this.getMeasuredWidth();
                        long duration = player.getDuration();
                        long current = player.getCurrentPosition();
                        // Example: width 1000 and an offset of 500 px give 500 × 90000 / 1000 =
                        // 45000 ms past the current position; the cast drops fractional pixels
                        // first.
                        long target = (long) offset * 90000L / width + current;
                        if (target > duration)
                            target = duration;
                        if (target < 0L)
                            target = 0L;

                        // Setting progress here calls onProgressChanged from code, which
                        // storyboardSeeking lets through to update the preview. Example: 45000 of
                        // 600000 ms gives 75.
                        seekBar.setProgress((int) (1000L * target / duration));
                        seekTarget = (int) target;
                    }
                    seekPending = true;
                }
            } else if (this.brightnessSide) {
                if (volumeGestureEnabled && player.isFullScreen()) {
                    centerOverlay.setVisibility(View.VISIBLE);
                    hideControls();
                    centerOverlay.setProgressVisibility(View.VISIBLE);
                    Window window = DisplayUtils.getActivity(AsyncLoader.this.getContext()).getWindow();

                    WindowManager.LayoutParams layout = window.getAttributes();
                    centerOverlay.setIconResource(R.mipmap.dgplayer_ic_action_brightness);

                    // ddy is positive for an upward drag, and half the view height spans the full
                    // 0 to 1 range. Example: height 800, 200 px up from 0.3 gives 0.8; results
                    // below 0.005 are raised to it.
                    float ddpp = (ddy * 2.0f / getMeasuredHeight()) * 1.0f + AsyncLoader.this.startBrightness;
                    if (ddpp < 0.005f) {
                        ddpp = 0.005f;
                    }

                    if (ddpp > 1f) {
                        ddpp = 1f;
                    }

                    int percent = (int) (100.0f * ddpp);

                    centerOverlay.setPercentText(percent + "%");
                    centerOverlay.setProgressValue(percent);
                    layout.screenBrightness = ddpp;
                    window.setAttributes(layout);
                }
            } else if (this.volumeSide) {
                if (volumeGestureEnabled && player.isFullScreen()) {
                    centerOverlay.setVisibility(View.VISIBLE);
                    hideControls();
                    centerOverlay.setProgressVisibility(View.VISIBLE);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                    // Example: height 800, maximum 15, 100 px up from 5 gives 5 + 100 × 2 / 800 ×
                    // 15 = 8.75, set as 8. Below 0 the muted icon is shown.
                    float desVolume = ddy * 2.0f / getMeasuredHeight() * maxVolume + startVolume;

                    if (desVolume > maxVolume)
                        desVolume = maxVolume;
                    if (desVolume < 0) {
                        centerOverlay.setIconResource(R.mipmap.dgplayer_ic_action_volume_off);
                        desVolume = 0;
                    } else
                        centerOverlay.setIconResource(R.mipmap.dgplayer_ic_action_volume_up);

                    // Example: 8.75 of 15 shows 58 %.
                    int percent = (int) (desVolume / maxVolume * 100.0f);
                    centerOverlay.setPercentText(percent + "%");
                    centerOverlay.setProgressValue(percent);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) desVolume, 0);
                }
            }
            return true;
        }

        /**
         * Toggles playback unless locked or turned off by config; the event is consumed either
         * way.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!AsyncLoader.this.player.isLocked()) {
                if (AsyncLoader.this.doubleTapEnabled)
                    AsyncLoader.this.player.toggle();
            }
            return true;
        }

        /**
         * Accepted touches return true so the detector delivers the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (!AsyncLoader.this.gestureEnabled || DisplayUtils.isInEdgeZone(AsyncLoader.this.getContext(), e)) {
                return super.onDown(e);
            }

            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            startBrightness = DisplayUtils.getActivity(AsyncLoader.this.getContext()).getWindow().getAttributes().screenBrightness;

            // -1 is BRIGHTNESS_OVERRIDE_NONE, where the window follows the system, so the system
            // value becomes the start.
            if (startBrightness == -1.0f) {
                AsyncLoader.this.startBrightness = getSystemBrightness(DisplayUtils.getActivity(AsyncLoader.this.getContext()));
            }

            this.gestureStart = true;
            this.horizontal = false;
            this.brightnessSide = false;
            this.volumeSide = false;

            return true;
        }

        /**
         * A confirmed single tap flips the controls between shown and hidden.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (AsyncLoader.this.controlsShowing) {
                AsyncLoader.this.hideControls();
            } else {
                AsyncLoader.this.showControlsDelayed();
            }
            return true;
        }
    }
}
