/*
 * Plain data holder for one video's full details, with every scalar field defaulting to zero or an
 * empty string. sub_list has no default and stays null until assigned, so readers must check it
 * before iterating.
 */
package com.lanrero.sdk.jni.InformationStruct;

public class VideoDetail {
    public long id = 0;
    public String name = "";
    public String h_cover = "";         //横版图片
    public String v_cover = "";         //竖版图片
    public int episode_all = 0;       //一共集数
    public String episode_now = "";     //当前集数
    public int display_tp = 0;
    public String episode = "";         //季集数
    public String district = "";        //地区
    public long screen_time = 0;
    public String desc = "";            //剧描述
    public int score = 0;
    public String director = "";
    public String cast = "";
    public String language = "";
    public String oss_url = "";
    public int ended = 0;

    public VideoDetailSubList[] sub_list;
}
