/*
 * Full-width bottom dialog for replying to one sub-comment and posting that reply to the server.
 * setReplyTarget must be called before the user can submit, because submitComment reads both
 * stored beans. Text arrives from either the keyboard's send action or the OK button, and both end
 * in submitComment. That method checks the length limit, closes the dialog, shows a loading dialog
 * and posts the reply; a successful response notifies the optional success listener.
 */
package com.lanrero.sdk.comment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoSublistBean;

public class FeedbackCommentDialog extends AppCompatDialog {
    @BindView(R.id.feedback_content)
    EditText feedbackContent;
    @BindView(R.id.feedback_ok)
    TextView feedbackOk;
    @BindView(R.id.feedback_title)
    TextView feedbackTitle;
    /**
     * Kept so that LoadingDialog.show has a context after this dialog has been dismissed.
     */
    private Context context;
    private OnSucceededListener successListener;
    /**
     * The parent comment and the sub-comment being answered; both stay null until setReplyTarget
     * is called.
     */
    private CommentVideoCommentsBean.CommentListBean commentBean;
    private CommentVideoSublistBean.SublistBean sublistBean;

    public FeedbackCommentDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        setContentView(R.layout.view_feedback_comment_dlg);
        // The bound fields must be assigned here, before the listener below uses feedbackContent.
        ButterKnife.bind(this);

        // Runs 350 ms later, so the dialog window is up before the soft input is toggled and the
        // field takes focus.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) feedbackContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                feedbackContent.requestFocus();
            }
        }, 350);
        feedbackContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the send action. Returning false for other actions, and
                // after a submit, leaves the event to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {


                    if ((TextUtils.isEmpty(feedbackContent.getText()))) {


                        // Empty input: the action is consumed and nothing is sent.
                        return true;

                    } else {

                        String ET = (String) feedbackContent
                                .getText().toString();

                        // Only this send path rejects whitespace-only text; the OK button path
                        // does not trim.
                        if (TextUtils.isEmpty(ET.trim())) {
                            ToastUtil.showToast("内容不能只包含空格");
                            return true;
                        }

                        submitComment(ET);

                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width matches the screen, height wraps the content, and the dim behind the dialog is at
        // half strength; the changes take effect through setAttributes below.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.5f;//设置背景灰色透明度
        window.setGravity(Gravity.BOTTOM);
        // Removes the decor padding so the content reaches the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.qf_dialog_anim_from_bottom_to_top);//设置动画
        window.setAttributes(lp);
    }

    public void setOnSucceededListener(OnSucceededListener listener) {
        successListener = listener;
    }

    public void setReplyTarget(CommentVideoCommentsBean.CommentListBean commentBean, CommentVideoSublistBean.SublistBean sublistBean) {
        this.commentBean = commentBean;
        this.sublistBean = sublistBean;
        // sublistBean must be non-null here, because its author name fills both the title and the
        // hint.
        feedbackTitle.setText(sublistBean.getFrom_user_name());
        feedbackContent.setHint("回复@" + sublistBean.getFrom_user_name() + ":");
    }

    @OnClick
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_ok) {
            // Empty text returns without submitting; whitespace-only text still passes this check.
            if (TextUtils.isEmpty(feedbackContent.getText().toString())) {
                return;
            }
            submitComment(feedbackContent.getText().toString());
        }
    }

    private void submitComment(String content) {
        // 36 characters pass; 37 show a toast and the dialog stays open with the text.
        if (content.length() > 36) {
            ToastUtil.showToast("评论最多36个字哦！～");
            return;
        }
        // The dialog closes before the result is known, so a failure shows only a toast.
        dismiss();
        LoadingDialog.show(context);
        // The type, object id and comment id come from the parent comment, and the author id and
        // id come from the sub-comment, which threads the reply under both.
        CommentApi.postCommentWithReply(commentBean.getTp(), commentBean.getObj_id(), content, commentBean.getId(), sublistBean.getFrom_user_id(), sublistBean.getId(), new HttpCallback() {
            @Override
            public void onResult(HttpResponse response) {
                // The loading dialog is closed on every response before its status is checked.
                LoadingDialog.dismiss();
                if (response.isSuccess()) {

                    ToastUtil.showToast("发布成功啦！～");
                    if (successListener != null) {

                        successListener.onSucceeded();
                    }
                } else {
                    ToastUtil.showToast("发布失败");
                }

            }
        });
    }

    public interface OnSucceededListener {
        void onSucceeded();
    }
}
