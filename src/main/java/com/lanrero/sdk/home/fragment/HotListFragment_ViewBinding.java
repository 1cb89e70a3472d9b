/*
 * Binds HotListFragment's list, refresh layout and loading view from a root view by ID, each
 * lookup requiring the view to exist with the expected type; unbind nulls those fields and throws
 * if called a second time.
 */
package com.lanrero.sdk.home.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.LoadingView;

public class HotListFragment_ViewBinding implements Unbinder {
  private HotListFragment target;

  public HotListFragment_ViewBinding(HotListFragment target, View source) {
    this.target = target;

    // A missing view or one of another type fails here, naming the field in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
  }

  @Override
  public void unbind() {
    HotListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mLoadingView = null;
  }
}
