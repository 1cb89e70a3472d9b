/*
 * Binds FilmListActivity's three annotated view fields to views found by id under the given root,
 * and clears them again on unbind. The constructor fills the fields as soon as it runs, so the
 * source view must already hold the inflated layout.
 */
package com.lanrero.sdk.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.LoadingView;

public class FilmListActivity_ViewBinding implements Unbinder {
    private FilmListActivity target;

    public FilmListActivity_ViewBinding(FilmListActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when the id is absent or the view is not of the named
        // class; the quoted field name only feeds that error message.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class );
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class );
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class );
    }

    @Override
    public void unbind() {
        FilmListActivity target = this.target;
        // A repeated unbind finds target already null and returns, so unbinding twice does nothing
        // more.
        if (target == null) {
            return;
        }
        this.target = null;
        target.mRecyclerView = null;
        target.mRefreshLayout = null;
        target.mLoadingView = null;
    }
}
