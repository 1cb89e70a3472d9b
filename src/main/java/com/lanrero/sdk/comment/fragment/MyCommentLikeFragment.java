/*
 * Lists the likes on the current user's comments in a paged, pull-to-refresh list and opens the
 * liked comment's reply thread when a row is tapped. Paging works as in the own-comments list: 20
 * items per page, an offset equal to the number already loaded, and a short or empty page that
 * ends paging. At most one list request is outstanding. A refresh asked for mid-request is
 * deferred, and when the older request answers, its response is dropped and the refresh starts.
 * Tapping a row fetches the full comment, copies it into the bean the reply-thread screen takes,
 * and opens that screen.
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

import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.comment.YsCommentSublistActivity;
import com.lanrero.sdk.comment.widget.LoadMoreFooter;
import com.lanrero.sdk.comment.widget.LoadingView;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentlikedBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoDetail;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyCommentLikeFragment extends FollowStateFragment {

    @BindView(R.id.list_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    /**
     * True when the next request is a refresh that clears likes first.
     */
    boolean refreshing;
    private View rootView;
    private List<CommentVideoCommentlikedBean.LikedListBean> likes = new ArrayList<>();
    private LoadMoreFooter footer;
    private LinearLayoutManager layoutManager;
    /**
     * Set when the last page was short, empty or failed; it blocks the scroll listener from
     * loading more.
     */
    private boolean noMoreData;
    /**
     * True while a like-list request is outstanding. Only one request runs at a time.
     */
    private boolean loading;
    /**
     * Set when a refresh is asked for while a request is outstanding; the refresh starts once it returns.
     */
    private boolean refreshPending;

    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.fragment_my_comment, null);
        ButterKnife.bind(this, rootView);
        dispatchPending();
        return rootView;
    }

    private void dispatchPending() {
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        mRefreshLayout.setOnRefreshListener(this::onRefresh);
        initRecyclerView();
        initLoadMore();
        // The first load runs as a refresh.
        refresh3();
    }

    private void onRefresh() {
        refresh3();
    }

    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        com.zhy.adapter.recyclerview.CommonAdapter<CommentVideoCommentlikedBean.LikedListBean> likeAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<CommentVideoCommentlikedBean.LikedListBean>(getContext(), R.layout.item_comment_like_layout, likes) {
            @Override
            protected void convert(ViewHolder holder, CommentVideoCommentlikedBean.LikedListBean bean, int position) {
                holder.setText(R.id.liked_by_user_name_tv, bean.getLiked_by_user_name());
                // The recipient column shows the logged-in user's name, read from LoginManager
                // each time a row is bound.
                String myName = LoginManager.getInstance().getUserInfo().getUserName();

                holder.setText(R.id.to_user_name_tv, myName);
                holder.setText(R.id.content_tv, bean.getContent());

                holder.setOnClickListener(R.id.comment_container, view -> loadCommentDetail(bean, view));

            }

            private void loadCommentDetail(CommentVideoCommentlikedBean.LikedListBean bean, View v) {
                // Every row shares the single commentDetailCallback field.
                CommentApi.getCommentDetail(bean.getId(), commentDetailCallback);
            }
        };
        adapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper(likeAdapter);
        footer = new LoadMoreFooter(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The footer sits after the last like, so the last adapter position is the footer itself.
        adapter.addFootView(footer);
        mRecyclerView.setAdapter(adapter);

    }

    private void initLoadMore() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Fires only when scrolling has stopped, the last item is visible, more pages
                // exist and no request is outstanding; for example, 40 likes plus the footer give
                // a last index of 40.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItemPosition == layoutManager.getItemCount() - 1
                        && !MyCommentLikeFragment.this.noMoreData
                        && !loading) {
                    loadMore();
                }
            }
        });
    }

    private void refresh3() {
        // Deferring instead of clearing now keeps the list and its offset in step with the request
        // already in flight.
        if (loading) {
            refreshPending = true;
            return;
        }
        refreshing = true;
        requestLikes();
    }

    private void loadMore() {
        // Keeps the existing items, so the next request starts after them.
        refreshing = false;
        requestLikes();
    }

    private final SimpleHttpCallback<CommentVideoCommentlikedBean> likeListCallback = new SimpleHttpCallback<CommentVideoCommentlikedBean>() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoCommentlikedBean> response) {
            // Cleared first so that the deferred refresh3 call below is not deferred again.
            loading = false;
            if (refreshPending) {
                refreshPending = false;
                // Starts the deferred refresh and drops this response from the older request; the
                // spinner stays on until the refresh returns.
                refresh3();
                return;
            }
            if (null != response) {
                if (response.getResponse().isSuccess()) {
                    mLoadingView.hide();
                    CommentVideoCommentlikedBean commentLikeBeans = response.getResult();
                    if (null != commentLikeBeans && null != commentLikeBeans.getLiked_list() && commentLikeBeans.getLiked_list().size() > 0) {
                        likes.addAll(commentLikeBeans.getLiked_list());
                        // A full page of 20 keeps paging on and fewer ends it; for example, a page
                        // of 7 after 40 gives 47 likes and no more loading.
                        if (commentLikeBeans.getLiked_list().size() < 20) {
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

                // The placeholder shows when nothing is loaded after a response that was not
                // dropped.
                if (likes.size() == 0) {
                    mLoadingView.showLoadingWithIcon(R.mipmap.bg_null_resource, "暂无数据");

                }
            } else {
                ToastUtil.showToast("code=" + response);
            }

            // Runs for every response that is not dropped above.
            adapter.notifyDataSetChanged();

            // 结束了，可以刷新了 。
            mRefreshLayout.setRefreshing(false);
        }
    };

    private void requestLikes() {

        if (refreshing) {
            // Cleared before likes.size() is read as the offset, so a refresh starts at 0.
            likes.clear();
        }

        loading = true;
        // The offset is the number of likes already held; the limit of 20 matches the page-size
        // check in the callback.
        CommentApi.getLikedComments(likes.size(), 20, likeListCallback);
    }

    private final SimpleHttpCallback<CommentVideoDetail.CommentBean> commentDetailCallback = new SimpleHttpCallback<CommentVideoDetail.CommentBean>() {
        @Override
        public void onStart() {
            // Shown when the detail request starts and dismissed when it answers.
            LoadingDialog.show(getContext());
        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoDetail.CommentBean> response) {
            LoadingDialog.dismiss();
            if (null != response && response.getResponse().isSuccess()) {
                CommentVideoDetail.CommentBean commentBean = response.getResult();
                // Copies the fetched detail into the list-bean shape the reply screen takes; the
                // avatar and user name go to the from_user fields.
                CommentVideoCommentsBean.CommentListBean commentListBean = new CommentVideoCommentsBean.CommentListBean();

                commentListBean.setId(commentBean.getId());
                commentListBean.setVideo_id(commentBean.getVideo_id());
                commentListBean.setContent(commentBean.getContent());
                commentListBean.setCreate_time(commentBean.getCreate_time());
                commentListBean.setFrom_user_avatar(commentBean.getAvatar());
                commentListBean.setIs_follow(commentBean.getIs_follow());
                commentListBean.setFrom_user_id(commentBean.getFrom_user_id());
                commentListBean.setFrom_user_name(commentBean.getUser_name());
                commentListBean.setSub_num(commentBean.getSub_num());
                commentListBean.setLike_num(commentBean.getLike_num());
                // tp is set to 0 and obj_id to the video id; these are the fields that
                // postCommentWithReply reads from a CommentListBean.
                commentListBean.setTp(0);
                commentListBean.setObj_id(commentBean.getVideo_id());
                YsCommentSublistActivity.start(getActivity(), commentListBean, true);
            }
        }
    };
}
