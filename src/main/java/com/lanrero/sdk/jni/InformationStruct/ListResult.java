/*
 * Carries a VideoSummary array, null until set, alongside has_next and new_start values.
 */
package com.lanrero.sdk.jni.InformationStruct;

public class ListResult {
    public int has_next = 0;
    public String new_start = "";
    public VideoSummary[] list;
}
