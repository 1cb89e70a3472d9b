/*
 * Holds community search results as four lists: activity news, entertainment news, stars and star
 * news resources. parseJson fills each list from its own response key through
 * JsonUtil.parseJsonList. isEmpty then reports whether all four came back with no items. isEmpty
 * calls size on every list, so every field must be non-null. The initial empty lists meet that,
 * but after parsing it depends on what parseJsonList and the setters supply.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunitySearchBean extends BaseModel {
    private List<ActivitiesBean> activitiesList = new ArrayList<>();
    private List<EntNewsBean> entNewsList = new ArrayList<>();
    private List<StarBean> starList = new ArrayList<>();
    /**
     * Star news items are parsed as the shared ResourceBean type, not as a community bean.
     */
    private List<ResourceBean> starNewsList = new ArrayList<>();

    @Override
    public void parseJson(String json) {
        // optString turns a key missing from the response into an empty string before it reaches
        // parseJsonList.
        JSONObject jsonObject = getJsonObject(json);
        activitiesList = (List<ActivitiesBean>) JsonUtil.parseJsonList(jsonObject.optString("act_news_list"), ActivitiesBean.class);
        entNewsList = (List<EntNewsBean>) JsonUtil.parseJsonList(jsonObject.optString("ent_news_list"), EntNewsBean.class);
        starList = (List<StarBean>) JsonUtil.parseJsonList(jsonObject.optString("stars"), StarBean.class);
        starNewsList = (List<ResourceBean>) JsonUtil.parseJsonList(jsonObject.optString("star_news_list"), ResourceBean.class);
    }

    public List<ActivitiesBean> getActivitiesList() {
        return activitiesList;
    }

    public void setActivitiesList(List<ActivitiesBean> activitiesList) {
        this.activitiesList = activitiesList;
    }

    public List<EntNewsBean> getEntNewsList() {
        return entNewsList;
    }

    public void setEntNewsList(List<EntNewsBean> entNewsList) {
        this.entNewsList = entNewsList;
    }

    public List<StarBean> getStarList() {
        return starList;
    }

    public void setStarList(List<StarBean> starList) {
        this.starList = starList;
    }

    public List<ResourceBean> getStarNewsList() {
        return starNewsList;
    }

    public void setStarNewsList(List<ResourceBean> starNewsList) {
        this.starNewsList = starNewsList;
    }

    /**
     * 搜索结果是否为空
     */
    public boolean isEmpty(){
        // Returns true only when every list has size zero. A single item in any list, for example
        // one star and nothing else, makes the result false.
        if(activitiesList.size() == 0 && entNewsList.size() == 0 && starList.size() == 0 &&
                starNewsList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }
}
