/*
 * Loads ad slots from the server and either stores them in AdCache or returns them to the caller.
 * Every method posts to ApiEndpoint.GetAdNew with platform 2 and its own tp value, sometimes with
 * a category, video or episode id, and parses the response data into AdSlotBean objects. The
 * splash, category, banner and interstitial loads fill AdCache for its getters to read later. Feed
 * and episode ads are never cached, so each call makes a new request.
 */
package com.lanrero.sdk.adcache;

import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.analytics.ApiEndpoint;

import java.util.ArrayList;
import java.util.List;

public class AdRepository extends HttpExecutor {

    /**
     * preload 开机广告
     */
    public static void fetchSplashAds() {
        RequestParams params = new RequestParams();
        params.add("platform", 2);
        params.add("tp", 1);
        // executeSync returns the response as its value, so this method waits for the request to
        // finish before it stores anything.
        HttpResponse response = executeSync(ApiEndpoint.GetAdNew, params);
        // If the request fails, the list cached earlier stays in place.
        if (response.isSuccess()) {
            AdCache.setAdList(JsonUtil.parseJsonList(response.getData(), AdSlotBean.class));
        }
    }

    /**
     * preload 每个分类下的广告
     *
     */
    public static void fetchCategoryAds(int categoryId) {
        // A category that is already cached is not requested again, even if its stored list is
        // empty. A failed request stores nothing, so the next call tries again.
        if (AdCache.getCategoryAds(categoryId) != null){
            //已经请求过了
            return;
        }
        RequestParams params = new RequestParams();
        params.add("platform", 2);
        params.add("tp", 2);
        params.add("category_id",categoryId);
        HttpResponse response = executeSync(ApiEndpoint.GetAdNew, params);
        if (response.isSuccess()) {
            List<AdSlotBean> categoryAds = JsonUtil.parseJsonList(response.getData(), AdSlotBean.class);
            AdCache.putCategoryAds(categoryId, categoryAds);
        }
    }

    public static void fetchBannerAds() {
        RequestParams params = new RequestParams();
        params.add("platform", 2);
        params.add("tp", 6);
        HttpResponse response = executeSync(ApiEndpoint.GetAdNew, params);
        if (response.isSuccess()) {
            List<AdSlotBean> patchAds = JsonUtil.parseJsonList(response.getData(), AdSlotBean.class);
            // The parsed list becomes the one that getPatchAds and getFirstPatchAd filter for type
            // 10.
            AdCache.setPreRollAds(patchAds);
        }
    }

    /**
     * 预加载暂停广告
     *
     */

    public static void fetchInterstitialAds() {
        RequestParams params = new RequestParams();
        params.add("platform", 2);
        params.add("tp", 5);
        HttpResponse response = executeSync(ApiEndpoint.GetAdNew, params);
        if (response.isSuccess()) {
            List<AdSlotBean> pauseAds = JsonUtil.parseJsonList(response.getData(), AdSlotBean.class);
            // The parsed list becomes the one that getPauseAd searches for type 11.
            AdCache.setPauseAds(pauseAds);
        }
    }

    /**
     * 抓取某个视频播放页面的信息流广告
     *
     */

    public static List<AdSlotBean> fetchFeedAds(int videoId) {
        RequestParams params = new RequestParams();
        params.add("platform", 2);
        params.add("tp", 3);
        params.add("video_id",videoId);
        HttpResponse response = executeSync(ApiEndpoint.GetAdNew, params);
        // Returned only when the request fails, so callers get an empty list rather than null.
        List<AdSlotBean> result = new ArrayList<>();
        if (response.isSuccess()) {
            return JsonUtil.parseJsonList(response.getData(), AdSlotBean.class);
        }
        return result;
    }

    /**
     * 加载每集的视频广告
     *
     */
    public static List<AdSlotBean> fetchEpisodeAds(int videoId,int episodeId) {
        RequestParams params = new RequestParams();
        params.add("platform", 2);
        params.add("tp", 4);
        params.add("video_id", videoId);
        params.add("video_episode_id", episodeId);
        HttpResponse response = executeSync(ApiEndpoint.GetAdNew, params);
        List<AdSlotBean> result = new ArrayList<>();
        if (response.isSuccess()) {
            return JsonUtil.parseJsonList(response.getData(), AdSlotBean.class);
        }
        return result;

    }

}
