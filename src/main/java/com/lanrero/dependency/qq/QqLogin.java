/*
 * Runs QQ login through the Tencent SDK and reports the outcome to SdkManager.callback;
 * handleActivityResult hands the host activity's result back to the SDK.
 */
package com.lanrero.dependency.qq;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanrero.dependency.SdkManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLogin {
	public static void loginQq(Activity activity) {
		// Needs SdkManager.qqAppId and SdkManager.callback set beforehand, since every branch
		// below calls the callback.
		Tencent tencent = Tencent.createInstance(SdkManager.qqAppId, activity.getApplicationContext());
		tencent.login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				Log.d("QQLoginUtil", "onComplete: " + response);
				String responseStr = response.toString();
				try {
					JSONObject jsonObject = new JSONObject(responseStr);
					// optString yields an empty string for a missing key, so a reply lacking
					// openid still reports success; only text that fails to parse as JSON goes to
					// onFailure.
					String openId = jsonObject.optString("openid");
					String accessToken = jsonObject.optString("access_token");
					// Type 2 is the value this QQ path passes to the callback.
					SdkManager.callback.onSuccess(2, accessToken, openId);
				} catch (Exception e) {
					SdkManager.callback.onFailure("qq登录错误");
				}
			}

			@Override
			public void onError(UiError uiError) {
				Log.d("QQLoginUtil", "onError: " + uiError.errorMessage);
				SdkManager.callback.onFailure(uiError.errorMessage);
			}

			@Override
			public void onCancel() {
				SdkManager.callback.onCancel();
			}
		});
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the Tencent SDK with a listener that ignores every outcome.
		Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
			@Override
			public void onComplete(Object o) {

			}

			@Override
			public void onError(UiError uiError) {

			}

			@Override
			public void onCancel() {

			}
		});
	}
}
