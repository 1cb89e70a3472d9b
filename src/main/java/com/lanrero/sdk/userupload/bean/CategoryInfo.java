/*
 * Holds one category parsed from JSON, together with its list of subcategories. The nested
 * SubCategory type parses each child entry the same way, and it also links to its parent through
 * parent_id.
 */
package com.lanrero.sdk.userupload.bean;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategoryInfo extends BaseModel {

    // id category nickname sub_cats

    private int id;
    private String category;
    private String nickname;
    /**
     * Starts as an empty list, but parseJson replaces it with whatever the list parser returns for
     * sub_cats.
     */
    private List<SubCategory> subCats = new ArrayList<>();


    @Override
    public void parseJson(String json) {
        JSONObject jo = getJsonObject(json);

        // The opt getters return 0 or an empty string for missing keys, so a partial object parses
        // without throwing.
        id = jo.optInt("id");
        category = jo.optString("category");
        nickname = jo.optString("nickname");
        subCats = JsonUtil.parseJsonList(jo.optString("sub_cats"), SubCategory.class);
    }

    public String getCategory() {
        return category;
    }

    public List<SubCategory> getSubCats() {
        return subCats;
    }

    /**
     * One child category; parent_id ties it back to the id of the enclosing CategoryInfo.
     */
    public static class SubCategory extends BaseModel {
        // id category parent_id nickname
        private int id;
        private String category;
        private String nickname;
        private int parentId;

        @Override
        public void parseJson(String json) {
            JSONObject jo = getJsonObject(json);
            id = jo.optInt("id");
            category = jo.optString("category");
            nickname = jo.optString("nickname");
            parentId = jo.optInt("parent_id");
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
