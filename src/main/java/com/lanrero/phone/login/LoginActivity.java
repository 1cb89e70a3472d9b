/*
 * Phone-and-SMS-code login screen. The user must tick the agreement icon and enter a number that
 * PhoneUtils accepts before requesting a code. A successful send starts a 60-second countdown on
 * the get-code button, driven by a main-Looper Handler. Typing the sixth code character, or
 * ticking the agreement once both fields are ready, runs tryLogin. tryLogin shows LoadingDialog,
 * calls LoginRequests.loginByPhoneCode and finishes the activity on success. The countdown counter
 * is shared between that handler and the phone field's watcher.
 */
package com.lanrero.phone.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.listener.SimpleTextWatcher;
import com.lanrero.framework.util.KeyboardUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.phone.R;
import com.lanrero.phone.config.FeedbackUrls;
import com.lanrero.phone.dialog.LoadingDialog;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.phone.util.PhoneUtils;
import com.lanrero.sdk.commonui.CommonH5Activity;

public class LoginActivity extends BaseActivity {
    private TextView cancelText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private Button getCodeButton;
    private View codeErrorLayout;
    private ImageView clearPhoneIcon;
    /**
     * Agreement state lives in the icon's selected flag and starts unselected.
     */
    private ImageView checkedIcon;//同意用户协议check

    /**
     * Seconds left before a code can be requested again; 0 means no countdown is running.
     */
    private int countdownSeconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        initListeners();
    }

    private void initViews() {
        cancelText = findViewById(R.id.tv_cancel);
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = findViewById(R.id.edit_code);
        getCodeButton = findViewById(R.id.btn_get_code);
        codeErrorLayout = findViewById(R.id.ll_code_error);
        clearPhoneIcon = findViewById(R.id.iv_clear_phone);

        checkedIcon = findViewById(R.id.checked_img);
        checkedIcon.setSelected(false);
    }

    private void initListeners() {

        cancelText.setOnClickListener(view -> onCancelClick(view));

        getCodeButton.setOnClickListener(view -> onGetCodeClick(view));

        clearPhoneIcon.setOnClickListener(view -> onClearPhoneClick(view));

        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any non-empty phone text re-enables the button and zeroes the counter, so a
                // pending handler message ends the countdown on its next tick.
                String phoneNum = phoneEdit.getText().toString();
                int inputSize = phoneNum.length();
                if (inputSize > 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setAlpha(1f);
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                    countdownSeconds = 0;

                    // Caps the number at 11 characters by deleting index 11. Deleting fires this
                    // watcher again, so longer pasted text is trimmed one character at a time
                    // until 11 remain, e.g. 13 characters take two passes.
                    if (phoneEdit.getText().toString().length() > 11) {
                        phoneEdit.getText().delete(11, 12);
                        phoneEdit.clearFocus();
                        hideKeyboard();
                        Toast.makeText(LoginActivity.this, "手机号超出长度", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        codeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 6 characters triggers a login attempt. More than 6 shows the error
                // layout, and fewer hides it.
                if (codeEdit.getText().toString().length() == 6) {
                    tryLogin();
                } else if (codeEdit.getText().toString().length() > 6) {
                    codeErrorLayout.setVisibility(View.VISIBLE);
                } else {
                    codeErrorLayout.setVisibility(View.GONE);
                }
            }
        });
        checkedIcon.setOnClickListener(view -> onAgreementCheckClick(view));

        findViewById(R.id.ll_disclaimer_message).setOnClickListener(view -> onDisclaimerClick(view));
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onGetCodeClick(View view) {

        // The agreement is checked before the number is validated, so an unticked box blocks the
        // request even when the number is valid.
        if (!checkedIcon.isSelected()) {
            ToastUtil.showToast("同意圈粉TV用户服务协议后才能登陆");
            hideKeyboard();
            return;
        }
        if (PhoneUtils.isValidPhone(phoneEdit.getText().toString())) {
            LoadingDialog.showLoading(this);
            // The loading dialog stays up until onSendCodeResult closes it.
            LoginRequests.sendSmsCode(phoneEdit.getText().toString(), (HttpResponse response) -> {
                onSendCodeResult(response);
            });
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every response closes the loader, but only success starts the countdown, so a failed send
     * leaves the button enabled.
     */
    private void onSendCodeResult(HttpResponse response) {
        LoadingDialog.closeLoading();
        if (response.isSuccess()) {
            startCountdown();
        } else {
            Toast.makeText(this, "发送失败，请重新操作", Toast.LENGTH_SHORT).show();
        }
    }

    private void onClearPhoneClick(View view) {
        phoneEdit.getText().clear();
    }

    private void onAgreementCheckClick(View view) {
        // Toggles first, then re-checks the fields. A user who typed the code before agreeing is
        // logged in without retyping, and tryLogin repeats the agreement check if the box was just
        // unticked.
        checkedIcon.setSelected(!checkedIcon.isSelected());

        String phoneNum = phoneEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();

        if (PhoneUtils.isValidPhone(phoneNum) && verifyCode.length() == 6) {
            tryLogin();
        }
    }

    private void onDisclaimerClick(View view) {
        CommonH5Activity.start(this, "用户服务协议", FeedbackUrls.serviceUrl);
    }

    private void tryLogin() {
        String phoneNum = phoneEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();
        // An invalid pair clears the code field. That fires the code watcher with empty text,
        // which hides the error layout.
        if (PhoneUtils.isValidPhone(phoneNum) && verifyCode.length() == 6) {


            if (!checkedIcon.isSelected()) {
                ToastUtil.showToast("同意圈粉TV用户服务协议后才能登陆");
                hideKeyboard();
                return;
            }
            LoadingDialog.showLoading(this);
            LoginRequests.loginByPhoneCode(phoneEdit.getText().toString(), codeEdit.getText()
                    .toString(), (HttpResponse response) -> {
                onLoginResult(response);
            });
        } else {
            ToastUtil.showToast("请输入正确的手机号或验证码");
            codeEdit.setText("");
        }
    }

    /**
     * 验证码错误时展示对应的校验文字,成功后关闭当前页面
     */
    private void onLoginResult(HttpResponse response) {
        LoadingDialog.closeLoading();
        if (response.isSuccess()) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (response.getCode() == 2003) {
            codeErrorLayout.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "操作失败，code=" + response.getCode(), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard() {
        // Only the field that currently has focus gets its keyboard hidden.
        if (phoneEdit.isFocused()) {
            KeyboardUtil.hideKeyboard(phoneEdit);
        } else if (codeEdit.isFocused()) {
            KeyboardUtil.hideKeyboard(codeEdit);
        }
    }

    private void resetCountdown() {
        countdownSeconds = 60;
    }

    private void startCountdown() {
        resetCountdown();
        // The button first shows 60s. Each tick decrements the counter and reposts, so the button
        // shows 0s after about 60 seconds and is re-enabled on the next tick, about 61 seconds
        // after the send.
        countdownHandler.sendEmptyMessageDelayed(10001, 1000);
        getCodeButton.setEnabled(false);
        getCodeButton.setAlpha(0.4f);
        getCodeButton.setText("重新获取（" + countdownSeconds + "s）");
    }

    /**
     * The handler is bound to the main Looper, so its ticks run on the UI thread and can update
     * the button directly.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001) {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    getCodeButton.setText("重新获取（" + countdownSeconds + "s）");
                    countdownHandler.sendEmptyMessageDelayed(10001, 1000);
                } else {
                    getCodeButton.setText("重新获取");
                    getCodeButton.setEnabled(true);
                    getCodeButton.setAlpha(1f);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks stops the handler from touching the button of a destroyed
        // activity.
        countdownHandler.removeMessages(10001);
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }
}
