package com.lanrero.sdk.resource.bean.comment;

/**
 * Result of posting a comment. The caller only checks the response status, so no field is read.
 */
public class CommentVideoNewBean {
}
