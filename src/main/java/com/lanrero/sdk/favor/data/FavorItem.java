/*
 * Holds one favourite entry parsed from a JSON object: its category id, title and cover.
 */
package com.lanrero.sdk.favor.data;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

/**
 * 收藏项Bean
 */
public class FavorItem extends BaseModel {

    private int categoryId;
    private String title;
    private String cover;

    @Override
    public void parseJson(String jsonStr) {
        JSONObject jsonObject = this.getJsonObject(jsonStr);
        // optInt and optString return 0 and an empty string when a key is missing.
        categoryId = jsonObject.optInt("category_id");
        title = jsonObject.optString("title");
        cover = jsonObject.optString("cover");
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
