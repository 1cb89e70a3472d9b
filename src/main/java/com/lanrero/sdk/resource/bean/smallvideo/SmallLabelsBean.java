/*
 * Describes one label on a short video, read from JSON. Its type code tp decides both how it is
 * classified and which icon it shows. parseJson reads the ids and the name, then derives iconResId
 * from tp, so getIcon is only meaningful after parseJson has run. isResourceLabel and isStarLabel
 * test the same tp codes that choose the icon.
 */
package com.lanrero.sdk.resource.bean.smallvideo;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.sdk.R;

import java.io.Serializable;

import org.json.JSONObject;

public class SmallLabelsBean extends BaseModel implements Serializable {
    private int id;
    private String name;
    private int tp;
    private int videoId;
    private int starId;
    private int mapVideoId;
    /**
     * Stays 0 until parseJson runs; setTp does not update it, so changing tp later leaves the icon
     * as it was.
     */
    private int iconResId;

    @Override
    public void parseJson(String json) {
        JSONObject jsonObject = getJsonObject(json);
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
        this.tp = jsonObject.optInt("tp");
        this.videoId = jsonObject.optInt("video_id");
        this.starId = jsonObject.optInt("star_id");
        // This key is read in mixed case, unlike the snake_case keys above it, so the JSON must
        // match that spelling exactly.
        this.mapVideoId = jsonObject.optInt("MapVideoId");

        // Default icon for any tp other than 2 or 3, including 0 when tp is missing. For example,
        // tp 2 picks the video icon and tp 3 the star icon.
        iconResId = R.mipmap.icon_label_custom;
        if(tp == 2){
            iconResId = R.mipmap.icon_label_video;
        } else if(tp == 3){
            iconResId = R.mipmap.icon_label_star;
        }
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

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getStarId() {
        return starId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }

    public int getMapVideoId() {
        return mapVideoId;
    }

    public void setMapVideoId(int mapVideoId) {
        this.mapVideoId = mapVideoId;
    }

    /**
     * 是视频标签
     */
    public boolean isResourceLabel() {
        return this.tp == 2;
    }

    /**
     * 是明星标签
     */
    public boolean isStarLabel() {
        return this.tp == 3;
    }

    /**
     * 标签的icon图标
     */
    public int getIcon() {
        return iconResId;
    }
}
