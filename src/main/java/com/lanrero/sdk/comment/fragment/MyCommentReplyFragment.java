/*
 * Shows a paged list of replies to the user's comments, with pull-to-refresh and load-more on
 * scroll. onCreateView binds the views and runs dispatchPending, which sets up the refresh
 * listener, adapter and scroll listener before the first refreshData. refreshData and loadMore
 * both go through loadComments, which asks for 20 items starting at the current size of
 * commentList. allCommentsCallback appends the page, sets noMoreData and the footer state, and
 * redraws the list. Tapping an item fetches its parent comment, and replyCallback turns that into
 * a bean for the comment sublist screen.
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
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.comment.YsCommentSublistActivity;
import com.lanrero.sdk.comment.widget.LoadMoreFooter;
import com.lanrero.sdk.comment.widget.LoadingView;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoAllCommentBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoDetail;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyCommentReplyFragment extends FollowStateFragment {

    @BindView(R.id.list_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    private View rootView;

    private LinearLayoutManager layoutManager;
    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper adapter;
    /**
     * Backing list shared by the inner adapter and the loader; its size is the offset of the next
     * page request.
     */
    private List<CommentVideoAllCommentBean.CommentListBean> commentList = new ArrayList<>();
    private LoadMoreFooter footer;
    /**
     * Set when a page is short, empty or unsuccessful; the scroll listener then stops calling
     * loadMore.
     */
    private boolean noMoreData;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_my_comment, null);
        ButterKnife.bind(this, rootView);

        // Must come after ButterKnife.bind, because the setup it runs uses the bound views.
        dispatchPending();

        return rootView;
    }

    private void dispatchPending() {
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        mRefreshLayout.setOnRefreshListener(this::onRefresh);
        initRecyclerView();
        initScrollListener();

        // The first load runs as a refresh, so it clears the list and requests from offset 0.
        refreshData();
    }

    private void onRefresh() {
        refreshData();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Rows are drawn by this adapter, which is then wrapped so the load-more footer can follow
        // the last row.
        CommonAdapter baseAdapter = new CommonAdapter<CommentVideoAllCommentBean.CommentListBean>(getContext(), R.layout.item_comment_reply_layout, commentList) {
            @Override
            protected void convert(ViewHolder holder, CommentVideoAllCommentBean.CommentListBean item, int position) {
                holder.setText(R.id.content_tv, item.getParent_content());
                holder.setText(R.id.from_by_user_name_tv, item.getFrom_user_name());
                holder.setText(R.id.reply_input_tv, "回复你：" + item.getContent());
                holder.setText(R.id.to_user_name_tv, item.getTo_user_name());

                // Both click targets fetch the parent comment by parent_comment_id; the result
                // goes to replyCallback, not back to the clicked view.
                holder.setOnClickListener(R.id.comment_container, v -> {
                    openCommentDetail(item, v);
                });

                holder.setOnClickListener(R.id.reply_input_tv, v -> {
                    onReplyClick(item, v);
                });
            }

            /**
             * 打开评论详情界面
             */
            private void openCommentDetail(CommentVideoAllCommentBean.CommentListBean item, View v) {
                CommentApi.getCommentDetail(item.getParent_comment_id(), replyCallback);
            }

            private void onReplyClick(CommentVideoAllCommentBean.CommentListBean item, View v) {
                CommentApi.getCommentDetail(item.getParent_comment_id(), replyCallback);
            }
        };
        adapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(baseAdapter);
        footer = new LoadMoreFooter(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer counts as one extra adapter item, so the layout manager's item count is the
        // size of commentList plus one.
        adapter.addFootView(footer);
        mRecyclerView.setAdapter(adapter);
    }

    private void initScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // The footer is the last item, so this fires once it is visible. For example,
                    // 20 comments plus the footer give a count of 21, and the check fires when
                    // position 20 is shown.
                    if (lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        if (!noMoreData) {
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    private final SimpleHttpCallback<CommentVideoAllCommentBean> allCommentsCallback = new SimpleHttpCallback<CommentVideoAllCommentBean>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoAllCommentBean> response) {
            // Cleared before any checks, so a later loadMore is not blocked whatever this response
            // holds.
            loading = false;
            if (response != null) {
                if (response.getResponse().isSuccess()) {
                    mLoadingView.hide();
                    CommentVideoAllCommentBean allComment = response.getResult();

                    if (allComment != null && allComment.getComment_list() != null && allComment.getComment_list().size() > 0) {
                        commentList.addAll(allComment.getComment_list());

                        // A page shorter than the requested 20 counts as the last one. A full page
                        // of exactly 20 keeps paging, and the next request may come back empty and
                        // set noMoreData then.
                        if (allComment.getComment_list().size() < 20) {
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

                //如果已经没有数据了，当前显示暂无数据
                if (commentList.size() == 0) {
                    // Reached on both the success and failure branches; it replaces the hidden
                    // loading view with an empty state when nothing has been loaded.
                    mLoadingView.showLoadingWithIcon(R.mipmap.bg_null_resource, "暂无数据");
                }
            } else {
                ToastUtil.showToast("code=null");
            }

            // Runs for every response, null included, so a list cleared by a refresh is redrawn
            // even when the new page failed.
            adapter.notifyDataSetChanged();

            mRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * True when the current request began as a refresh; loadComments reads it to decide whether to
     * clear commentList first.
     */
    boolean refreshing;

    /**
     * True while a page request is pending. Responses to requests older than the latest are
     * ignored.
     */
    private boolean loading;
    private final LatestRequest latestRequest = new LatestRequest();


    private void refreshData() {
        // A refresh skips the loading check in loadMore, so pulling can start a new request while
        // a page is still pending.
        refreshing = true;
        loadComments();
    }

    private void loadMore() {
        // Drops scroll-triggered requests while one is pending, so reaching the bottom twice does
        // not request the same offset twice.
        if (loading) {
            return;
        }
        refreshing = false;
        loadComments();
    }

    private void loadComments() {
        if (refreshing) {
            commentList.clear();
        }
        loading = true;
        // The offset is the current list size, which is 0 after a refresh. With 40 items loaded,
        // the next call asks for 20 items from 40. The callback is wrapped by latestRequest before
        // it is passed on.
        CommentApi.getAllComments(commentList.size(), 20, 1, latestRequest.newCallback(allCommentsCallback));
    }

    private final SimpleHttpCallback<CommentVideoDetail.CommentBean> replyCallback = new SimpleHttpCallback<CommentVideoDetail.CommentBean>() {
        @Override
        public void onStart() {
            // Shows a blocking dialog, which onSuccess dismisses before it checks the response.
            LoadingDialog.show(getContext());
        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoDetail.CommentBean> response) {
            LoadingDialog.dismiss();
            if (response != null && response.getResponse().isSuccess()) {
                CommentVideoDetail.CommentBean bean = response.getResult();
                // Copies the detail bean field by field into the list bean type the sublist screen
                // takes. Avatar and user name map to the from_user fields, and obj_id repeats the
                // video id.
                CommentVideoCommentsBean.CommentListBean commentBean = new CommentVideoCommentsBean.CommentListBean();
                commentBean.setId(bean.getId());
                commentBean.setVideo_id(bean.getVideo_id());
                commentBean.setContent(bean.getContent());
                commentBean.setCreate_time(bean.getCreate_time());
                commentBean.setFrom_user_avatar(bean.getAvatar());
                commentBean.setIs_follow(bean.getIs_follow());
                commentBean.setFrom_user_id(bean.getFrom_user_id());
                commentBean.setFrom_user_name(bean.getUser_name());
                commentBean.setSub_num(bean.getSub_num());
                commentBean.setLike_num(bean.getLike_num());
                commentBean.setTp(0);
                commentBean.setObj_id(bean.getVideo_id());

                // Opened only on a successful response; otherwise the dialog just closes.
                YsCommentSublistActivity.start(getActivity(), commentBean, true);
            }

        }
    };
}
