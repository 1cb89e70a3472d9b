/*
 * Screen for posting a text comment on a video: it reads the video id and a comment type from the
 * launching intent, and the submit button posts non-empty text through CommentApi.postComment. On
 * a successful response it shows a toast, sends "msg_comment_update" through MessageCenter so
 * other screens can react, and finishes; otherwise it shows a failure toast and stays open.
 */
package com.lanrero.sdk.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoNewBean;

/**
 * 发布视频评论
 */
@Deprecated
public class YsCommentNewActivity extends BaseActivity {

    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.submit_bt)
    TextView submitBt;
    @BindView(R.id.feedback_content)
    EditText feedbackContent;
    private int commentType = 0;
    int videoId;

    /**
     * Shared callback for every submit: onStart shows the loading dialog and onSuccess dismisses
     * it before judging the result.
     */
    private final SimpleHttpCallback<CommentVideoNewBean> submitCallback = new SimpleHttpCallback<CommentVideoNewBean>() {
        @Override
        public void onStart() {
            LoadingDialog.show(YsCommentNewActivity.this);
        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoNewBean> response) {
            LoadingDialog.dismiss();
            if (response != null) {
                // A response counts as posted only when its inner response reports success; a null
                // response or an unsuccessful one both give the failure toast.
                if (response.getResponse().isSuccess()) {
                    ToastUtil.showToast("发布成功啦！～");
                    MessageCenter.getInstance().send("msg_comment_update");
                    YsCommentNewActivity.this.finish();
                } else {
                    ToastUtil.showToast("发布失败");
                }
            } else {
                ToastUtil.showToast("发布失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_ys_comment_new);
        LinearLayout topBar = findViewById(R.id.ys_activity_title_top);
        topBar.addView(createStatusBarView(), 0);
        findViewById(R.id.ys_activity_title_top).setBackgroundResource(R.drawable.ys_bg_common_top);

        ButterKnife.bind(this);

        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            // Both values stay 0 when the intent has no extras or lacks a key, since Bundle.getInt
            // returns 0 for absent keys.
            videoId = arguments.getInt("video_id_key");
            commentType = arguments.getInt("comment_type_key");
        }
    }

    @OnClick({R.id.back_tv, R.id.submit_bt})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.back_tv) {
            //退出当前页面
            finish();
        } else if (view.getId() == R.id.submit_bt) {
            //提交输入
            if (!TextUtils.isEmpty(feedbackContent.getText())) {

                LoadingDialog.show(this);

                submitComment(videoId, feedbackContent.getText().toString(), 0, 0, 0);

            }
        }

    }

    private void submitComment(int video_id, String comment, int latitude, int longitude, int at_coordinate) {
        CommentApi.postComment(video_id, comment, submitCallback);
    }
}
