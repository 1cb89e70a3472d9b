package com.lanrero.sdk.resource.bean.comment;

import java.util.List;

/**
 * The current user's own comments and replies, parsed with Gson, so the field names are the JSON
 * keys. comment_list stays null when the key is missing.
 */
public class CommentVideoAllCommentBean {
    private List<CommentListBean> comment_list;

    public List<CommentListBean> getComment_list() {
        return comment_list;
    }

    public static class CommentListBean {
        private int id;
        private String content;
        private long create_time;  // 秒
        private String from_user_name;
        private String to_user_name;
        private int parent_comment_id;  // 被回复的评论
        private String parent_content;  // 被回复的内容

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getFrom_user_name() {
            return from_user_name;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public int getParent_comment_id() {
            return parent_comment_id;
        }

        public String getParent_content() {
            return parent_content;
        }
    }
}
