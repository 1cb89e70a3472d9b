package com.lanrero.sdk.resource.bean.comment;

import java.util.List;

/**
 * One batch of replies to a comment, parsed with Gson, so the field names are the JSON keys.
 * sublist stays null when the key is missing.
 */
public class CommentVideoSublistBean {
    private List<SublistBean> sublist;

    public List<SublistBean> getSublist() {
        return sublist;
    }

    public static class SublistBean {
        private int id;
        private String content;
        private int from_user_id;
        private String from_user_name;
        private String from_user_avatar;
        private int to_user_id;
        private String to_user_name;
        private int is_like;  // 1 已点赞
        private int like_num;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getFrom_user_id() {
            return from_user_id;
        }

        public String getFrom_user_name() {
            return from_user_name;
        }

        public String getFrom_user_avatar() {
            return from_user_avatar;
        }

        public int getTo_user_id() {
            return to_user_id;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public void setIs_like(int is_like) {
            this.is_like = is_like;
        }

        public int getLike_num() {
            return like_num;
        }

        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        /**
         * is_like is 1 when the current user has liked the comment.
         */
        public boolean isLiked() {
            return is_like == 1;
        }
    }
}
