/*
 * Converts stored ResourceRecord data into ResourceBean objects and keeps a process-wide static
 * list of category beans. addType fills the list, getTypeList hands it out, and findType searches
 * it, falling back to a placeholder when an id is missing.
 */
package com.lanrero.sdk.resource;

import com.lanrero.sdk.resource.model.ResourceRecord;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

class ResourceConverter
{
    /**
     * Shared by every caller in the process; getTypeList returns this same list rather than a
     * copy, so changes made through it alter the shared list.
     */
    private static List<ResourceTypeBean> typeList = new ArrayList<>();


    static ResourceBean toResourceBean(ResourceRecord rr)
    {
        ResourceBean resource = new ResourceBean();
        resource.setId((int) rr.id);
        resource.setName(rr.name);
        resource.setCategoryId(rr.categoryId);
        resource.setCoverUrlV(rr.coverV);
        resource.setCoverUrlH(rr.coverH);
        resource.setEpisodeAll(rr.episodeAll);
        resource.setEpisodeNow(rr.episodeNow);
        resource.setDisplayTp(rr.displayTp);
        resource.setScreenTime(rr.screenTime);
        resource.setPublishTime(rr.publishTime);
        resource.setState(rr.state);
        // Following the record's field note, only the value 2 counts as ended.
        resource.setEnd(rr.ended == 2);
        resource.setDirector(rr.director);
        resource.setCast(rr.cast);
        // The episode is set before toVideoInfo runs so that the single video inherits the
        // recorded episode.
        resource.setEpisode(rr.episodeRecord);

        // The video gets an empty ossUrl. Its id, remaining time and record time come from the
        // record, so the bean's one video carries the saved viewing position.
        VideoInfoBean videoInfo = toVideoInfo(resource, "");
        videoInfo.setId(rr.videoEpisodeId);
        videoInfo.setRemainTime(rr.remainTime);
        videoInfo.setRecordTime(rr.recordTime);

        List<VideoInfoBean> videoList = new ArrayList<>();
        videoList.add(videoInfo);
        resource.setVideoList(videoList);

        return resource;
    }


    private static VideoInfoBean toVideoInfo(ResourceBean resource, String ossUrl)
    {
        //封装VideoInfoBean
        VideoInfoBean videoInfo = new VideoInfoBean();
        videoInfo.setName(resource.getName());
        videoInfo.setEpisode(resource.getEpisode());
        videoInfo.setCoverUrlH(resource.getCoverUrlH());
        videoInfo.setCoverUrlV(resource.getCoverUrlV());
        videoInfo.setOssUrl(ossUrl);
        videoInfo.setDetail(resource.getDescription());
        videoInfo.setDirector(resource.getDirector());
        videoInfo.setCast(resource.getCast());
        return videoInfo;
    }


    static List<ResourceTypeBean> getTypeList()
    {
        return typeList;
    }


    static void addType(ResourceTypeBean rt)
    {
        if (!typeList.contains(rt))
            typeList.add(rt);
    }


    static ResourceTypeBean findType(int categoryId)
    {
        for (int i = 0; i < typeList.size(); i++)
        {
            if (typeList.get(i).getCategoryId() == categoryId)
                return typeList.get(i);
        }

        // A miss builds a new bean each time, with the requested id, the name 未知 and tp 3, and
        // that bean is not added to the list.
        ResourceTypeBean unknown = new ResourceTypeBean();
        unknown.setCategoryId(categoryId);
        unknown.setTypeName("未知");
        unknown.setTp(3);

        return unknown;
    }
}
