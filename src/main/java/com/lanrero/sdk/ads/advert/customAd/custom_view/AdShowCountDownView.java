/*
 * Shows a count-down badge made of a number with a divider, an ad text label and a close button,
 * all on one shared background. setTime, setText and setCloseVisible switch the parts on and off.
 * setTime and setAdTextVisible each decide whether the background shows, so its final state
 * depends on which of them ran last. A tap on the close button reports onFinish to the callback,
 * just as a finished count-down would.
 */
package com.lanrero.sdk.ads.advert.customAd.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;

public class AdShowCountDownView extends RelativeLayout implements CountDownView {

    private ViewGroup count_down_back;
    private ViewGroup text_back;
    private View view_line;
    private TextView ad_text;
    private ViewGroup close_view;
    private TextView count_down_view;

    /**
     * Set by setCallback. While it is null, close taps do nothing.
     */
    private CountDownCallback callback;

    /**
     * Holds the last nonzero value given to setTime. setTime(0) leaves it as it is, so
     * getCurrentTime still reports that value.
     */
    private int currentTime;

    public AdShowCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdShowCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AdShowCountDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_ad_count_down_view, this, true);
        count_down_view = findViewById(R.id.tv_count_down);
        close_view = findViewById(R.id.view_close);
        ad_text = findViewById(R.id.tv_ad_text);
        view_line = findViewById(R.id.view_line);
        text_back = findViewById(R.id.view_text_back);
        count_down_back = findViewById(R.id.view_count_down_back);
        close_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里结束了，就相当于倒计时完成了
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
        ad_text.setText("");
        // The close button starts hidden, so a setTime(0) before setCloseVisible(true) also hides
        // the background.
        close_view.setVisibility(GONE);
    }


    /**
     * 根据时间显示时间文本和倒计时
     *
     * @param time
     */
    public void setTime(int time) {
        // A nonzero time such as 5 shows "5s" along with the divider and the background. Zero
        // hides the number and the divider, and keeps the background only while the close button
        // is showing. The ad text is not checked here.
        if (time != 0) {
            currentTime = time;
            count_down_view.setText(time + "s");
            //显示
            count_down_view.setVisibility(VISIBLE);
            view_line.setVisibility(VISIBLE);
            count_down_back.setVisibility(VISIBLE);
        } else {
            //隐藏
            count_down_view.setVisibility(GONE);
            view_line.setVisibility(GONE);
            if (close_view.getVisibility() == GONE) {
                count_down_back.setVisibility(GONE);
            } else {
                count_down_back.setVisibility(VISIBLE);
            }
        }
    }

    public void setText(String text) {
        // TextUtils.isEmpty is true for both null and "". In that case the old text is not
        // cleared, so getText still returns it.
        if (TextUtils.isEmpty(text)) {
            setAdTextVisible(false);
        } else {
            ad_text.setText(text);
            setAdTextVisible(true);
        }
    }

    public void setCloseVisible(boolean visible) {
        close_view.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAdTextVisible(boolean visible) {
        ad_text.setVisibility(visible ? VISIBLE : GONE);

        text_back.setVisibility(visible ? VISIBLE : GONE);

        // The background is hidden only when the text is hidden and the count-down number is gone.
        // The close button is not checked here.
        if (!visible && count_down_view.getVisibility() == GONE) {
            count_down_back.setVisibility(GONE);
        } else {
            count_down_back.setVisibility(VISIBLE);
        }
    }

    public int getCurrentTime() {
        //获取当前的时间
        return currentTime;
    }

    public String getText() {
        return ad_text.getText().toString();
    }

    public void setCallback(CountDownCallback callback) {
        this.callback = callback;
    }

}
