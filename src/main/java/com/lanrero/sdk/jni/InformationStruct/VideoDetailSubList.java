/*
 * Plain data holder for one entry of VideoDetail.sub_list; every field defaults to zero or an
 * empty string.
 */
package com.lanrero.sdk.jni.InformationStruct;

public class VideoDetailSubList {
    public long video_episode_id = 0;
    public String episode = "";         //集数
    public String name = "";
    public String oss_url = "";
    public String h_cover = "";
    public String v_cover = "";
    public String desc = "";
    public int remain_time = 0;
    public String director = "";
    public String cast = "";
    public String up_name = "";
}
