/*
 * Settings panel for danmaku display. bindPlayer reads the saved alpha, text size, area and speed
 * from DanmakuPrefs, applies each one to the bound DanmakuView and wires its control. Bar labels
 * update while dragging, and values are saved when the drag stops. Area and speed map a step index
 * to a value through fixed arrays. The repeat toggle only reports its state to the listener.
 * Tapping the panel background hides it.
 */
package com.lanrero.sdk.player.subview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrero.framework.listener.OnSeekBarChangeAdapter;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.framework.widget.IconTextView;
import com.lanrero.framework.widget.rangseekbar.RangeSeekBar;
import com.lanrero.framework.widget.rangseekbar.RangeSeekBarListener;
import com.lanrero.framework.widget.rangseekbar.RangeSeekBarState;
import com.lanrero.sdk.R;

public class DanmakuSettingView extends FrameLayout {

    private DanmakuView playerView;
    private OnDanmakuCheckListener checkListener;
    /**
     * Reads and writes the four display settings in shared preferences, so they persist between
     * uses of the panel.
     */
    private DanmakuPrefs prefs;

    public DanmakuSettingView(Context context) {
        this(context, null);
    }

    public DanmakuSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmakuSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this::hide);
        prefs = new DanmakuPrefs();
        inflate(context, R.layout.view_danmaku_setting, this);
        IconTextView repeatView = findViewById(R.id.danmaku_repeat);
        repeatView.setOnClickListener(v -> onRepeatClick(repeatView, v));
    }

    private void hide(View view) {
        setVisibility(View.GONE);
    }

    private void onRepeatClick(IconTextView repeatView, View v) {
        // Toggles the repeat switch. The icon and text color below follow the new state, red when
        // on and grey when off, and the listener receives the same state.
        boolean selected = repeatView.isSelected();
        if (selected) {
            repeatView.setSelected(false);
        } else {
            repeatView.setSelected(true);
        }

        // 更改icon，当选择或者未选择时候
        if (repeatView.isSelected()) {
            repeatView.setIcon(R.mipmap.icon_danmaku_repeat_red);
            repeatView.getTextView().setTextColor(Color.parseColor("#FF759E"));
        } else {
            repeatView.setIcon(R.mipmap.icon_danmaku_repeat_grey);
            repeatView.getTextView().setTextColor(Color.parseColor("#999999"));
        }

        // 通知监听者弹幕重复开关的选中状态
        if (checkListener != null) {
            checkListener.onCheckedChanged((repeatView.isSelected()));
        }
    }

    /**
     * Alpha is stored as a percent from 0 to 100, default 100, and applied to the player as
     * percent / 100, so 60 gives 0.6.
     */
    private void initAlphaBar() {
        final SeekBar seekBar = findViewById(R.id.alpha_seek_bar);
        final TextView textView = findViewById(R.id.alpha_text_view);
        seekBar.setMax(100);
        int percent = prefs.getAlpha();
        textView.setText(percent + "%");
        playerView.setAlpha((float) percent / 100);
        seekBar.setProgress(percent);
        // Opacity changes live while dragging, but only the value at release is saved.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textView.setText(progress + "%");
                playerView.setAlpha((float) progress / 100);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                textView.setText(progress + "%");
                prefs.saveAlpha(progress);
            }
        });
    }

    /**
     * The stored value is the bar position, 0 to 100 with a default of 50. The label and the
     * player scale go through toTextSizePercent, so the default shows 100% and scales text by 1.0.
     */
    private void initTextSizeBar() {
        final SeekBar seekBar = findViewById(R.id.text_size_seek_bar);
        final TextView textView = findViewById(R.id.text_size_text_view);
        seekBar.setMax(100);
        int sizePercent = prefs.getTextSizeScale();
        int percent = toTextSizePercent(sizePercent);
        textView.setText(percent + "%");
        seekBar.setProgress(sizePercent);
        playerView.setScaleTextSize((float) percent / 100);
        // Unlike alpha, the text scale reaches the player only when the drag stops; while dragging
        // only the label changes.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textView.setText(toTextSizePercent(progress) + "%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int percent = toTextSizePercent(seekBar.getProgress());
                textView.setText(percent + "%");
                playerView.setScaleTextSize((float) percent / 100);
                prefs.saveTextSizeScale(seekBar.getProgress());
            }
        });
    }

    /**
     * The area bar spans step indexes 0 to getSteps(). A stored -1, meaning nothing was saved,
     * selects the last step, which is full height.
     */
    private void initAreaBar() {
        final RangeSeekBar areaBar = findViewById(R.id.area_seek_bar);
        final TextView areaText = findViewById(R.id.area_text_view);
        areaBar.setRange(0, areaBar.getSteps());
        int progress = prefs.getArea();
        if (progress < 0) {
            progress = areaBar.getSteps();
        }
        areaBar.setProgress(progress);
        updateTickText(areaBar, areaText);
        // Applying the saved area at bind time restores the layout without any user action.
        setDanmakuArea(areaBar);
        areaBar.setOnRangeChangedListener(new RangeSeekBarListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                updateTickText(areaBar, areaText);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                updateTickText(areaBar, areaText);
                RangeSeekBarState[] states = areaBar.getRangeSeekBarState();
                // The left thumb's progress is truncated to an int for storage, while
                // setDanmakuArea and updateTickText round it.
                prefs.saveArea((int) states[0].progress);
                setDanmakuArea(areaBar);
            }
        });
    }

    /**
     * Assumes the player's parent is a LinearLayout that also contains place_holder_view, with the
     * two splitting the height by weight.
     */
    private void setDanmakuArea(final RangeSeekBar areaBar) {
        final int selectedIndex = Math.round(areaBar.getRangeSeekBarState()[0].progress);
        float realRange[] = new float[]{0.25f, 0.5f, 0.75f, 1.0f};
        // An index past the four known areas leaves the layout unchanged.
        if (selectedIndex >= realRange.length) {
            return;
        }
        float percentage = realRange[selectedIndex];
        LinearLayout layout = (LinearLayout) playerView.getParent();
        View placeHolderView = layout.findViewById(R.id.place_holder_view);
        LinearLayout.LayoutParams playerLP = (LinearLayout.LayoutParams) playerView.getLayoutParams();
        LinearLayout.LayoutParams holderLP = (LinearLayout.LayoutParams) placeHolderView.getLayoutParams();
        // 由于这里的高度使用的是百分比，因此将高度设置成0，这样才能根据百分比展示
        playerLP.height = 0;
        // The weights give the player its share of the height. 0.25 is 1:3, 0.5 is 1:1, 0.75 is
        // 3:1, and 1.0 gives the placeholder no space.
        if (percentage == 0.25f) {
            playerLP.weight = 1f;
            holderLP.weight = 3f;
        } else if (percentage == 0.5f) {
            playerLP.weight = 1f;
            holderLP.weight = 1f;
        } else if (percentage == 0.75f) {
            playerLP.weight = 3f;
            holderLP.weight = 1f;
        } else {
            playerLP.weight = 1f;
            holderLP.weight = 0f;
        }
        playerView.setLayoutParams(playerLP);
        placeHolderView.setLayoutParams(holderLP);
    }

    /**
     * Follows the same pattern as the area bar, but with no saved value the middle step is chosen,
     * so getSteps() of 4 gives index 2.
     */
    private void initSpeedBar() {
        final RangeSeekBar speedBar = findViewById(R.id.speed_seek_bar);
        final TextView speedText = findViewById(R.id.speed_text_view);
        speedBar.setRange(0, speedBar.getSteps());
        int progress = prefs.getSpeed();
        if (progress < 0) {
            progress = speedBar.getSteps() / 2;
        }
        speedBar.setProgress(progress);
        updateTickText(speedBar, speedText);
        setDanmakuSpeed(speedBar);
        speedBar.setOnRangeChangedListener(new RangeSeekBarListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                updateTickText(speedBar, speedText);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                updateTickText(speedBar, speedText);
                RangeSeekBarState[] states = speedBar.getRangeSeekBarState();
                prefs.saveSpeed((int) states[0].progress);
                setDanmakuSpeed(speedBar);
            }
        });
    }

    private void setDanmakuSpeed(RangeSeekBar speedBar) {
        // Maps the rounded step to a value from realText, so index 0 gives 3f and index 2 gives
        // 1f. An index past the five entries leaves the speed unchanged.
        int selectedIndex = Math.round(speedBar.getRangeSeekBarState()[0].progress);
        float realText[] = new float[]{3f, 2f, 1f, 0.8f, 0.5f};
        if (selectedIndex >= realText.length) {
            return;
        }
        float speed = realText[selectedIndex];
        playerView.setSpeed(speed);
    }

    /**
     * Requires getTickMarkTextArray() to have an entry at every step index the bar can reach.
     */
    private void updateTickText(RangeSeekBar rangeSeekBar, TextView textView) {
        int index = Math.round(rangeSeekBar.getRangeSeekBarState()[0].progress);
        String text = rangeSeekBar.getTickMarkTextArray()[index];
        textView.setText(text);
    }

    /**
     * Must be called before the panel is used, because each init method reads and changes the
     * player view.
     */
    public void bindPlayer(DanmakuView playerView) {
        this.playerView = playerView;
        initAlphaBar();
        initTextSizeBar();
        initAreaBar();
        initSpeedBar();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setOnDanmakuCheckListener(OnDanmakuCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public interface OnDanmakuCheckListener {
        void onCheckedChanged(boolean isRepeat);
    }

    /**
     * Maps bar progress 0 to 100 linearly onto 80 to 120 percent, so 0 gives 80, 50 gives 100 and
     * 100 gives 120. The cast truncates, so 33 gives 93.
     */
    private int toTextSizePercent(int sizePercent) {
        return (int)(80 + 40 * ((float)sizePercent / 100));
    }

    /**
     * All four keys live in the same "prefer_common_name" store. Area and speed default to -1 so
     * callers can tell that nothing was saved.
     */
    private static class DanmakuPrefs {

        private void saveAlpha(int alpha) {
            PreferenceUtil.putInt2("prefer_common_name", "key_danmaku_alpha", alpha);
        }

        private int getAlpha() {
            return PreferenceUtil.getInt2("prefer_common_name", "key_danmaku_alpha", 100);
        }

        private void saveTextSizeScale(int textSize) {
            PreferenceUtil.putInt2("prefer_common_name", "key_danmaku_text_size_scale", textSize);
        }

        private int getTextSizeScale() {
            return PreferenceUtil.getInt2("prefer_common_name", "key_danmaku_text_size_scale", 50);
        }

        private void saveArea(int area) {
            PreferenceUtil.putInt2("prefer_common_name", "key_danmaku_area", area);
        }

        private int getArea() {
            return PreferenceUtil.getInt2("prefer_common_name", "key_danmaku_area", -1);
        }

        private void saveSpeed(int speed) {
            PreferenceUtil.putInt2("prefer_common_name", "key_danmaku_speed", speed);
        }

        private int getSpeed() {
            return PreferenceUtil.getInt2("prefer_common_name", "key_danmaku_speed", -1);
        }
    }
}
