/*
 * Wraps the video and star comment endpoints in static calls on HttpExecutor. Read calls build
 * RequestParams, call callback.onStart, then execute the endpoint with a lambda that passes the
 * HttpResponse to a private parse method. That method turns the response data into a bean with
 * JsonUtil, wraps it in a ParsedResponse that keeps the original response, and calls onSuccess.
 * Write calls such as liking, posting and reporting pass the caller's HttpCallback straight to
 * execute. Posting goes through sendComment, which rejects shield words and over-long text locally
 * before any request is built.
 */
package com.lanrero.sdk.resource.api;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.http.HttpRequest;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.resource.bean.comment.CommentVideoAllCommentBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentlikedBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoCommentsBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoDetail;
import com.lanrero.sdk.resource.bean.comment.CommentVideoNumBean;
import com.lanrero.sdk.resource.bean.comment.CommentVideoSublistBean;

import java.util.Locale;

public class CommentApi extends HttpExecutor {

    /**
     * Fetches comment counts for one resource, sending resId as id and resType as tp. onStart
     * fires before the request is issued, and parseCommentVideoNum delivers the result.
     */
    public static void getCommentVideoNum(int resId, int resType, final SimpleHttpCallback<CommentVideoNumBean> callback) {
        RequestParams params = new RequestParams();
        params.add("id", resId);
        params.add("tp", resType);
        if (callback != null) {
            callback.onStart();
        }
        execute(ApiEndpoint.GetCommentVideoAllcount, params, response -> parseCommentVideoNum(callback, response));
    }

    /**
     * Parses the response data into CommentVideoNumBean without checking isSuccess. The
     * ParsedResponse keeps the original response, so its status and code travel with the bean. The
     * callback parameter is raw-typed, so the bean type is not checked against the caller's
     * generic type.
     */
    private static void parseCommentVideoNum(SimpleHttpCallback callback, HttpResponse response) {
        String json = response.getData();
        CommentVideoNumBean item = JsonUtil.parseObject(json, CommentVideoNumBean.class);
        ParsedResponse<CommentVideoNumBean> parsedResponse = new ParsedResponse<>(response);
        parsedResponse.setResult(item);
        if (callback != null) {
            callback.onSuccess(parsedResponse);
        }
    }


    /**
     * 获取更多评论
     */
    public static void getCommentSublist(int commentId, int offset, int maxNum,
                                      final SimpleHttpCallback<CommentVideoSublistBean> callback) {
        if (callback != null) {
            callback.onStart();
        }
        // Reuses the public requestCommentSublist so both entry points send the same parameters.
        // Only the response handling differs.
        requestCommentSublist(commentId, offset, maxNum, response -> parseCommentSublist(callback, response));
    }

    private static void parseCommentSublist(SimpleHttpCallback callback, HttpResponse response) {
        String json = response.getData();
        CommentVideoSublistBean item = JsonUtil.parseObject(json, CommentVideoSublistBean.class);
        ParsedResponse<CommentVideoSublistBean> parsedResponse = new ParsedResponse<>(response);
        parsedResponse.setResult(item);
        if (callback != null) {
            callback.onSuccess(parsedResponse);
        }
    }

    /**
     * 请求回复列表
     */
    public static void requestCommentSublist(int commentId, int offset, int maxNum,
                                      final HttpCallback callback) {
        // Untyped variant: the caller receives the raw HttpResponse and parses it itself. offset
        // and max_num page through the replies under comment_id.
        RequestParams params = new RequestParams();
        params.add("comment_id", commentId);
        params.add("offset", offset);
        params.add("max_num", maxNum);
        execute(ApiEndpoint.GetCommentVideoSublist, params, callback);
    }

    /**
     * 获取视频评论
     */
    public static void getVideoComments(int videoId, int sortBy, int offset, int pageSize, final SimpleHttpCallback<CommentVideoCommentsBean> callback) {
        // Requests one video's comment page. sort_by is passed through as given, and pageSize goes
        // out under max_num like the other paged calls here.
        RequestParams params = new RequestParams();
        params.add("video_id", videoId);
        params.add("sort_by", sortBy);
        params.add("offset", offset);
        params.add("max_num", pageSize);
        if (callback != null) {
            callback.onStart();
        }
        execute(ApiEndpoint.GetCommentVideoComments, params, response -> parseVideoComments(callback, response));
    }

    private static void parseVideoComments(SimpleHttpCallback callback, HttpResponse response) {
        String json = response.getData();
        CommentVideoCommentsBean item = JsonUtil.parseObject(json, CommentVideoCommentsBean.class);
        ParsedResponse<CommentVideoCommentsBean> parsedResponse = new ParsedResponse<>(response);
        parsedResponse.setResult(item);
        if (callback != null) {
            callback.onSuccess(parsedResponse);
        }
    }

    /**
     * 获取全部评论
     */
    public static void getAllComments(int offset, int maxNum, int commentType, final SimpleHttpCallback<CommentVideoAllCommentBean> callback) {
        // No video or star id is sent; only the paging values and comment_type go with this
        // request.
        RequestParams params = new RequestParams();
        params.add("offset", offset);
        params.add("max_num", maxNum);
        params.add("comment_type", commentType);
        if (callback != null) {
            callback.onStart();
        }
        execute(ApiEndpoint.GetCommentVideoAllComment, params, response -> parseAllComments(callback, response));
    }

    private static void parseAllComments(SimpleHttpCallback callback, HttpResponse response) {
        String json = response.getData();
        CommentVideoAllCommentBean item = JsonUtil.parseObject(json, CommentVideoAllCommentBean.class);
        ParsedResponse<CommentVideoAllCommentBean> parsedResponse = new ParsedResponse<>(response);
        parsedResponse.setResult(item);
        if (callback != null) {
            callback.onSuccess(parsedResponse);
        }
    }

    /**
     * 点赞评论，state 1 点赞，2 取消
     */
    public static void likeComment(int commentId, boolean postUp, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("comment_id", commentId);
        // Maps postUp to the state flag: true sends 1 (like) and false sends 2 (cancel).
        params.add("state", postUp ? 1 : 2);
        execute(ApiEndpoint.CommentVideoLike, params, callback);
    }

    /**
     * 获取用户已经点赞的评论
     */
    public static void getLikedComments(int offset, int maxNum, final SimpleHttpCallback<CommentVideoCommentlikedBean> callback) {
        // No user id is part of this request, only offset and max_num.
        RequestParams params = new RequestParams();
        params.add("offset", offset);
        params.add("max_num", maxNum);
        if (callback != null) {
            callback.onStart();
        }
        execute(ApiEndpoint.CommentVideoCommentliked, params, response -> parseLikedComments(callback, response));
    }

    private static void parseLikedComments(SimpleHttpCallback callback, HttpResponse response) {
        String json = response.getData();
        CommentVideoCommentlikedBean item = JsonUtil.parseObject(json, CommentVideoCommentlikedBean.class);
        ParsedResponse<CommentVideoCommentlikedBean> parsedResponse = new ParsedResponse<>(response);
        parsedResponse.setResult(item);
        if (callback != null) {
            callback.onSuccess(parsedResponse);
        }
    }

    /**
     * 获取评论详细
     */
    public static void getCommentDetail(int commentId, final SimpleHttpCallback<CommentVideoDetail.CommentBean> callback) {
        RequestParams params = new RequestParams();
        params.add("comment_id", commentId);
        if (callback != null) {
            callback.onStart();
        }
        execute(ApiEndpoint.GetCommentVideoDetail, params, response -> parseCommentDetail(callback, response));
    }

    /**
     * Unlike the other parse methods, this one checks isSuccess. On success it parses a
     * CommentVideoDetail and stores only its nested CommentBean. On failure it shows a toast and
     * stores no result. callback.onSuccess runs on both branches, so a caller can receive a
     * ParsedResponse whose result was never set.
     */
    private static void parseCommentDetail(SimpleHttpCallback callback, HttpResponse response) {
        ParsedResponse<CommentVideoDetail.CommentBean> parsedResponse = new ParsedResponse<>(response);
        if (response.isSuccess()) {
            String json = response.getData();
            CommentVideoDetail item = JsonUtil.parseObject(json, CommentVideoDetail.class);
            parsedResponse.setResult(item.getComment());
        } else {
            ToastUtil.showToast("获取信息失败");
        }
        if (callback != null) {
            callback.onSuccess(parsedResponse);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 明星评论接口

    /**
     * 获取明星评论
     */
    public static void getStarComments(int starId, int sortBy, int offset, int pageSize,
                                       final SimpleHttpCallback<CommentVideoCommentsBean> callback) {
        // Sends the same parameters as getVideoComments, with star_id in place of video_id. The
        // response also parses into CommentVideoCommentsBean, so one list bean serves both.
        RequestParams params = new RequestParams();
        params.add("star_id", starId);
        params.add("sort_by", sortBy);
        params.add("offset", offset);
        params.add("max_num", pageSize);
        if (callback != null) {
            callback.onStart();
        }
        execute(ApiEndpoint.GetCommentStarComments, params, response -> parseStarComments(callback, response));
    }

    private static void parseStarComments(SimpleHttpCallback callback, HttpResponse response) {
        String json = response.getData();
        CommentVideoCommentsBean item = JsonUtil.parseObject(json, CommentVideoCommentsBean.class);
        ParsedResponse<CommentVideoCommentsBean> parsedResponse = new ParsedResponse<>(response);
        parsedResponse.setResult(item);
        if (callback != null) {
            callback.onSuccess(parsedResponse);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 发布评论相关
    // tp: 0 影片评论，2 明星评论

    /**
     * 发布评论
     */
    public static void postComment(int videoId, String content, final HttpCallback callback) {
        // Top-level video comment: tp 0 routes to CommentVideoNew. commentType 0 keeps the reply
        // fields out of the request, so the trailing zeros are never sent.
        sendComment(0, videoId, content, 0, 0, 0, 0, callback);
    }

    /**
     * 发布明星评论
     */
    public static void postStarComment(int starId, String content, final HttpCallback callback) {
        // tp 2 routes to CommentStarNew. As with postComment, the zero reply ids are dropped by
        // sendComment.
        sendComment(2, starId, content, 0, 0, 0 ,0, callback);
    }

    /**
     * 回复评论
     */
    public static void postCommentWithReply(int tp, int objId, String content,
                                            int fatherId, int toUserId, int replyId, final HttpCallback callback) {
        // Always a reply (commentType 1), so fatherId, toUserId and replyId are all sent. tp must
        // be 0 or 2; any other value reaches the throw in sendComment once the local checks pass.
        sendComment(tp, objId, content, 1, fatherId, toUserId, replyId, callback);
    }

    /**
     * Validates a new comment, then dispatches it. The shield-word check runs first, then the
     * length check, then the parameters are built and tp picks the endpoint. A local rejection
     * posts an error response to callback.onResult via AppContext.runOnMain and returns without a
     * request. With a null callback the rejection is simply dropped. content must be non-null.
     */
    private static void sendComment(int tp, int objId, String content, int commentType,
                                    int fatherId, int toUserId, int replyId, final HttpCallback callback) {
        //评论敏感词检测
        if (ShieldWordApi.containsShieldWord(content)) {
            if (callback != null) {
                AppContext.runOnMain(() -> onSensitiveWordsRejected(callback));
            }
            return;
        }
        //评论长度限制
        if (content.length() > COMMENT_MAX_LEN) {
            if (callback != null) {
                AppContext.runOnMain(() -> onCommentTooLong(callback));
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.add("tp", tp);
        params.add("obj_id", objId);
        params.add("content", content);
        params.add("comment_type", commentType);
        // comment_type 1 为回复
        if (commentType == 1) {
            params.add("father_comment_id", fatherId);
            params.add("to_user_id", toUserId);
            params.add("reply_id", replyId);
        }
        // An unsupported tp is found only here, after the params are built. The
        // IllegalArgumentException is thrown on the caller's thread and is not delivered to the
        // callback.
        if (tp == 0) {
            execute(ApiEndpoint.CommentVideoNew, params, callback);
        } else if (tp == 2) {
            execute(ApiEndpoint.CommentStarNew, params, callback);
        } else {
            throw new IllegalArgumentException("暂不支持的评论类型，请检查tp参数");
        }
    }

    /**
     * The length check in sendComment and the message built in onCommentTooLong both read this
     * limit, so changing it updates both.
     */
    private static final int COMMENT_MAX_LEN = 36;

    private static void onSensitiveWordsRejected(HttpCallback callback) {
        // Builds a failure HttpResponse locally, so the caller handles the rejection through the
        // same onResult path as a server error.
        HttpResponse response = HttpRequest.buildErrorResponse("评论失败，内容包含非法词");
        callback.onResult(response);
    }

    private static void onCommentTooLong(HttpCallback callback) {
        // With COMMENT_MAX_LEN at 36 the %d slot becomes 36. Locale.CHINA fixes how the number is
        // formatted.
        String error = String.format(Locale.CHINA, "评论最多%d个字，超出限制", COMMENT_MAX_LEN);
        HttpResponse response = HttpRequest.buildErrorResponse(error);
        callback.onResult(response);
    }

    /**
     * 举报评论
     */
    public static void reportComment(int commentId, String reason, final HttpCallback callback) {
        // reason is sent as free text under reason_desc, alongside the comment id.
        RequestParams params = new RequestParams();
        params.add("comment_id", commentId);
        params.add("reason_desc", reason);
        execute(ApiEndpoint.CommentComplain, params, callback);
    }

}
