package com.lanrero.sdk.player.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;

/**
 * 倍速选择面板：全屏时从倍速按钮打开，列出可选的播放速度。
 * <p>
 * Tapping a speed marks it, reports it through OnSpeedChooseListener and closes the panel; a tap
 * on the dimmed area outside the list only closes it. The chosen speed is kept so the player can
 * apply it again to the next video.
 */
public class VideoSpeedSettingView extends LinearLayout {

    private static final float[] SPEEDS = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    private LinearLayout speedContainer;
    private OnSpeedChooseListener listener;
    private Float currentSpeed = 1.0f;

    public VideoSpeedSettingView(Context context) {
        this(context, null);
    }

    public VideoSpeedSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.custom_video_speed_view, this);
        speedContainer = findViewById(R.id.speed_container);
        for (float speed : SPEEDS) {
            addSpeedItem(speed);
        }
        refreshSelection();
        setOnClickListener(this::hide);
    }

    private void hide(View view) {
        setVisibility(View.GONE);
    }

    private void addSpeedItem(float speed) {
        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_video_player_speed, speedContainer, false);
        item.setText(speed + "X");
        item.setTag(speed);
        item.setOnClickListener(v -> onSpeedClick(speed));
        speedContainer.addView(item);
    }

    private void onSpeedClick(float speed) {
        currentSpeed = speed;
        refreshSelection();
        if (listener != null) {
            listener.onSpeedChoose(speed);
        }
        setVisibility(View.GONE);
    }

    /**
     * The row of the current speed takes the highlight colour and every other row is white.
     */
    private void refreshSelection() {
        for (int i = 0; i < speedContainer.getChildCount(); i++) {
            TextView item = (TextView) speedContainer.getChildAt(i);
            boolean selected = currentSpeed.equals(item.getTag());
            item.setSelected(selected);
            item.setTextColor(getContext().getResources().getColor(selected ? R.color.text_selector_color : R.color.white));
        }
    }

    public void setOnSpeedChooseListener(OnSpeedChooseListener listener) {
        this.listener = listener;
    }

    /**
     * The speed last chosen here, 1.0 until the user picks another.
     */
    public Float getCurrentMultiplierSpeed() {
        return currentSpeed;
    }

    public interface OnSpeedChooseListener {
        void onSpeedChoose(float speed);
    }
}
