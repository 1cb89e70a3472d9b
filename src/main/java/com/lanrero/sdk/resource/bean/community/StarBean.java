/*
 * Holds a star's profile as parsed from one JSON object: its identity fields, the counters shown
 * beside it and whether the current user follows the star. parseJson reads each key with an opt*
 * call, so absent keys give 0, empty strings or false instead of an error. Setters exist for id,
 * name, donuts, fansCount and followed, so these can change after parsing; avatar, description, pm
 * and popularity come only from JSON.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 明星资料. Serializable because it is passed to the star page as the "key_star" extra.
 */
public class StarBean extends BaseModel implements Serializable {
    private int id;
    private String name;
    private String avatar;
    private String description;
    private int donuts;         //  收到的甜甜圈
    private int fansCount;      //  粉丝数
    private int pm;             //  人气榜排名
    private int popularity;     //  人气值
    private boolean followed;

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
        this.avatar = jsonObject.optString("avatar");
        // The JSON key is "desc", not "description", so renaming the field must leave this key as
        // it is.
        this.description = jsonObject.optString("desc");
        this.donuts = jsonObject.optInt("donuts");
        this.fansCount = jsonObject.optInt("fans_count");
        // An absent pm reads as 0, which the code does not tell apart from a rank that is really
        // 0.
        this.pm = jsonObject.optInt("pm");
        this.popularity = jsonObject.optInt("popularity");
        // Only followed == 1 counts as followed.
        this.followed = jsonObject.optInt("followed") == 1;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDescription() {
        return description;
    }

    public int getDonuts() {
        return donuts;
    }

    public void setDonuts(int donuts) {
        this.donuts = donuts;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getPm() {
        return pm;
    }

    public int getPopularity() {
        return popularity;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
