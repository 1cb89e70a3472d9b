/*
 * Login entry screen with WeChat, QQ, Weibo and verification-code options. The third-party group
 * is hidden when AppState.labelEnabled is set. A callback registered with SdkManager turns QQ and
 * Weibo results into server login requests. A "msg_login_success" message closes the loading
 * dialog and then either sends a user without a mobile to PhoneBindActivity or toasts success; the
 * screen closes in both cases. Activity results are forwarded to the Weibo and QQ helpers.
 */
package com.lanrero.phone.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrero.dependency.SdkManager;
import com.lanrero.dependency.qq.QqLogin;
import com.lanrero.dependency.wechat.WeChatLogin;
import com.lanrero.dependency.weibo.WeiboLogin;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.phone.R;
import com.lanrero.phone.config.FeedbackUrls;
import com.lanrero.phone.dialog.LoadingDialog;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.login.LoginManager;

/**
 * 包含微信、QQ、微博登陆及验证码登陆入口的登陆界面
 */
public class WxLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);
        bindClickListeners();
        // The code-login entry is always shown, whatever the label flag.
        findViewById(R.id.view_code_login).setVisibility(View.VISIBLE);
        if (AppState.labelEnabled) {
            findViewById(R.id.ll_third_login).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_third_login).setVisibility(View.VISIBLE);
        }
        registerLoginCallback();
    }

    private void registerLoginCallback() {
        // Only loginType 2 (QQ) and 3 (Weibo) produce a server request here; both pass no
        // callback. Any other type is ignored by this callback.
        SdkManager.setCallback(new SdkManager.LoginCallback() {
            @Override
            public void onSuccess(int loginType, String openId, String accessToken) {
                if (loginType == 2) {
                    LoginRequests.loginQq(openId, accessToken, null);
                } else if (loginType == 3) {
                    LoginRequests.loginWeibo(openId, accessToken, null);
                }
            }

            @Override
            public void onFailure(String msg) {
                // Closes the loading dialog opened by the QQ or Weibo buttons.
                LoadingDialog.closeLoading();
                ToastUtil.showToast("登录失败，msg=" + msg);
            }

            @Override
            public void onCancel() {
                LoadingDialog.closeLoading();
                ToastUtil.showToast("登录已取消");
            }
        });
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ll_disclaimer_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonH5Activity.start(WxLoginActivity.this, "用户服务协议", FeedbackUrls.serviceUrl);
            }
        });
        // This view and ll_login_new_weixin start the same WeChat flow.
        findViewById(R.id.view_wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxLoginActivity.this.startWxLogin();
            }
        });

        findViewById(R.id.view_code_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(WxLoginActivity.this);
            }
        });

        findViewById(R.id.ll_login_new_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxLoginActivity.this.startWxLogin();
            }
        });
        findViewById(R.id.ll_login_new_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This loading dialog stays open until the SDK reports failure or cancel, or the
                // success message arrives.
                LoadingDialog.showLoading(WxLoginActivity.this);
                QqLogin.loginQq(WxLoginActivity.this);
            }
        });
        findViewById(R.id.ll_login_new_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingDialog.showLoading(WxLoginActivity.this);
                WeiboLogin.login(WxLoginActivity.this);
            }
        });
        // Hands the key "msg_login_success" and a callback to a showDialog overload that takes a
        // callback. The callback forwards host and bundle to the private showDialog below.
        showDialog("msg_login_success", (host, bundle) -> showDialog(host, bundle));
    }

    /**
     * A user without a mobile is sent to PhoneBindActivity, with the bundle's "typeCode" used as
     * its login type.
     */
    private void showDialog(String host, MessageBundle bundle) {
        LoadingDialog.closeLoading();
        String mobile = LoginManager.getInstance().getUserInfo().getMobile();
        if (TextUtils.isEmpty(mobile)) {
            PhoneBindActivity.start(WxLoginActivity.this, bundle.getInt("typeCode"));
        } else {
            ToastUtil.showToast("登录成功");
        }
        finish();

    }

    private void startWxLogin() {
        LoadingDialog.showLoading(this);
        WeChatLogin.login();
        // The loading dialog is closed after 1000 ms whatever the WeChat outcome.
        LoadingDialog.closeLoadingAfter(1000);
    }

    public static void start(Context content) {
        Intent intent = new Intent(content, WxLoginActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(content instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        content.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open so it does not outlive the screen.
        LoadingDialog.closeLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the Weibo and QQ helpers.
        WeiboLogin.onActivityResult(requestCode, resultCode, data);
        QqLogin.handleActivityResult(requestCode, resultCode, data);
    }
}
