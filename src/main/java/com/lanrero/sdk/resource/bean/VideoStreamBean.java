/*
 * Holds one playable quality of a video as read from a JSON object: format and codec data, bit and
 * frame rates, dimensions, audio rates, size, a quality label, the URL and a default flag.
 * VideoInfoBean builds a list of these from its "stream" array and reads the URL and default flag
 * to choose what to play.
 */
package com.lanrero.sdk.resource.bean;

import com.lanrero.framework.base.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Desc:视频清晰度BEAN
 */
public class VideoStreamBean extends BaseModel implements Serializable {

    /**
     * "vtype": 140,视频格式，1080,720等等
     * "format": "mov,mp4,m4a,3gp,3g2,mj2",
     * "vcodec": "hevc",
     * "br": 2252,
     * "fr": 25,
     * "width": 1920,
     * "height": 1080,
     * "asr": 44100,
     * "abr": 128,
     * "size": 1060781292,
     * "name": "1080p",视频清晰度
     * "url": 播放地址,
     * "default": true
     */

    private int vtype;
    private String format;
    private String vcodec;
    private int br;
    private int fr;
    private int width;
    private int height;
    private int asr;
    private int abr;
    private int size;
    private String name; //视频清晰度标签
    private String url;
    private boolean default_play;


    @Override
    public void parseJson(String content) {
        // Each key fills the field of the same name, except "default", which fills default_play;
        // missing numbers read as 0, missing strings as empty and a missing flag as false.
        JSONObject jo = getJsonObject(content);
        vtype = jo.optInt("vtype");
        format = jo.optString("format");
        vcodec = jo.optString("vcodec");
        br = jo.optInt("br");
        fr = jo.optInt("fr");
        width = jo.optInt("width");
        height = jo.optInt("height");
        asr = jo.optInt("asr");
        abr = jo.optInt("abr");
        size = jo.optInt("size");
        name = jo.optString("name");
        url = jo.optString("url");
        default_play = jo.optBoolean("default");
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAbr(int abr) {
        this.abr = abr;
    }

    public void setAsr(int asr) {
        this.asr = asr;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setFr(int fr) {
        this.fr = fr;
    }

    public void setBr(int br) {
        this.br = br;
    }

    public void setVcodec(String vcodec) {
        this.vcodec = vcodec;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }

    public int getBr() {
        return br;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getVtype() {
        return vtype;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getSize() {
        return size;
    }

    /**
     * False unless the stream's JSON set "default" to true; when no stream in a list is flagged,
     * VideoInfoBean.getRealVideoUrl falls back to the first one.
     */
    public boolean isDefault_play() {
        return default_play;
    }

    public void setDefault_play(boolean default_play) {
        this.default_play = default_play;
    }
}
