/*
 * Represents one recommended video on the community home page, read from JSON and convertible into
 * the shared ResourceBean. parseJson copies four keys with optInt and optString, so a missing
 * number becomes 0 and a missing string becomes empty. toResourceBean carries over the id, the
 * name and the horizontal cover.
 */
package com.lanrero.sdk.resource.bean.community;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 社区首页一些推荐视频
 */
public class CommunityVideoBean extends BaseModel implements Serializable{
    private int id;
    private int rank;
    private String name;
    private String coverH;

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        // The id comes from video_id, so it is the video's id and not a separate record id.
        this.id = jsonObject.optInt("video_id");
        this.rank = jsonObject.optInt("rank");
        this.name = jsonObject.optString("name");
        this.coverH = jsonObject.optString("h_cover");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverH() {
        return coverH;
    }

    public void setCoverH(String coverH) {
        this.coverH = coverH;
    }

    public ResourceBean toResourceBean(){
        ResourceBean resourceBean = new ResourceBean();
        resourceBean.setId(id);
        resourceBean.setName(name);
        resourceBean.setCoverUrlH(coverH);
        // The episode is set to an empty string rather than left unset, since this bean carries no
        // episode data.
        resourceBean.setEpisode("");
        return resourceBean;
    }
}
