/*
 * Holds one task read from JSON: its id from task_id, a title, a donuts value and a times count.
 * parseJson uses optInt and optString, so an absent key yields 0 or an empty string instead of an
 * exception.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

public class DonutsTaskBean extends BaseModel {
    private int id;
    private String title;
    private int donutsNum;
    /**
     * Stored exactly as read; this class never compares it or changes it.
     */
    private int times;

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("task_id");
        this.title = jsonObject.optString("title");
        this.donutsNum = jsonObject.optInt("donuts");
        this.times = jsonObject.optInt("times");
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

    public int getDonutsNum() {
        return donutsNum;
    }

    public void setDonutsNum(int donutsNum) {
        this.donutsNum = donutsNum;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
