/*
 * Holds one page of entertainment news plus the cursor for the next request. parseJson sets
 * hasNext from has_next, nextStart from new_start and the item list from list.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EntNewsPageBean extends BaseModel {
    private boolean hasNext = false;
    private int nextStart = 0;
    private List<EntNewsBean> entNewsList = new ArrayList<>();

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        // Only the value 1 counts as true. A value of 0, a missing key or any other number gives
        // false.
        hasNext = jsonObject.optInt("has_next") == 1;
        // Read with optInt, so a missing or non-numeric new_start becomes 0, the same as the
        // field's default.
        nextStart = jsonObject.optInt("new_start");
        entNewsList = (List<EntNewsBean>) JsonUtil.parseJsonList(jsonObject.optString("list"), EntNewsBean.class);
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public int getNextStart() {
        return nextStart;
    }

    public void setNextStart(int nextStart) {
        this.nextStart = nextStart;
    }

    public List<EntNewsBean> getEntNewsList() {
        return entNewsList;
    }

    public void setEntNewsList(List<EntNewsBean> entNewsList) {
        this.entNewsList = entNewsList;
    }
}
