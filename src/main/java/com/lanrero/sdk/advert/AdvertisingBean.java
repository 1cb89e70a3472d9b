/*
 * Holds one in-house ad's display data: duration, video and cover URLs, jump flag and target, and
 * text. parseJson fills every field except the close flag from one JSON object. The close flag is
 * set afterwards by the owning slot through setClose.
 */
package com.lanrero.sdk.advert;

import java.io.Serializable;

import com.lanrero.framework.base.BaseModel;

import org.json.JSONObject;

public class AdvertisingBean extends BaseModel implements Serializable {
    private int time;//广告时间
    private String videoUrl;
    private String imageUrl;
    private boolean isJump;
    private String jumpUrl;
    private String showText;
    /**
     * Defaults to open; parseJson never touches it, so only setClose changes it.
     */
    private boolean isClose = false;//是否关闭

    
    public String getJumpUrl() {
        return jumpUrl;
    }

    
    public boolean isJump() {
        return isJump;
    }

    
    public String getShowText() {
        return showText;
    }

    
    public String getImageUrl() {
        return imageUrl;
    }

    
    public String getVideoUrl() {
        return videoUrl;
    }

    
    public int getTime() {
        return time;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setJump(boolean jump) {
        isJump = jump;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setClose(boolean isClose) {

        this.isClose = isClose;

    }

    public boolean isClose(){
        return isClose;
    }
    @Override
    public void parseJson(String jsonString) {
        JSONObject json = getJsonObject(jsonString);
        // Missing keys leave time at 0, and optString returns its default rather than null for the
        // string fields.
        time = json.optInt("tm");
        videoUrl = json.optString("video_url");
        imageUrl = json.optString("cover");
        // Jumping is enabled only when "is_jump" is exactly 1; any other value or a missing key
        // gives false.
        isJump = json.optInt("is_jump") == 1;// 是否支持跳转
        jumpUrl = json.optString("jump_url");
        showText = json.optString("text"); //文字
    }
}
