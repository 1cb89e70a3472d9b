/*
 * Handles WeChat callbacks: onCreate passes the launching intent to the WeChat API, which calls
 * onResp. Share results notify WeChatShare, and a successful authorization starts a server login
 * with the returned code. The activity finishes at once except while that login is running, and a
 * failed login is retried once before an error toast is shown.
 */
package com.lanrero.phone.wxapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanrero.dependency.SdkManager;
import com.lanrero.dependency.wechat.WeChatShare;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.phone.dialog.LoadingDialog;
import com.lanrero.phone.login.api.LoginRequests;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Abstract base for the WeChat callback activity. It hands the launching intent to the WeChat API
 * and finishes after the first response, or after the login that a response starts.
 */
public abstract class WxEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Set before the first login request and cleared only at the end of showDialog. It both blocks
     * a second login from a repeated response and marks the first attempt for a retry.
     */
    private boolean loginInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdkManager.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK: {
                    // Every response that is not a share result is treated as an authorization
                    // response and cast to SendAuth.Resp.
                    String code = ((SendAuth.Resp) resp).code;
                    Log.d("BaseResp.ErrCode.ERR_OK", "code received");
                    if (!loginInProgress) {
                        loginInProgress = true;
                        loginWithCode(code);
                    }
                    break;
                }
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "取消了微信登录", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, "拒绝授权微信登录", Toast.LENGTH_SHORT).show();
                    Toast.makeText(this, "取消了微信登录", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // Only errCode 0, a successful share, is passed on; failed shares finish silently.
            if (resp.errCode == 0) {
                WeChatShare.onShared();
            }
        }
        // A started login keeps the activity, and its loading dialog, until the login answers.
        if (!loginInProgress) {
            finish();
        }
    }

    private void loginWithCode(final String code) {
        LoadingDialog.showLoading(this);
        LoginRequests.loginWechat(code, response -> showDialog(code, response));
    }

    private void showDialog(final String code, HttpResponse response) {
        LoadingDialog.closeLoading();
        // The first failure finds the flag still true, starts a retry and keeps the activity open.
        // The flag is then cleared, so a second failure shows the error toast and finishes.
        if (!response.isSuccess()) {
            if (loginInProgress) {
                loginWithCode(code);
            } else {
                String message = TextUtils.isEmpty(response.getErrorMessage()) ? "登录失败" : "登录失败，原因：" + response.getErrorMessage();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
        // Finishes once the login is done, unless a retry was just started above.
        if (response.isSuccess() || !loginInProgress) {
            finish();
        }
        loginInProgress = false;
    }
}
