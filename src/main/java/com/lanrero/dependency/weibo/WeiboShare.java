/*
 * Shares text to Weibo through a WbShareHandler created on each call. handleResult turns the
 * result intent into a success report through ShareUtil, or into a toast for cancel or failure.
 * pendingContent keeps the latest share's params for that success report.
 */
package com.lanrero.dependency.weibo;

import android.app.Activity;
import android.content.Intent;

import com.lanrero.dependency.SdkManager;
import com.lanrero.dependency.ShareUtil;
import com.lanrero.framework.util.ToastUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class WeiboShare {

	private static WbShareHandler shareHandler;
	private static SdkManager.ShareParams pendingContent;

	public static void share(Activity activity, SdkManager.ShareParams shareParams) {
		pendingContent = shareParams;
		shareHandler = new WbShareHandler(activity);
		shareHandler.registerApp();
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// The two URLs are joined with no separator, and a null field is concatenated as the text
		// "null".
		String shareContent = shareParams.imageUrl + shareParams.targetUrl;
		TextObject textObject = new TextObject();
		textObject.text = shareContent;
		weiboMessage.textObject = textObject;
		shareHandler.shareMessage(weiboMessage, false);
	}

	public static void handleResult(Intent data) {
		// If share was never called, the result is dropped.
		if (shareHandler != null) {
			shareHandler.doResultIntent(data, new WbShareCallback() {
				@Override
				public void onWbShareSuccess() {
					notifyShared();
				}

				@Override
				public void onWbShareCancel() {
					ToastUtil.showToast("分享已取消");
				}

				@Override
				public void onWbShareFail() {
					ToastUtil.showToast("分享失败");
				}
			});
		}
	}

	private static void notifyShared() {
		ShareUtil.postShareSuccess(pendingContent);
	}
}
