package com.lanrero.sdk.player.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;

/**
 * 全屏播放设置面板：画面比例、播放速度、快进快退时长。
 * <p>
 * Each row holds its options; a tap marks the option and reports it through the delegate. Ratio
 * codes: 1 keeps the video's own size, 2 fills the screen, 3 is 16:9 and 4 is 4:3. A tap on the
 * dimmed area outside the panel closes it.
 */
public class VideoPlayerSettingView extends LinearLayout {

    private static final int[] RATIO_CODES = new int[]{1, 2, 3, 4};
    private static final String[] RATIO_LABELS = new String[]{"默认", "铺满", "16:9", "4:3"};
    private static final float[] SPEEDS = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    /**
     * Seek step of the fast forward and rewind gestures, in seconds.
     */
    private static final int[] FAST_SECONDS = new int[]{10, 15, 30};

    private LinearLayout ratioContainer;
    private LinearLayout speedContainer;
    private LinearLayout fastContainer;
    private OnSettingChangeListener delegate;

    public VideoPlayerSettingView(Context context) {
        this(context, null);
    }

    public VideoPlayerSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.custom_video_setting_view, this);
        ratioContainer = findViewById(R.id.setting_ratio_container);
        speedContainer = findViewById(R.id.setting_speed_container);
        fastContainer = findViewById(R.id.setting_fast_container);
        for (int i = 0; i < RATIO_CODES.length; i++) {
            final int code = RATIO_CODES[i];
            final String label = RATIO_LABELS[i];
            addOption(ratioContainer, label, i == 0, v -> onRatioClick(v, code, label));
        }
        for (float speed : SPEEDS) {
            addOption(speedContainer, speed + "X", speed == 1.0f, v -> onSpeedClick(v, speed));
        }
        for (int i = 0; i < FAST_SECONDS.length; i++) {
            final int seconds = FAST_SECONDS[i];
            addOption(fastContainer, seconds + "秒", i == 0, v -> onFastClick(v, seconds));
        }
        setOnClickListener(this::hide);
    }

    private void hide(View view) {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setDelegate(OnSettingChangeListener delegate) {
        this.delegate = delegate;
    }

    private void addOption(LinearLayout container, String text, boolean selected, OnClickListener listener) {
        TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_video_player_setting_option, container, false);
        option.setText(text);
        option.setOnClickListener(listener);
        container.addView(option);
        markOption(option, selected);
    }

    /**
     * Marks the tapped option and unmarks the others of its row.
     */
    private void select(View option) {
        LinearLayout container = (LinearLayout) option.getParent();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            markOption((TextView) child, child == option);
        }
    }

    private void markOption(TextView option, boolean selected) {
        option.setSelected(selected);
        option.setTextColor(getContext().getResources().getColor(selected ? R.color.text_selector_color : R.color.white));
    }

    private void onRatioClick(View v, int code, String label) {
        select(v);
        if (delegate != null) {
            delegate.onRatioChanged(code, label);
        }
    }

    private void onSpeedClick(View v, float speed) {
        select(v);
        if (delegate != null) {
            delegate.onMultiplierSpeedChanged(speed);
        }
    }

    private void onFastClick(View v, int seconds) {
        select(v);
        if (delegate != null) {
            delegate.onFastSpeedChanged(seconds * 1000L);
        }
    }

    public interface OnSettingChangeListener {
        /**
         * @param code 1 original size, 2 fill, 3 16:9, 4 4:3
         * @param label the option's text
         */
        void onRatioChanged(int code, String label);

        void onMultiplierSpeedChanged(Float speed);

        /**
         * @param time seek step of the fast forward gesture, in milliseconds
         */
        void onFastSpeedChanged(long time);
    }
}
