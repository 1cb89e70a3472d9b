/*
 * Holds the user's input for one upload as a plain data object, built by the edit view and saved
 * as a local draft. Every field has a non-null default, so a draft made from an empty form still
 * has usable values.
 */
package com.lanrero.sdk.userupload.bean;

public class UploadDraft {

    /**
     * -1 is the same local-draft state that WorkItem.isLocalDrafts and
     * EditWorksActivity.isLocalDraft test for.
     */
    private int state = -1; // -1 表示本地草稿
    private int categoryId;
    private int starId;

    /**
     * Text fields start as empty strings rather than null, so callers can read them without null
     * checks.
     */
    private String title = "";
    private String summary = "";
    private long duration = 0;
    private String cover = "";
    private String videoPath = "";

    /**
     * Starts at 1 until the edit view sets another value.
     */
    private int privacy = 1;

    // 标签
    private int labelVideoId = -1;
    private String labelVideoName = "";
    private int labelStarId = -1;
    private String labelStarName = "";
    private int labelCustomId = -1;
    private String labelCustomNameA = "";
    private String labelCustomNameB = "";

    private String episode = ""; // 集数
    /**
     * Stamped in milliseconds when the object is constructed; setCreateTime can replace it, for
     * example to keep the time of an earlier draft.
     */
    private long createTime = System.currentTimeMillis();
    /**
     * Starts as true, so a draft built without touching this setting counts as agreed.
     */
    private boolean agreed = true;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getStarId() {
        return starId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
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

    public int getLabelCustomId() {
        return labelCustomId;
    }

    public void setLabelCustomId(int labelCustomId) {
        this.labelCustomId = labelCustomId;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }
}
