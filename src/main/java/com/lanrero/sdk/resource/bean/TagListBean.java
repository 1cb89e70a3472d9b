package com.lanrero.sdk.resource.bean;

import com.lanrero.framework.base.BaseModel;

import java.util.List;

/**
 * The tag row of a home list: holds the first-level tags of one page. It is built in code from a
 * parsed TagBean list, never from JSON. tagList stays null until it is set.
 */
public class TagListBean extends BaseModel {
    private List<TagBean> tagList;

    public List<TagBean> getTagList() {
        return tagList;
    }

    public void setTagList(List<TagBean> tagList) {
        this.tagList = tagList;
    }
}
