/*
 * Models one of the user's works, whether a server record or a local draft, and can be passed in
 * an intent because it is Serializable. parseJson maps the server's field names onto the fields.
 * It picks the first non-empty cover, converts the creation time from seconds to milliseconds, and
 * sorts the labels array into custom, video and star slots by type. The state code drives the
 * review-status checks and isViewed.
 */
package com.lanrero.sdk.userupload.bean;

import android.text.TextUtils;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.DateFormatUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkItem extends BaseModel implements Serializable {

    private int id;
    /**
     * Codes used by the checks below: -1 local draft, 1 review passed, 2 review failed, 3 under
     * review.
     */
    private int state = -1; // -1 表示本地草稿
    private String msg;     // 未通过原因
    private String title;
    private String summary;
    private String cover;       // 封面图片地址
    private long createTime;
    private int numPlay;        // 播放量
    private int numLike;        // 点赞数量
    private int numFollowed;    // 追剧数量
    private int numShare;       // 分享数量
    private int numDanmu;       // 弹幕数量
    private int numComment;     // 评论数量

    private int type;
    private String videoPath;   // 视频地址
    private long duration;      // 时长

    private int categoryId;          // 分类ID
    private String categoryName = "";   // 分类名称

    private int labelStarId;
    private String labelStarName;
    private int labelVideoId;
    private String labelVideoName;
    private String labelCustomNameA;
    private String labelCustomNameB;
    private String episode; // 集数

    private boolean isViewed = false;

    /**
     * Overwrites fields from the server object; fields with no matching key, such as duration,
     * keep their current values.
     */
    @Override
    public void parseJson(String json) {
        JSONObject jo = getJsonObject(json);

        id = jo.optInt("id");
        // optInt gives 0 when "state" is absent, so a parsed item only counts as a local draft if
        // the server sends -1 explicitly.
        state = jo.optInt("state");
        msg = jo.optString("reason");
        title = jo.optString("name");
        cover = jo.optString("h_cover");
        // Cover falls back in order h_cover, v_cover, s_cover; if only s_cover is set, the first
        // two empty reads pass through to it.
        if (TextUtils.isEmpty(cover)) {
            cover = jo.optString("v_cover");
        }
        if (TextUtils.isEmpty(cover)) {
            cover = jo.optString("s_cover");
        }
        // The server sends seconds; for example 5 becomes 5000 ms, which is what getCreateTimeMs
        // returns.
        createTime = jo.optLong("create_time") * 1000L;
        numPlay = jo.optInt("view_counts");
        numLike = jo.optInt("liked_count");
        numFollowed = jo.optInt("followed_count");
        numShare = jo.optInt("share_count");
        numDanmu = jo.optInt("danmu_count");
        numComment = jo.optInt("comment_count");
        summary = jo.optString("detail_desc");
        episode = jo.optString("episode_now");
        type = jo.optInt("tp");
        categoryId = jo.optInt("cat_id");
        categoryName = jo.optString("category");
        videoPath = jo.optString("episode_oss_url");

        JSONArray labels = jo.optJSONArray("labels");
        if (labels != null) {
            // Label type 1 is custom text, 2 is a video label and 3 is a star label; other types
            // are ignored.
            for (int i = 0; i < labels.length(); i++) {
                try {
                    JSONObject label = labels.getJSONObject(i);
                    int tp = label.optInt("tp");
                    if (tp == 1) {
                        // The first custom label fills slot A and any later one goes to B, so with
                        // three custom labels the third replaces the second.
                        if (TextUtils.isEmpty(labelCustomNameA)) {
                            labelCustomNameA = label.optString("name");
                        } else {
                            labelCustomNameB = label.optString("name");
                        }
                    } else if (tp == 2) {
                        labelVideoId = label.optInt("id");
                        labelVideoName = label.optString("name");
                    } else if (tp == 3) {
                        labelStarId = label.optInt("id");
                        labelStarName = label.optString("name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Formats the millisecond value, so callers must not multiply by 1000 again.
     */
    public String getCreateTimeFormat() {
        return DateFormatUtil.formatFullDate(getCreateTimeMs());
    }

    public long getCreateTimeMs() {
        // 服务器时间是秒，解析时已转为毫秒
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getNumPlay() {
        return numPlay;
    }

    public void setNumPlay(int numPlay) {
        this.numPlay = numPlay;
    }

    public int getNumLike() {
        return numLike;
    }

    public void setNumLike(int numLike) {
        this.numLike = numLike;
    }

    public int getNumFollowed() {
        return numFollowed;
    }

    public void setNumFollowed(int numFollowed) {
        this.numFollowed = numFollowed;
    }

    public int getNumShare() {
        return numShare;
    }

    public void setNumShare(int numShare) {
        this.numShare = numShare;
    }

    public int getNumDanmu() {
        return numDanmu;
    }

    public void setNumDanmu(int numDanmu) {
        this.numDanmu = numDanmu;
    }

    public int getNumComment() {
        return numComment;
    }

    public void setNumComment(int numComment) {
        this.numComment = numComment;
    }

    public boolean isLocalDrafts() {
        return state == -1;
    }

    public boolean isReviewedSuccess() {
        return 1 == state;
    }

    public boolean isReviewing() {
        return state == 3;
    }

    public boolean isReviewedFailed() {
        return 2 == state;
    }


    /** 未通过的才有这个状态 */
    public boolean isViewed() {
        if (!isReviewedFailed()) {
            return true;
        }
        return isViewed;
    }

    /** 标明这个作品看过了 */
    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getLabelStarId() {
        return labelStarId;
    }

    public void setLabelStarId(int labelStarId) {
        this.labelStarId = labelStarId;
    }

    public String getLabelStarName() {
        return labelStarName;
    }

    public void setLabelStarName(String labelStarName) {
        this.labelStarName = labelStarName;
    }

    public int getLabelVideoId() {
        return labelVideoId;
    }

    public void setLabelVideoId(int labelVideoId) {
        this.labelVideoId = labelVideoId;
    }

    public String getLabelVideoName() {
        return labelVideoName;
    }

    public void setLabelVideoName(String labelVideoName) {
        this.labelVideoName = labelVideoName;
    }

    public String getLabelCustomNameA() {
        return labelCustomNameA;
    }

    public void setLabelCustomNameA(String labelCustomNameA) {
        this.labelCustomNameA = labelCustomNameA;
    }

    public String getLabelCustomNameB() {
        return labelCustomNameB;
    }

    public void setLabelCustomNameB(String labelCustomNameB) {
        this.labelCustomNameB = labelCustomNameB;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }
}
