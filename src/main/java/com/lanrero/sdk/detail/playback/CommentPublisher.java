/*
 * Connects a comment bar below a ViewPager to posting comments on the resource supplied by a
 * ResourceProvider. The bar shows on page 1 and hides on page 0. Tapping the hint opens a
 * CommentEditSheet, and tapping the send view posts the hint's current text. Both routes go
 * through submit, which skips blank text or a missing resource, clears the input, shows a loading
 * dialog and posts through CommentApi. The result is reported by a toast and passed to the
 * optional Callback.
 */
package com.lanrero.sdk.detail.playback;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.listener.OnPageChangeAdapter;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.comment.dialog.CommentEditSheet;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.ResourceBean;

public class CommentPublisher {

	private ResourceProvider resourceProvider;

	private TextView inputView;

	private Callback callback;

	public interface ResourceProvider {
		ResourceBean getResource();
	}

	public interface Callback {
		void onCommit(boolean isSuccess);
	}

	public CommentPublisher(ViewPager viewPager, View bottomBar, TextView commentHint, TextView commentMsg,
			ResourceProvider provider) {

		this.resourceProvider = provider;
		this.inputView = commentHint;

		viewPager.addOnPageChangeListener(new OnPageChangeAdapter() {
			@Override
			public void onPageSelected(int position) {
				// Any other page position leaves the bar's visibility as it is.
				if (1 == position) {
					bottomBar.setVisibility(View.VISIBLE);
				} else if (position == 0) {
					bottomBar.setVisibility(View.GONE);
				}
			}
		});

		// The bottom bar's context must be an Activity, or this cast throws. The edit sheet is
		// built with this Activity.
		final Activity activity = (Activity) bottomBar.getContext();
		commentHint.setOnClickListener((v) -> {
			showCommentDialog(activity, commentHint, v);
		});
		commentMsg.setOnClickListener((v) -> {
			onSendClicked(commentHint, v);
		});
	}

	private void showCommentDialog(Activity activity, TextView commentHint, View v) {
		CommentEditSheet popupView = new CommentEditSheet(activity, commentHint);
		popupView.setOnCommitListener((s) -> {
			submit(s);
		});
		popupView.show();
	}

	private void onSendClicked(TextView commentHint, View v) {
		String comment = commentHint.getText().toString();
		submit(comment);
	}

	private void submit(String comment) {
		// Text made only of whitespace, such as "  ", trims to empty and is ignored, and the input
		// is left untouched.
		if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim())) {
			return;
		}

		ResourceBean resourceBean = resourceProvider.getResource();
		if (resourceBean == null) {
			return;
		}
		// The input is cleared before the request is sent, so the typed text is gone even if
		// posting fails.
		inputView.setText("");

		LoadingDialog.show(inputView.getContext());
		CommentApi.postComment(resourceBean.getId(), comment, this::onSubmitResult);
	}

	/**
	 * Dismisses the loading dialog first, then shows a toast. The callback learns the success flag
	 * after the toast.
	 */
	private void onSubmitResult(HttpResponse response) {
		LoadingDialog.dismiss();
		if (response.isSuccess()) {
			ToastUtil.showToast("发布成功啦！～");
		} else {
			ToastUtil.showToast("发布失败，" + response.getErrorMessage());
		}
		if (callback != null) {
			callback.onCommit(response.isSuccess());
		}
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
}
