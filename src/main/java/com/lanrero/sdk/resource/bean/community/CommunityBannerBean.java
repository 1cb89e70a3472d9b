/*
 * Models one slide of the community home banner, filled field by field from a JSON object in
 * parseJson and read back only through getters, so the class itself offers no way to change a
 * value after parsing.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

/**
 * 社区首页banner. jumpTp 3 opens linkUrl; any other value opens the community guide page with the
 * type and id.
 */
public class CommunityBannerBean extends BaseModel {
    private int id;
    private String title;
    private String thumb;
    private String text;
    private int jumpTp;
    private String linkUrl;

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("id");
        this.title = jsonObject.optString("title");
        this.thumb = jsonObject.optString("thumb");
        this.text = jsonObject.optString("text");
        // A missing or non-numeric jump_tp reads as 0, which falls under the any-other-value case
        // described above.
        this.jumpTp = jsonObject.optInt("jump_tp");
        this.linkUrl = jsonObject.optString("link_url");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getText() {
        return text;
    }

    public int getJumpTp() {
        return jumpTp;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
