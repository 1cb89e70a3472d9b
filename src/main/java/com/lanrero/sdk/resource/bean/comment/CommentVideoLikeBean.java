/*
 * Carries a single like count as an int, which is 0 until set.
 */
package com.lanrero.sdk.resource.bean.comment;

public class CommentVideoLikeBean {

    private int like_num;

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }
}
