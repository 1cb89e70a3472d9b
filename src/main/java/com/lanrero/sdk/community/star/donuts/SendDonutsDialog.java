/*
 * Lets the user pick how many donuts to give, bounded by the logged-in user's balance, and hands
 * that count to the activity's sendDonuts. The minus and plus buttons share one touch listener: a
 * quick tap steps the count once on release, while holding past clickTimeout starts a Handler
 * runnable that steps it every 100 ms until release or a bound. The count lives in donutsCount and
 * refreshCounts mirrors it into the text field; each new press reloads it from the field, so typed
 * edits become the base. With a zero balance the send button opens the task page instead.
 */
package com.lanrero.sdk.community.star.donuts;

import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrero.framework.listener.SimpleTextWatcher;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.community.star.StarInfoActivity;
import com.lanrero.sdk.community.star.StarTaskActivity;
import com.lanrero.sdk.login.LoginManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;

public class SendDonutsDialog implements View.OnTouchListener {
    private TextView donutsInfoText;
    private EditText donutsInput;

    /**
     * User's balance, read once at construction; upper bound for both stepping paths and the
     * zero-balance switch of the send button.
     */
    private int maxDonuts;

    // 要赠送的值
    private int donutsCount;

    // 按下时间, 未按下为-1
    private long pressStartTime = -1;

    // 是否递增
    private boolean increasing;

    // 重复事件
    private Handler handler;
    /**
     * First runs clickTimeout after a press, then reposts itself every 100 ms; at a bound it
     * returns without reposting, so further holding does nothing. Example: max 3, count 2,
     * increasing: steps to 3, next run computes 4 > 3 and stops.
     */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Press already ended, so no step and no repost.
            if (pressStartTime == -1) {
                return;
            }

            int inc = increasing ? 1 : -1;
            int tmp = donutsCount + inc;
            if (tmp < 0 || tmp > maxDonuts) {
                return;
            }
            donutsCount = tmp;
            refreshCounts();
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Press length in ms that separates a tap from a hold, and the delay before the first repeat
     * step.
     */
    private static long clickTimeout = 500;

    private BottomSheetDialog sheetDialog;

    public SendDonutsDialog(StarInfoActivity activity) {
        handler = new Handler();

        maxDonuts = LoginManager.getInstance().getUserInfo().getDonuts();
        // Starts at 1, or 0 when the balance is 0.
        donutsCount = Math.min(maxDonuts, 1);

        View contentView = View.inflate(activity, R.layout.dialog_send_donuts, null);
        donutsInfoText = contentView.findViewById(R.id.donuts_num_info_tv);
        donutsInput = contentView.findViewById(R.id.send_donuts_num_tv);

        View decBt = contentView.findViewById(R.id.dec_bt);
        View ascBt = contentView.findViewById(R.id.asc_bt);
        TextView sendBt = contentView.findViewById(R.id.send_bt);
        TextView userDonutsTv = contentView.findViewById(R.id.user_donuts_tv);

        sheetDialog = new BottomSheetDialog(activity, R.style.BottomSheetEdit);
        sheetDialog.setContentView(contentView);

        refreshCounts();
        decBt.setOnTouchListener(this);
        ascBt.setOnTouchListener(this);
        // This listener is replaced below when the balance is 0.
        sendBt.setOnClickListener((v) -> sendDonuts(activity, v));
        userDonutsTv.setText(String.format(Locale.CHINA, "甜甜圈：%d个", maxDonuts));

        // Keeps the label in step with typed text and caps the length at one character more than
        // the balance's digit count, so values above the balance can still be typed and are
        // rejected on send. Example: balance 250 allows 4 characters; a fifth is deleted. Text
        // that does not parse as an int leaves the label as it was.
        donutsInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String donutsStr = String.valueOf(maxDonuts);
                int max = donutsStr.length() + 1;
                if (charSequence.length() > max) {
                    donutsInput.getText().delete(max, max + 1);
                    return;
                }

                CharSequence input = donutsInput.getText();
                if (!TextUtils.isEmpty(input)) {
                    try {
                        int send = Integer.valueOf(input.toString());
                        donutsInfoText.setText(String.format(Locale.CHINA, "送出%d个", send));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // setOnClickListener replaces the send handler set above, so with no donuts the button
        // only opens the task page.
        if (maxDonuts == 0) {
            sendBt.setText("去做任务");
            sendBt.setOnClickListener((v) -> openTaskPage(activity, v));
        }
    }

    /**
     * Empty or non-numeric input and amounts above the balance only toast; zero or below does
     * nothing and leaves the sheet open; only a value in 1..maxDonuts reaches the activity and
     * dismisses.
     */
    private void sendDonuts(StarInfoActivity activity, View v) {
        CharSequence input = donutsInput.getText();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.showToast("请输入赠送甜甜圈数量");
        } else {
            try {
                int donuts = Integer.valueOf(input.toString());
                if (donuts > maxDonuts) {
                    ToastUtil.showToast("甜甜圈数量不足，无法赠送");
                } else if (donuts > 0) {
                    activity.sendDonuts(donuts);
                    sheetDialog.dismiss();
                }
            } catch (Exception e) {
                ToastUtil.showToast("请输入纯数字");
            }
        }
    }

    private void openTaskPage(StarInfoActivity activity, View v) {
        StarTaskActivity.start(activity);
        sheetDialog.dismiss();
    }

    /**
     * Setting the field text also fires the watcher, which writes the same label again.
     */
    private void refreshCounts() {
        donutsInfoText.setText(String.format(Locale.CHINA, "送出%d个", donutsCount));
        donutsInput.setText(String.valueOf(donutsCount));
    }

    /**
     * Empty or unparsable text counts as 0, so stepping then starts from 0.
     */
    private int readInputCount() {
        CharSequence str = donutsInput.getText();
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else {
            try {
                String ret = str.toString();
                return Integer.valueOf(ret);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Returns true for every event so the button gets the whole gesture. A typed value above the
     * balance is pulled back by a tap: field 10, max 5, tap minus gives 9, clamped to 5.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            increasing = (v.getId() == R.id.asc_bt);
            pressStartTime = System.currentTimeMillis();
            // Base the steps on whatever is currently in the field.
            donutsCount = readInputCount();
            startRepeat();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Start time is copied before clearing it so elapsed time can still be measured.
            long st = pressStartTime;
            pressStartTime = -1;
            stopRepeat();
            // Only a press of up to clickTimeout counts as a tap and steps once; a longer hold
            // already stepped through the runnable. A short ACTION_CANCEL also steps.
            if (System.currentTimeMillis() - st <= clickTimeout) {
                int inc = increasing ? 1 : -1;
                int tmp = donutsCount + inc;
                // 限制在 0 到 maxDonuts 之间
                donutsCount = tmp >= 0 ? (tmp <= maxDonuts ? tmp : maxDonuts) : 0;
                refreshCounts();
            }
        }

        return true;
    }

    private void startRepeat() {
        handler.postDelayed(repeatRunnable, clickTimeout);
    }

    private void stopRepeat() {
        handler.removeCallbacks(repeatRunnable);
    }

    private void showSheet() {
        sheetDialog.show();
    }

    /**
     * Builds and shows a new sheet on each call.
     */
    public static void showDialog(StarInfoActivity activity) {
        new SendDonutsDialog(activity).showSheet();
    }
}
