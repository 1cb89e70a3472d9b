/*
 * Provides a single shared instance that wraps the server calls for home categories, video
 * details, related videos and search. It also holds the play-record operations that change the
 * local store and then tell the server through PlayRecordApi. Each network method calls
 * executeSync and turns the response data into beans or ResourceRecord arrays. On failure they
 * return a fresh empty list, an unparsed bean or a zero-length array rather than throwing. Video
 * details also attach feed and episode ads from AdRepository after a successful parse.
 */
package com.lanrero.sdk.resource.api;

import android.text.TextUtils;
import android.util.Log;

import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.ResourceProvider;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.model.ResourceRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager extends HttpExecutor {

    /**
     * Created eagerly when the class loads. The private constructor leaves this as the only
     * instance.
     */
    private static ResourceManager instance = new ResourceManager();

    public static ResourceManager getInstance() {
        return instance;
    }

    private ResourceManager() {
    }


    /**
     * 获取首页分类信息
     */
    public List<ResourceTypeBean> getCategories() {
        HttpResponse response = executeSync(ApiEndpoint.GetCategoryConfig, null);
        List<ResourceTypeBean> typeList = new ArrayList<>();
        if (response.isSuccess()) {
            typeList = JsonUtil.parseJsonList(response.getData(), ResourceTypeBean.class);
        } else {
            // On failure the toast shows the server code and message, and the caller gets the
            // empty list created above.
            ToastUtil.showToast("获取首页分类失败，code=" + response.getCode() + "，masg=" + response.getErrorMessage());
        }
        return typeList;
    }

    /**
     * 根据ID，获取资源信息
     */
    public ResourceBean getVideoInfo(long resourceId, String episodeId) {
        RequestParams params = new RequestParams();
        params.add("app_key", AppState.userId);
        params.add("platform", 2);
        if (!TextUtils.isEmpty(episodeId)) {
            params.add("episode", episodeId);
        }
        HttpResponse response;
        // setUrlParam changes the shared GetVideoInfo_new endpoint object. Locking on it stops
        // another thread from replacing this resourceId before this executeSync uses it.
        synchronized (ApiEndpoint.GetVideoInfo_new) {
            ApiEndpoint.GetVideoInfo_new.setUrlParam(String.valueOf(resourceId));
            response = executeSync(ApiEndpoint.GetVideoInfo_new, params);
        }
        ResourceBean resource = new ResourceBean();
        // Ads are fetched only after a successful response. Episode ads need a current video from
        // the parsed data and use that video's id.
        if (response.isSuccess()) {
            resource.parseJson(response.getData());
            //插入广告
            int videoId = (int) resourceId;
            resource.setResourceAds(AdRepository.fetchFeedAds(videoId));
            if (resource.getCurrentVideo() != null) {
                resource.setVideoAds(AdRepository.fetchEpisodeAds(videoId, (int) resource.getCurrentVideo().getId()));
            }
        }
        return resource;
    }

    public ResourceRecord[] getRelatedVideos(int typeId, long videoId, int num) {
        RequestParams params = new RequestParams();
        params.add("category_id", typeId);
        params.add("video_id", videoId);
        params.add("num", num);

        HttpResponse response = executeSync(ApiEndpoint.GetRelatedVideos, params);
        // The zero-length default is returned when the data is not a JSON array.
        ResourceRecord[] resourceArray = new ResourceRecord[0];
        try {
            JSONArray videoList = new JSONArray(response.getData());
            // The array is sized before the loop. If an element fails mid-way, the slots from that
            // index stay null and the array is returned with its full length.
            resourceArray = new ResourceRecord[videoList.length()];
            for (int i = 0; i < videoList.length(); i++) {
                JSONObject object = videoList.getJSONObject(i);
                ResourceRecord record = new ResourceRecord();
                record.id = object.optInt("id");
                record.name = object.optString("name");
                record.coverH = object.optString("h_cover");
                record.coverV = object.optString("v_cover");
                record.episodeAll = object.optInt("episode_all");
                record.episodeNow = object.optString("episode_now");
                record.displayTp = object.optInt("display_tp");
                record.screenTime = object.optInt("screen_time");
                record.publishTime = object.optInt("publish_time");
                record.state = object.optInt("state");
                record.ended = object.optInt("ended");
                record.updateDesc = object.optString("update_desc");
                // Related items carry no category, director or cast, unlike search results below.
                resourceArray[i] = record;
            }
        } catch (JSONException e) {
            Log.d("ResourceMgr", "getRelatedVideos: e = " + e);
        }

        return resourceArray;
    }

    public ResourceRecord[] searchVideos(String keyword) {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);

        HttpResponse response = executeSync(ApiEndpoint.SearchVideo, params);
        // Same fallback as getRelatedVideos: zero-length when the data is not an array, and null
        // slots after a failing element.
        ResourceRecord[] resourceArray = new ResourceRecord[0];
        try {
            JSONArray videoList = new JSONArray(response.getData());
            resourceArray = new ResourceRecord[videoList.length()];
            for (int i = 0; i < videoList.length(); i++) {
                JSONObject object = videoList.getJSONObject(i);
                ResourceRecord record = new ResourceRecord();
                record.id = object.optInt("id");
                record.name = object.optString("name");
                record.coverH = object.optString("h_cover");
                record.coverV = object.optString("v_cover");
                record.categoryId = object.optInt("category_id");
                record.episodeAll = object.optInt("episode_all");
                record.episodeNow = object.optString("episode_now");
                record.displayTp = object.optInt("display_tp");
                record.screenTime = object.optInt("screen_time");
                record.publishTime = object.optInt("publish_time");
                record.director = object.optString("director");
                record.cast = object.optString("cast");
                record.ended = object.optInt("ended");
                resourceArray[i] = record;
            }
        } catch (JSONException e) {
            Log.d("ResourceMgr", "getSearchResult: e = " + e);
        }
        return resourceArray;
    }

    public void saveVideos(ResourceRecord[] resources) {
        for (ResourceRecord resource : resources) {
            // Each record is saved locally with version 0 under the current uid before the report.
            // When logged out, reportPlayRecords sends nothing, but these local saves still
            // happen.
            ResourceProvider.getResourceManager().savePlayRecord(resource, LoginManager.getInstance().getUid(), 0);
        }
        PlayRecordApi.reportPlayRecords(resources, 1);
    }

    public ResourceRecord[] getLocalVideos() {
        return ResourceProvider.getResourceManager().getAllPlayRecords();
    }

    public void deleteVideos(long[] resourceIds) {
        // The local delete runs first. The server delete is skipped when logged out, so local
        // removal does not depend on login.
        ResourceProvider.getResourceManager().deletePlayRecords(resourceIds);
        PlayRecordApi.deletePlayRecords(resourceIds);
    }
}
