/*
 * Carries a single total comment count as an int, which is 0 until set.
 */
package com.lanrero.sdk.resource.bean.comment;

public class CommentVideoNumBean {
    private int all_comment_num;

    public int getAll_comment_num() {
        return all_comment_num;
    }

    public void setAll_comment_num(int all_comment_num) {
        this.all_comment_num = all_comment_num;
    }
}
