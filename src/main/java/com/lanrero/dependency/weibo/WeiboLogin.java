/*
 * Runs Weibo SSO login from an activity and passes the outcome to SdkManager.callback: success
 * with token and uid, cancel, or failure with the error message. The host activity must forward
 * its onActivityResult here so the stored SsoHandler can finish the flow.
 */
package com.lanrero.dependency.weibo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanrero.dependency.SdkManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WeiboLogin {

	private static SsoHandler ssoHandler;

	public static void login(Activity activity) {
		// Each login replaces the stored handler, so results are routed to the most recent
		// attempt.
		ssoHandler = new SsoHandler(activity);
		WbAuthListener listener = new WbAuthListener() {
			@Override
			public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
				Log.d("WeiboLoginUtil", "onSuccess: " + oauth2AccessToken.getUid());
				// 3 is the Weibo login type
				SdkManager.callback.onSuccess(3, oauth2AccessToken.getToken(),
						oauth2AccessToken.getUid());
			}

			@Override
			public void cancel() {
				SdkManager.callback.onCancel();
			}

			@Override
			public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
				SdkManager.callback.onFailure(wbConnectErrorMessage.getErrorMessage());
			}
		};
		ssoHandler.authorize(listener);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		// Before any login the handler is null and the result is ignored.
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode,resultCode,data);
	}
}
