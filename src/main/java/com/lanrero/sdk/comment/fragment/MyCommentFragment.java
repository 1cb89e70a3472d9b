/*
 * Lists the current user's own comments in a paged, pull-to-refresh list and opens a comment's
 * reply thread when it is tapped. onCreateView binds the views, wires the refresh and scroll
 * listeners and starts the first load. Refresh and load-more both go through requestComments,
 * which clears the list for a refresh and asks for 20 items starting at the current list size. The
 * shared callback appends the page, decides from its size whether more pages exist, and updates
 * the footer, empty state and spinner. Each request's callback is wrapped by latestRequest, so a
 * refresh may start while a page is still in flight.
 */
package com.lanrero.sdk.comment.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrero.framework.http.LatestRequest;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.util.TimeFormatter;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.comment.YsCommentSublistActivity;
import com.lanrero.sdk.comment.widget.LoadMoreFooter;
import com.lanrero.sdk.comment.widget.LoadingView;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoAllCommentBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoDetail;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyCommentFragment extends FollowStateFragment {

    @BindView(R.id.list_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    /**
     * True for a refresh (list cleared, offset 0); false for load-more (offset equals the current
     * size).
     */
    boolean refreshing;
    private View rootView;
    private List<CommentVideoAllCommentBean.CommentListBean> comments = new ArrayList<>();
    private LoadMoreFooter footer;
    private LinearLayoutManager layoutManager;
    /**
     * Set once a page comes back short, empty or failed; it stops the scroll listener from asking
     * for more.
     */
    private boolean noMoreData;
    /**
     * Only the response to the latest list request is applied.
     */
    private final LatestRequest latestRequest = new LatestRequest();
    /**
     * True while the latest list request has not yet answered.
     */
    private boolean requestPending;

    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.fragment_my_comment, null);
        ButterKnife.bind(this, rootView);
        // Must run after bind, since it uses the bound views.
        dispatchPending();
        return rootView;
    }

    private void dispatchPending() {
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        mRefreshLayout.setOnRefreshListener(this::onRefresh);
        initRecyclerView();
        initLoadMore();

        // The first load is a refresh, so the list starts empty at offset 0.
        refresh2();
    }

    private void onRefresh() {
        refresh2();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        com.zhy.adapter.recyclerview.CommonAdapter<CommentVideoAllCommentBean.CommentListBean> commentAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<CommentVideoAllCommentBean.CommentListBean>(getContext(), R.layout.item_my_comment_layout, comments) {
            @Override
            protected void convert(ViewHolder holder, CommentVideoAllCommentBean.CommentListBean bean, int position) {
                holder.setText(R.id.content_tv, bean.getContent());
                // create_time is multiplied by 1000L, so the product is a long; for example,
                // 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
                holder.setText(R.id.create_time_tv, TimeFormatter.formatDate(bean.getCreate_time() * 1000L));
                holder.setOnClickListener(R.id.item_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fetches the full comment and opens its reply thread; the loading dialog
                        // is shown in onStart and closed when the response arrives.
                        CommentApi.getCommentDetail(bean.getId(), new SimpleHttpCallback<CommentVideoDetail.CommentBean>() {
                            @Override
                            public void onSuccess(ParsedResponse<CommentVideoDetail.CommentBean> response) {
                                LoadingDialog.dismiss();
                                // Only a successful response opens the thread; any other response
                                // just closes the loading dialog.
                                if (null != response && response.getResponse().isSuccess()) {
                                    CommentVideoDetail.CommentBean commentBean = response.getResult();
                                    YsCommentSublistActivity.start(getActivity(), commentBean.toCommentListBean(), true);
                                }
                            }

                            @Override
                            public void onStart() {
                                LoadingDialog.show(getContext());
                            }
                        });

                    }
                });

            }
        };
        adapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper(commentAdapter);
        footer = new LoadMoreFooter(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is the last adapter item, so reaching the last visible position means the
        // footer is on screen.
        adapter.addFootView(footer);
        mRecyclerView.setAdapter(adapter);

    }

    private void initLoadMore() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Fires when scrolling stops with the last item visible; for example, 20 comments
                // plus the footer give a count of 21 and a last index of 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition == layoutManager.getItemCount() - 1
                        && !MyCommentFragment.this.noMoreData) {
                    loadMore();
                }
            }
        });
    }

    private void refresh2() {
        refreshing = true;
        requestComments();
    }

    private void loadMore() {
        // Load-more is ignored while a request is pending, so the same offset is not requested
        // twice; refresh is not blocked here.
        if (requestPending) {
            return;
        }
        refreshing = false;
        requestComments();
    }

    private final SimpleHttpCallback<CommentVideoAllCommentBean> commentListCallback = new SimpleHttpCallback<CommentVideoAllCommentBean>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoAllCommentBean> response) {
            // Cleared on every response that reaches this callback.
            requestPending = false;
            if (null != response) {
                if (response.getResponse().isSuccess()) {
                    mLoadingView.hide();
                    CommentVideoAllCommentBean commentVideoCommentsBean = response.getResult();
                    if (null != commentVideoCommentsBean && null != commentVideoCommentsBean.getComment_list() && commentVideoCommentsBean.getComment_list().size() > 0) {
                        comments.addAll(commentVideoCommentsBean.getComment_list());
                        // Matches the page size of 20: a full page keeps paging on, and 19 or
                        // fewer ends it; for example, 45 comments arrive as 20, 20 and 5.
                        if (commentVideoCommentsBean.getComment_list().size() < 20) {
                            noMoreData = true;
                            footer.showNoMore();
                        } else {
                            noMoreData = false;
                            footer.showLoading();
                        }
                    } else {
                        noMoreData = true;
                        footer.showNoMore();
                    }

                } else {
                    noMoreData = true;
                    footer.showNoMore();
                }

                // An empty list after the response shows the placeholder; a later successful
                // response hides it again through mLoadingView.hide.
                if (comments.size() == 0) {
                    mLoadingView.showLoadingWithIcon(R.mipmap.bg_null_resource, "暂无数据");
                }
            } else {
                ToastUtil.showToast("code=" + response);
            }

            // Runs whatever the outcome, so the list a refresh cleared is redrawn with its new
            // contents.
            adapter.notifyDataSetChanged();

            // 结束了，可以刷新了 。
            mRefreshLayout.setRefreshing(false);
        }
    };


    private void requestComments() {
        if (refreshing) {
            // Cleared before the offset is read, so a refresh requests from offset 0.
            comments.clear();
        }

        requestPending = true;
        // The offset is the number of comments already held, and the limit is 20, which matches
        // the page-size check in the callback.
        CommentApi.getAllComments(comments.size(), 20, 0, latestRequest.newCallback(commentListCallback));
    }


}
