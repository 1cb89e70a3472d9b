/*
 * Holds one comment's detail as the server returns it, filled by Gson through field names, and
 * converts it into the list-bean shape used elsewhere. The only logic is toCommentListBean, which
 * maps renamed fields: user_name becomes from_user_name and avatar becomes from_user_avatar.
 */
package com.lanrero.sdk.resource.bean.comment;

/**
 * Detail of one comment, parsed with Gson, so the field names are the JSON keys.
 */
public class CommentVideoDetail {
    /**
     * Null when the response has no comment key, so check it before calling toCommentListBean.
     */
    private CommentBean comment;

    public CommentBean getComment() {
        return comment;
    }

    public static class CommentBean {
        private int id;
        private int video_id;
        private String content;
        private long create_time;  // 秒
        private int from_user_id;
        private String user_name;  // 评论者昵称
        private String avatar;  // 评论者头像
        private int is_follow;  // 1 已关注评论者
        private int like_num;
        private int sub_num;  // 回复总数

        public int getId() {
            return id;
        }

        public int getVideo_id() {
            return video_id;
        }

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getFrom_user_id() {
            return from_user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public int getLike_num() {
            return like_num;
        }

        public int getSub_num() {
            return sub_num;
        }

        /**
         * Copies the detail into the list-bean shape the reply list screen takes: a video comment
         * (tp 0) whose obj_id is the video id.
         */
        public CommentVideoCommentsBean.CommentListBean toCommentListBean() {
            // Fields the detail lacks keep the list bean defaults: is_like 0 so isLiked() is
            // false, sub_comments empty and commentTitle null.
            CommentVideoCommentsBean.CommentListBean commentBean = new CommentVideoCommentsBean.CommentListBean();
            commentBean.setId(id);
            commentBean.setVideo_id(video_id);
            commentBean.setContent(content);
            commentBean.setCreate_time(create_time);
            commentBean.setFrom_user_avatar(avatar);
            commentBean.setIs_follow(is_follow);
            commentBean.setFrom_user_id(from_user_id);
            commentBean.setFrom_user_name(user_name);
            commentBean.setSub_num(sub_num);
            commentBean.setLike_num(like_num);
            // tp and obj_id are fixed rather than copied, since the detail carries no tp; obj_id
            // takes video_id, so a comment on video 42 yields obj_id 42.
            commentBean.setTp(0);
            commentBean.setObj_id(video_id);
            return commentBean;
        }
    }
}
