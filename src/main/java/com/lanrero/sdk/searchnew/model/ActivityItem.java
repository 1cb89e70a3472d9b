/*
 * Holds one activity entry read from a JSON object. parseJson fills every field from snake_case
 * keys, but only the id, title and banner can be read afterwards. Being Serializable lets
 * SearchNewsActivity receive lists of these as an Intent extra.
 */
package com.lanrero.sdk.searchnew.model;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

public class ActivityItem extends BaseModel implements java.io.Serializable {
    private int activityId;
    private int userId;
    private String title;
    private long startTime;
    private long endTime;
    private String banner;
    private long addTime;
    private int appId;
    private int starId;
    private String content;
    private int state;

    @Override
    public void parseJson(String jsonString) {
        JSONObject json = getJsonObject(jsonString);
        // The JSON key "id" maps to activityId. The optInt, optLong and optString calls fall back
        // to 0 or an empty string when a key is absent, so a partial object still parses.
        activityId = json.optInt("id");

        userId = json.optInt("uid");
        title = json.optString("title");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
        banner = json.optString("banner");
        addTime = json.optLong("add_time");
        appId = json.optInt("app_id");
        starId = json.optInt("star_id");
        content = json.optString("content");
        state = json.optInt("state");
    }

    public int getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }
}
