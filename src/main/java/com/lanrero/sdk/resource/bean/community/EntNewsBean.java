/*
 * Represents one entertainment news item parsed from JSON; likes and liked are the only fields
 * with setters, so they are the only values that can change after parsing.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 娱乐资讯. Serializable because search results pass news lists in an intent.
 */
public class EntNewsBean extends BaseModel implements Serializable {
    private int id;
    private String title;
    private String thumb;
    private int likes;
    private boolean liked;

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("id");
        this.title = jsonObject.optString("title");
        this.thumb = jsonObject.optString("thumb");
        // A missing likes key leaves 0; the count and the liked flag are stored apart, so a caller
        // that changes one must keep the other in step itself.
        this.likes = jsonObject.optInt("likes");
        // Only liked == 1 counts as liked.
        this.liked = jsonObject.optInt("liked") == 1;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
