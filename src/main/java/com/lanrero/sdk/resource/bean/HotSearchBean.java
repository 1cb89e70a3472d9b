package com.lanrero.sdk.resource.bean;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

/**
 * One hot-search entry. tp 0 is a listed hot keyword, tp 1 a default keyword shown as the hint.
 */
public class HotSearchBean extends BaseModel {
    private String title;
    private int tp;
    private String icon;    //  图标地址

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.title = jsonObject.optString("title");
        this.tp = jsonObject.optInt("tp");
        this.icon = jsonObject.optString("icon");
    }

    public String getTitle() {
        return title;
    }

    public int getTp() {
        return tp;
    }

    public String getIcon() {
        return icon;
    }
}
