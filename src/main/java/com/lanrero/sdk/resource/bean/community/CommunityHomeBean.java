/*
 * Turns one community home response into four lists of banners, notices, videos and news items.
 * parseJson gets the JSON object through getJsonObject. It passes the string under each key, with
 * the element class, to JsonUtil.parseJsonList, which replaces the empty lists the fields start
 * with. The getters return the stored lists, and the setters replace them whole.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityHomeBean extends BaseModel {
    /**
     * Starts as an empty list, so a getter called before parseJson returns a list rather than
     * null.
     */
    private List<CommunityBannerBean> bannerList = new ArrayList<>();
    private List<ActivitiesBean> activitiesList = new ArrayList<>();
    private List<CommunityVideoBean> resourceList = new ArrayList<>();
    private List<EntNewsBean> entNewsList = new ArrayList<>();

    @Override
    public void parseJson(String json) {
        // optString returns an empty string for a missing key, so a missing section reaches
        // parseJsonList as an empty string instead of throwing.
        JSONObject jsonObject = getJsonObject(json);
        bannerList = (List<CommunityBannerBean>) JsonUtil.parseJsonList(jsonObject.optString("banners"), CommunityBannerBean.class);
        // The notice key fills activitiesList, so notices and activities are one list here.
        activitiesList = (List<ActivitiesBean>) JsonUtil.parseJsonList(jsonObject.optString("notice"), ActivitiesBean.class);
        resourceList = (List<CommunityVideoBean>) JsonUtil.parseJsonList(jsonObject.optString("videos"), CommunityVideoBean.class);
        entNewsList = (List<EntNewsBean>) JsonUtil.parseJsonList(jsonObject.optString("news"), EntNewsBean.class);
    }

    public List<CommunityBannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<CommunityBannerBean> bannerList) {
        this.bannerList = bannerList;
    }

    public List<ActivitiesBean> getActivitiesList() {
        return activitiesList;
    }

    public void setActivitiesList(List<ActivitiesBean> activitiesList) {
        this.activitiesList = activitiesList;
    }

    public List<CommunityVideoBean> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<CommunityVideoBean> resourceList) {
        this.resourceList = resourceList;
    }

    public List<EntNewsBean> getEntNewsList() {
        return entNewsList;
    }

    public void setEntNewsList(List<EntNewsBean> entNewsList) {
        this.entNewsList = entNewsList;
    }
}
