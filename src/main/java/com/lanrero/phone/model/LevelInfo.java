package com.lanrero.phone.model;

import org.json.JSONObject;

import com.lanrero.framework.base.BaseModel;

/**
 * One user level (称谓). A new instance, never parsed, is the empty level: "" and 0 everywhere.
 */
public class LevelInfo extends BaseModel {
    private int id;
    private String name = "";
    private String title = "";
    private String description = "";
    private String iconUrl = "";
    private int credit;

    @Override
    public void parseJson(String json) {
        JSONObject object = getJsonObject(json);
        id = object.optInt("id");
        name = object.optString("name");
        title = object.optString("title");
        description = object.optString("desc");
        iconUrl = object.optString("icon");
        // The credit needed to reach this level.
        credit = object.optInt("credit");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The level's name, as shown beside the user name.
     */
    public String getLevelName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getRequiredCredit() {
        return credit;
    }

    public int getCredit() {
        return credit;
    }
}
