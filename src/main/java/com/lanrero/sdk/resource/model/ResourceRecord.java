/*
 * Holds one video resource and its saved viewing position as public mutable fields, passed between
 * ResourceManager, ResourceConverter and ResourceDao; strings default to empty and numbers to 0.
 */
package com.lanrero.sdk.resource.model;

public class ResourceRecord
{
    public long id = 0;
    public String name = "";
    public String coverH = "";
    public String coverV = "";
    public int episodeAll = 0;
    public String episodeNow = "";
    public int displayTp = 0;
    public long screenTime = 0; //上映时间
    public long publishTime = 0; //发布时间
    public int state = 0;
    public int ended = 0; //2:已完结
    public String updateDesc = "";
    public int categoryId = 0;
    public String director = "";
    public String cast = "";

    public String episodeRecord = "";
    public int remainTime = 0;
    public long recordTime = 0;
    public long videoEpisodeId = 0;
}
