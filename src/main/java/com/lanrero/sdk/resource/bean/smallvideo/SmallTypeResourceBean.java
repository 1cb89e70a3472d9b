/*
 * Holds one short video category together with a page of its videos. parseJson reads the same JSON
 * twice: SmallTypeBean parses the category from it, then the video list, has_next and new_start
 * come from the same object. getResourceTypeBean copies the category id and name into a
 * ResourceTypeBean, and equality compares category ids.
 */
package com.lanrero.sdk.resource.bean.smallvideo;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;

import java.util.List;

import org.json.JSONObject;

public class SmallTypeResourceBean extends BaseModel {
    private SmallTypeBean type;
    private List<ResourceBean> resourceList;
    private int hasNext;
    private String newStart;

    @Override
    public void parseJson(String json) {
        // A new SmallTypeBean is created on each parse, so earlier type data is replaced rather
        // than merged.
        type = new SmallTypeBean();
        type.parseJson(json);

        JSONObject jsonObject = getJsonObject(json);
        resourceList = (List<ResourceBean>) JsonUtil.parseJsonList(jsonObject.optString("video_list"), ResourceBean.class);
        // Kept as the raw int; hasNext turns it into a boolean.
        hasNext = jsonObject.optInt("has_next");
        // Unlike nextStart in EntNewsPageBean, this cursor is kept as a string and becomes empty
        // when missing.
        newStart = jsonObject.optString("new_start");
    }

    public ResourceTypeBean getResourceTypeBean(){
        ResourceTypeBean resourceTypeBean = new ResourceTypeBean();
        resourceTypeBean.setCategoryId(type.getId());
        resourceTypeBean.setTypeName(type.getName());
        return resourceTypeBean;
    }

    public SmallTypeBean getType() {
        return type;
    }

    public void setType(SmallTypeBean type) {
        this.type = type;
    }

    public List<ResourceBean> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<ResourceBean> resourceList) {
        this.resourceList = resourceList;
    }

    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public boolean hasNext() {
        // Only 1 means there is another page; 0 or any other value means there is not.
        return hasNext == 1;
    }

    public String getNewStart() {
        return newStart;
    }

    public void setNewStart(String newStart) {
        this.newStart = newStart;
    }

    @Override
    public boolean equals(Object o) {
        // Both beans need a non-null type here. An object of another class falls back to the
        // inherited equals instead of returning false.
        if(o instanceof SmallTypeResourceBean){
            return ((SmallTypeResourceBean)o).type.getId() == this.type.getId();
        }
        return super.equals(o);
    }
}
