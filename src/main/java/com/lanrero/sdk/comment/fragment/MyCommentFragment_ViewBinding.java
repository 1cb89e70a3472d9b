/*
 * Assigns MyCommentFragment's list, refresh layout and loading view from the inflated root by id,
 * and clears them again on unbind. Each lookup fails with the quoted field description if the view
 * is missing or of another type. unbind throws if it is called a second time.
 */
package com.lanrero.sdk.comment.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.LoadingView;

public class MyCommentFragment_ViewBinding implements Unbinder {
    private MyCommentFragment target;

    public MyCommentFragment_ViewBinding(MyCommentFragment target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        MyCommentFragment target = this.target;
        // A null target marks the bindings as already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mLoadingView = null;
    }
}
