/*
 * Builds and shows a bottom-sheet share menu and posts a share-success message. buildShareDialog
 * inflates one item per target into two rows, then wires each click to WeChat, Weibo, QQ or
 * clipboard handling and dismisses the sheet. postShareSuccess turns ShareParams into a
 * MessageBundle for MessageCenter, and QqShare calls it after a completed QQ share.
 */
package com.lanrero.dependency;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrero.dependency.qq.QqShare;
import com.lanrero.dependency.wechat.WeChatShare;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class ShareUtil {

    public static void showShareDialog(Activity activity, final SdkManager.ShareParams params) {
        buildShareDialog(activity, params);
    }

    /**
     * Behaves exactly as showShareDialog; both delegate to buildShareDialog with the same
     * arguments.
     */
    public static void showShareDialog2(Activity activity, final SdkManager.ShareParams params) {
        buildShareDialog(activity, params);
    }

    private static void buildShareDialog(final Activity activity, final SdkManager.ShareParams params) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // Inflated without a parent; it becomes the sheet's content only after both rows are
        // filled.
        View view = View.inflate(activity, R.layout.layout_share_dialog, null);

        ViewGroup line1 = view.findViewById(R.id.line_1_layout);
        ViewGroup line2 = view.findViewById(R.id.line_2_layout);

        // Each item is inflated against its row only for layout params and is added explicitly
        // below, where the addView order fixes its on-screen position.
        View wechatShare = createShareItem(activity, "微信", R.drawable.qf_icon_share_weixin, line1);
        View wechatCircleShare = createShareItem(activity, "朋友圈", R.drawable.qf_icon_share_weixin_circle, line1);
        View weiboShare = createShareItem(activity, "微博", R.drawable.qf_icon_share_weibo, line1);
        View qqShare = createShareItem(activity, "QQ", R.drawable.qf_icon_share_qq, line1);
        View qzoneShare = createShareItem(activity, "QQ空间", R.drawable.qf_icon_share_qzone, line2);
        View copyShare = createShareItem(activity, "复制链接", R.drawable.qf_icon_share_copy, line2);

        // invisible fillers keep the second row's items aligned with the first row
        View sub1 = createShareItem(activity, "", R.drawable.qf_icon_share_copy, line2);
        View sub2 = createShareItem(activity, "", R.drawable.qf_icon_share_copy, line2);
        // INVISIBLE rather than GONE, so the fillers still take their share of the row's width.
        sub1.setVisibility(View.INVISIBLE);
        sub2.setVisibility(View.INVISIBLE);

        line1.addView(wechatShare);
        line1.addView(wechatCircleShare);
        line1.addView(weiboShare);
        line1.addView(qqShare);

        line2.addView(qzoneShare);
        line2.addView(copyShare);
        line2.addView(sub1);
        line2.addView(sub2);

        // Listeners are attached after show(); they capture activity, params and dialog as final
        // locals, so every click works on the same ShareParams.
        dialog.setContentView(view);
        dialog.show();

        wechatShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both WeChat items make the same call; only the scene constant decides between
                // chat and timeline.
                WeChatShare.shareWebpage(params, SendMessageToWX.Req.WXSceneSession);
                dialog.dismiss();
            }
        });

        wechatCircleShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatShare.shareWebpage(params, SendMessageToWX.Req.WXSceneTimeline);
                dialog.dismiss();
            }
        });

        weiboShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				com.lanrero.dependency.weibo.WeiboShare.share(activity, params);
                dialog.dismiss();
            }
        });

        qqShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene 0 is passed for the QQ item and 1 for the QQ空间 item.
                QqShare.shareToQq(activity, params, 0);
                dialog.dismiss();
            }
        });

        qzoneShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QqShare.shareToQq(activity, params, 1);
                dialog.dismiss();
            }
        });

        copyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
                // Copies params.targetUrl, not the title or summary.
                copyToClipboard(activity, params.targetUrl);
                dialog.dismiss();
            }
        });
    }

    private static View createShareItem(Context context, String desc, int icon, ViewGroup parent) {
        // attachToRoot is false: the row only supplies layout params and the caller adds the view
        // itself; with true, inflate would return the row instead of the item.
        View view = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
        ImageView ivIcon = view.findViewById(R.id.item_icon);
        TextView tvShare = view.findViewById(R.id.item_tv);

        ivIcon.setImageResource(icon);
        tvShare.setText(desc);
        return view;
    }

    private static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and this method shows no
        // toast.
        if (clipboardManager != null) {
            // The URL serves as both the clip label and the clip text.
            ClipData clipData = ClipData.newPlainText(text, text);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(activity, "已复制到剪切板", Toast.LENGTH_SHORT).show();
        }
    }

    public static void postShareSuccess(SdkManager.ShareParams params) {
        MessageBundle bundle = new MessageBundle();
        // Null params fall back to type 10000, the same default a new ShareParams has.
        if (params != null) {
            bundle.put("key_share_type", params.shareType);
            // The video id is added only for type 100002: shareType 100002 with videoId 42 gives
            // key_share_type 100002 and key_share_video_id 42, while the default 10000 gives only
            // the type key.
            if (params.shareType == 100002) {
                bundle.put("key_share_video_id", params.videoId);
            }
        } else {
            bundle.put("key_share_type", 10000);
        }
        // Delivered through the MessageCenter singleton under the name msg_share_success, to
        // whatever listeners are registered there.
        MessageCenter.getInstance().send("msg_share_success", bundle);
    }
}
