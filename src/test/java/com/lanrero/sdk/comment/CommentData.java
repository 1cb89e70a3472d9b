package com.lanrero.sdk.comment;

import static com.lanrero.phone.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.resource.api.CommentApi;

/** Comments written through the app's CommentApi as the user logged in now, for the screens to show. */
final class CommentData {

    private CommentData() {
    }

    private static HttpResponse await(HttpResponse[] answer) {
        assertTrue(waitFor(() -> answer[0] != null));
        assertTrue(answer[0].getRawJson(), answer[0].isSuccess());
        return answer[0];
    }

    /** Posts a comment on a video; its id. */
    static int post(int videoId, String text) {
        HttpResponse[] answer = {null};
        CommentApi.postComment(videoId, text, response -> answer[0] = response);
        return JsonUtil.getIntFromJson("comment_id", await(answer).getData());
    }

    /** Replies to a comment (of a video) written by another user; the reply's id. */
    static int reply(int videoId, int commentId, int toUserId, String text) {
        HttpResponse[] answer = {null};
        CommentApi.postCommentWithReply(0, videoId, text, commentId, toUserId, commentId, response -> answer[0] = response);
        return JsonUtil.getIntFromJson("comment_id", await(answer).getData());
    }

    static void like(int commentId) {
        HttpResponse[] answer = {null};
        CommentApi.likeComment(commentId, true, response -> answer[0] = response);
        await(answer);
    }
}
