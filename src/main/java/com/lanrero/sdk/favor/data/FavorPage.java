/*
 * Holds one page of favourites parsed from JSON: the items, whether more pages follow, and the
 * start value that the next request sends.
 */
package com.lanrero.sdk.favor.data;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收藏列表Bean
 */
public class FavorPage extends BaseModel {

    private boolean hasNext = false;
    private String newStart = "";
    private List<FavorItem> items = new ArrayList<>();

    @Override
    public void parseJson(String jsonStr) {
        JSONObject jsonObject = this.getJsonObject(jsonStr);
        // Only has_next equal to 1 counts as true; a missing key or any other number gives false.
        hasNext = (1 == jsonObject.optInt("has_next"));
        newStart = jsonObject.optString("new_start");
        items = JsonUtil.parseJsonArray(jsonObject.optJSONArray("list"), FavorItem.class);
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public String getNewStart() {
        return newStart;
    }

    public List<FavorItem> getItems() {
        return items;
    }
}
