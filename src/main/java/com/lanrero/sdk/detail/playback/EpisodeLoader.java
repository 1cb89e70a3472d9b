/*
 * Supplies category episode data for a resource in two ways. fillEpisodes rebuilds a resource's
 * episode list in place from one category page. startPolling repeatedly fetches the category list
 * on a background thread and hands each page, plus whether the category is finished, to a callback
 * on the main thread. The polling loop and stopPolling coordinate only through the volatile
 * pollingThreadId, so a stop request or a newer startPolling ends the older loop at its next
 * check.
 */
package com.lanrero.sdk.detail.playback;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

public class EpisodeLoader {

    /**
     * 当前的轮询线程ID
     **/
    private volatile long pollingThreadId = 0;

    public interface ResultCallback {
        void onResult(List<ResourceBean> relatedList, boolean firstIsEnd);
    }

    public EpisodeLoader() {
    }

    /**填充剧集信息**/
    public void fillEpisodes(ResourceBean resource) {
        if (resource.getCurrentVideo() == null) {
            return;
        }

        int categoryId = resource.getCategoryId();
        List<ResourceBean> assoc = ResourceApi.getCatPage(categoryId, "", 99).getResourceList();
        List<VideoInfoBean> episodeList = new ArrayList<>();
        for (ResourceBean item : assoc) {
            // The matching item keeps the resource's real current video, with its episode set to
            // the resource name. Every other item gets a bare VideoInfoBean that holds only the
            // item's id and its name as the episode.
            if (item.equals(resource)) {
                VideoInfoBean currentVideo = resource.getCurrentVideo();
                resource.setEpisode(resource.getName());
                currentVideo.setEpisode(resource.getName());
                episodeList.add(currentVideo);
            } else {
                VideoInfoBean fakeVideo = new VideoInfoBean();
                fakeVideo.setId(item.getId());
                fakeVideo.setEpisode(item.getName());
                episodeList.add(fakeVideo);
            }
        }
        resource.setDisplayTp(3);
        resource.setVideoList(episodeList);
    }

    /**
     * 后台线程中，加载ResourceBean，并填充
     **/
    private void fillEpisodesInBackground(ResourceBean resource) {
        fillEpisodes(resource);
    }


    /**异步加载 episodes 信息**/
    public void loadEpisodesAsync(ResourceBean resource) {
        AppExecutor.execute(() -> fillEpisodesInBackground(resource));
    }

    /**开始数据更新**/
    public void startPolling(final int categoryId, ResultCallback callback) {
        // Clears an earlier stop request, so the new loop is not refused at its first check.
        pollingThreadId = 0;
        AppExecutor.execute(() -> pollLoop(categoryId, callback));
    }

    /**轮询更新**/
    private void pollLoop(final int categoryId, ResultCallback callback) {

        // A stop requested after startPolling but before the loop began ends the loop here and
        // resets the marker to 0.
        if (pollingThreadId == -1) {
            pollingThreadId = 0;
            return;
        }

        // Claiming the id makes any earlier loop on another thread exit at its next check.
        this.pollingThreadId = Thread.currentThread().getId();

        while (true) {

            if (pollingThreadId == -1 || pollingThreadId != Thread.currentThread().getId()) {
                break;
            }

            HttpResponse httpResponse = ResourceApi.getCatList(categoryId, "", 99);
            ResourcePageBean page;

            //if request failed, sleep 10 sec
            if (!httpResponse.isSuccess()) {
                // A failed request is retried after 10 seconds, without calling the callback.
                sleepFor(10 * 1000);
                continue;
            }

            // Reads is_end from the category_first object in the response. A value of 1 means the
            // callback gets true and polling stops.
            int firstIsEnd = JsonUtil.getIntFromJson("is_end", JsonUtil.getStringFromJson("category_first", httpResponse.getData()));
            final boolean isFirstEnd = firstIsEnd == 1;

            page = new ResourcePageBean();
            if (httpResponse.isSuccess()) {
                page.parseJson(httpResponse.getData());
            }
            List<ResourceBean> assoc = page.getResourceList();
            // The callback runs on the main thread, so receivers can update views.
            AppContext.runOnMain(() -> {
                callback.onResult(assoc, isFirstEnd);
            });
            if (isFirstEnd) {
                // Only marks the stop. The loop still sleeps 60 seconds and then exits at the next
                // check.
                stopPolling();
            }

            sleepFor(60 * 1000);

        }
    }

    public void stopPolling() {
        pollingThreadId = -1;
    }

    private void sleepFor(long mills) {
        try {
            // An interrupt is printed and swallowed, so it cuts the wait short but does not end
            // the loop.
            Thread.sleep(mills);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }
    }
}
