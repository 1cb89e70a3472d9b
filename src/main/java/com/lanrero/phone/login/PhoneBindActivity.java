/*
 * Lets a signed-in user attach a phone number by requesting a voice code and then entering it. A
 * valid number triggers the code request, and success starts a 60-second button countdown driven
 * by a main-looper Handler ticking message 10001. Typing the sixth code character sends the
 * default bind request at once. Any result other than 1 means another user already owns the
 * number, so an account chooser and then an overwrite warning lead to a second bind call. On
 * success that call saves the returned session, refetches user info and closes the screen.
 * countdownSeconds is shared by the phone watcher, the Handler and startCountdown.
 */
package com.lanrero.phone.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.listener.SimpleTextWatcher;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CustomDialog;
import com.lanrero.phone.AppKeys;
import com.lanrero.phone.R;
import com.lanrero.phone.config.FeedbackUrls;
import com.lanrero.phone.dialog.LoadingDialog;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.phone.login.dialog.AccountChooserDialog;
import com.lanrero.phone.util.PhoneUtils;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;

/**
 * 绑定手机号码界面
 */
public class PhoneBindActivity extends BaseActivity {

    private TextView cancelView;
    private EditText phoneInput;
    private EditText codeInput;
    private Button getCodeButton;
    private View codeErrorView;
    private ImageView clearPhoneIcon;
    /**
     * Read from the "login_type" extra (0 when absent), handed to AccountChooserDialog and
     * compared with the type the user picks there.
     */
    private int loginType;
    /**
     * Seconds left before a new code may be requested; 0 means idle. resetCountdown sets it to 60,
     * each tick lowers it, and any phone edit forces it back to 0.
     */
    private int countdownSeconds = 0;
    /**
     * Each 10001 message is one tick, and a tick re-posts itself while seconds remain. Example:
     * startCountdown shows "60s". Tick 1 shows 59, and tick 60 shows 0 and posts once more. Tick
     * 61 then takes the else branch and re-enables the button, so the chain ends a second after
     * the label reaches 0.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == 10001) {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    getCodeButton.setText("重新获取（" + countdownSeconds + "s）");
                    // Keeps the chain alive; onDestroy removes the pending message.
                    countdownHandler.sendEmptyMessageDelayed(10001, 1000);
                } else {
                    getCodeButton.setText("重新获取");
                    getCodeButton.setEnabled(true);
                    getCodeButton.setAlpha(1.f);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        cancelView = findViewById(R.id.tv_cancel);
        phoneInput = findViewById(R.id.edit_phone);
        codeInput = findViewById(R.id.edit_code);
        getCodeButton = findViewById(R.id.btn_get_code);
        codeErrorView = findViewById(R.id.ll_code_error);
        clearPhoneIcon = findViewById(R.id.iv_clear_phone);
        bindListeners();
        // Reading this after the listeners are attached is harmless, since none of them reads
        // loginType until the user picks an account.
        loginType = getIntent().getIntExtra("login_type", 0);
    }

    // 返回键不做处理
    @Override
    public void onBackPressed() {

    }

    private void bindListeners() {
        cancelView.setOnClickListener(this::onCancelClick);
        getCodeButton.setOnClickListener(this::onGetCodeClick);
        clearPhoneIcon.setOnClickListener(this::onClearPhoneClick);

        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty edit re-enables the button and zeroes countdownSeconds. A tick
                // already pending then takes the else branch and replaces the label with the
                // re-request text.
                if (phoneInput.getText().toString().length() > 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setAlpha(1.f);
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                    countdownSeconds = 0;
                    // Removes the twelfth character. The deletion fires this watcher again, so an
                    // over-long paste is cut one character per call until 11 remain, with a toast
                    // each time.
                    if (phoneInput.getText().toString().length() > 11) {
                        phoneInput.getText().delete(11, 12);
                        phoneInput.clearFocus();
                        InputMethodManager inputManager = (InputMethodManager) phoneInput.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
                        }
                        Toast.makeText(PhoneBindActivity.this, "手机号超出长度", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                }
            }

        });

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Exactly six characters sends the bind request immediately. mobile and code are
                // captured here, so later edits don't change what the callback reports.
                if (codeInput.getText().toString().length() == 6) {

                    LoadingDialog.showLoading(PhoneBindActivity.this);
                    String mobile = phoneInput.getText().toString();
                    String code = codeInput.getText().toString();
                    LoginRequests.bindPhoneDefault(mobile, code, response -> onBindPhoneResult(mobile, code, response));
                } else if (codeInput.getText().toString().length() > 6) {
                    codeErrorView.setVisibility(View.VISIBLE);
                } else {
                    codeErrorView.setVisibility(View.GONE);
                }
            }

            // Closes the loading shown above. result 1 means the number is now bound. Any other
            // result reads the nested "duplicated_user" JSON and its "id", then hands off to the
            // account chooser.
            private void onBindPhoneResult(String mobile, String code, HttpResponse response) {
                LoadingDialog.closeLoading();
                if (response.isSuccess()) {
                    int result = JsonUtil.getIntFromJson("result", response.getData());
                    if (result == 1) {
                        ToastUtil.showToast("绑定手机号成功");
                        finish();
                    } else {
                        String duplicatedUser = JsonUtil.getStringFromJson("duplicated_user", response.getData());
                        int bindUserId = JsonUtil.getIntFromJson("id", duplicatedUser);
                        checkLoginTypeAndBind(bindUserId, mobile, code);
                    }
                } else {
                    int errorCode = response.getCode();
                    // Server code 2003 shows the inline code-error view; every other failure
                    // toasts its code.
                    if (errorCode == 2003) {
                        codeErrorView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(PhoneBindActivity.this, "操作失败，code=" + errorCode, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        findViewById(R.id.ll_disclaimer_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonH5Activity.start(PhoneBindActivity.this, "用户服务协议", FeedbackUrls.serviceUrl);
            }
        });
    }

    /**
     * Logs out before closing, so the user leaves without a session.
     */
    private void onCancelClick(View view) {
        LoginRequests.logout();
        finish();
    }

    private void onGetCodeClick(View view) {
        // Validity is left to PhoneUtils.isValidPhone. The loading dialog opened here is closed in
        // onSendCodeResult.
        if (PhoneUtils.isValidPhone(phoneInput.getText().toString())) {
            LoadingDialog.showLoading(PhoneBindActivity.this);
            LoginRequests.sendVoiceCode(phoneInput.getText().toString(), this::onSendCodeResult);
        } else {
            Toast.makeText(PhoneBindActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    private void onSendCodeResult(HttpResponse response) {
        LoadingDialog.closeLoading();
        // On failure the button is left as it was, so the user can retry at once.
        if (response.isSuccess()) {
            startCountdown();
        } else {
            Toast.makeText(PhoneBindActivity.this, "发送失败，请重新操作", Toast.LENGTH_SHORT).show();
        }
    }

    private void onClearPhoneClick(View view) {
        phoneInput.getText().clear();
    }

    private void checkLoginTypeAndBind(int bindUserId, String mobile, String code) {
        // The current uid is read each time the chooser opens, and its listener receives the type
        // the user picked.
        int uid = LoginManager.getInstance().getUidAsInt();
        new AccountChooserDialog(this, loginType)
                .setOnChooseListener(bindTo -> onLoginTypeChecked(uid, bindUserId, mobile, code, bindTo))
                .show();
    }

    private void onLoginTypeChecked(int uid, int bindUserId, String mobile, String code, int bindTo) {
        // Picks the first argument of showOverwriteWarning. Example: with loginType 1, picking 1
        // passes the current uid, while picking 2 passes bindUserId.
        if (loginType == bindTo) {
            showOverwriteWarning(uid, bindUserId, mobile, code);
        } else {
            showOverwriteWarning(bindUserId, bindUserId, mobile, code);
        }
    }

    /**
     * Despite its name, the first parameter receives a user id and becomes the third argument of
     * bindPhone. The close button is hidden, so the user must press either reselect or confirm.
     */
    private void showOverwriteWarning(int loginType, int bindUserId, String mobile, String code) {
        new CustomDialog(this)
                .setTitle("注意")
                .setMessage("未被保存的账户数据将会被清除，\n请您再次")
                .setMessageColor(Color.parseColor("#E02020"))
                .setLeftButton("重选", view -> onReselectClick(bindUserId, mobile, code, view))
                .setRightButton("确认", view -> onConfirmBindClick(mobile, code, loginType, view))
                .hideCloseButton()
                .show();
    }

    private void onReselectClick(int bindUserId, String mobile, String code, View v) {
        // Reopens the chooser with the same number and code, so the uid is read again.
        checkLoginTypeAndBind(bindUserId, mobile, code);
    }

    private void onConfirmBindClick(String mobile, String code, int loginType, View v) {
        // No loading dialog is shown for this request.
        LoginRequests.bindPhone(mobile, code, loginType, response -> onBindResult(mobile, response));
    }

    private void onBindResult(String mobile, HttpResponse response) {
        // Success continues in cacheUserInfo, which closes the screen later. Failure logs out and
        // closes here.
        if (response.isSuccess()) {
            ToastUtil.showToast("绑定成功");
            cacheUserInfo(response, mobile);
        } else {
            ToastUtil.showToast("绑定失败, 请重新登录, code=" + response.getCode() + ", msg=" + response.getErrorMessage());
            LoginRequests.logout();
            finish();
        }
    }


    private void cacheUserInfo(HttpResponse response, String mobile) {
        // The session is stored only when "userinfo" holds both an id and a sid, paired with
        // AppKeys' app key. getUserInfo is requested in every case.
        String json = JsonUtil.getStringFromJson("userinfo", response.getData());
        if (!TextUtils.isEmpty(json)) {
            String userId = JsonUtil.getStringFromJson("id", json);
            String appKey = AppKeys.getAppKey();
            String sid = JsonUtil.getStringFromJson("sid", json);
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sid)) {
                LoginManager.getInstance().saveLogin(userId, appKey, sid);
            }
        }
        LoginRequests.getUserInfo(userResponse -> showDialog(mobile, userResponse));
    }

    private void showDialog(String mobile, HttpResponse response) {
        // No dialog is shown. On success the parsed user replaces LoginManager's user info, and a
        // missing mobile is filled with the bound number. The screen closes whether or not the
        // request succeeded.
        if (response.isSuccess()) {
            UserInfo user = new UserInfo();
            user.parseJson(response.getData());
            LoginManager.getInstance().setUserInfo(user);
            if (TextUtils.isEmpty(user.getMobile())) {
                user.setMobile(mobile);
            }
        }

        finish();

    }

    /**
     * 重置发送验证码倒计时
     */
    private void resetCountdown() {
        // A countdown always starts from 60 seconds.
        countdownSeconds = 60;
    }

    /**
     * 开始发送倒计时
     */
    private void startCountdown() {
        resetCountdown();
        // The first tick comes after one second, while the label shows 60s immediately.
        countdownHandler.sendEmptyMessageDelayed(10001, 1000);
        getCodeButton.setEnabled(false);
        getCodeButton.setAlpha(.4f);
        getCodeButton.setText("重新获取（" + countdownSeconds + "s）");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the Handler stops touching the button once the activity is
        // gone.
        countdownHandler.removeMessages(10001);
    }

    /**
     * loginType travels in the "login_type" extra read by onCreate.
     */
    public static void start(Activity activity, int loginType) {
        Intent intent = new Intent(activity, PhoneBindActivity.class);
        intent.putExtra("login_type", loginType);

        activity.startActivity(intent);
    }
}
