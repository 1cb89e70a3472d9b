/*
 * Describes one category parsed from a JSON object: its id, category name, tp and show_tp.
 * Equality and hashing use categoryId only, and isTimingVideo tests one fixed tp and show_tp pair.
 */
package com.lanrero.sdk.resource.bean;

import android.util.Log;

import com.lanrero.framework.base.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

public class ResourceTypeBean extends BaseModel implements Serializable {
    /**
     * The -1 default holds only for unparsed beans: optInt gives 0 when id is missing.
     */
    private int categoryId = -1;  //  分类ID
    private String typeName;       //  分类名称

    private int tp;      //  分类类型

    private int showTp;    //  展示类型

    public final static int TP_HOME_FOCUS = 1;
    public final static int TP_COMPREHENSIVE = 2;
    public final static int TP_CUSTOM = 3;
    public final static int TP_TAG = 100;


    @Override
    public void parseJson(String json) {
        JSONObject categoryJson = getJsonObject(json);
        this.categoryId = categoryJson.optInt("id");
        this.typeName = categoryJson.optString("category");
        this.tp = categoryJson.optInt("tp");
        this.showTp = categoryJson.optInt("show_tp");
        // Logs each parsed category's id, name, tp and showTp at debug level.
        Log.d("ResourceTypeBean", "parseJson: categoryId=" + categoryId + " name=" + typeName + " tp=" + tp
                + " showTp=" + showTp);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    @Override
    public int hashCode() {
        return categoryId;
    }

    /**
     * Two categories with the same categoryId are equal whatever their names, in line with
     * hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ResourceTypeBean) {
            if (((ResourceTypeBean) obj).categoryId == this.categoryId) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when tp is 4 and showTp is 11 together; either value alone is not enough.
     */
    public boolean isTimingVideo() {
        return tp == 4 && showTp == 11;
    }
}
