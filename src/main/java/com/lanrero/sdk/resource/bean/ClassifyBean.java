/*
 * Groups a resource type, its list of resources and a tag into one unit, along with a flag that
 * controls whether a "more" option is shown. Every value is set from outside through setters, and
 * the class does no parsing of its own.
 */
package com.lanrero.sdk.resource.bean;

import com.lanrero.framework.base.BaseModel;

import java.util.List;

public class ClassifyBean extends BaseModel {

    private ResourceTypeBean typeBean;
    /**
     * Null until setResourceList is called.
     */
    private List<ResourceBean> resourceList;
    private TagBean tagBean;
    /**
     * Starts as true, so a new instance shows "more" until setShowMore(false) is called.
     */
    private boolean showMore = true;

    public ResourceTypeBean getTypeBean() {
        return typeBean;
    }

    public void setTypeBean(ResourceTypeBean typeBean) {
        this.typeBean = typeBean;
    }

    public List<ResourceBean> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<ResourceBean> resourceList) {
        this.resourceList = resourceList;
    }

    public TagBean getTagBean() {
        return tagBean;
    }

    public void setTagBean(TagBean tagBean) {
        this.tagBean = tagBean;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
