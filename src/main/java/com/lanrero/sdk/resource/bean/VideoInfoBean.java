/*
 * Describes one video episode parsed from JSON, including a list of per-quality streams built from
 * the nested "stream" array. getRealVideoUrl picks the play address: a stream URL when a
 * certificate code is present and streams exist, otherwise the plain default address. Time values
 * are stored in seconds and turned into milliseconds on request, and equality rests on the episode
 * id alone.
 */
package com.lanrero.sdk.resource.bean;

import android.text.TextUtils;

import com.lanrero.framework.base.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desc:视频信息
 */
public class VideoInfoBean extends BaseModel implements Serializable {
    private static final String TAG = "VideoInfoBean";
    private long id;//视频id
    private String name;//剧集名称
    private String episode;//第几集
    private String detail;//详情
    private String coverUrlH;//封面h
    private String coverUrlV;//封面v
    private String ossUrl;//默认播放地址
    private String director;//导演
    private String cast; //演员
    private long recordTime; //时间戳（秒）
    /**
     * Starts at -1, but parseJson replaces it with 0 when remain_time is missing, because optInt
     * defaults to 0.
     */
    private int remainTime = -1; //剩余秒数
    private String upName; //更新标注 如更新至第1集


    private int userId;//用户id

    private int isdownload = 0;

    private String vcode; //视频证书
    private String cloudtype; //DRM视频类型
    private List<VideoStreamBean> videoStreamBeanList; //不同清晰度视频

    @Override
    public void parseJson(String content) {
        JSONObject jo = getJsonObject(content);
        // Read as an int and widened to the long field.
        id = jo.optInt("video_episode_id");
        name = jo.optString("name");
        episode = jo.optString("episode");
        ossUrl = jo.optString("oss_url");
        coverUrlH = jo.optString("h_cover");
        coverUrlV = jo.optString("v_cover");
        remainTime = jo.optInt("remain_time");
        director = jo.optString("director");
        cast = jo.optString("cast");
        upName = jo.optString("up_name");
        isdownload = jo.optInt("isdownload");

        //drm 视频证书
        vcode = jo.optString("vcode");
        //DRM视频类型
        cloudtype = jo.optString("cloudtype");

        //stream 视频清晰度
        JSONArray streamArray = getJsonArray(jo.optString("stream"));
        // The stream field's text is passed back through getJsonArray, and getBaseDataList turns
        // each element into a VideoStreamBean.
        videoStreamBeanList = getBaseDataList(streamArray, VideoStreamBean.class);
    }


    /**
     * Creates an empty list on first use, so getRealVideoUrl and other callers can iterate without
     * a null check.
     */
    public List<VideoStreamBean> getVideoStreamBeanList() {
        if (videoStreamBeanList == null) {
            videoStreamBeanList = new ArrayList<>();
        }
        return videoStreamBeanList;
    }

    public void setVideoStreamBeanList(List<VideoStreamBean> videoStreamBeanList) {
        this.videoStreamBeanList = videoStreamBeanList;
    }

    public String getVcode() {
        return vcode;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCoverUrlH() {
        // Removes every space on each call and leaves the stored value unchanged.
        return coverUrlH.replaceAll(" ", "");// 去除空格
    }

    public void setCoverUrlH(String coverUrlH) {
        this.coverUrlH = coverUrlH;
    }

    public String getCoverUrlV() {
        return coverUrlV;
    }

    public void setCoverUrlV(String coverUrlV) {
        this.coverUrlV = coverUrlV;
    }


    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public String getCast() {
        return cast;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    /**
     * With a non-empty vcode and at least one stream, returns the first stream flagged default,
     * else the first stream; otherwise returns ossUrl. Example: vcode set and streams [720p, 1080p
     * default] give the 1080p URL; an empty vcode gives ossUrl even when streams exist.
     */
    public String getRealVideoUrl() {
        if (!TextUtils.isEmpty(vcode)) {
            if (getVideoStreamBeanList().size() > 0) {
                for (VideoStreamBean videoStreamBean : getVideoStreamBeanList()) {
                    if (videoStreamBean.isDefault_play()) {
                        return videoStreamBean.getUrl();
                    }
                }
                //没获取到默认，则获取第一个
                return getVideoStreamBeanList().get(0).getUrl();
            }
        }
        return ossUrl;

    }

    public long getRemainTimeMillis() {
        // Converts the stored seconds to milliseconds, e.g. 90 gives 90000, and the initial -1
        // gives -1000.
        return 1000 * remainTime;
    }

    public int getRemainTimeSecond() {
        return remainTime;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public long getRecordTimeMillis() {
        // The long literal makes the product long, e.g. 1700000000 seconds gives 1700000000000 ms.
        return 1000l * recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getUpName() {
        return upName;
    }

    public void setUpName(String upName) {
        this.upName = upName;
    }

    public boolean isDownload() {
        return isdownload == 1;
    }

    public String getCloudtype() {
        return cloudtype;
    }

    public void setCloudtype(String cloudtype) {
        this.cloudtype = cloudtype;
    }

    public int getUserId() {
        return 320;
    }

    @Override
    public boolean equals(Object o) {
        // Matches on episode id only, so two beans with different names but the same id are equal;
        // instanceof already rejects null.
        return o != null && o instanceof VideoInfoBean && id == ((VideoInfoBean) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of the long id together, matching equals; id 5 hashes to
        // 5.
        return (int) (id ^ (id >>> 32));
    }
}
