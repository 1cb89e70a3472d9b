/*
 * Parses one page of the user's works from JSON: the items, whether more pages follow, the next
 * start value, and two totals.
 */
package com.lanrero.sdk.userupload.bean;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 分页列表 */
public class WorkPage extends BaseModel {

    // has_next new_start list denied_total work_total

    private boolean hasNext = false;
    private String newStart = "";
    private List<WorkItem> list = new ArrayList<>(); //列表集合
    private int deniedTotal = 0;
    private int workTotal = 0;

    @Override
    public void parseJson(String json) {
        JSONObject jo = getJsonObject(json);

        // has_next is an integer flag; only 1 means more pages, and a missing key or any other
        // value gives false.
        hasNext = jo.optInt("has_next") == 1;
        // Kept as the raw string returned, for the caller to pass back when asking for the next
        // page.
        newStart = jo.optString("new_start");
        deniedTotal = jo.optInt("denied_total");
        workTotal = jo.optInt("work_total");
        // Each element of "list" becomes a WorkItem, replacing the empty default list.
        list = JsonUtil.parseJsonList(jo.optString("list"), WorkItem.class);
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public String getNewStart() {
        return newStart;
    }

    public List<WorkItem> getList() {
        return list;
    }

    public void setList(List<WorkItem> list) {
        this.list = list;
    }

    public int getDeniedTotal() {
        return deniedTotal;
    }

    public void setDeniedTotal(int deniedTotal) {
        this.deniedTotal = deniedTotal;
    }

    public int getWorkTotal() {
        return workTotal;
    }
}
