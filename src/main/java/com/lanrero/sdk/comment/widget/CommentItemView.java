/*
 * Shows one top-level comment with its replies: avatar, name, relative time, text and a like count
 * come from a comment bean, and the replies below it are drawn under a collapsed, partly expanded
 * or fully expanded state. A tap on the comment or on a reply opens a reply sheet, a long press
 * opens a report menu, the heart toggles a like through CommentApi, and the avatar row opens that
 * user's page. The bound bean is shared state: every handler reads it at click time, so setData
 * must run before the view takes input. Posting a reply and loading a page of replies both grow
 * the bean's reply list and adjust sub_num. The reply container's child count is used throughout
 * as the number of replies on screen.
 */
package com.lanrero.sdk.comment.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DateFormatUtil;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.BottomMenuBuilder;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.dialog.CommentEditSheet;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.CommentApi;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;
import com.lanrero.sdk.upuser.UpUserInfoActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;
import java.util.Locale;

/**
 * 评论项，包含主评论和子评论
 */
public class CommentItemView extends FrameLayout {
    /**
     * Expand states: COLLAPSED draws at most the first cached reply, while the other two draw
     * every cached reply and differ only in the expand button's label.
     */
    private static final int COLLAPSED = 0;
    private static final int PARTLY_EXPANDED = 1;
    private static final int ALL_EXPANDED = 2;

    /**
     * Bound by setData and read by every click handler, so it must be set before any listener can
     * fire.
     */
    private CommentVideoCommentsBean.CommentListBean commentBean;
    private View userInfoLayout;
    private ImageView avatar;
    private TextView name;
    private TextView time;
    private View mainCommentContainer;
    private TextView contentText;
    private View favorButton;
    private ImageView favorIcon;
    private TextView favorNum;
    private ViewGroup subCommentContainer;
    private TextView expandButton;
    /**
     * refreshExpandButton can promote this to ALL_EXPANDED when the number of reply rows on screen
     * equals sub_num.
     */
    private int expandState = COLLAPSED;

    public CommentItemView(Context context) {
        this(context, null);
    }

    public CommentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Attaches the layout to this FrameLayout, so the findViewById calls below search its
        // children.
        inflate(getContext(), R.layout.view_comment_item, this);
        userInfoLayout = findViewById(R.id.user_info_layout);
        avatar = findViewById(R.id.avatar);
        name = findViewById(R.id.name);
        time = findViewById(R.id.time);
        mainCommentContainer = findViewById(R.id.main_comment_container);
        contentText = findViewById(R.id.comment_tv);
        favorButton = findViewById(R.id.favor_bt);
        favorIcon = findViewById(R.id.favor_icon);
        favorNum = findViewById(R.id.favor_num);
        subCommentContainer = findViewById(R.id.sub_comment_container);
        expandButton = findViewById(R.id.expand_bt);

        bindListeners();
    }

    private void bindListeners() {
        // These listeners are bound once and read commentBean when clicked, so calling setData
        // again rebinds the data without new listeners.
        userInfoLayout.setOnClickListener(this::onUserInfoClick);
        mainCommentContainer.setOnClickListener(this::onContentClick);
        mainCommentContainer.setOnLongClickListener(this::onContentLongClick);
        favorButton.setOnClickListener(this::onFavorClick);
        expandButton.setOnClickListener(this::onExpandClick);
    }

    private void onUserInfoClick(View v) {
        openUserInfo(commentBean.getFrom_user_id());
    }

    private void onContentClick(View v) {
        showReplyDialog(commentBean.getId(),
                commentBean.getFrom_user_id(), commentBean.getFrom_user_name(), commentBean.getContent());
    }

    /**
     * Returning true consumes the long press, so no click is performed when the finger is lifted.
     */
    private boolean onContentLongClick(View v) {
        showReportDialog(commentBean.getFrom_user_name(), commentBean.getId(), commentBean.getContent());
        return true;
    }

    private void onFavorClick(View v) {
        // toggleLike requests the opposite of the current state, and updateLikeState runs only
        // after the request succeeds.
        toggleLike(commentBean.getId(), commentBean.isLiked(), this::updateLikeState);
    }

    /**
     * Adjusts the count locally instead of refetching it: like_num 5 becomes 6 on like and 4 on
     * unlike, and the clamp keeps an unlike at 0 from going to -1.
     */
    private void updateLikeState(boolean isLiked) {
        commentBean.setIsLike(isLiked);
        int likeNum = commentBean.getLike_num();
        if (isLiked) {
            likeNum += 1;
        } else {
            likeNum -= 1;
        }
        likeNum = Math.max(likeNum, 0);
        commentBean.setLike_num(likeNum);
        refreshLikeView();
    }

    private void onExpandClick(View v) {
        // When fully expanded the button collapses the list; otherwise it reveals more replies,
        // from the cache first and from the server after that.
        if (expandState == ALL_EXPANDED) {
            setExpandState(COLLAPSED);
        } else {
            loadMoreSubComments();
        }
    }

    /**
     * 设置数据
     */
    public void setData(CommentVideoCommentsBean.CommentListBean bean) {
        commentBean = bean;

        ImageLoader.load(avatar, bean.getFrom_user_avatar(), R.mipmap.mine_icon_head);
        name.setText(bean.getFrom_user_name());
        // create_time holds seconds (buildSubComment stores currentTimeMillis / 1000), and
        // multiplying by 1000L turns it into milliseconds in long arithmetic.
        time.setText(DateFormatUtil.formatRelativeTime(bean.getCreate_time() * 1000L));
        contentText.setText(bean.getContent());
        refreshLikeView();

        // 刷新子评论
        setExpandState(COLLAPSED);
    }

    private void refreshLikeView() {
        bindLikeView(favorIcon, favorNum, commentBean.isLiked(), commentBean.getLike_num());
    }

    /**
     * Shared by the main comment and every reply row; a count of 0 hides the number but keeps the
     * icon.
     */
    private static void bindLikeView(
            ImageView iconView, TextView countView, boolean liked, int count) {
        if (liked) {
            iconView.setImageResource(R.mipmap.icon_comment_like_red);
            countView.setTextColor(Color.parseColor("#FF759E"));
        } else {
            iconView.setImageResource(R.mipmap.icon_comment_like_grey);
            countView.setTextColor(Color.parseColor("#999999"));
        }
        if (count == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText(formatCount(count));
        }
    }

    /**
     * Truncates to one decimal: 1250 gives k=1, rest=250, rest2=2, so "1.2k"; 1999 gives "1.9k";
     * 1050 gives rest2=0, so "1k"; 999 and below are printed as is.
     */
    private static String formatCount(int count) {
        if (count >= 1000) {
            int k = count / 1000;
            int rest = count % 1000;
            int rest2 = rest / 100;
            return rest2 == 0 ? (k + "k") : (k + "." + rest2 + "k");
        }
        return String.valueOf(count);
    }

    /**
     * Every state change rebuilds the whole reply list, not just the rows that changed.
     */
    private void setExpandState(int expandState) {
        this.expandState = expandState;
        renderSubComments();
    }

    /**
     * The button is made INVISIBLE, so it keeps its space, when no replies are cached or sub_num
     * is at most 1, because the collapsed view already shows that one reply.
     */
    private void refreshExpandButton() {
        // 是否需要展开按钮
        if (commentBean.getSub_comments().size() == 0 || commentBean.getSub_num() <= 1) {
            expandButton.setVisibility(View.INVISIBLE);
        } else {
            expandButton.setVisibility(View.VISIBLE);
        }
        // For example, with sub_num 4 and four rows shown, the state becomes ALL_EXPANDED and the
        // label below turns to the collapse text, whatever state was requested.
        if (getSubCommentShownCount() == commentBean.getSub_num()) {
            expandState = ALL_EXPANDED;
        }
        if (expandState == COLLAPSED) {
            // The collapsed label shows the server-side total, e.g. sub_num 12 gives 查看12条回复, even
            // when fewer replies are cached.
            expandButton.setText(String.format(Locale.CHINA, "查看%d条回复", commentBean.getSub_num()));
        } else if (expandState == PARTLY_EXPANDED) {
            expandButton.setText("展开更多回复");
        } else  {
            expandButton.setText("收起");
        }
    }

    /**
     * 根据{@link #expandState}及{@link #commentBean}展示子评论
     */
    private void renderSubComments() {
        // Rows are cleared first so the container's child count again equals the number of replies
        // drawn, which appendSubComments relies on as its start index.
        subCommentContainer.removeAllViews();
        List<CommentVideoCommentsBean.CommentSubBean> subComments = commentBean.getSub_comments();
        if (subComments.size() == 0) {
            subCommentContainer.setVisibility(View.GONE);
        } else {
            subCommentContainer.setVisibility(View.VISIBLE);
            int itemCount = subComments.size();
            // 0 is COLLAPSED, which draws at most the first reply; any other state draws every
            // cached reply.
            if (expandState == 0) {
                itemCount = Math.min(itemCount, 1);
            }
            for (int i = 0; i < itemCount; i++) {
                CommentVideoCommentsBean.CommentSubBean bean = subComments.get(i);
                subCommentContainer.addView(createSubCommentView(bean));
            }
        }
        refreshExpandButton();
    }

    /**
     * 添加子评论，直到添加完所有消息
     */
    private void appendSubComments() {
        // Adds rows only for cached replies that are not yet shown, starting at the child count.
        // For example, with 1 row shown, 4 cached and sub_num 10, it adds 3 rows and sets
        // PARTLY_EXPANDED; if 10 were cached it would set ALL_EXPANDED.
        if (hasAllSubComments()) {
            refreshExpandButton();
            return;
        }
        List<CommentVideoCommentsBean.CommentSubBean> subComments = commentBean.getSub_comments();
        int startIndex = getSubCommentShownCount();
        if (subComments.size() == commentBean.getSub_num()) {
            expandState = ALL_EXPANDED;
        } else {
            expandState = PARTLY_EXPANDED;
        }
        for (int i = startIndex; i < subComments.size(); i++) {
            CommentVideoCommentsBean.CommentSubBean bean = subComments.get(i);
            subCommentContainer.addView(createSubCommentView(bean));
        }
        refreshExpandButton();
    }

    /**
     * Inflated with the container as parent but not attached, so the container's layout params
     * apply and the caller adds the view.
     */
    private View createSubCommentView(CommentVideoCommentsBean.CommentSubBean bean) {
        View subView = LayoutInflater.from(getContext())
                .inflate(R.layout.view_comment_sub_item, subCommentContainer, false);
        View userInfoLayout = subView.findViewById(R.id.sub_user_info_layout);
        ImageView avatar = subView.findViewById(R.id.sub_avatar);
        TextView name = subView.findViewById(R.id.sub_name);
        TextView time = subView.findViewById(R.id.sub_time);
        View contentLayout = subView.findViewById(R.id.sub_comment_container);
        TextView tv = subView.findViewById(R.id.sub_comment_tv);
        View favorButton = subView.findViewById(R.id.sub_favor_bt);
        ImageView favorIcon = subView.findViewById(R.id.sub_favor_icon);
        TextView favorNum = subView.findViewById(R.id.sub_favor_num);

        ImageLoader.load(avatar, bean.getFrom_user_avatar(), R.mipmap.mine_icon_head);
        name.setText(bean.getFrom_user_name());
        time.setText(DateFormatUtil.formatRelativeTime(bean.getCreate_time() * 1000L));

        // 显示评论内容
        int mainFromId = commentBean.getFrom_user_id();
        int fromUserId = bean.getFrom_user_id();
        int toUserId = bean.getTo_user_id();
        int myUserId = LoginManager.getInstance().getUidAsInt();
        // Plain text is shown when the reply is addressed to the main comment's author, or when
        // the current user replied to themselves; otherwise the text becomes 回复：@name, then the
        // quoted reply content, a newline and the reply text.
        boolean isNotReplaySub =
                toUserId == mainFromId
                        || (fromUserId == toUserId && fromUserId == myUserId);
        if (isNotReplaySub) { // 不是回复某人的子评论
            tv.setText(bean.getContent());
        } else { // 是回复某人的子评论
            String prefix = "@" + bean.getTo_user_name() + " ";
            String content = bean.getReply_content() + "\n" + bean.getContent();
            String text = "回复：" + prefix + content;
            // Span offsets are lengths of the text built above. With to_user_name "Ann", 回复： is 3
            // chars and "@Ann " is 5, so the grey quote starts at 8 and the clickable name covers
            // 3 to 8.
            SpannableString spanText = new SpannableString(text);

            // 设置被回复内容的颜色
            spanText.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#cccccc")),
                    ("回复：" + prefix).length(),
                    ("回复：" + prefix + bean.getReply_content()).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置用户点击事件
            spanText.setSpan(new ClickableSpan() {
                // Opens the addressed user's page, unless the 500 ms long-press timer below has
                // set a non-null tag on the TextView, so a release after a long press does not
                // also open the profile.
                @Override
                public void onClick(View widget) {
                    // 通过setTag的方式，防止误触发
                    if (widget.getTag() != null) { return; }

                    openUserInfo(bean.getTo_user_id());
                }

                // Draws the name in the same pink as a liked count and drops the default link
                // underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#FF759E"));
                    ds.setUnderlineText(false);
                }
            }, 3, ("回复：" + prefix).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv.setText(spanText);
            // LinkMovementMethod handles taps on the name span; this subclass also forwards plain
            // taps and 500 ms presses to contentLayout's click and long-click handlers.
            tv.setMovementMethod(new LinkMovementMethod() {
                // Posts the delayed long-press runnable; each TextView with this method has its
                // own handler and flag.
                private Handler handler = new Handler();
                private boolean hasLongPress = false;

                @Override
                public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
                    // superResult is true when the event was handled by the ClickableSpan.
                    boolean superResult = super.onTouchEvent(widget, spannable, event);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handler.removeCallbacksAndMessages(null);
                        // A release that hit no span and came before the long press fired is
                        // treated as a tap on the reply, which opens the reply sheet.
                        if (!superResult && !hasLongPress) {
                            return contentLayout.performClick();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Each press clears the flag and the tag, then schedules the long press.
                        // setTag stores Boolean false, which is non-null and therefore enough to
                        // block the span's onClick.
                        hasLongPress = false;
                        widget.setTag(null);
                        handler.postDelayed(() -> {
                            widget.setTag(hasLongPress);
                            hasLongPress = true;
                            contentLayout.performLongClick();
                        }, 500);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancelled gesture drops the pending long press so it cannot fire after
                        // the finger leaves.
                        handler.removeCallbacksAndMessages(null);
                    }
                    return superResult;
                }
            });
        }

        bindLikeView(favorIcon, favorNum, bean.isLiked(), bean.getLike_num());

        // Each lambda captures this row's bean and like views, so the rows update independently of
        // each other and of the main comment.
        userInfoLayout.setOnClickListener(v -> onSubUserClick(bean, v));
        favorButton.setOnClickListener(v -> onSubFavorClick(bean, favorIcon, favorNum, v));
        contentLayout.setOnClickListener(v -> onSubCommentClick(bean, v));
        contentLayout.setOnLongClickListener(v -> onSubCommentLongClick(bean, v));
        return subView;
    }

    private void onSubUserClick(CommentVideoCommentsBean.CommentSubBean bean, View v) {
        openUserInfo(bean.getFrom_user_id());
    }

    private void onSubFavorClick(CommentVideoCommentsBean.CommentSubBean bean,
                                        ImageView favorIcon, TextView favorNum, View v) {
        toggleLike(bean.getId(),
                bean.isLiked(),
                isLiked -> updateSubLikeState(bean, favorIcon, favorNum, isLiked));
    }

    /**
     * Same arithmetic and zero clamp as updateLikeState, applied to one reply bean and the views
     * of its own row.
     */
    private static void updateSubLikeState(
            CommentVideoCommentsBean.CommentSubBean bean,
            ImageView favorIcon,
            TextView favorNum,
            boolean isLiked) {
        bean.setIsLike(isLiked);
        int likeNum = bean.getLike_num();
        if (isLiked) {
            likeNum += 1;
        } else {
            likeNum -= 1;
        }
        likeNum = Math.max(likeNum, 0);
        bean.setLike_num(likeNum);
        bindLikeView(favorIcon, favorNum, bean.isLiked(), bean.getLike_num());
    }

    private void onSubCommentClick(CommentVideoCommentsBean.CommentSubBean bean, View v) {
        showReplyDialog(
                bean.getId(), bean.getFrom_user_id(), bean.getFrom_user_name(), bean.getContent());
    }

    private boolean onSubCommentLongClick(CommentVideoCommentsBean.CommentSubBean bean, View v) {
        showReportDialog(bean.getFrom_user_name(), bean.getId(), bean.getContent());
        return true;
    }

    /**
     * True when every cached reply already has a row, that is, the cache size is at most the
     * container's child count.
     */
    private boolean hasAllSubComments() {
        return commentBean.getSub_comments().size() <= getSubCommentShownCount();
    }

    private int getSubCommentShownCount() {
        return subCommentContainer.getChildCount();
    }

    private void openUserInfo(int userId) {
        // Requires the view to have been inflated with an Activity context, because the context is
        // cast directly.
        UpUserInfoActivity.start((Activity) getContext(), userId);
    }

    /**
     * 弹出评论对话框（回复）
     * @param replyId 回复的评论id
     * @param replyUserId 回复的用户id
     * @param replyUserName 回复的用户name
     * @param replyContent 回复的评论内容
     */
    private void showReplyDialog(int replyId, int replyUserId, String replyUserName, String replyContent) {
        // A logged-out user gets a toast and a login-status post instead of the sheet.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才可以回复评论哦");
            LoginManager.getInstance().postNoLoginStatus();
            return;
        }

        String hint = "回复：@" + replyUserName + " " + replyContent;

        // 创建对话框
        CommentEditSheet sheet = new CommentEditSheet((Activity) getContext(), null, hint);
        // The sheet only collects text; the commit callback sends it with the target's id, author
        // and text.
        sheet.setOnCommitListener(msg ->
                submitReply(replyUserId, replyId, replyContent, replyUserName, msg));
        sheet.show();
    }

    private void submitReply(int replyUserId, int replyId, String replyContent, String replyUserName, String msg) {
        // The reply is filed under this top-level comment's tp, obj_id and id, while replyId and
        // replyUserId identify the exact comment being answered.
        CommentApi.postCommentWithReply(commentBean.getTp(), commentBean.getObj_id(), msg,
                commentBean.getId(),
                replyUserId, replyId, response -> onReplySubmitted(msg, replyId,
                        replyContent, replyUserId, replyUserName, response));
    }

    private void onReplySubmitted(String msg, int replyId, String replyContent, int replyUserId,
                                  String replyUserName, HttpResponse response) {
        // On success the reply is built locally from the returned comment_id and put first in the
        // cache, sub_num grows by one, and the list is redrawn partly expanded so every cached
        // reply shows with the new one on top.
        if (response.isSuccess()) {
            // 插入数据到顶部
            int commentId = JsonUtil.getIntFromJson("comment_id", response.getData());
            CommentVideoCommentsBean.CommentSubBean bean =
                    buildSubComment(commentId, msg, replyId, replyContent, replyUserId, replyUserName);
            if (commentBean.getSub_comments().size() == 0) {
                commentBean.getSub_comments().add(bean);
            } else {
                commentBean.getSub_comments().add(0, bean);
            }
            commentBean.setSub_num(commentBean.getSub_num() + 1);
            setExpandState(PARTLY_EXPANDED);
        } else {
            ToastUtil.showToast("回复失败，msg=" + response.getErrorMessage());
        }
    }

    /**
     * 弹出举报对话框
     */
    private void showReportDialog(String userName, int commentId, String content) {
        // Two-item menu: only the report item leads anywhere, and picking cancel does nothing in
        // onReportOptionSelected.
        BottomMenuBuilder.create(getContext())
                .addItems("举报评论", "取消")
                .setOnItemClickListener((dialog, item) ->
                        onReportOptionSelected(userName, commentId, content, dialog, item))
                .show();
    }

    private void onReportOptionSelected(
            String userName, int commentId, String content,
            BottomSheetDialog dialog,
            String item) {
        if (TextUtils.equals(item, "举报评论")) {
            showReportInputDialog(userName, commentId, content);
        }
    }

    /**
     * 弹出输入举报内容对话框，
     */
    private void showReportInputDialog(String userName, int commentId, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View layout = View.inflate(getContext(), R.layout.dialog_comment_tip_off, null);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.show();

        // String.valueOf turns a null name or content into the text null before escaping, so a
        // missing value still renders.
        TextView textView = layout.findViewById(R.id.content);
        EditText editText = layout.findViewById(R.id.edit_text);
        View cancelBt = layout.findViewById(R.id.cancel_bt);
        View okBt = layout.findViewById(R.id.ok_bt);

        // 用户名和评论内容需转义，避免被当作HTML解析
        textView.setText(Html.fromHtml("您正在举报用户<b>“" + TextUtils.htmlEncode(String.valueOf(userName))
                + "”</b>的评论：<b>“" + TextUtils.htmlEncode(String.valueOf(content)) + "”</b>"));
        cancelBt.setOnClickListener(v -> dialog.dismiss());
        okBt.setOnClickListener(v -> {
            String reportContent = editText.getText().toString();
            // Empty or whitespace-only reasons are rejected with a toast, and the dialog stays
            // open for another try.
            if (TextUtils.isEmpty(reportContent) || TextUtils.isEmpty(reportContent.trim())) {
                ToastUtil.showToast("请输入举报原因");
                return;
            }
            // The dialog closes as soon as the request is sent; the result arrives later as a
            // toast from onReportResult.
            CommentApi.reportComment(commentId, reportContent,
                    response -> onReportResult(response));
            dialog.dismiss();
        });
    }

    private static void onReportResult(HttpResponse response) {
        ToastUtil.showToast(response.isSuccess()
                ? "已举报"
                : "举报失败，code=" + response.getCode() + " msg=" + response.getErrorMessage());
    }

    /**
     * Fills in a reply like one from the server: sender data from the logged-in user, creation
     * time in seconds, zero likes, not liked, an empty recipient avatar, and this comment as
     * parent.
     */
    private CommentVideoCommentsBean.CommentSubBean buildSubComment(
            int id, String content, int replyCommentId, String replyContent, int toUserId, String toUserName) {
        CommentVideoCommentsBean.CommentSubBean bean = new CommentVideoCommentsBean.CommentSubBean();
        bean.setId(id);
        bean.setFrom_user_id(LoginManager.getInstance().getUidAsInt());
        bean.setFrom_user_name(LoginManager.getInstance().getUserInfo().getUserName());
        bean.setFrom_user_avatar(LoginManager.getInstance().getUserInfo().getAvatar());
        bean.setTo_user_id(toUserId);
        bean.setTo_user_name(toUserName);
        bean.setTo_user_avatar("");
        bean.setContent(content);
        bean.setLike_num(0);
        bean.setCreate_time(System.currentTimeMillis() / 1000L);
        bean.setIsLike(false);
        bean.setParent_comment_id(commentBean.getId());
        bean.setReply_comment_id(replyCommentId);
        bean.setReply_content(replyContent);
        return bean;
    }

    /**
     * Called only when the request succeeds, and then with the new liked state, not with a success
     * flag.
     */
    private interface ResultCallback {
        void onResult(boolean isSuccess);
    }

    private void toggleLike(int commentId, boolean isLiked, ResultCallback callback) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才能点赞哦");
            LoginManager.getInstance().postNoLoginStatus();
            return;
        }

        // Asks for the opposite of the current state; on failure the bean and the view stay
        // unchanged and only a toast appears.
        CommentApi.likeComment(commentId, !isLiked, response -> {
            if (response.isSuccess()) {
                callback.onResult(!isLiked);
            } else {
                ToastUtil.showToast("点赞失败");
            }
        });
    }

    /**
     * 加载更多子评论
     */
    private void loadMoreSubComments() {
        // 如果当前缓存有更多的子评论则优先展示
        if (!hasAllSubComments()) {
            // Cached replies that are not yet shown are displayed before any network request.
            appendSubComments();
        } else { // 重新从接口加载一批评论
            // Fetches starting at the number of cached replies: 3 on the first expansion, 10 on
            // later ones. A failed response changes nothing.
            int startIndex = commentBean.getSub_comments().size();
            int needNum = expandState == COLLAPSED ? 3 : 10;
            CommentApi.requestCommentSublist(commentBean.getId(), startIndex, needNum, response -> {
                if (response.isSuccess()) {
                    String sublist = JsonUtil.getStringFromJson("sublist", response.getData());
                    List<CommentVideoCommentsBean.CommentSubBean> subComments =
                            JsonUtil.parseGsonList(sublist, CommentVideoCommentsBean.CommentSubBean.class);
                    // An empty page means the server has no more replies, so sub_num drops to the
                    // cached count. appendSubComments then finds everything shown, and
                    // refreshExpandButton sees shown == sub_num and switches to ALL_EXPANDED with
                    // the collapse label.
                    if (subComments.size() == 0) {
                        commentBean.setSub_num(commentBean.getSub_comments().size());
                    }
                    commentBean.getSub_comments().addAll(subComments);
                    appendSubComments();
                }
            });
        }
    }
}
