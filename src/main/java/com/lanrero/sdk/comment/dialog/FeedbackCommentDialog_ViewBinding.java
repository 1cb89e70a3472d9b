/*
 * Connects FeedbackCommentDialog's annotated fields and click handler to views in its layout, and
 * undoes that on unbind. The constructor looks up each required view by id, and a lookup fails
 * with the given description if the view is missing or of the wrong type. Clicks on the OK view go
 * to the dialog's onClick through a debouncing listener. unbind may run only once; a second call
 * throws.
 */
package com.lanrero.sdk.comment.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;

public class FeedbackCommentDialog_ViewBinding implements Unbinder {
    private FeedbackCommentDialog target;

    /**
     * Held so that unbind can remove the click listener from the same view.
     */
    private View feedbackOkView;

    public FeedbackCommentDialog_ViewBinding(final FeedbackCommentDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.feedback_ok, "field 'feedbackOk' and method 'onClick'");
        target.feedbackOk = Utils.castView(view, R.id.feedback_ok, "field 'feedbackOk'", TextView.class);
        feedbackOkView = view;
        // The debouncing listener filters rapid repeated taps before it calls the dialog's
        // onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.feedbackTitle = Utils.findRequiredViewAsType(source, R.id.feedback_title, "field 'feedbackTitle'", TextView.class);
        target.feedbackContent = Utils.findRequiredViewAsType(source, R.id.feedback_content, "field 'feedbackContent'", EditText.class);
    }

    @Override
    public void unbind() {
        FeedbackCommentDialog target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.feedbackOk = null;
        target.feedbackTitle = null;
        target.feedbackContent = null;

        feedbackOkView.setOnClickListener(null);
        feedbackOkView = null;
    }
}
