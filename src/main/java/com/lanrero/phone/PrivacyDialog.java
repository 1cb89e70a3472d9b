/*
 * Shows a persistent privacy-consent dialog and remembers acceptance in preferences. The message
 * text is followed by two tappable links that open in-app web pages for the service agreement and
 * the privacy policy. The right button stores the accepted flag and then calls the caller's
 * positive listener. The left button only calls onNegative, so nothing is stored and
 * isPrivacyAccepted stays false.
 */
package com.lanrero.phone;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.framework.widget.CustomDialog;
import com.lanrero.phone.config.FeedbackUrls;
import com.lanrero.sdk.commonui.CommonH5Activity;

public class PrivacyDialog {
    public static boolean isPrivacyAccepted() {
        // Returns false until acceptPrivacy has stored true under the same preference name and
        // key.
        return PreferenceUtil.getBoolean2("prefer_common_name", "privacy_protocol", false);
    }
    public static void showPrivacyDialog(final Context context, final View.OnClickListener onPositive,
                                         final View.OnClickListener onNegative) {
        View rootView = View.inflate(context, R.layout.dialog_protocol_content,null);
        TextView messageTv = rootView.findViewById(R.id.message_view);
        // LinkMovementMethod lets the ClickableSpans below receive taps, and the transparent
        // highlight hides the press highlight on the link text.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setHighlightColor(Color.TRANSPARENT);
        messageTv.setText("    示例APP尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更有个性化的服务，示例 APP会按照本隐私权政策的规定使用和披露您的个人信息。但示例APP将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，示例APP不会将这些信息对外披露或向第三方提供。示例APP会不时更新本隐私权政策。 您在同意示例APP服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于示例APP服务使用协议不可分割的一部分。");
        messageTv.append("\n\n");
        SpannableString userPrt = new SpannableString("《用户协议》");
        userPrt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                CommonH5Activity.start(context,"用户服务协议", FeedbackUrls.serviceUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xffff759e);
                ds.setUnderlineText(false);
            }
        }, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString privacyPrt = new SpannableString("《隐私政策》");
        privacyPrt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // The page host comes from the api.host system property, with the fixed default
                // used when it is unset.
                CommonH5Activity.start(context,"隐私协议", System.getProperty("api.host", "https://app.example") + "/privacy.html");
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xffff759e);
                ds.setUnderlineText(false);
            }
        }, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // append keeps the spans, so after the blank line the text ends with 查看《用户协议》和《隐私政策》 and
        // both links are tappable.
        messageTv.append("查看");
        messageTv.append(userPrt);
        messageTv.append("和");
        messageTv.append(privacyPrt);

        // The dialog is persistent with its close button hidden. That leaves the left button,
        // which runs onNegative, and the right button, which goes through acceptPrivacy.
        new CustomDialog(context).setTitle("示例APP隐私政策")
                .setCustomView(rootView).setPersistent()
                .setLeftButtonCancelStyle().setLeftButton("退出", onNegative)
                .setRightButton("同意并使用", (v) -> acceptPrivacy(onPositive, v)).hideCloseButton().show();
    }

    /**
     * The flag is saved before onPositive runs, so the callback already sees isPrivacyAccepted
     * return true.
     */
    private static void acceptPrivacy(View.OnClickListener onPositive, View v) {
        PreferenceUtil.putBoolean2("prefer_common_name", "privacy_protocol", true);
        onPositive.onClick(v);
    }
}
