/*
 * Static wrappers around the video and resource endpoints of HttpExecutor. Each method fills a
 * RequestParams and either blocks through executeSync or runs asynchronously through execute with
 * a caller's HttpCallback. Blocking calls return the raw HttpResponse, or a parsed list or bean.
 * On failure that list or bean is a new, empty or unparsed object, not null. Follow, unfollow,
 * like and user-follow actions check login first. Successful follow changes are broadcast through
 * MessageCenter as "msg_follow_state_change", carrying a followed flag and the affected id list.
 * getCatList also fills AppState.deviceId from the first successful category list.
 */
package com.lanrero.sdk.resource.api;

import static com.lanrero.sdk.analytics.ApiEndpoint.*;

import android.text.TextUtils;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.HotResourceBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.UPUserBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 影视剧资源api
 */
public class ResourceApi extends HttpExecutor {

    // 首页Banner
    public static HttpResponse getHomeBanner(int type) {
        RequestParams params = new RequestParams();
        params.add("type", type);
        // Returns the response unparsed; the caller reads getData itself.
        return executeSync(GetHomeBanner, params);
    }
    // 首页分类列表
    public static HttpResponse getHomeTags(int type) {
        RequestParams params = new RequestParams();
        params.add("type", type);
        return executeSync(GetHomeTagsNew, params);
    }

    public static HttpResponse getBanners(int categoryId) {
        RequestParams params = new RequestParams();
        params.add("category_id", categoryId);
        return executeSync(GetBanner, params);
    }

    // Banner列表
    public static List<BannerBean> getBannerList(int categoryId) {
        // A failed request yields a new empty list. A successful one has its whole data string
        // parsed as BannerBean items.
        HttpResponse response = getBanners(categoryId);
        if (response.isSuccess()) {
            return JsonUtil.parseJsonList(response.getData(), BannerBean.class);
        }
        return new ArrayList<>();
    }

    //热门搜索接口
    public static HttpResponse getHotSearch(int video_type){
        RequestParams params = new RequestParams();
        params.add("type",video_type);
        return executeSync(ApiEndpoint.HotSearch,params);
    }

    @Deprecated
    public static HttpResponse getTags(int categoryId) {
        RequestParams params = new RequestParams();
        params.add("category_id", categoryId);
        return executeSync(GetTags, params);
    }

    public static HttpResponse getTagsNew(int categoryId) {
        RequestParams params = new RequestParams();
        params.add("category_id", categoryId);
        return executeSync(GetTagsNew, params);
    }
    // 短视频分类列表
    public static List<SmallTypeBean> getSmallTypeList() {
        // Starts as an empty list, so a failed request returns an empty list rather than null.
        List<SmallTypeBean> list = new ArrayList<>();
        HttpResponse response = getSmallVideoCats();
        if (response.isSuccess()) {
            list = JsonUtil.parseJsonList(response.getData(), SmallTypeBean.class);
        }
        return list;
    }

    // 短视频分类列表
    public static HttpResponse getSmallVideoCats() {
        return executeSync(GetSVideoCatList, null);
    }
    // 获取影视剧子数据
    public static HttpResponse getSubCatList(int[] categoryIds) {
        RequestParams params = new RequestParams();
        // The whole int array is added as one parameter value; how it is encoded is left to
        // RequestParams.
        params.add("category_ids", categoryIds);
        return executeSync(GetSubCatList, params);
    }

    // wonderful视频列表
    public static HttpResponse getWonderfulVideoList(String newStart, int size) {
        RequestParams params = new RequestParams();
        params.add("size", size);
        // Null and empty both send an empty new_start, so the field is always present in the
        // request.
        if (TextUtils.isEmpty(newStart)) {
            params.add("new_start", "");
        } else {
            params.add("new_start", newStart);
        }
        return executeSync(WonderfulVideoList, params);
    }

    /**
     * search video
     */
    public static void searchVideo(int list_type, String keyword, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // list_type is accepted but not sent; only the keyword reaches the endpoint.
        params.add("keyword", keyword);
        execute(SearchVideo_new, params, callback);
    }

    /*--------------------------------------影视剧等信息---------------------------------*/

    public static HttpResponse getCatList(int categoryId, String newStart, int size) {
        RequestParams params = new RequestParams();
        params.add("category_id", categoryId);
        params.add("new_start", newStart);
        params.add("size", size);
        params.add("recommend", 0);
        HttpResponse response = executeSync(GetCatList_new, params);
        // Fills AppState.deviceId only while it is still empty. The first successful response sets
        // it from the "title2" field, and later pages leave it as it is.
        if (response.isSuccess() && TextUtils.isEmpty(AppState.deviceId)) {
            // 尚未缓存时，保存首页返回的title2
            String deviceId = JsonUtil.getStringFromJson("title2", response.getData());
            AppState.deviceId = deviceId;
        }
        return response;
    }

    /**
     * On failure the caller gets a ResourcePageBean that was never parsed.
     */
    public static ResourcePageBean getCatPage(int categoryId, String newStart, int size) {
        HttpResponse response = getCatList(categoryId, newStart, size);
        ResourcePageBean resoucePage = new ResourcePageBean();
        if (response.isSuccess()) {
            resoucePage.parseJson(response.getData());
        }
        return resoucePage;
    }

    public static void requestCollectVideo(int videoType, String newStart, int size, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("video_type", videoType);
        params.add("new_start", newStart);
        params.add("size", size);
        execute(GetCollectVideo, params, callback);
    }

    /**
     * 推荐热播剧
     */
    public static List<HotResourceBean> getRecommendList(int[] catIds) {
        RequestParams params = new RequestParams();
        params.add("category_ids", catIds);
        HttpResponse response = executeSync(GetRecommendList_new, params);
        if (!response.isSuccess()) {
            return new ArrayList<>();
        }
        // The "recommendations" field is pulled out as a JSON string first, then parsed as
        // HotResourceBean items.
        String resourcesJson = JsonUtil.getStringFromJson("recommendations", response.getData());
        return JsonUtil.parseJsonList(resourcesJson, HotResourceBean.class);
    }

    /**
     * 对影视剧追剧
     */
    public static void toggleFollow(ResourceBean bean) {
        toggleFollowWithCallback(bean, null);
    }

    /**
     * 追剧/取消追剧，带回调
     */
    public static void toggleFollowWithCallback(ResourceBean bean, HttpCallback callback) {
        // Without login, the user sees a toast, the no-login status is posted, and no request is
        // sent.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("请先登录");
            LoginManager.getInstance().postNoLoginStatus();
            return;
        }
        // Chooses the action from the bean's current state: a followed bean is unfollowed, and any
        // other bean is followed.
        if (bean.isFollowed()) {
            unfollow(bean, callback);
        } else {
            follow(bean, callback);
        }
    }

    /**
     * 追剧
     */
    public static void follow(final ResourceBean bean, HttpCallback callback) {
        // This check shows only a toast and does not post the no-login status, unlike
        // toggleFollowWithCallback.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("请先登录");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("video_id", bean.getId());
        // Passes both the internal handler, which broadcasts the new state, and the caller's
        // callback, which is null when called from toggleFollow.
        execute(CollectVideo, params, (HttpResponse response) -> onFollowResponse(bean, response), callback);
    }

    private static void onFollowResponse(ResourceBean bean, HttpResponse response) {
        if (response.isSuccess()) {
            // On success "msg_collect_video" goes out first, then the state change with
            // followed=true and a one-item id list.
            MessageCenter.getInstance().send("msg_collect_video");
            List<Integer> list = new ArrayList<>();
            list.add(bean.getId());
            MessageBundle bundle = new MessageBundle();
            bundle.put("followed", true);
            bundle.put("idList", list);
            MessageCenter.getInstance().send("msg_follow_state_change", bundle);
        } else {
            ToastUtil.showToast("添加追剧失败");
        }
    }

    /**
     * 取消追剧
     */
    public static void unfollow(ResourceBean bean, HttpCallback callback) {
        // Wraps the single id in a list so unfollowing shares removeFollows and its broadcast.
        List<Integer> list = new ArrayList<>();
        list.add(bean.getId());
        removeFollows(list, callback);
    }

    /**
     * 移除影视剧追剧
     *
     * @param ids 需要移除的影视剧id列表，如为空则移除全部
     */
    public static void removeFollows(List<Integer> ids, HttpCallback callback) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("请先登录");
            return;
        }
        RequestParams params = new RequestParams();
        // ids must not be null. A non-empty list sends video_ids, while an empty list sends
        // del_all instead and no ids.
        if (ids.size() > 0) {
            params.add("video_ids", ids);
        } else {
            params.add("del_all", 0);
        }
        execute(DelCollectVideo, params, (HttpResponse response) -> onUnfollowResponse(ids, response), callback);
    }

    private static void onUnfollowResponse(List ids, HttpResponse response) {
        if (response.isSuccess()) {
            MessageBundle messageBundle = new MessageBundle();
            messageBundle.put("followed", false);
            // Sends a new copy of ids, so receivers get a list that does not change if the caller
            // later changes its own.
            messageBundle.put("idList", new ArrayList(ids));
            MessageCenter.getInstance().send("msg_follow_state_change", messageBundle);
        } else {
            ToastUtil.showToast("取消追剧失败");
        }
    }

    /**
     * 视频点击次数
     */
    public static void addVideoCount(int videoId, int episodeId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("video_id", videoId);
        params.add("episode_id", episodeId);
        execute(AddVideoCount, params, callback);
    }

    /*---------------------------------------日月档---------------------------------------*/
    /**
     * 获取日档列表
     */

    public static void getDaySchedule(int id, String dateStr, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Here only -1 leaves out the category, so 0 is still sent. The month version below sends
        // the category only when it is above 0.
        if (id != -1) {
            params.add("category_id", id);
        }
        if (!TextUtils.isEmpty(dateStr)) {
            params.add("date", dateStr);
        }
        execute(ApiEndpoint.GetDaySchedule, params, callback);
    }

    /**
     * 获取月档列表
     */
    public static void getMonthSchedule(int id, String dateStr, HttpCallback callback) {
        RequestParams params = new RequestParams();
        if (id > 0) {
            params.add("category_id", id);
        }
        if (!TextUtils.isEmpty(dateStr)) {
            params.add("date", dateStr);
        }
        execute(GetMonthSchedule, params, callback);
    }

    // 短视频点赞
    public static void likeSmallVideo(ResourceBean bean, HttpCallback callback) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才能点赞");
            LoginManager.getInstance().postNoLoginStatus();
            return;
        }
        RequestParams params = new RequestParams();
        params.add("video_id", bean.getId());
        // The state is taken from the current like flag: an unliked video sends 1 and a liked one
        // sends 2.
        params.add("state", bean.isLiked() ? 2 : 1);// (1为点赞,2为取消点赞)
        execute(SmallVideoLike, params, callback);
    }
    // upgc用户信息
    public static UPUserBean getUpUserInfo(int upUserId) {
        RequestParams params = new RequestParams();
        params.add("user_id", upUserId);
        HttpResponse response = executeSync(GetUpUserInfo, params);
        UPUserBean upUserBean = new UPUserBean();
        if (response.isSuccess()) {
            upUserBean.parseJson(response.getData());
        } else {
            // A failure shows a toast with the server code and still returns an unparsed
            // UPUserBean.
            ToastUtil.showToast("获取信息失败，code=" + response.getCode());
        }
        return upUserBean;
    }

    // 关注用户
    public static void followUpUser(int followingId, boolean isAdd, HttpCallback callback) {
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才能关注");
            LoginManager.getInstance().postNoLoginStatus();
            return;
        }
        RequestParams params = new RequestParams();
        params.add("following_id", followingId);
        // isAdd true sends state 2, and false sends state 1.
        params.add("state", isAdd ? 2 : 1);
        execute(UpUserFollow, params, callback);
    }
    // 用户的视频列表
    public static ResourcePageBean getUpUserVideos(int upUserId, String newStart, int size) {
        RequestParams params = new RequestParams();
        params.add("up_user_id", upUserId);
        // This endpoint takes the paging cursor as "start", not "new_start".
        params.add("start", newStart);
        params.add("size", size);
        HttpResponse response = executeSync(GetUpUserVideoList, params);
        ResourcePageBean pageBean = new ResourcePageBean();
        if (response.isSuccess()) {
            pageBean.parseJson(response.getData());
        }
        return pageBean;
    }

    // 标签相关视频
    public static ResourcePageBean getVideosByLabels(int videoId, List<Integer> labelIds) {
        return getVideosByLabelsPaged(videoId, labelIds, "", 20);
    }

    public static ResourcePageBean getVideosByLabelsPaged(int videoId, List<Integer> labelIds, String start, int size) {
        RequestParams params = new RequestParams();
        params.add("video_id", videoId);
        // Unboxes the id list into an int array. A null element would throw while unboxing.
        int[] array = new int[labelIds.size()];
        for (int i = 0; i < labelIds.size(); i++) {
            array[i] = labelIds.get(i);
        }
        params.add("label_ids", array);
        params.add("size", size);
        // An empty start is left out, which is how the first page is asked for; getVideosByLabels
        // passes "" and a size of 20.
        if (!TextUtils.isEmpty(start)) {
            params.add("start", start);
        }
        ResourcePageBean pageBean = new ResourcePageBean();
        HttpResponse response = executeSync(GetVideosByLabels, params);
        if (response.isSuccess()) {
            pageBean.parseJson(response.getData());
        }
        return pageBean;
    }

    // 首页各个tab下的内容
    public static List<VideoModuleBean> getVideoModules(int categoryId) {
        RequestParams params = new RequestParams();
        params.add("category_id", categoryId);
        HttpResponse response = executeSync(GetVideoModule, params);
        List<VideoModuleBean> modules = new ArrayList<>();
        if (response.isSuccess()) {
            // Parsed with parseFastjsonList rather than parseJsonList. A failure shows a toast
            // with code, message and category, and returns an empty list.
            modules = JsonUtil.parseFastjsonList(response.getData(), VideoModuleBean.class);
        } else {
            ToastUtil.showToast("获取首页数据失败，code=" + response.getCode() + "，masg=" + response.getErrorMessage() + "，categoryId=" + categoryId);
        }
        return modules;
    }

    /**
     * 获取追剧列表
     */
    public static List<ResourceBean> getCollectVideoList(int videoType, String newStart, int size) {
        RequestParams params = new RequestParams();
        params.add("video_type", videoType);
        params.add("new_start", newStart);
        params.add("size", size);
        HttpResponse response = executeSync(GetCollectVideo, params);
        ResourcePageBean pageBean = new ResourcePageBean();
        if (response.isSuccess()) {
            pageBean.parseJson(response.getData());
        } else {
            ToastUtil.showToast("获取剧集追剧失败");
        }
        // Returns whatever list the bean holds, even when the request failed and the bean was
        // never parsed.
        return pageBean.getResourceList();
    }

    /**
     * 同步获取月档列表
     */
    public static List<ResourceBean> getMonthScheduleList(int id, String dateStr) {
        RequestParams params = new RequestParams();
        // Same -1 rule as getDaySchedule. The blocking result is parsed from the "list" field of
        // the data.
        if (id != -1) {
            params.add("category_id", id);
        }
        if (!TextUtils.isEmpty(dateStr)) {
            params.add("date", dateStr);
        }
        HttpResponse response = executeSync(GetMonthSchedule, params);
        return response.isSuccess()
                ? JsonUtil.parseJsonList(JsonUtil.getStringFromJson("list", response.getData()), ResourceBean.class)
                : new ArrayList<>();
    }

    // 搜索
    public static ResourcePageBean searchVideos(Map<String, String> searchParams, String start) {
        RequestParams params = new RequestParams();
        if (searchParams != null) {
            // Each caller-supplied entry is copied as a string parameter; start and size are added
            // after these.
            for (Map.Entry<String, String> entry : searchParams.entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        }

        if (!TextUtils.isEmpty(start)) {
            try {
                // start must be numeric. For example, "36" is sent as 36, while "abc" is logged
                // and left out.
                params.add("start", Integer.parseInt(start));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Page size is fixed at 18, and the response goes through parseConditionJson rather than
        // parseJson.
        params.add("size", 18);
        ResourcePageBean pageBean = new ResourcePageBean();
        HttpResponse response = executeSync(GetVideoSearchVideo, params);
        if (response.isSuccess()) {
            pageBean.parseConditionJson(response.getData());
        }
        return pageBean;
    }

    /**
     * 分页获取列表数据
     */
    public static void loadCatPage(int categoryId, String newStart, int size, SimpleHttpCallback<ResourcePageBean> callback) {
        RequestParams params = new RequestParams();
        params.add("category_id", categoryId);
        params.add("new_start", newStart);
        params.add("size", size);
        params.add("recommend", 0);
        // Sends the same parameters as getCatList, but asynchronously and without updating
        // AppState.deviceId.
        execute(GetCatList_new, params, response -> onCatPageResponse(callback, response));
    }

    private static void onCatPageResponse(SimpleHttpCallback<ResourcePageBean> callback, HttpResponse response) {
        ResourcePageBean pageBean = new ResourcePageBean();
        ParsedResponse<ResourcePageBean> pResponse = new ParsedResponse<>(response);
        // onSuccess is called even when the request fails. In that case the ParsedResponse has no
        // result set, so callers must check the wrapped response.
        if (response.isSuccess()) {
            pageBean.parseJson(response.getData());
            pResponse.setResult(pageBean);
        }
        if (callback != null) {
            callback.onSuccess(pResponse);
        }
    }

    // 获取集锦视频
    public static void getHighlightsVideo(int videoId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("video_id", videoId);
        // has_more is always sent as 1.
        params.add("has_more", 1);
        execute(GetHighlightsVideo, params, callback);
    }

    /**
     * 频道收藏删除
     */
    public static void setVideoCatCollect(int categoryId, boolean isCollect, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("category_id", categoryId);
        // isCollect true calls the delete endpoint, and false calls the add endpoint.
        if (isCollect) {
            execute(VideoCatCollectDel, params, callback);
        } else {
            execute(VideoCatCollect, params, callback);
        }
    }

    /**
     * 获取视频频道列表
     *
     * @param newStart 为null时按空字符串提交
     * @param size     返回个数
     */
    public static HttpResponse getVideoCatCollectList(String newStart, int size) {
        // Null is replaced so new_start is always sent, as an empty string for the first page.
        newStart = (newStart == null) ? "" : newStart;
        RequestParams params = new RequestParams();
        params.add("new_start", newStart);
        params.add("size", size);
        return executeSync(VideoCatCollectList, params);
    }
}
