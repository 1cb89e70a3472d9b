/*
 * Binds YsCommentNewActivity's back and submit buttons, title and input field from a source view,
 * and routes taps on both buttons to onViewClicked. The two clickable views are kept in fields so
 * unbind can remove their listeners after nulling the activity's fields.
 */
package com.lanrero.sdk.comment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;

public class YsCommentNewActivity_ViewBinding implements Unbinder {
    private YsCommentNewActivity target;

    private View backTvView;

    private View submitBtView;

    public YsCommentNewActivity_ViewBinding(YsCommentNewActivity target, View source) {
        this.target = target;

        View view;
        // The description text names both the field and the method, for the error raised when the
        // id is missing.
        view = Utils.findRequiredView(source, R.id.back_tv, "field 'backTv' and method 'onViewClicked'");
        target.backTv = Utils.castView(view, R.id.back_tv, "field 'backTv'", TextView.class);
        backTvView = view;
        // DebouncingOnClickListener ignores clicks that follow one too closely, so a quick double
        // tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.submit_bt, "field 'submitBt' and method 'onViewClicked'");
        target.submitBt = Utils.castView(view, R.id.submit_bt, "field 'submitBt'", TextView.class);
        submitBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.onViewClicked(clickView);
            }
        });
        target.feedbackContent = Utils.findRequiredViewAsType(source, R.id.feedback_content, "field 'feedbackContent'", EditText.class);
    }

    @Override
    public void unbind() {
        YsCommentNewActivity target = this.target;
        // A second unbind throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.backTv = null;
        target.titleTv = null;
        target.submitBt = null;
        target.feedbackContent = null;

        // Clearing listeners stops the views from calling into the activity after unbind.
        backTvView.setOnClickListener(null);
        backTvView = null;
        submitBtView.setOnClickListener(null);
        submitBtView = null;
    }
}
