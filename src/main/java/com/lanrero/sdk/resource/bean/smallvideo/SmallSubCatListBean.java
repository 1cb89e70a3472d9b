/*
 * Pairs a tag with a page of resources for one sub-category. parseJson does nothing, so both parts
 * must be supplied through the setters. getName, getResourceList and hasNext delegate to those
 * parts and throw NullPointerException if the matching part is unset.
 */
package com.lanrero.sdk.resource.bean.smallvideo;

import android.text.TextUtils;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.TagBean;

import java.util.List;

public class SmallSubCatListBean extends BaseModel {
    private TagBean tagBean;
    private ResourcePageBean resourcePageBean;

    @Override
    public void parseJson(String json) {

    }

    public TagBean getTagBean() {
        return tagBean;
    }

    public void setTagBean(TagBean tagBean) {
        this.tagBean = tagBean;
    }

    public ResourcePageBean getResourcePageBean() {
        return resourcePageBean;
    }

    public void setResourcePageBean(ResourcePageBean resourcePageBean) {
        this.resourcePageBean = resourcePageBean;
    }

    public String getName(){
        return tagBean.getName();
    }

    public List<ResourceBean> getResourceList(){
        return resourcePageBean.getResourceList();
    }

    public boolean hasNext(){
        return resourcePageBean.isHasNext();
    }

    @Override
    public boolean equals(Object obj) {
        boolean rst = false;
        if(obj instanceof SmallSubCatListBean){
            SmallSubCatListBean bean = (SmallSubCatListBean)obj;
            // Two beans are equal when their tags have the same id and name, and the resource
            // pages take no part in the comparison. TextUtils.equals treats two null names as
            // equal, but both tagBean fields must be set or this line throws.
            rst = bean.tagBean.getId() == tagBean.getId() &&
                    TextUtils.equals(bean.tagBean.getName(), tagBean.getName());
        }
        return rst;
    }
}
