/*
 * Fills an uploader profile from a JSON string with org.json opt getters and exposes the int flags
 * followed and is_up as booleans that are true only for 1. setIsFollowed lets a follow toggle
 * update the bean in place without parsing again.
 */
package com.lanrero.sdk.resource.bean;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

/**
 * An uploader's public profile, as shown on the up-user page and in search results.
 */
public class UPUserBean extends BaseModel {
    private int id;
    private String name;
    private String avatar;
    private String sign;
    private int isFollowed;     //  1 已关注
    private int isUploader;     //  1 是up主
    private int followerCount;  //  粉丝数
    private int followingCount; //  关注数

    @Override
    public void parseJson(String json) {
        // optInt and optString give 0 or an empty string for a missing key, so absent fields never
        // throw; several keys differ from field names, such as followed_count for followerCount
        // and is_up for isUploader.
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("user_name");
        this.avatar = jsonObject.optString("avatar");
        this.sign = jsonObject.optString("sign");
        this.isFollowed = jsonObject.optInt("followed");
        this.isUploader = jsonObject.optInt("is_up");
        this.followerCount = jsonObject.optInt("followed_count");
        this.followingCount = jsonObject.optInt("following_count");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSign() {
        return sign;
    }

    public boolean isFollowed() {
        return isFollowed == 1;
    }

    /**
     * Takes the raw int, so pass 1 or 0; any other value makes isFollowed false.
     */
    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isUploader() {
        return isUploader == 1;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }
}
