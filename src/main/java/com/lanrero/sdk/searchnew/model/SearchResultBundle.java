/*
 * Parses the combined search response into six typed result lists plus one boolean flag. Each list
 * is read as a JSON string under its own key and decoded by JsonUtil.parseJsonList into the
 * matching bean type. SearchPresenter creates one instance per successful response, calls
 * parseJson with the response data and passes it to the view. isEmpty lets the caller detect that
 * no section returned anything.
 */
package com.lanrero.sdk.searchnew.model;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.UPUserBean;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.lanrero.sdk.resource.bean.community.StarBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultBundle extends BaseModel {
    private boolean flag;

    private List<StarBean> stars = new ArrayList<>();
    private List<ResourceBean> videos = new ArrayList<>();
    private List<ResourceBean> shortVideos = new ArrayList<>();
    private List<EntNewsBean> entNews = new ArrayList<>();
    private List<ActivityItem> activities = new ArrayList<>();
    private List<UPUserBean> users = new ArrayList<>();

    @Override
    public void parseJson(String jsonString) {
        JSONObject json = getJsonObject(jsonString);
        // The flag comes from the "zsgy" key, and optBoolean yields false when that key is absent.
        flag = json.optBoolean("zsgy");
        // optString gives an empty string for a missing key. isEmpty later calls size() on each
        // list, so these assignments must never leave a list null.
        stars = JsonUtil.parseJsonList(json.optString("stars"), StarBean.class);
        videos = JsonUtil.parseJsonList(json.optString("videos"), ResourceBean.class);
        shortVideos = JsonUtil.parseJsonList(json.optString("short_video_list"), ResourceBean.class);
        entNews = JsonUtil.parseJsonList(json.optString("ent_news_list"), EntNewsBean.class);
        activities = JsonUtil.parseJsonList(json.optString("act_list"), ActivityItem.class);
        users = JsonUtil.parseJsonList(json.optString("user_list"), UPUserBean.class);
    }

    public boolean getFlag() {
        return flag;
    }

    public List<StarBean> getStars() {
        return stars;
    }

    public List<ResourceBean> getVideos() {
        return videos;
    }

    public List<ResourceBean> getShortVideos() {
        return shortVideos;
    }

    public List<EntNewsBean> getEntNews() {
        return entNews;
    }

    public List<ActivityItem> getActivities() {
        return activities;
    }

    public List<UPUserBean> getUsers() {
        return users;
    }

    /**
     * Returns true only when all six lists are empty, and the flag plays no part. For example, one
     * star and nothing else gives false.
     */
    public boolean isEmpty() {
        return stars.size() == 0 && videos.size() == 0 && shortVideos.size() == 0 && entNews.size() == 0 && activities.size() == 0 && users.size() == 0;
    }
}
