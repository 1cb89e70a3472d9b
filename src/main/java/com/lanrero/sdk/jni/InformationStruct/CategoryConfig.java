/*
 * Plain holder for a category's id, category text and tp value, all defaulting to zero or empty.
 */
package com.lanrero.sdk.jni.InformationStruct;

public class CategoryConfig {
    public long id = 0;
    public String category = "";
    public int tp = 0;
}
