/*
 * Ties an array of VideoSummary entries, null until assigned, to a category id.
 */
package com.lanrero.sdk.jni.InformationStruct;

public class CategoryVideos {
    public long category_id = 0;
    public VideoSummary[] list;
}
