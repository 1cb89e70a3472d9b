/*
 * Parses one page of a star's works: the resource list, whether more pages follow, and the offset
 * to ask for the next page.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One page of a star's works, paged by a numeric offset like EntNewsPageBean.
 */
public class StarWorksPageBean extends BaseModel {
    private boolean hasNext = false;
    private int nextStart = 0;
    private List<ResourceBean> resourceList = new ArrayList<>();

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        // Only has_next == 1 counts as true.
        hasNext = jsonObject.optInt("has_next") == 1;
        // The offset comes from the key "new_start", not "next_start", and stays 0 when the key is
        // absent.
        nextStart = jsonObject.optInt("new_start");
        // JsonUtil.parseJsonList builds ResourceBean items from the "list" array string; its
        // result is cast unchecked and replaces the empty list the field starts with.
        resourceList = (List<ResourceBean>) JsonUtil.parseJsonList(jsonObject.optString("list"), ResourceBean.class);
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public int getNextStart() {
        return nextStart;
    }

    public List<ResourceBean> getResourceList() {
        return resourceList;
    }
}
