/*
 * Shares a link to QQ through the Tencent SDK and, when the SDK reports completion, posts a
 * share-success message via ShareUtil. The params of the latest share are kept in a static field
 * so the completion callback can report them; error and cancel are only logged.
 * handleActivityResult forwards activity results to the SDK.
 */
package com.lanrero.dependency.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrero.dependency.ShareUtil;
import com.lanrero.dependency.SdkManager;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqShare {
    /**
     * Overwritten by each shareToQq call, so a completion arriving after a newer share reports the
     * newer params.
     */
    private static SdkManager.ShareParams pendingParams;

    public static void shareToQq(Activity activity, SdkManager.ShareParams params, int shareScene) {
        pendingParams = params;
        // Reads the app id stored through SdkManager.setQqAppId.
        Tencent tencent = Tencent.createInstance(SdkManager.qqAppId, activity.getApplicationContext());

        Bundle bundle = new Bundle();
        if (shareScene == 0) {
            bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        } else {
            bundle.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        }
        // Title, summary, app name and target URL come from params; the image address is fixed
        // here.
        bundle.putString("title", params.title);
        bundle.putString("summary", params.summary);
        bundle.putString("appName", params.appName);
        bundle.putString("targetUrl", params.targetUrl);
        bundle.putString("imageUrl", "https://assets.example/img/favicon.ico");
        tencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                reportShareSuccess();
                Log.d("QqShare", "onComplete: " + o);
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("QqShare", "onError: " + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.d("QqShare", "onCancel: ");
            }
        });
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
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

    private static void reportShareSuccess() {
        ShareUtil.postShareSuccess(pendingParams);
    }
}
