package com.lanrero.sdk.userupload.bean;

import java.io.Serializable;

/**
 * One video found in the device's media store. Serializable, because it is passed to
 * EditWorksActivity as an intent extra.
 */
public class LocalVideo implements Serializable {

    /**
     * The media store row id.
     */
    private int id;
    private String title;
    /**
     * Path of the video file.
     */
    private String path;
    /**
     * Duration in milliseconds, as the media store reports it.
     */
    private long duration;
    /**
     * Path of the cover image; stays null when no thumbnail could be made.
     */
    private String thumbPath;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
