/*
 * Shows one top-level comment with its paged replies, and lets the user reply, like, follow the
 * author and open user pages. The comment arrives as a Serializable intent extra and sets the
 * header, the reply target and the id used for paging. Reply pages of 30 come through
 * sublistCallback and are appended to sublists, the list the adapter reads. A page is requested on
 * every onStart, on pull-to-refresh, when the footer scrolls into view, and after a reply is
 * posted. Like and follow results change the shared comment and sublist beans, and onDestroy
 * broadcasts the comment bean.
 */
package com.lanrero.sdk.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.LatestRequest;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.TimeFormatter;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.framework.widget.PopupMenu;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.comment.dialog.FeedbackCommentDialog;
import com.lanrero.sdk.comment.widget.LoadMoreFooter;
import com.lanrero.sdk.comment.widget.LoadingView;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoSublistBean;
import com.lanrero.sdk.upuser.UpUserInfoActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 子评论列表和输入框等
 */

public class YsCommentSublistActivity extends TopBarActivity {
    private static final String TAG = YsCommentSublistActivity.class.getSimpleName();
    // recycler view
    @BindView(R.id.list_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.loading_view)
    LoadingView mLoadingView;

    /**
     * Header block for the top comment, hidden when the caller passes false for the show flag.
     */
    @BindView(R.id.video_comment_container)
    LinearLayout mVideoCommentContainer; // 视频评论

    @BindView(R.id.from_user_avatar_iv)
    RoundedImageView fromUserAvatarIv;
    @BindView(R.id.create_time_tv)
    TextView create_time_tv;

    @BindView(R.id.from_user_name_tv)
    TextView fromUserNameTv;

    @BindView(R.id.content_tv)
    TextView contentTv;

    @BindView(R.id.sub_num_tv)
    TextView subNumTv;

    /**
     * An ImageView although its name ends in Tv; it opens the sort popup and anchors it.
     */
    @BindView(R.id.sort_tv)
    ImageView sortTv;
    @BindView(R.id.reply_tv)
    TextView reply_tv;


    /**
     * Like icon of the top comment; it has no count beside it, so like results for it update only
     * this icon.
     */
    @BindView(R.id.like_num_iv)
    ImageView likeIv;

    @BindView(R.id.star_follow_bt)
    TextView starFollowTv;

    @BindView(R.id.reply_input_tv)
    EditText reply_input_tv;


    /**
     * Defaults to true and stays true when the activity is started without extras.
     */
    private boolean showVideoComment = true;

    private LoadMoreFooter footerView;

    private LinearLayoutManager layoutManager;

    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper adapter;

    /**
     * Backing list owned by the adapter; its current size is also the offset of the next page
     * request, so it must only grow by appending pages in order.
     */
    private List<CommentVideoSublistBean.SublistBean> sublists = new ArrayList<>();
    /**
     * Set after a short or failed page; it stops scroll-triggered loads until a full page of 30
     * arrives again.
     */
    private boolean noMoreData;
    /**
     * Guard against overlapping page requests; set in loadSublists and cleared in
     * sublistCallback.onSuccess or by refreshSublists.
     */
    private boolean loadingSublists;
    private final LatestRequest latestSublistRequest = new LatestRequest();
    /**
     * Top comment being viewed; null when no extras were passed, and then no header is bound and
     * no page is ever requested.
     */
    private CommentVideoCommentsBean.CommentListBean comment;

    /**
     * Both extras are read back in onCreate under the same keys, so the keys here and there must
     * stay in step.
     */
    public static void start(Context portal, CommentVideoCommentsBean.CommentListBean comment, boolean showVideoCom) {
        Intent intent = new Intent(portal, YsCommentSublistActivity.class);
        intent.putExtra("comment_video_comment_key", comment);
        intent.putExtra("is_show_video_comment_key", showVideoCom);
        portal.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_ys_comment_sublist);
        LinearLayout titleParentView = findViewById(R.id.ys_activity_title_top);
        titleParentView.addView(createStatusBarView(), 0);
        TextView titleTv = findViewById(R.id.top_bar_title_view);
        titleTv.setText("评论");
        titleParentView.setBackgroundResource(R.drawable.ys_bg_common_top);
        // Binding must happen before bindCommentHeader, which writes to the injected views.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            comment = (CommentVideoCommentsBean.CommentListBean) bundle.getSerializable("comment_video_comment_key");
            showVideoComment = bundle.getBoolean("is_show_video_comment_key", true);
        }
        // Header binding runs before initRecyclerView, but its scroll listener reads layoutManager
        // only when a scroll happens, after both have run.
        bindCommentHeader();
        initRecyclerView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so coming back from another screen asks for the
        // next page from the current list size.
        loadSublists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the comment bean so listeners of this message see the follow and like state
        // changed on this screen.
        MessageBundle bundle = new MessageBundle();
        bundle.put("key_comment", comment);
        MessageCenter.getInstance().send("msg_comment_content_change", bundle);

    }

    /**
     * Does nothing when comment is null, which also leaves refresh, scroll paging, the reply box
     * and the like icon without listeners.
     */
    private void bindCommentHeader() {
        if (comment != null) {
            if (!TextUtils.isEmpty(comment.getCommentTitle())) {
                TextView titleTv = findViewById(R.id.top_bar_title_view);
                titleTv.setText(comment.getCommentTitle());
            }
            if (showVideoComment) {
                mVideoCommentContainer.setVisibility(View.VISIBLE);
                fromUserNameTv.setText(comment.getFrom_user_name());
                // Create time is multiplied by 1000, so it is in seconds and the formatter takes
                // milliseconds; 1700000000 becomes 1700000000000.
                create_time_tv.setText(TimeFormatter.formatDate(comment.getCreate_time() * 1000L));
                if (!TextUtils.isEmpty(comment.getFrom_user_avatar())) {
                    ImageLoader.load(fromUserAvatarIv, comment.getFrom_user_avatar());
                }
                bindUserClick(fromUserNameTv, comment.getFrom_user_id());
                bindUserClick(create_time_tv, comment.getFrom_user_id());
                bindUserClick(fromUserAvatarIv, comment.getFrom_user_id());
                contentTv.setText(comment.getContent());
                // Appending an empty string turns the int count into text; passing the int itself
                // would be read as a string resource id.
                subNumTv.setText(comment.getSub_num() + "");
                if (comment.getIs_follow() == 1) {
                    starFollowTv.setText("已关注");
                } else {
                    starFollowTv.setText("+关注");
                }
            } else {
                mVideoCommentContainer.setVisibility(View.GONE);
            }
            initRefreshAndScroll();
            reply_input_tv.setOnEditorActionListener((v, actionId, event) -> onReplyEditorAction(v, actionId, event));
            if (comment.isLiked()) {
                likeIv.setImageResource(R.mipmap.icon_small_like);
            } else {
                likeIv.setImageResource(R.mipmap.icon_small_like_grey);
            }
            // Tapping the top comment's like icon goes through onBackClicked, which toggles the
            // like.
            likeIv.setOnClickListener(v -> onBackClicked(v));
            // The follow button is hidden when the comment's author is the logged-in user.
            if (comment.getFrom_user_id() == LoginManager.getInstance().getUidAsInt()) {
                starFollowTv.setVisibility(View.GONE);
            } else {
                starFollowTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returning true marks the action as handled; a logged-out user gets the toast for any editor
     * action, before the action is checked.
     */
    private boolean onReplyEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才可以回复哦！～");
            return true;
        }
        // Only the send action posts a reply; other actions fall through and return false.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (TextUtils.isEmpty(reply_input_tv.getText())) {
                ToastUtil.showToast("请输入内容");
                return true;
            }
            String s = reply_input_tv.getText().toString();
            if (TextUtils.isEmpty(s.trim())) {
                ToastUtil.showToast("评论内容不能只包含空格哦！～");
                return true;
            }
            // Counts UTF-16 chars of the untrimmed text, so a 30-character reply padded with 7
            // spaces (37) is refused.
            if (s.length() > 36) {
                ToastUtil.showToast("评论最多36个字哦！～");
                return true;
            }
            sendReply(reply_input_tv.getText().toString());
            // The box is cleared as soon as the request is sent, before the result arrives.
            reply_input_tv.setText("");
        }
        return false;
    }

    /**
     * Logged out, the like is refused and the not-logged-in state is posted; otherwise the like
     * toggles with a null text view, so only the icon is updated.
     */
    private void onBackClicked(View view) { // 主评论点赞
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才能点赞哦");
            LoginManager.getInstance().postNoLoginStatus();
        } else {
            toggleCommentLike(comment, likeIv, null);
        }
    }

    private void openUserInfo(int uid, View v) {
        UpUserInfoActivity.start(YsCommentSublistActivity.this, uid);
    }

    /**
     * The uid is captured now, so each click opens the user page of the bean this view was bound
     * to.
     */
    private void bindUserClick(View view, int uid) {
        view.setOnClickListener((v) -> {
            openUserInfo(uid, v);
        });
    }

    private void initRefreshAndScroll() {
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        mRefreshLayout.setOnRefreshListener(() -> refreshSublists());
        // Loads the next page when scrolling stops with the last adapter item visible; that item
        // is the footer added in initRecyclerView, so seeing the footer triggers paging.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //最后一个可见的Item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == (layoutManager.getItemCount() - 1)) {
                    if (!noMoreData) {
                        loadSublists();
                    }
                }
            }
        });
    }

    /**
     * Clearing the list resets the next offset to 0, and resetting the guard lets a new request
     * start even while one is still pending.
     */
    private void refreshSublists() {
        sublists.clear();
        loadingSublists = false;
        loadSublists();
    }


    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Each row shows the reply's author, its text and its like state; clicks on the like area
        // and on the row are bound again on every bind.
        CommonAdapter normalAdapter = new CommonAdapter<CommentVideoSublistBean.SublistBean>(this, R.layout.item_comment_sublist_layout, sublists) {
            @Override
            protected void convert(ViewHolder holder, CommentVideoSublistBean.SublistBean sublistBean, int position) {
                ImageView userAvatar = holder.getView(R.id.up_user_avatar);
                if (!TextUtils.isEmpty(sublistBean.getFrom_user_avatar())) {
                    ImageLoader.load(userAvatar, sublistBean.getFrom_user_avatar());
                }
                holder.setText(R.id.user_id_tv, sublistBean.getFrom_user_name());
                bindUserClick(userAvatar, sublistBean.getFrom_user_id());
                bindUserClick(holder.getView(R.id.user_id_tv), sublistBean.getFrom_user_id());
                // A reply addressed to the top comment's author shows plain text; any other reply
                // gets "//@" and the target name appended.
                int from_user_id = comment.getFrom_user_id();
                if (sublistBean.getTo_user_id() == from_user_id) {
                    holder.setText(R.id.content_tv, sublistBean.getContent());
                } else {
                    // For content "hi" and name "Bob", con is "hi//@" (5 chars), so the colour
                    // span covers 5 to 8 and only "Bob" is pink.
                    String con = sublistBean.getContent()+"//@";
                    String to_user_name = sublistBean.getTo_user_name();
                    SpannableString spannableString = new SpannableString(con + to_user_name);
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF759E")), con.length(), (con + to_user_name).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((TextView) holder.getView(R.id.content_tv)).setText(spannableString);
                }
                TextView likeNum = holder.getView(R.id.like_num);
                ImageView likeNumIv = holder.getView(R.id.like_num_iv);
                likeNum.setText(sublistBean.getLike_num() + "");
                if (sublistBean.isLiked()) {
                    likeNumIv.setImageResource(R.mipmap.icon_small_like);
                    likeNum.setTextColor(Color.parseColor("#FF759E"));
                } else {
                    likeNumIv.setImageResource(R.mipmap.icon_small_like_grey);
                    likeNum.setTextColor(Color.parseColor("#cccccc"));
                }
                // likeNumIv and likeNum are passed on so the like result can update this row
                // without rebinding it.
                holder.setOnClickListener(R.id.like_count_layout, v -> onSublistLikeClick(sublistBean, likeNumIv, likeNum, v));
                holder.setOnClickListener(R.id.item_sublist_container, v -> {
                    showSublistReplyDialog(sublistBean, v);
                });
            }

            private void onSublistLikeClick(CommentVideoSublistBean.SublistBean sublistBean, ImageView likeNumIv, TextView likeNum, View v) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    ToastUtil.showToast("登录后才能点赞哦");
                    LoginManager.getInstance().postNoLoginStatus();
                } else {
                    toggleSublistLike(sublistBean, likeNumIv, likeNum);
                }
            }

            private void showSublistReplyDialog(CommentVideoSublistBean.SublistBean sublistBean, View v) {
                if (!LoginManager.getInstance().isLoggedIn()) {
                    ToastUtil.showToast("登录后才可以回复哦");
                    return;
                }
                FeedbackCommentDialog itemReplyDialog = new FeedbackCommentDialog(YsCommentSublistActivity.this);
                // The dialog is given both the top comment and the tapped reply as the reply
                // target.
                itemReplyDialog.setReplyTarget(comment, sublistBean);
                itemReplyDialog.setCanceledOnTouchOutside(true);
                // After a reply posted from the dialog, the next page is requested from the
                // current list size.
                itemReplyDialog.setOnSucceededListener(() -> YsCommentSublistActivity.this.loadSublists());
                itemReplyDialog.show();
            }
        };
        // The wrapper holds the footer, so it must be the adapter that is set and notified; item
        // counts through the layout manager include the footer.
        adapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper(normalAdapter);
        footerView = new LoadMoreFooter(this);
        //加载更多、没有更多
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addFootView(footerView);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Requests 30 replies from offset sublists.size(); after two full pages (60 items) the next
     * request starts at 60.
     */
    private void loadSublists() {
        if (comment != null && !loadingSublists) {
            loadingSublists = true;
            // A page requested before a refresh is dropped.
            CommentApi.getCommentSublist(comment.getId(), sublists.size(), 30, latestSublistRequest.newCallback(sublistCallback));
        }
    }


    /**
     * Runs the refresh spinner while a page is loading, appends the page and sets the footer and
     * empty state from its size.
     */
    private final SimpleHttpCallback<CommentVideoSublistBean> sublistCallback = new SimpleHttpCallback<CommentVideoSublistBean>() {
        @Override
        public void onStart() {
            mRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onSuccess(ParsedResponse<CommentVideoSublistBean> parsedResponse) {
            // Cleared first so the next page can be requested whatever the outcome below.
            loadingSublists = false;
            mRefreshLayout.setRefreshing(false);
            if (parsedResponse != null) {
                if (parsedResponse.getResponse().isSuccess()) {
                    mLoadingView.hide();
                    CommentVideoSublistBean bean = parsedResponse.getResult();
                    if (bean != null && bean.getSublist() != null && bean.getSublist().size() > 0) {
                        sublists.addAll(bean.getSublist());
                        // A page shorter than 30 is taken as the last one; 12 items set noMoreData
                        // and show the no-more footer.
                        if (bean.getSublist().size() < 30) {
                            noMoreData = true;
                            footerView.showNoMore();
                        } else {
                            noMoreData = false;
                            footerView.showLoading();
                        }
                    } else {
                        // An empty or missing page and a failed response both end paging in the
                        // same way.
                        noMoreData = true;
                        footerView.showNoMore();
                    }
                } else {
                    noMoreData = true;
                    footerView.showNoMore();
                }
                // The empty placeholder shows only when nothing was loaded at all, so a failed
                // later page keeps the items already shown.
                if (sublists.size() == 0) {
                    mLoadingView.showLoadingWithIcon(R.mipmap.bg_null_resource, "快来抢占沙发吧ヾ ^_^♪！");
                }
            } else {
                mRefreshLayout.setRefreshing(false);
                ToastUtil.showToast("code=" + parsedResponse);
            }
            // Notifies the wrapper so the footer row is redrawn along with the appended items.
            adapter.notifyDataSetChanged();

        }
    };

    /**
     * Both ids are also wired in the generated binding, which sends their debounced clicks here.
     */
    @OnClick({R.id.sort_tv, R.id.star_follow_bt})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.sort_tv) {
            PopupMenu menu = new PopupMenu(YsCommentSublistActivity.this);
            String byHeat = "按热度";
            String byTime = "按时间";
            menu.addItem(byHeat);
            menu.addItem(byTime);
            menu.setItemClickListener(new PopupMenu.ItemClickListener() {
                @Override
                public void click(String item, int position) {
                    // Neither sort option changes the list.
                    if (item.equals(byHeat)) {
                    } else if (item.equals(byTime)) {
                    }
                }
            });
            menu.showAsDropDown(sortTv);
        } else if (view.getId() == R.id.star_follow_bt) {
            int upId = comment.getFrom_user_id();
            // The current follow state is passed with the request, and the local state is flipped
            // only when the response succeeds.
            boolean follow = comment.getIs_follow() == 1;
            ResourceApi.followUpUser(upId, follow, response -> onFollowResult(response));
        }
    }

    private void onFollowResult(HttpResponse response) {
        if (response.isSuccess()) {
            // Flips is_follow between 1 and 0, so any value other than 1 becomes 1, and the button
            // text follows the new value.
            comment.setIs_follow(comment.getIs_follow() == 1 ? 0 : 1);
            if (comment.getIs_follow() == 1) {
                starFollowTv.setText("已关注");
            } else {
                starFollowTv.setText("+关注");
            }
        }
    }


    private void sendReply(String s) {
        LoadingDialog.show(this);
        // Ties the reply to the top comment, passing its type, object id, id and author id.
        CommentApi.postCommentWithReply(comment.getTp(), comment.getObj_id(), s, comment.getId(), comment.getFrom_user_id(), comment.getId(),
                new HttpCallback() {
                    @Override
                    public void onResult(HttpResponse response) {
                        LoadingDialog.dismiss();
                        if (response.isSuccess()) {
                            ToastUtil.showToast("发布成功啦！～");
                            // On success the next page is fetched from the current list size; the
                            // list is not cleared first.
                            loadSublists();
                        } else {
                            ToastUtil.showToast("发布失败");
                        }
                    }
                });
    }

    /**
     * The target state is the opposite of the bean's current like flag and is sent with the
     * request.
     */
    private void toggleCommentLike(CommentVideoCommentsBean.CommentListBean comment, final ImageView likeImage,
                                   final TextView likeText) {
        boolean isNowLike = !comment.isLiked();
        CommentApi.likeComment(comment.getId(), isNowLike, (response) -> {
            onCommentLikeResult(comment, likeImage, likeText, response);
        });
    }

    /**
     * Static, so it touches only what it is given; either view may be null and is then skipped.
     */
    private static void onCommentLikeResult(CommentVideoCommentsBean.CommentListBean comment, final ImageView likeImage,
                                            final TextView likeText,
                                            HttpResponse response) {
        if (response.isSuccess()) {
            // The like count comes from the response's like_num field, and the flag is then
            // flipped locally rather than read from the response.
            comment.setLike_num(JsonUtil.getIntFromJson("like_num", response.getData()));
            comment.setIs_like(comment.isLiked() ? 0 : 1);

            if (comment.isLiked()) {
                if (likeImage != null) {
                    likeImage.setImageResource(R.mipmap.icon_small_like);
                }
                if (likeText != null) {
                    likeText.setText(String.valueOf(comment.getLike_num()));
                    likeText.setTextColor(Color.parseColor("#FF759E"));
                }
            } else {
                if (likeImage != null) {
                    likeImage.setImageResource(R.mipmap.icon_small_like_grey);
                }
                if (likeText != null) {
                    likeText.setText(String.valueOf(comment.getLike_num()));
                    likeText.setTextColor(Color.parseColor("#cccccc"));
                }
            }
        } else {
            ToastUtil.showToast("操作失败，code=" + response.getCode() + ", msg=" + response.getErrorMessage());
        }
    }

    /**
     * Same flow as toggleCommentLike, but for a reply row, whose icon and count are both updated.
     */
    private void toggleSublistLike(CommentVideoSublistBean.SublistBean sublist, final ImageView likeImage,
                                   final TextView likeText) {
        boolean isNowLike = !sublist.isLiked();
        CommentApi.likeComment(sublist.getId(), isNowLike, (response) -> {
            onSublistLikeResult(sublist, likeImage, likeText, response);
        });
    }

    /**
     * Mirrors onCommentLikeResult for a reply bean: the count is taken from like_num in the
     * response, then the flag is flipped and the row colours are set from it.
     */
    private static void onSublistLikeResult(CommentVideoSublistBean.SublistBean sublist, final ImageView likeImage,
                                            final TextView likeText,
                                            HttpResponse response) {
        if (response.isSuccess()) {
            sublist.setLike_num(JsonUtil.getIntFromJson("like_num", response.getData()));
            sublist.setIs_like(sublist.isLiked() ? 0 : 1);

            if (sublist.isLiked()) {
                if (likeImage != null) {
                    likeImage.setImageResource(R.mipmap.icon_small_like);
                }
                if (likeText != null) {
                    likeText.setText(String.valueOf(sublist.getLike_num()));
                    likeText.setTextColor(Color.parseColor("#FF759E"));
                }
            } else {
                if (likeImage != null) {
                    likeImage.setImageResource(R.mipmap.icon_small_like_grey);
                }
                if (likeText != null) {
                    likeText.setText(String.valueOf(sublist.getLike_num()));
                    likeText.setTextColor(Color.parseColor("#cccccc"));
                }
            }
        } else {
            ToastUtil.showToast("操作失败，code=" + response.getCode() + ", msg=" + response.getErrorMessage());
        }
    }
}
