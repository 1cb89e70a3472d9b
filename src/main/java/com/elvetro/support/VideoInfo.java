package com.elvetro.support;

/**
 * Plain data holder for one video. All fields are public and nothing checks them.
 */
public class VideoInfo {
    public String url;
    public boolean isLocal;// 当 isLocal为true时 说明是local player
    public long size;
    public String format; // url 中 format 参数
    public String name; // videoname
    public String vcode;
    public int vtype;
    public String uniqueId;// 唯一标识符
}
