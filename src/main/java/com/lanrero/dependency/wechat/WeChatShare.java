/*
 * Builds WeChat share requests for a webpage link or an image and hands them to the shared WeChat
 * API, stopping with a toast if WeChat is missing. The webpage path stores its params in
 * pendingShare and the image path clears it. When onShared is later called,
 * ShareUtil.postShareSuccess therefore gets the params of the latest webpage share, or null if the
 * latest share was an image.
 */
package com.lanrero.dependency.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanrero.dependency.R;
import com.lanrero.dependency.SdkManager;
import com.lanrero.dependency.ShareUtil;
import com.lanrero.framework.AppContext;
import com.lanrero.framework.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeChatShare {

	private static SdkManager.ShareParams pendingShare;

	public static void shareWebpage(SdkManager.ShareParams shareParams, int scene) {
		if (!SdkManager.wxApi.isWXAppInstalled()) {
			ToastUtil.showToast("需要安装微信");
			return;
		}
		pendingShare = shareParams;
		WXWebpageObject wxWebpageObject = new WXWebpageObject();
		wxWebpageObject.webpageUrl = shareParams.targetUrl;

		WXMediaMessage wxMsg = new WXMediaMessage(wxWebpageObject);
		wxMsg.title = shareParams.title;
		wxMsg.description = shareParams.summary;
		Bitmap thumb = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.qf_share_thumb);
		wxMsg.setThumbImage(thumb);
		// The thumbnail is recycled straight after setThumbImage, so it must not be touched past
		// this line.
		thumb.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxMsg;
		// scene is passed through unchanged, while shareImage maps its boolean to session or
		// timeline.
		req.scene = scene;
		SdkManager.wxApi.sendReq(req);
	}

	public static void shareImage(Bitmap bitmap, boolean session) {
		if (!SdkManager.wxApi.isWXAppInstalled()) {
			ToastUtil.showToast("需要安装微信");
			return;
		}
		pendingShare = null;
		WXImageObject imageObject = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObject;
		msg.description = "分享图片";
		// The thumbnail is stretched to 320 by 180 whatever the source's aspect ratio.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 320, 180, true);
		// The caller's bitmap is recycled here, after both the image object and the thumbnail were
		// made from it, so callers must not draw it afterwards.
		bitmap.recycle();
		byte[] imgData = compressThumb(thumbBmp, 30);
		msg.thumbData = imgData;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		SdkManager.wxApi.sendReq(req);
	}

	/**
	 * Tries PNG first, then JPEG at quality 100, 90, down to 20. It stops at the first result
	 * whose size is at most maxKb kilobytes, or after quality 20.
	 */
	private static byte[] compressThumb(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);
		// With maxKb 30 the limit is 30720 bytes, and the quality != 10 test is what ends the loop
		// after the quality 20 pass.
		while (baos.toByteArray().length > maxKb * 1024 && quality != 10) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 10;
		}
		return baos.toByteArray();
	}

	public static void onShared() {
		ShareUtil.postShareSuccess(pendingShare);
	}
}
