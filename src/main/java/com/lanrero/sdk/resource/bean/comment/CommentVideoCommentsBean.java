/*
 * Models a page of comments as Gson-filled objects: the outer bean carries the top-level list,
 * each CommentListBean is one comment with a reply count and the replies that came with it, and
 * each CommentSubBean is one reply. Both inner classes have setters so code can build an entry
 * without JSON, as CommentVideoDetail.CommentBean.toCommentListBean does, and update it in place
 * after a like. Yes/no flags are ints where 1 means yes, and isLiked and setIsLike convert them to
 * and from boolean.
 */
package com.lanrero.sdk.resource.bean.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a video or a star, parsed with Gson, so the field names are the JSON keys.
 * comment_list stays null when the key is missing.
 */
public class CommentVideoCommentsBean {
    /**
     * Callers must null-check before iterating; an empty JSON array gives an empty list instead.
     */
    private List<CommentListBean> comment_list;

    public List<CommentListBean> getComment_list() {
        return comment_list;
    }

    /**
     * One top-level comment with the first few replies. Serializable because it is passed to the
     * reply list screen in a bundle.
     */
    public static class CommentListBean implements Serializable {
        private int id;
        private int tp;  // 0 影片评论，2 明星评论
        /**
         * For a video comment built by toCommentListBean this equals video_id.
         */
        private int obj_id;  // 被评论对象id
        private int video_id;
        private String content;
        /**
         * Multiply by 1000 before handing it to millisecond-based APIs such as java.util.Date.
         */
        private long create_time;  // 秒
        private int from_user_id;
        private String from_user_name;
        private String from_user_avatar;
        private int is_follow;  // 1 已关注评论者
        private int is_like;  // 1 已点赞
        private int like_num;
        /**
         * Can exceed sub_comments.size(), because only the first few replies come back with the
         * comment.
         */
        private int sub_num;  // 回复总数
        /**
         * The initializer runs through the implicit no-arg constructor, so a missing key or a bean
         * built in code leaves an empty list rather than null.
         */
        private List<CommentSubBean> sub_comments = new ArrayList<>();  // 已带回的回复
        /**
         * Gson fills it only from a commentTitle key; with no such key and no setter it stays
         * null.
         */
        private String commentTitle;

        public int getId() {
            return id;
        }

        /**
         * Setters let code fill a bean without JSON, as the detail-to-list copy does field by
         * field.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getTp() {
            return tp;
        }

        public void setTp(int tp) {
            this.tp = tp;
        }

        public int getObj_id() {
            return obj_id;
        }

        public void setObj_id(int obj_id) {
            this.obj_id = obj_id;
        }

        public void setVideo_id(int video_id) {
            this.video_id = video_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public int getFrom_user_id() {
            return from_user_id;
        }

        public void setFrom_user_id(int from_user_id) {
            this.from_user_id = from_user_id;
        }

        public String getFrom_user_name() {
            return from_user_name;
        }

        public void setFrom_user_name(String from_user_name) {
            this.from_user_name = from_user_name;
        }

        public String getFrom_user_avatar() {
            return from_user_avatar;
        }

        public void setFrom_user_avatar(String from_user_avatar) {
            this.from_user_avatar = from_user_avatar;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(int is_follow) {
            this.is_follow = is_follow;
        }

        public int getIs_like() {
            return is_like;
        }

        /**
         * Writes the raw flag, bypassing the boolean form; a value such as 2 makes isLiked false.
         */
        public void setIs_like(int is_like) {
            this.is_like = is_like;
        }

        public int getLike_num() {
            return like_num;
        }

        /**
         * setIsLike leaves like_num untouched, so a like toggle that should show a new count
         * updates both, for example 5 to 6 on setIsLike(true).
         */
        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public int getSub_num() {
            return sub_num;
        }

        public void setSub_num(int sub_num) {
            this.sub_num = sub_num;
        }

        public List<CommentSubBean> getSub_comments() {
            return sub_comments;
        }

        public String getCommentTitle() {
            return commentTitle;
        }

        /**
         * is_like is 1 when the current user has liked the comment.
         */
        public boolean isLiked() {
            // Any value other than 1, including 0 from a missing key, reads as not liked.
            return is_like == 1;
        }

        public void setIsLike(boolean isLike) {
            // Writes 1 or 0, so isLiked afterwards returns exactly the value passed in.
            this.is_like = isLike ? 1 : 0;
        }
    }

    /**
     * One reply under a top-level comment.
     */
    public static class CommentSubBean implements Serializable {
        /**
         * Replies carry their own like state, so each can be liked apart from the top-level
         * comment it sits under.
         */
        private int id;
        private String content;
        private long create_time;  // 秒
        private int from_user_id;
        private String from_user_name;
        private String from_user_avatar;
        private int to_user_id;
        private String to_user_name;
        private String to_user_avatar;
        private int is_like;  // 1 已点赞
        private int like_num;
        private int parent_comment_id;  // 所属的一级评论
        private int reply_comment_id;  // 被回复的评论
        private String reply_content;  // 被回复的内容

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

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public int getFrom_user_id() {
            return from_user_id;
        }

        public void setFrom_user_id(int from_user_id) {
            this.from_user_id = from_user_id;
        }

        public String getFrom_user_name() {
            return from_user_name;
        }

        public void setFrom_user_name(String from_user_name) {
            this.from_user_name = from_user_name;
        }

        public String getFrom_user_avatar() {
            return from_user_avatar;
        }

        public void setFrom_user_avatar(String from_user_avatar) {
            this.from_user_avatar = from_user_avatar;
        }

        public int getTo_user_id() {
            return to_user_id;
        }

        public void setTo_user_id(int to_user_id) {
            this.to_user_id = to_user_id;
        }

        public String getTo_user_name() {
            return to_user_name;
        }

        public void setTo_user_name(String to_user_name) {
            this.to_user_name = to_user_name;
        }

        public void setTo_user_avatar(String to_user_avatar) {
            this.to_user_avatar = to_user_avatar;
        }

        public int getLike_num() {
            return like_num;
        }

        /**
         * As in the top-level bean, setIsLike here leaves like_num alone, so both are updated
         * together on a toggle.
         */
        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public void setParent_comment_id(int parent_comment_id) {
            this.parent_comment_id = parent_comment_id;
        }

        public void setReply_comment_id(int reply_comment_id) {
            this.reply_comment_id = reply_comment_id;
        }

        public String getReply_content() {
            return reply_content;
        }

        public void setReply_content(String reply_content) {
            this.reply_content = reply_content;
        }

        /**
         * is_like is 1 when the current user has liked the comment.
         */
        public boolean isLiked() {
            // Only 1 counts as liked; 0 from a missing key or any other value reads as not liked.
            return is_like == 1;
        }

        public void setIsLike(boolean isLike) {
            // Writes 1 or 0, matching the values isLiked tests.
            this.is_like = isLike ? 1 : 0;
        }
    }
}
