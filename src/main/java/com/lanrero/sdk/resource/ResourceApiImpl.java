/*
 * Implements ResourceApi on top of the ResourceManager singleton. It turns the manager's
 * ResourceRecord arrays into ResourceBean lists and pages through ResourceConverter. loadTypes
 * fills ResourceConverter's static category list, and getTypes and getType read only that list, so
 * loadTypes must run first for them to return real categories. Play records flow both ways:
 * reportPlayRecord flattens a bean into one record for saveVideos, and getPlayRecords reads
 * records back through getLocalVideos. getResourceAtEpisode consults those records to restore the
 * last watched episode.
 */
package com.lanrero.sdk.resource;

import android.text.TextUtils;

import com.lanrero.framework.log.LogUtil;
import com.lanrero.sdk.resource.model.ResourceRecord;
import com.lanrero.sdk.resource.api.ResourceManager;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ResourceApiImpl implements ResourceApi
{
    /**
     * Captured once when the instance is built; every call below delegates to this shared manager.
     */
    private ResourceManager source = ResourceManager.getInstance();

    @Override
    public List<ResourceTypeBean> loadTypes()
    {
        // Each fetched category is added to the shared list, and ones already present by the
        // bean's equals are skipped, so repeated loads do not grow it; the fresh list itself is
        // what the caller gets back.
        List<ResourceTypeBean> typeList = source.getCategories();

        for (ResourceTypeBean rt : typeList)
            ResourceConverter.addType(rt);

        return typeList;
    }

    @Override
    public List<ResourceTypeBean> getTypes()
    {
        // This is the shared list itself, which stays empty until loadTypes has run.
        return ResourceConverter.getTypeList();
    }

    @Override
    public ResourceTypeBean getType(int categoryId)
    {
        // An id not in the list yields a new placeholder bean rather than null.
        return ResourceConverter.findType(categoryId);
    }

    @Override
    public ResourceBean getResource(long id, String ossUrl, boolean download)
    {
        // Passes false for updateCurEpisode, so the returned bean keeps the episode the manager
        // supplied.
        return getResourceAtEpisode(id, ossUrl, download, false);
    }

    // boolean updateCurEpisode: 是否更新当前集数
    public ResourceBean getResourceAtEpisode(long id, String ossUrl, boolean download, boolean updateCurEpisode)
    {
        ResourceBean result = new ResourceBean();

        List<VideoInfoBean> videoList = new ArrayList<>();
        result.setVideoList(videoList);

        VideoInfoBean video = null;
        // Only when download is true are the saved play records scanned; the first record whose id
        // matches supplies the video last watched.
        if (download)
        {
            List<ResourceBean> recordList = getPlayRecords().getResourceList();
            //在播放记录中查找该视频
            ResourceBean resource;
            for (int i = 0; i < recordList.size(); i++)
            {
                resource = recordList.get(i);
                if (resource.getId() == id)
                {
                    video = resource.getCurrentVideo();
                    break;
                }
            }
        }

        // The manager's bean is what is returned in every case. The record only matters when
        // updateCurEpisode is true: if the recorded video id appears in the fetched list, the
        // recorded episode is copied onto the bean. For example, a record for video 7 at episode 3
        // and a fetched list containing video 7 gives setEpisode with episode 3.
        ResourceBean resource = source.getVideoInfo(id, ossUrl);
        if (null != video)
        {
            videoList = resource.getVideoList();
            //在视频列表中查找播放记录对应的视频
            for (int i = 0; i < videoList.size(); i++)
            {
                if (videoList.get(i).getId() == video.getId())
                {
                    if(updateCurEpisode)
                        resource.setEpisode(video.getEpisode());
                }
            }
        }

        return resource;
    }


    @Override
    public List<ResourceBean> getResourcesByCategory(int categoryId, long nextStart)
    {
        // Category pages are fixed at ten items, and nextStart is passed through unchanged as the
        // cursor.
        int pageSize = 10;
        return getResourcesPage(categoryId, nextStart, pageSize);
    }

    public List<ResourceBean> getResourcesPage(int categoryId, long nextStart, int pageSize)
    {
        List<ResourceBean> resourceList = new ArrayList<>();

        // Each record becomes a bean with a one-video list; an empty array gives an empty list.
        ResourceRecord[] recordList = source.getRelatedVideos(categoryId, nextStart, pageSize);
        for (int i = 0; i < recordList.length; i++)
            resourceList.add(ResourceConverter.toResourceBean(recordList[i]));

        return resourceList;
    }

    public ResourcePageBean searchResources(String key)
    {
        List<ResourceBean> resourceList = new ArrayList<>();

        ResourceRecord[] recordList = source.searchVideos(key);
        for (ResourceRecord rr : recordList)
            resourceList.add(ResourceConverter.toResourceBean(rr));

        // Only the list is set on this page; its paging fields keep whatever defaults the bean
        // has.
        ResourcePageBean page = new ResourcePageBean();
        page.setResourceList(resourceList);

        return page;
    }


    @Override
    public void reportPlayRecord(ResourceBean resource, int sortNo)
    {
        // The resource must have a current video, because its episode, remaining time and id mark
        // the position being saved.
        VideoInfoBean videoInfo = resource.getCurrentVideo();

        //封装ResourceRecord
        ResourceRecord[] recordList = new ResourceRecord[1];
        ResourceRecord record = new ResourceRecord();
        recordList[0] = record;
        record.id = resource.getId();
        record.name = resource.getName();
        record.coverH = resource.getCoverUrlH();
        record.coverV = resource.getCoverUrlV();
        record.episodeAll = resource.getEpisodeAll();
        record.episodeNow = resource.getEpisodeNow();
        record.episodeRecord = videoInfo.getEpisode();
        record.remainTime = videoInfo.getRemainTimeSecond();
        // Stored in whole seconds; for example, 12345678 ms becomes 12345.
        record.recordTime = System.currentTimeMillis() / 1000;
        record.videoEpisodeId = videoInfo.getId();
        record.categoryId = sortNo;
        record.displayTp = resource.getDisplayTp();
        //TODO 这里还没有保存 上映时间等等信息

        if (TextUtils.isEmpty(recordList[0].name))
            recordList[0].name = "";
        if (TextUtils.isEmpty(recordList[0].coverH))
            recordList[0].coverH = "";
        if (TextUtils.isEmpty(recordList[0].coverV))
            recordList[0].coverV = "";
        if (TextUtils.isEmpty(recordList[0].episodeNow))
            recordList[0].episodeNow = "";

        LogUtil.debug("reportPlayRecord: id=" + recordList[0].id +
                " \n name=" + recordList[0].name +
                " \n hCover=" + recordList[0].coverH +
                " \n vCover=" + recordList[0].coverV +
                " \n episodeAll=" + recordList[0].episodeAll +
                " \n episodeNow=" + recordList[0].episodeNow +
                " \n episodeRecord=" + recordList[0].episodeRecord +
                " \n remainTime=" + recordList[0].remainTime +
                " \n recordTime=" + recordList[0].recordTime +
                " \n vodeoId=" + recordList[0].videoEpisodeId);

        source.saveVideos(recordList);
    }


    @Override
    public ResourcePageBean getPlayRecords()
    {
        ResourcePageBean page = new ResourcePageBean();
        // These defaults describe an empty result, with no next page and an empty cursor.
        page.setHasNext(false);
        page.setNextStart("");
        page.setResourceList(new ArrayList<ResourceBean>());

        ResourceRecord[] recordList = source.getLocalVideos();
        LogUtil.debug("getPlayRecordList, cur time = " + System.currentTimeMillis());

        List<ResourceBean> resourceList = new ArrayList<>();

        for (int i = 0; i < recordList.length; i++)
        {
            ResourceRecord rr = recordList[i];
            resourceList.add(ResourceConverter.toResourceBean(rr));

            LogUtil.debug("getPlayRecordList, resource name = " + rr.name + "  record time = " + rr.recordTime);
        }

        // Any non-empty result is marked as having a next page. The cursor is built from the
        // array's last record as id_recordTime, so a last record with id 42 and recordTime 1000
        // gives 42_1000.
        if (recordList.length > 0)
        {
            page.setHasNext(true);
            //判断下一次的游标
            ResourceRecord rr = recordList[recordList.length - 1];
            page.setNextStart(rr.id + "_" + rr.recordTime);
        }

        page.setResourceList(resourceList);
        return page;
    }

    @Override
    public boolean deleteRecords(List<Integer> ids)
    {
        // Integer ids are unboxed and widened to long for the manager, and an empty list passes an
        // empty array. The method returns true whatever deleteVideos does.
        long[] robjids = new long[ids.size()];
        for (int i = 0; i < ids.size(); i++)
            robjids[i] = ids.get(i);

        source.deleteVideos(robjids);
        return true;
    }

}
