/*
 * Builds an account-conflict dialog that lets the user pick which of two accounts keeps its data.
 * The left icon stands for the account type given by rightIconIndex, and the right icon always
 * stands for the phone account. Tapping an icon shows it in colour, greys the other, shows which
 * data will be kept and records selectedIndex. The confirm button then dismisses the dialog and
 * reports that index to the listener.
 */
package com.lanrero.phone.login.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.widget.CustomDialog;
import com.lanrero.phone.R;

public class AccountChooserDialog {
    private CustomDialog dialog;
    private TextView button;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView infoText;
    /**
     * Rows follow the chosenIndex order 0=phone, 1=weixin, 2=qq, 3=weibo; column 0 is the image
     * for an unselected icon and column 1 for a selected one. rightIconIndex must therefore be 0
     * to 3, or the lookups throw ArrayIndexOutOfBoundsException.
     */
    private int[][] iconResources = new int[][]{
            {
                    R.mipmap.icon_phone_grey,
                    R.mipmap.icon_phone
            },
            {
                    R.mipmap.icon_weixin_grey,
                    R.mipmap.icon_weixin
            },
            {
                    R.mipmap.icon_qq_grey,
                    R.mipmap.icon_qq
            },
            {
                    R.mipmap.icon_weibo_grey,
                    R.mipmap.icon_weibo
            },
    };
    /**
     * Labels share the row order of iconResources and are passed to showSelectedInfo.
     */
    private String[] labels = new String[]{
            "手机号",
            "微信账号",
            "QQ账号",
            "微博账号",
    };
    /**
     * -1 means nothing has been picked yet; confirm clicks are ignored until an icon tap sets it.
     */
    private int selectedIndex=-1;
    private OnAccountChosenListener listener;

    public AccountChooserDialog(Context context, int rightIconIndex) {
        View contentView = View.inflate(context, R.layout.dialog_account_chooser, null);
        dialog = new CustomDialog(context);
        dialog.setCustomView(contentView);
        dialog.hideButtons();
        dialog.hideCloseButton();
        dialog.setPersistent();
        dialog.setTitle("账户冲突");
        button = (TextView) contentView.findViewById(R.id.button);
        leftIcon = (ImageView) contentView.findViewById(R.id.left_icon);
        rightIcon = (ImageView) contentView.findViewById(R.id.right_icon);
        infoText = (TextView) contentView.findViewById(R.id.info_text);

        // Both icons start in their unselected image, and the button keeps the grey background
        // until a choice is made.
        leftIcon.setImageResource(iconResources[rightIconIndex][0]);
        rightIcon.setImageResource(iconResources[0][0]);
        button.setBackgroundResource(R.drawable.bg_dialog_custom_button_grey);
        button.setText("确定");

        button.setOnClickListener(this::onConfirmClick);
        leftIcon.setOnClickListener(v->selectLeftAccount(rightIconIndex,v));
        rightIcon.setOnClickListener(v->selectRightAccount(rightIconIndex, v));
    }

    private void onConfirmClick(View v) {
        if (selectedIndex < 0) return;
        dialog.dismiss();
        // The listener is optional; with none set, confirming still closes the dialog.
        if (listener != null) listener.onClick(selectedIndex);
    }

    private void selectLeftAccount(int rightIconIndex, View v) {
        leftIcon.setImageResource(iconResources[rightIconIndex][1]);
        rightIcon.setImageResource(iconResources[0][0]);
        showSelectedInfo(labels[rightIconIndex]);
        button.setBackgroundResource(R.drawable.bg_dialog_custom_button);
        selectedIndex = rightIconIndex;
    }

    private void selectRightAccount(int rightIconIndex, View v) {
        leftIcon.setImageResource(iconResources[rightIconIndex][0]);
        rightIcon.setImageResource(iconResources[0][1]);
        showSelectedInfo(labels[0]);
        button.setBackgroundResource(R.drawable.bg_dialog_custom_button);
        selectedIndex = 0;
    }

    private void showSelectedInfo(String accountType) {
        String infoStr = "保留" + accountType + "数据";
        SpannableString infoSp = new SpannableString(infoStr);
        // The span starts at 2, the length of the prefix 保留, and covers only the label; for QQ账号
        // the text is 保留QQ账号数据 and characters 2 to 6 are coloured.
        infoSp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF759E")), 2, 2 + accountType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(infoSp);
    }

    /**
     * Returns this so the call can be chained before show().
     */
    public AccountChooserDialog setOnChooseListener(OnAccountChosenListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * 账户选择监听
     */
    public interface OnAccountChosenListener {
        /**
         * 点击选择
         *
         * @param chosenIndex 选择的icon序号,0=phone 1=weixin 2=qq 3=weibo
         */
        void onClick(int chosenIndex);
    }
}
