/*
 * Holds one catalogue entry, either a show or a short video, built from server JSON. parseJson
 * keeps the raw text for toString, unwraps an optional data envelope and passes the object to
 * setBean. setBean fills most fields with org.json opt lookups, so absent keys become 0, false or
 * an empty string. The episode field ties the lists together: getCurrentVideo finds the sub-list
 * entry whose episode matches it, getLastVideo and getNextVideo step from that entry, and
 * getRealVideoUrl picks a stream URL. The format methods turn displayTp, isEnd, episodeNow and
 * episodeAll into display strings, and equality rests on id alone.
 */
package com.lanrero.sdk.resource.bean;

import android.text.TextUtils;
import android.util.Log;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallLabelsBean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Relies on BaseModel's getJsonObject, getJsonArray and getBaseDataList helpers for parsing.
 * Because it is Serializable, a serialized copy needs every held field type to serialize too.
 */
public class ResourceBean extends BaseModel implements Serializable {

    private int id;
    private String name;         //	名称
    private String coverUrlH;    //	横海报
    private String coverUrlV;    //	竖海报

    private String episodeNow;    //	当前分集
    private boolean isEnd;  //是否完结

    private int displayTp;       //   展示模板
    private int state;    //  剧的状态
    private String introduce;   //剧的简介

    /**
     * The -1 default lasts only until setBean runs: optInt gives 0 for a missing follow_id, so a
     * parsed bean without that key reads 0.
     */
    private int followId = -1;          //   剧的收藏id,如果为-1  就表示没有收藏
    /**
     * As with followId, a parsed bean without video_episode_id holds 0 here, not -1.
     */
    private int videoEpisodeId = -1;        //  上次浏览的集数的id
    private String episodeRecord;           //  上次浏览的集数
    private long followTime = 0;           //   收藏的时间
    private boolean isdownload = false;
    private List<VideoInfoBean> videoList = new ArrayList<>();


    private String episode;        //	分集名字
    private String coverUrlS;    //	方形海报
    private String ossUrl;       //    视频的播放地址
    private long publishTime;    //	发行时间
    private long screenTime;    //	首播时间（当前时区时间戳)

    private String description;   //  描述
    private int score;     //   评分
    private String director;      //  导演
    private String cast;          //  演员
    private String language;      //  语言
    private String district;      //   地区
    private String updateDes;    //   播放更新描述 ：正在热播

    private int categoryId = 0;

    private boolean isFollowed;

    private int viewCount;

    private List<VideoStreamBean> videoStreamBeanList;

    private int episodeAll;

    private List<AdSlotBean> resourceAds = new ArrayList<>();    //  广告位
    private List<AdSlotBean> videoAds = new ArrayList<>();

    //运营相关数据
    private String templateName;
    private String templateColor;
    private String templateImg;

    /**
     * Raw text last passed to parseJson, returned unchanged by toString; it stays null for beans
     * built only through setters.
     */
    private String mJsonStr;

    //  短视频
    private String timeStr;    //  时间显示字符串
    private long timeStampSecond;  //  时间戳


    private String title;
    private int collects;
    private int likes;
    private boolean isCollected;


    private int upUserId;         //  up主id
    private String upUserAvatar;    //  头像
    private String upUserName;   //   主播名称

    private int liked;
    private int likedCount;

    private int followedCount;    //   up 主关注人数
    private int upFollowed;

    private List<SmallLabelsBean> smallLabelList = new ArrayList<>();
    private boolean isShowComment;


    public ResourceBean() {

    }

    @Override
    public void parseJson(String json) {
        // Stored before unwrapping, so toString shows the full text, including any data envelope.
        mJsonStr = json;
        JSONObject jsonObject = getJsonObject(json);
        // Responses may arrive wrapped in a data object or as the bare object; both paths end in
        // setBean, so callers can pass either shape.
        if (jsonObject.has("data")) {
            JSONObject object = getJsonObject(jsonObject.optString("data"));
            setBean(object);
        } else {
            setBean(jsonObject);
        }
    }


    private void setBean(JSONObject bean) {
        this.id = bean.optInt("id");
        this.name = bean.optString("name");
        this.coverUrlH = bean.optString("h_cover");
        this.coverUrlV = bean.optString("v_cover");
        this.coverUrlS = bean.optString("s_cover");

        this.episodeAll = bean.optInt("episode_all");
        this.episodeNow = bean.optString("episode_now");

        this.displayTp = bean.optInt("display_tp");

        this.publishTime = bean.optInt("publish_time");
        // screen_time is treated as seconds: getScreenTimeToYear multiplies it by 1000 before
        // building a Date.
        this.screenTime = bean.optInt("screen_time");
        this.updateDes = bean.optString("update_desc");

        this.state = bean.optInt("state");

        // Only an ended value of 2 marks the entry finished; 0, 1 or a missing key leave isEnd
        // false, which the episode format methods branch on.
        this.isEnd = bean.optInt("ended") == 2;

        this.episode = bean.optString("episode");
        this.ossUrl = bean.optString("oss_url");
        this.description = bean.optString("desc");
        this.score = bean.optInt("score");

        this.director = bean.optString("director");
        this.cast = bean.optString("cast");
        this.language = bean.optString("language");
        this.district = bean.optString("district");

        this.followId = bean.optInt("follow_id");
        this.videoEpisodeId = bean.optInt("video_episode_id");
        this.episodeRecord = bean.optString("episode_record");
        this.followTime = bean.optLong("follow_time");
        this.categoryId = bean.optInt("category_id");
        // isdownload and followed count as true only when they equal 1; any other number or a
        // missing key gives false.
        this.isdownload = bean.optInt("isdownload") == 1;
        this.introduce = bean.optString("introduce");
        this.isFollowed = bean.optInt("followed") == 1;
        this.viewCount = bean.optInt("view_counts");
        // Streams parsed here belong to the resource as a whole; getCurrentVideo later copies this
        // list onto the matching sub-list entry.
        this.videoStreamBeanList = getBaseDataList(getJsonArray(bean.optString("stream")), VideoStreamBean.class);
        this.videoList = getBaseDataList(getJsonArray(bean.optString("sub_list")), VideoInfoBean.class);


        this.templateName = bean.optString("template_name");
        this.templateImg = bean.optString("template_img");
        this.templateColor = bean.optString("template_color");

        this.timeStr = bean.optString("timestr");
        this.timeStampSecond = bean.optInt("time_stamp");

        this.title = bean.optString("title");
        this.collects = bean.optInt("collects");
        this.likes = bean.optInt("likes");
        this.isCollected = bean.optBoolean("is_collected");

        // The -1 fallback keeps hasUpUser false when up_user_id is absent, since hasUpUser needs a
        // value above 0.
        this.upUserId = bean.optInt("up_user_id", -1);
        this.upUserAvatar = bean.optString("up_avatar");
        this.upUserName = bean.optString("up_username");

        this.liked = bean.optInt("liked");
        this.likedCount = bean.optInt("liked_count");

        this.followedCount = bean.optInt("followed_count");
        this.upFollowed = bean.optInt("up_followed");

        //标签
        this.smallLabelList = (List<SmallLabelsBean>) JsonUtil.parseJsonList(bean.optString("labels"),
                SmallLabelsBean.class);
        // Logs the whole JSON object on every parse, so the debug log carries every field, URLs
        // included.
        Log.d("ResourceBean", "setBean: " + bean);
    }

    public boolean isDownload() {
        return isdownload;
    }

    public void setIsdownload(boolean isdownload) {
        this.isdownload = isdownload;
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    /**
     * Falls back from horizontal to square to vertical. For example, with h_cover and s_cover
     * empty and v_cover set, the vertical URL is returned.
     */
    public String getCoverUrlH() {
        if (!TextUtils.isEmpty(coverUrlH)) {
            return coverUrlH;
        } else if (!TextUtils.isEmpty(coverUrlS)) {
            return coverUrlS;
        }
        return coverUrlV;
    }

    public void setCoverUrlH(String coverUrlH) {
        this.coverUrlH = coverUrlH;
    }

    /**
     * Falls back from vertical to square to horizontal, so some poster is returned whenever any of
     * the three is non-empty.
     */
    public String getCoverUrlV() {
        if (!TextUtils.isEmpty(coverUrlV)) {
            return coverUrlV;
        } else if (!TextUtils.isEmpty(coverUrlS)) {
            return coverUrlS;
        }
        return coverUrlH;
    }

    /**
     * Falls back from square to horizontal to vertical.
     */
    public String getCoverUrlS() {
        if (!TextUtils.isEmpty(coverUrlS)) {
            return coverUrlS;
        } else if (!TextUtils.isEmpty(coverUrlH)) {
            return coverUrlH;
        }
        return coverUrlV;
    }

    public void setCoverUrlV(String coverUrlV) {
        this.coverUrlV = coverUrlV;
    }

    public int getEpisodeAll() {
        return episodeAll;
    }

    public void setEpisodeAll(int episodeAll) {
        this.episodeAll = episodeAll;
    }

    public String getEpisodeNow() {
        return episodeNow;
    }

    public int getFollowId() {
        return followId;
    }

    public int getVideoEpisodeId() {
        return videoEpisodeId;
    }

    public String getEpisodeRecord() {
        return episodeRecord;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setVideoStreamBeanList(List<VideoStreamBean> videoStreamBeanList) {
        this.videoStreamBeanList = videoStreamBeanList;
    }

    /**
     * Created on demand because setResourceAds may store null; items added to the returned list
     * stay on this bean.
     */
    public List<AdSlotBean> getResourceAds() {
        if (resourceAds == null) {
            resourceAds = new ArrayList<>();
        }
        return resourceAds;
    }

    public void setResourceAds(List<AdSlotBean> resourceAds) {
        this.resourceAds = resourceAds;
    }

    public List<AdSlotBean> getVideoAds() {
        if (videoAds == null) {
            videoAds = new ArrayList<>();
        }
        return videoAds;
    }

    public void setVideoAds(List<AdSlotBean> videoAds) {
        this.videoAds = videoAds;
    }

    /**
     * A null field gives a fresh empty list on each call, so items added to that result are not
     * kept; setVideoStreamBeanList is the way to attach streams.
     */
    public List<VideoStreamBean> getVideoStreamBeanList() {
        return videoStreamBeanList == null ? new ArrayList<>() : videoStreamBeanList;
    }

    /**
     * Prefers the stream flagged as default, then the first stream, and uses oss_url only when
     * there are no streams. The returned stream stays the default, so the quality label and the
     * definition list still find it after a pre-roll ad.
     */
    public String getRealVideoUrl() {
        // Each getVideoStreamBeanList call rereads the field. When the field is null the size is 0
        // and ossUrl is returned, which after parsing may be an empty string.
        if (getVideoStreamBeanList().size() > 0) {
            for (VideoStreamBean bean : getVideoStreamBeanList()) {
                if (bean.isDefault_play()) {
                    return bean.getUrl();
                }
            }
            return getVideoStreamBeanList().get(0).getUrl();
        } else {
            return ossUrl;
        }
    }

    public void setEpisodeNow(String episodeNow) {
        this.episodeNow = episodeNow;
    }

    public String getEpisode() {
        // Fills an empty episode from getCurrentVideo and caches it in the field. Because
        // getCurrentVideo falls back to the first entry when nothing matches, this usually yields
        // the first video's episode.
        if (TextUtils.isEmpty(episode) && getCurrentVideo() != null) {
            episode = getCurrentVideo().getEpisode();
        }
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public String getUpdateDes() {
        return updateDes;
    }

    public void setUpdateDes(String updateDes) {
        this.updateDes = updateDes;
    }

    public int getDisplayTp() {
        return displayTp;
    }

    public void setDisplayTp(int displayTp) {
        this.displayTp = displayTp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * Created on demand, because setVideoList may store null and callers may iterate or add
     * without a null check.
     */
    public List<VideoInfoBean> getVideoList() {
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        return videoList;
    }

    public void setVideoList(List<VideoInfoBean> videoList) {
        this.videoList = videoList;
    }

    /**
     * Matches the raw episode field against each sub-list entry with TextUtils.equals, so two
     * nulls also match. It returns the first video when nothing matches, and null only when the
     * list is null or empty.
     */
    public VideoInfoBean getCurrentVideo() {
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (TextUtils.equals(episode, videoList.get(i).getEpisode())) {
                    // Only a matched entry gets the resource's stream list attached; the
                    // first-entry fallback below keeps whatever streams it already had.
                    videoList.get(i).setVideoStreamBeanList(videoStreamBeanList);
                    return videoList.get(i);
                }
            }
            if (videoList.size() > 0) {
                return videoList.get(0);
            }
        }
        return null;
    }

    /**
     * Reads the raw episode field, not getEpisode, so nothing is filled in first. With episodes 1,
     * 2 and 3 and episode 2 it returns 1; it returns null when the episode is the first entry or
     * matches none.
     */
    public VideoInfoBean getLastVideo() {
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (TextUtils.equals(episode, videoList.get(i).getEpisode()) && i > 0) {
                    return videoList.get(i - 1);
                } else if (TextUtils.equals(episode, videoList.get(i).getEpisode()) && i == 0) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The mirror of getLastVideo: with episodes 1, 2 and 3, episode 2 gives 3, while episode 3 or
     * an unmatched episode gives null.
     */
    public VideoInfoBean getNextVideo() {
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (TextUtils.equals(episode, videoList.get(i).getEpisode()) && i + 1 < videoList.size()) {
                    return videoList.get(i + 1);
                } else if (TextUtils.equals(episode, videoList.get(i).getEpisode()) &&
                        i + 1 == videoList.size()) {
                    return null;
                }
            }
        }
        return null;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public long getScreenTime() {
        return screenTime;
    }

    public void setScreenTime(long screenTime) {
        this.screenTime = screenTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * displayTp values tested by these predicates are 1, 2, 3 and 4; the episode format methods
     * branch only on 2 and 3.
     */
    public boolean isTVStyle() {
        return displayTp == 2;
    }

    public boolean isMovieStyle() {
        return displayTp == 1;
    }

    public boolean isArtsStyle() {
        return displayTp == 3;
    }

    public String getTemplateImg() {
        return templateImg;
    }

    public void setTemplateImg(String templateImg) {
        this.templateImg = templateImg;
    }

    public String getTemplateColor() {
        return templateColor;
    }

    public void setTemplateColor(String templateColor) {
        this.templateColor = templateColor;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public long getTimeStampSecond() {
        return timeStampSecond;
    }

    public void setTimeStampSecond(long timeStampSecond) {
        this.timeStampSecond = timeStampSecond;
    }

    public boolean isSmallVideoStyle() {
        return displayTp == 4;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCollects() {
        return collects;
    }

    public void setCollects(int collects) {
        this.collects = collects;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public boolean hasUpUser() {
        return upUserId > 0;
    }

    public int getUpUserId() {
        return upUserId;
    }

    public void setUpUserId(int upUserId) {
        this.upUserId = upUserId;
    }

    public String getUpUserAvatar() {
        return upUserAvatar;
    }

    public void setUpUserAvatar(String upUserAvatar) {
        this.upUserAvatar = upUserAvatar;
    }

    public String getUpUserName() {
        return upUserName;
    }

    public void setUpUserName(String upUserName) {
        this.upUserName = upUserName;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    /**
     * Only a liked value of 1 counts; getLiked exposes the raw number.
     */
    public boolean isLiked() {
        return liked == 1;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }

    public int getFollowedCount() {
        return followedCount;
    }

    public void setFollowedCount(int followedCount) {
        this.followedCount = followedCount;
    }

    public int getUpFollowed() {
        return upFollowed;
    }

    public void setUpFollowed(int upFollowed) {
        this.upFollowed = upFollowed;
    }

    /**
     * Only an upFollowed value of 1 counts as followed.
     */
    public boolean isUpFollowed() {
        return upFollowed == 1;
    }

    public List<SmallLabelsBean> getSmallLabelList() {
        return smallLabelList;
    }

    public void setSmallLabelList(List<SmallLabelsBean> smallLabelList) {
        this.smallLabelList = smallLabelList;
    }

    public boolean isShowComment() {
        return isShowComment;
    }

    public void setShowComment(boolean showComment) {
        isShowComment = showComment;
    }

    /**
     * Two beans with the same id are equal whatever their other fields, and hashCode returns id to
     * agree, so list lookups and set membership match on id.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ResourceBean) {
            if (((ResourceBean) obj).getId() == this.getId()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Returns the raw JSON from the last parseJson, or null if the bean was never parsed.
     */
    @Override
    public String toString() {
        return mJsonStr;
    }

    /**
     * A score of 0 gives an empty string; otherwise the score is divided by ten, so 85 becomes
     * "评分8.5".
     */
    public String getScoreStr() {
        if (this.score == 0) {
            return "";
        }
        return "评分" + this.score / 10f;
    }

    /**
     * Multiplies seconds by 1000 because Date takes milliseconds. The year comes out in the
     * device's default time zone, and 0 gives null rather than a year.
     */
    public String getScreenTimeToYear() {
        if (screenTime == 0) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.CHINA);
        return simpleDateFormat.format(new Date(screenTime * 1000));
    }

    /**
     * Returns an empty string when nothing has aired and the entry is not finished. For display
     * type 2, a finished entry with episodeAll 40 gives "全40集", and an unfinished one with
     * episodeNow "12" gives "更新至12集".
     */
    public String getEpisodeNowFormat() {
        if (TextUtils.isEmpty(this.episodeNow) && !this.isEnd) {
            return "";
        }
        if (this.isTVStyle()) {
            return (this.isEnd ? "全" + this.episodeAll + "集" : "更新至" + this.episodeNow + "集");
        } else if (this.isArtsStyle()) {
            // Display type 3 uses the 期 unit, and its unfinished form has no "更新至" prefix, so
            // episodeNow "5" gives "5期".
            return (this.isEnd ? "全" + this.episodeAll + "期" : this.episodeNow + "期");
        }
        // Any other display type gets no unit, for example "全40" or "更新至12".
        return (this.isEnd ? "全" + this.episodeAll : "更新至" + this.episodeNow);
    }

    /**
     * Only display types 2 and 3 get a total, such as "共40集" or "共40期"; every other type, and an
     * episodeAll of 0, gives an empty string.
     */
    public String getEpisodeAllFormat() {
        if (this.episodeAll == 0) {
            return "";
        }
        if (this.isTVStyle()) {
            return "共" + this.episodeAll + "集";
        } else if (this.isArtsStyle()) {
            return "共" + this.episodeAll + "期";
        }
        return "";
    }

    /**
     * Like getEpisodeNowFormat, but an unfinished entry also shows the total. For display type 2
     * with episodeNow "12" and episodeAll 40 the result is "更新至12集/共40集", and a finished entry
     * gives only "全40集".
     */
    public String getEpisodeDetailInfoFormate() {
        if (TextUtils.isEmpty(this.episodeNow) && !this.isEnd) {
            return "";
        }

        String fullText, updateText;
        if (this.isTVStyle()) {
            fullText = this.isEnd ? "全" + this.episodeAll + "集" : "";
            updateText = "更新至" + this.episodeNow + "集";
        } else if (this.isArtsStyle()) {
            fullText = this.isEnd ? "全" + this.episodeAll + "期" : "";
            updateText = "更新至" + this.episodeNow + "期";
        } else {
            fullText = this.isEnd ? "全" + this.episodeAll : "";
            updateText = "更新至" + this.episodeNow;
        }
        // fullText is used only on this branch, which is why it is left empty when the entry is
        // not finished.
        if (this.isEnd) {
            updateText = fullText;
        } else {
            updateText += "/" + getEpisodeAllFormat();
        }

        return updateText;
    }
}
