/*
 * Shows a pull-to-refresh list of comments for one video or star, loaded in pages of 30 with the
 * current list size as offset. setSource, reload, the refresh gesture and the sort button all
 * clear the list and call getDatas, while scrolling to the footer calls it for the next page.
 * commentCallback appends each page, sets noMoreData and the footer state, and shows the empty
 * view when nothing is listed. While attached, a message listener copies follow and like changes
 * into loaded comments. setSource must be called first, since resourceId and mode start at 0.
 */
package com.lanrero.sdk.comment.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.http.LatestRequest;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;

import java.util.ArrayList;
import java.util.List;

public class YsCommentView extends FrameLayout {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    LoadingView loadingView;
    private LoadMoreFooter footer;
    private LinearLayoutManager layoutManager;

    private int resourceId;
    private int sortType = 1;//0：按热度；1：按最新；
    private int mode = 0;//0：视频评论；2：明星评论；

    private List<CommentVideoCommentsBean.CommentListBean> comments = new ArrayList<>();
    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper adapter;
    /**
     * Set only by the response callback; it blocks scroll-triggered loads but not refresh, sort or
     * setSource, whose next response sets it again.
     */
    private boolean noMoreData;
    /**
     * The offset of the last page asked for. An answer that comes when the list no longer holds
     * that many (a second load started before the first one answered) is dropped, so no comment
     * is listed twice.
     */
    private int requestedOffset;
    /**
     * Only the answer to the latest request is handled.
     */
    private final LatestRequest latestRequest = new LatestRequest();

    public YsCommentView(Context context) {
        this(context, null);
    }

    public YsCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YsCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.ys_comment_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // The empty-state view is shown from the start and stays until a successful response hides
        // it.
        loadingView.showLoadingWithIcon(R.mipmap.bg_null_resource, "快来抢占沙发吧ヾ ^_^♪！");
        // initList creates the adapter that onSortClick, setSource and the callback notify, so it
        // must run before any of them.
        initList();
        initListeners();
        findViewById(R.id.sort_bt).setOnClickListener(v -> onSortClick(v));
        TextView sortTypeText = (TextView) findViewById(R.id.sort_type_tv);
        // sortType starts at 1, so the label first reads 按最新.
        if (sortType == 0) {
            sortTypeText.setText("按热度");
        } else {
            sortTypeText.setText("按最新");
        }
    }

    /**
     * Clearing before the request makes getDatas ask from offset 0 in the new order. The adapter
     * is notified at once, so no stale rows stay bound.
     */
    private void onSortClick(View view) {
        comments.clear();
        adapter.notifyDataSetChanged();
        sortType = (sortType == 0) ? 1 : 0;
        TextView sortTypeText = (TextView) findViewById(R.id.sort_type_tv);
        if (sortType == 0) {
            sortTypeText.setText("按热度");
        } else {
            sortTypeText.setText("按最新");
        }
        getDatas();
    }

    private void initList() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The inner adapter is built over the comments list itself, so clearing or appending to
        // comments and notifying the wrapper updates the rows; the field must not be reassigned.
        com.zhy.adapter.recyclerview.CommonAdapter<CommentVideoCommentsBean.CommentListBean> myAdapter
                = new com.zhy.adapter.recyclerview.CommonAdapter<CommentVideoCommentsBean.CommentListBean>(getContext(),
                R.layout.item_comment_ys_layout, comments) {
            @Override
            public int getItemCount() {
                // mDatas 是适配器自身持有的数据列表
                if (null == mDatas) {
                    return 0;
                } else {
                    return mDatas.size();
                }
            }

            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, CommentVideoCommentsBean.CommentListBean s, int position) {
                CommentItemView commentView = holder.getView(R.id.item_comment_view);
                commentView.setData(s);
            }
        };
        // The wrapper adds the footer after the comments and no header, so a comment's index in
        // comments equals its adapter position.
        adapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(myAdapter);
        footer = new LoadMoreFooter(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter.addFootView(footer);
        recyclerView.setAdapter(adapter);

    }

    private void initListeners() {
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(() -> onRefresh());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The last item is the footer, so this fires when it is visible once scrolling
                // stops; with 30 comments the footer is position 30 of 31 items. Repeated triggers
                // before an answer are handled by requestedOffset and latestRequest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && !noMoreData) {
                    //加载更多数据
                    getDatas();
                }
            }
        });
    }

    /**
     * The refresh indicator is turned off in onSuccess, not here.
     */
    private void onRefresh() {
        //刷新重新加载
        comments.clear();
        adapter.notifyDataSetChanged();
        getDatas();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while attached, so changes made while detached are not
        // applied to this list.
        MessageCenter.getInstance().register("msg_comment_content_change", contentChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageCenter.getInstance().unregister(contentChangeListener);
    }

    private MessageCenter.MessageListener contentChangeListener =
            new MessageCenter.MessageListener() {
                @Override
                public void onMessage(String name, MessageBundle body) {
                    if (TextUtils.equals(name, "msg_comment_content_change")) {
                        Object object = body.get("key_comment");
                        if (object instanceof CommentVideoCommentsBean.CommentListBean) {
                            CommentVideoCommentsBean.CommentListBean bean = (CommentVideoCommentsBean.CommentListBean) object;
                            boolean ifFollowChange = false;
                            boolean ifLikeChange = false;
                            int changePosition = -1;
                            for (int i = 0; i < comments.size(); i++) {
                                CommentVideoCommentsBean.CommentListBean dataBean = comments.get(i);
                                // Follow state belongs to the author, so every comment by the same
                                // user is updated, while like state and count go only to the
                                // comment with the same id.
                                if (dataBean.getFrom_user_id() == bean.getFrom_user_id()) {
                                    dataBean.setIs_follow(bean.getIs_follow());
                                    ifFollowChange = true;
                                }
                                if (dataBean.getId() == bean.getId()) {
                                    dataBean.setIs_like(bean.getIs_like());
                                    dataBean.setLike_num(bean.getLike_num());
                                    ifLikeChange = true;
                                    changePosition = i;
                                }
                            }
                            // A follow change may touch many rows and redraws all of them, which
                            // also covers a like change; a like change alone redraws only its row.
                            if (ifFollowChange) {
                                adapter.notifyDataSetChanged();
                            } else if (ifLikeChange) {
                                adapter.notifyItemChanged(changePosition);
                            }
                        }
                    }
                }
            };

    public void reload() {
        // Uses the last id and mode; before any setSource both are 0.
        setSource(resourceId, mode);
    }

    /**
     * 设置评论来源
     *
     * @param mode 0：视频评论；2：明星评论；
     * @param id   评论来源的id
     */
    public void setSource(int id, int mode) {
        this.resourceId = id;
        this.mode = mode;
        comments.clear();
        adapter.notifyDataSetChanged();
        getDatas();
    }

    private void getDatas() {
        // Recorded before the request so onSuccess can tell whether the list changed meanwhile;
        // after two full pages the offset is 60.
        requestedOffset = comments.size();
        SimpleHttpCallback<CommentVideoCommentsBean> callback = latestRequest.newCallback(commentCallback);
        // Modes other than 0 and 2 send no request, leaving the list empty.
        if (mode == 0) {
            CommentApi.getVideoComments(resourceId, sortType, comments.size(), 30, callback);
        } else if (mode == 2) {
            CommentApi.getStarComments(resourceId, sortType, comments.size(), 30, callback);
        }
    }

    private final SimpleHttpCallback<CommentVideoCommentsBean> commentCallback =
            new SimpleHttpCallback<CommentVideoCommentsBean>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ParsedResponse<CommentVideoCommentsBean> response) {
                    // Stopped first so the spinner ends even when the answer is dropped below.
                    refreshLayout.setRefreshing(false);
                    // For example, a page asked for at offset 30 whose answer comes after a
                    // refresh emptied the list (size 0) is ignored.
                    if (comments.size() != requestedOffset) {
                        return;
                    }
                    if (null != response) {
                        if (response.getResponse().isSuccess()) {
                            loadingView.hide();
                            CommentVideoCommentsBean responseData = response.getResult();
                            if (null != responseData && null != responseData.getComment_list()
                                    && responseData.getComment_list().size() > 0) {
                                comments.addAll(responseData.getComment_list());
                                // A short page means the end: 12 comments set noMoreData and show
                                // the finished footer. Exactly 30 keeps loading on, so if the
                                // server has no more, the next request returns an empty list and
                                // ends it in the branch below.
                                if (responseData.getComment_list().size() < 30) {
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
                            // A failed response also stops scroll loading until a refresh, sort
                            // change or setSource brings a full page.
                            noMoreData = true;
                            footer.showNoMore();
                        }
                        // The empty view hidden above comes back whenever the list is still empty
                        // after the response.
                        if (comments.size() == 0) {
                            loadingView.showLoadingWithIcon(R.mipmap.bg_null_resource, "快来抢占沙发吧ヾ ^_^♪！");
                        }
                    }
                    // Runs even when the response is null, so the rows match comments after every
                    // answer that is not dropped.
                    adapter.notifyDataSetChanged();
                }
            };
}
