/*
 * Plain data holder for one video in a listing, used as the element type of ListResult.list and
 * CategoryVideos.list. Fields default to zero or empty strings, so an unset value cannot be told
 * apart from a real zero or empty one.
 */
package com.lanrero.sdk.jni.InformationStruct;

public class VideoSummary {
    public long id = 0;
    public String name = "";
    public String h_cover = "";     //横版图片
    public String v_cover = "";     //竖版图片
    public int episode_all = 0;     //一共集数
    public String episode_now = "";     //当前集数
    public int display_tp = 0;
    public long screen_time = 0;
    public long publish_time = 0;   //发布时间
    public int state = 0;
    public int ended = 0;
    public int category_id = 0;
    public String director = "";
    public String cast = "";
    public String episode_record = "";     //上次播放的集数
    public int remain_time = 0;
    public long record_time = 0;
    public long video_episode_id = 0;
}
