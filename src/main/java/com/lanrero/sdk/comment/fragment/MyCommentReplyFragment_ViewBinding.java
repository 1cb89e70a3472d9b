/*
 * Binds three views from the inflated layout into MyCommentReplyFragment's @BindView fields, and
 * nulls them again when the fragment unbinds.
 */
package com.lanrero.sdk.comment.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.LoadingView;

public class MyCommentReplyFragment_ViewBinding implements Unbinder {
    private MyCommentReplyFragment target;

    /**
     * Each required lookup throws an error naming the field if its ID is absent or its view is of
     * another class, so the layout must contain all three views.
     */
    public MyCommentReplyFragment_ViewBinding(MyCommentReplyFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        MyCommentReplyFragment target = this.target;
        // Allows a single unbind: the target reference is dropped before the fields are nulled, so
        // a repeated call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mLoadingView = null;
    }
}
