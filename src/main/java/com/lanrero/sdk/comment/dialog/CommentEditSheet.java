/*
 * Shows a bottom-sheet text box for writing a comment, and mirrors each edit into an optional
 * bound TextView so the draft lives on after the sheet closes. The constructor builds the sheet
 * and either fills the input from the bound view or sets a hint when there is none. It then queues
 * the keyboard and stops the sheet from being dragged away. The commit button runs submit, which
 * checks the text, clears the bound view and hands the text to the listener. Closing the sheet
 * hides the keyboard.
 */
package com.lanrero.sdk.comment.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrero.framework.listener.SimpleTextWatcher;
import com.lanrero.framework.util.KeyboardUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 底部弹出的评论输入框。
 */
public class CommentEditSheet {
    /**
     * Draft mirror; may be null, in which case nothing outside the sheet keeps the text.
     */
    private TextView boundTextView;
    private BottomSheetDialog sheet;
    private EditText inputView;
    private OnCommitListener commitListener;

    public CommentEditSheet(Activity in, TextView textView) {
        this(in, textView, null);
    }

    public CommentEditSheet(Activity in, TextView textView, String hint) {
        boundTextView = textView;
        sheet = new BottomSheetDialog(in, R.style.BottomSheetEdit);

        // 内容。
        @SuppressLint("InflateParams")
        View view = View.inflate(in, R.layout.dialog_edit_new_comment, null);
        inputView = view.findViewById(R.id.reply_input_tv);
        TextView commentBtn = view.findViewById(R.id.commit_tv);

        if (textView != null) { // 给输入的内容赋值
            inputView.setText(textView.getText());
            // Puts the cursor after the copied text; for example, a 5-character draft gives
            // selection index 5.
            inputView.setSelection(textView.getText().length());
        } else if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        }

        // Posted so that focusing and the keyboard request run after the input view is attached to
        // a window.
        inputView.post(() -> showKeyboard(in)); // 显示软键盘。
        inputView.addTextChangedListener(new SimpleTextWatcher() { // 不一致了就要求更新。
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The copy made in the constructor happens before this watcher is attached, so it
                // is not echoed back; each later edit is.
                if (null != boundTextView)
                    boundTextView.setText(s);
            }
        });

        commentBtn.setOnClickListener(this::onConfirmClick);

        sheet.setContentView(view);
        sheet.setOnDismissListener(this::onSheetDismiss);

        // Applies the behavior to the sheet's own container, and falls back to the inflated
        // content view if that lookup returns null; setHideable(false) keeps the user from swiping
        // the sheet closed.
        View design_bottom_sheet = sheet.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (null != design_bottom_sheet) {
            BottomSheetBehavior.from(design_bottom_sheet)
                    .setHideable(false);
        } else {
            BottomSheetBehavior.from(view)
                    .setHideable(false);
        }

    }

    private void showKeyboard(Activity in) {
        // 让输入框获得焦点并弹出虚拟键盘。
        View oldFocus = in.getCurrentFocus();
        if (oldFocus != null) {
            // Drops focus from whichever view held it before the keyboard is requested for the
            // input.
            oldFocus.clearFocus();
        }
        KeyboardUtil.showKeyboardDelayed(inputView, 0);
    }

    private void onConfirmClick(View view) {
        submit();
    }

    private void onSheetDismiss(DialogInterface dialog) {
        KeyboardUtil.hideKeyboard(inputView);
    }

    private void submit() {

        // Empty text returns before the dismiss call, so the sheet stays open.
        if ((TextUtils.isEmpty(inputView.getText()))) { // 没东西就直接返回。
            return;
        } else {
            String content = inputView.getText().toString();

            // Whitespace-only text such as "   " is rejected with a toast, and the sheet stays
            // open.
            if (TextUtils.isEmpty(content.trim())) {
                ToastUtil.showToast("评论不能只包含空格哦！～");
                return;
            }

            // Length is counted in UTF-16 chars: 36 passes, while 37 is rejected and the sheet
            // stays open.
            if (content.length() > 36) { // 字数限制。
                ToastUtil.showToast("评论最多36个字哦！～");
                return;
            }

            if (null != boundTextView) {
                // Clearing the bound view after a valid submit means the next sheet opened with it
                // starts empty.
                boundTextView.setText("");
            }

            if (null != commitListener) {
                commitListener.onCommit(content);
            }
        }

        // Reached only after a valid submit; each early return above leaves the sheet showing.
        sheet.dismiss(); // 结束了就结束吧
    }

    public void setOnCommitListener(OnCommitListener onCommitListener) {
        commitListener = onCommitListener;
    }

    public void show() {
        sheet.show();
    }

    public interface OnCommitListener {
        void onCommit(String content);
    }

}
