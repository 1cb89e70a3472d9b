package com.lanrero.sdk.resource.bean;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One entry of the recommendations list: a category and the resources recommended in it.
 */
public class HotResourceBean extends BaseModel {
    private int typeId;     //  分类ID
    private int tp;         //  分类类型
    private int showTp;     //  展示类型
    private List<ResourceBean> resourceList = new ArrayList<>();

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.typeId = jsonObject.optInt("category_id");
        this.tp = jsonObject.optInt("tp");
        this.showTp = jsonObject.optInt("show_tp");
        this.resourceList = (List<ResourceBean>) JsonUtil.parseJsonList(jsonObject.optString("list"), ResourceBean.class);
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Same rule as ResourceTypeBean: needs both tp 4 and show_tp 11.
     */
    public boolean isTimingVideo() {
        return tp == 4 && showTp == 11;
    }

    public List<ResourceBean> getResourceList() {
        return resourceList;
    }
}
