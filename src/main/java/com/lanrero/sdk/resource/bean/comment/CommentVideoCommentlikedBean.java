/*
 * Holds a list of like records for comments, each with the liker's id, name and avatar, the name
 * of the user liked, the liked content and a creation time. It has only getters and setters.
 * Unlike the BaseModel beans in this package it has no parseJson, so whatever fills it must set
 * the fields or call the setters.
 */
package com.lanrero.sdk.resource.bean.comment;

import java.util.List;

public class CommentVideoCommentlikedBean {
    /**
     * Stays null until setLiked_list is called, so callers that iterate it must check for null
     * first.
     */
    private List<LikedListBean> liked_list;

    public List<LikedListBean> getLiked_list() {
        return liked_list;
    }

    public void setLiked_list(List<LikedListBean> liked_list) {
        this.liked_list = liked_list;
    }

    /**
     * One like record. Every field keeps its Java default, 0 or null, until its setter runs.
     */
    public static class LikedListBean {
        private int id;
        private String liked_by_user_id;
        private String liked_by_user_name;
        /**
         * Held as an int, so this code fixes no unit for the value and cannot hold anything above
         * Integer.MAX_VALUE.
         */
        private int create_time;
        private String liked_by_user_avatar;
        private String to_user_name;
        private String content;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLiked_by_user_id() {
            return liked_by_user_id;
        }

        public void setLiked_by_user_id(String liked_by_user_id) {
            this.liked_by_user_id = liked_by_user_id;
        }

        public String getLiked_by_user_name() {
            return liked_by_user_name;
        }

        public void setLiked_by_user_name(String liked_by_user_name) {
            this.liked_by_user_name = liked_by_user_name;
        }

        public String getLiked_by_user_avatar() {
            return liked_by_user_avatar;
        }

        public void setLiked_by_user_avatar(String liked_by_user_avatar) {
            this.liked_by_user_avatar = liked_by_user_avatar;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public void setTo_user_name(String to_user_name) {
            this.to_user_name = to_user_name;
        }

        public int getCreate_time() {
            return create_time;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }
    }
}
