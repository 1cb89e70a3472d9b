/*
 * Holds one community notice or event item, filled from a JSON object by parseJson; the getters
 * and the few setters give its fields to the code that lists and opens it.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

/**
 * 社区公告/活动. jumpTp 3 opens linkUrl; any other value opens the community guide page with the
 * type and id.
 */
public class ActivitiesBean extends BaseModel {
    private int id;
    private String title;
    private String text;
    private int jumpTp;
    private String linkUrl;

    @Override
    public void parseJson(String json) {
        // getJsonObject comes from BaseModel; the opt* reads below never throw on absent keys: a
        // missing int becomes 0 and a missing string becomes an empty string.
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("id");
        this.title = jsonObject.optString("title");
        this.text = jsonObject.optString("text");
        this.jumpTp = jsonObject.optInt("jump_tp");
        this.linkUrl = jsonObject.optString("link_url");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public int getJumpTp() {
        return jumpTp;
    }

    public void setJumpTp(int jumpTp) {
        this.jumpTp = jumpTp;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
