/*
 * Wraps the community endpoints: home feed, star and entertainment news, star profiles, works and
 * videos, search, following, donut gifts and donut tasks. Most getters call executeSync and return
 * a fresh bean that parseJson fills only when the response succeeds. On failure they show a toast
 * with the response code and return the unfilled bean, so the bean-returning getters never return
 * null. Like and donut calls use execute with a lambda that forwards the response and then
 * triggers side effects: a message broadcast, a follow-up task submission, or a LoginManager
 * status post.
 */
package com.lanrero.sdk.resource.api;

import android.text.TextUtils;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.community.CommunityHomeBean;
import com.lanrero.sdk.resource.bean.community.DonutsTaskBean;
import com.lanrero.sdk.resource.bean.community.EntNewsPageBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.resource.bean.community.StarWorksPageBean;

import java.util.ArrayList;
import java.util.List;

public class CommunityApi extends HttpExecutor {

    /**
     * 获取首页资讯
     */
    public static CommunityHomeBean getHomeData() {
        CommunityHomeBean homeData = new CommunityHomeBean();
        HttpResponse response = executeSync(ApiEndpoint.GetHomeData, null);
        // On failure the bean is returned without parseJson having run, and the toast is the only
        // sign of the failure.
        if (response.isSuccess()) {
            String json = response.getData();
            homeData.parseJson(json);
        } else {
            ToastUtil.showToast("获取首页资讯失败，code="+response.getCode());
        }
        return homeData;
    }

    /**
     * 娱乐资讯点赞，点赞数超过 iconChangeLimit 时提交任务
     */
    public static void likeEntNews(int newsId, int iconChangeLimit, HttpCallback callback) {
        // Stops callers who are not logged in: shows a toast, tells LoginManager, and returns
        // without calling callback or making a request.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登录后才可以点赞");
            LoginManager.getInstance().postNoLoginStatus();
            return;
        }
        // The news id goes into the URL, set on the shared LikesEntNews endpoint just before
        // execute. The two steps must stay together, because every call sets and uses the same
        // endpoint constant.
        ApiEndpoint.LikesEntNews.setUrlParam(""+newsId);
        execute(ApiEndpoint.LikesEntNews, null, response -> onLikeEntNewsResult(callback, newsId, iconChangeLimit, response));
    }

    /**
     * The caller sees the raw response first. On success the returned likes count is broadcast
     * with the news id as msg_ent_news_likes_change, then compared with changeLimit.
     */
    private static void onLikeEntNewsResult(HttpCallback callback, int newsId, int changeLimit, HttpResponse response) {
        if (callback != null) {
            callback.onResult(response);
        }
        if (response.isSuccess()) {
            String json = response.getData();
            int likesVal = JsonUtil.getIntFromJson("likes", json);
            MessageBundle bundle = new MessageBundle();
            bundle.put("key_news_id", newsId);
            bundle.put("key_news_likes", likesVal);
            MessageCenter.getInstance().send("msg_ent_news_likes_change", bundle);
            // The comparison is strict. With changeLimit 10, a count of 11 submits task type 5 for
            // this news item and a count of 10 does not. This runs on every successful like above
            // the limit, with no callback.
            if (likesVal > changeLimit) {
                handleEntNewsTask(5, newsId);
            }
        }
    }

    /**
     * 获取前沿动态
     */
    public static ResourcePageBean getStarNews(String newStart, int size, String sortCol) {
        RequestParams params = new RequestParams();
        // new_start is omitted when null or empty. Unlike getEntNews, here the start value is a
        // String, not an int offset.
        if (!TextUtils.isEmpty(newStart)) {
            params.add("new_start", newStart);
        }
        params.add("size", size);
        params.add("sort_type", sortCol);

        HttpResponse response = executeSync(ApiEndpoint.GetStarNews, params);
        ResourcePageBean pageBean = new ResourcePageBean();
        if (response.isSuccess()) {
            String json = response.getData();
            pageBean.parseJson(json);
        } else {
            ToastUtil.showToast("获取前沿动态失败，code="+response.getCode());
        }
        return pageBean;
    }

    /**
     * 获取娱乐资讯
     */
    public static EntNewsPageBean getEntNews(int offset, int size, String sortCol) {
        RequestParams params = new RequestParams();
        // The int offset is always sent under new_start, including 0.
        params.add("new_start", offset);
        params.add("size", size);
        params.add("sort_type", sortCol);
        HttpResponse response = executeSync(ApiEndpoint.GetEntNews, params);
        EntNewsPageBean pageBean = new EntNewsPageBean();
        if (response.isSuccess()) {
            String json = response.getData();
            pageBean.parseJson(json);
        } else {
            ToastUtil.showToast("获取娱乐资讯失败，code="+response.getCode());
        }
        return pageBean;
    }

    /**
     * 搜索
     */
    public static void searchAll(String keyword, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("keyword", keyword);
        execute(ApiEndpoint.SearchAll, params, callback);
    }

    /**
     * 获取每日任务
     */
    public static List<DonutsTaskBean> getDonutsTasks() {
        HttpResponse response = executeSync(ApiEndpoint.GetDonutsTask, null);
        List<DonutsTaskBean> list = new ArrayList<>();
        if (response.isSuccess()) {
            String json = response.getData();
            // On success the empty list is replaced by whatever parseJsonList returns. On failure
            // the empty list is returned after the toast.
            list = JsonUtil.parseJsonList(json, DonutsTaskBean.class);
        } else {
            ToastUtil.showToast("获取日常任务失败，code="+response.getCode());
        }
        return list;
    }

    /**
     * 获取明星资料
     */
    public static StarBean getStarInfo(int starId) {
        // As in likeEntNews, the id goes into the shared endpoint URL right before the synchronous
        // call.
        ApiEndpoint.GetStarInfo.setUrlParam(""+starId);
        HttpResponse response = executeSync(ApiEndpoint.GetStarInfo, null);
        StarBean bean = new StarBean();
        if (response.isSuccess()) {
            String json = response.getData();
            bean.parseJson(json);
        } else {
            ToastUtil.showToast("获取明星资料失败，code="+response.getCode());
        }
        return bean;
    }

    /**
     * 获取明星作品集
     */
    public static StarWorksPageBean getStarWorks(int starId, int offset, int size) {
        RequestParams params = new RequestParams();
        params.add("star_id", starId);
        // The works endpoint takes the offset as new_start, while getStarVideos sends its String
        // offset as start; parameter names differ per endpoint.
        params.add("new_start", offset);
        params.add("size", size);
        HttpResponse response = executeSync(ApiEndpoint.GetWorkList, params);
        StarWorksPageBean pageBean = new StarWorksPageBean();
        if (response.isSuccess()) {
            String json = response.getData();
            pageBean.parseJson(json);
        } else {
            ToastUtil.showToast("获取作品集失败，code="+response.getCode());
        }
        return pageBean;
    }

    /**
     * 获取明星影片视频
     */
    public static ResourcePageBean getStarVideos(int starId, String offset, int size) {
        RequestParams params = new RequestParams();
        params.add("star_id", starId);
        params.add("start", offset);
        params.add("size", size);
        HttpResponse response = executeSync(ApiEndpoint.GetVideoList, params);
        ResourcePageBean pageBean = new ResourcePageBean();
        if (response.isSuccess()) {
            String json = response.getData();
            pageBean.parseJson(json);
        } else {
            ToastUtil.showToast("获取视频集失败，code="+response.getCode());
        }
        return pageBean;
    }

    /**
     * 明星关注状态
     */
    public static void followStar(int starId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("star_id", starId);
        // Only star_id is sent, and the server's response goes to callback unchanged.
        execute(ApiEndpoint.FollowStarStatus, params, callback);
    }

    /**
     * 赠送甜甜圈
     */
    public static void sendDonuts(int starId, int numberDonuts, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("star_id", starId);
        params.add("num", numberDonuts);
        execute(ApiEndpoint.SendDonuts, params, response -> onDonutsSent(callback, response));
    }

    private static void onDonutsSent(final HttpCallback callback, HttpResponse response) {
        // On a successful gift, LoginManager.postLogoutStatus runs before the caller's callback
        // receives the response.
        if (response.isSuccess()) {
            LoginManager.getInstance().postLogoutStatus();
        }
        if (callback != null) {
            callback.onResult(response);
        }
    }

    /**
     * 提交甜甜圈任务，任务类型 1
     */
    public static void handleDonutsTask(final HttpCallback callback) {
        // Type 1 task with neither a news id nor a video id; zeros fill both fields.
        sendDonutsTask(1, 0, 0, callback);
    }

    /**
     * 提交资讯相关的甜甜圈任务
     */
    public static void handleEntNewsTask(int taskType, int newsId) {
        // Passes no callback, so the outcome shows only through the LoginManager status post in
        // onDonutsTaskResult.
        sendDonutsTask(taskType, newsId, 0, null);
    }

    /**
     * 提交视频相关的甜甜圈任务
     */
    public static void handleVideoTask(int taskType, int videoId) {
        sendDonutsTask(taskType, 0, videoId, null);
    }

    /**
     * Every task request carries all three fields, and the id that does not apply is sent as 0.
     * For example, handleVideoTask(3, 42) sends task_type 3, ent_news_id 0 and video_id 42.
     */
    private static void sendDonutsTask(int taskType, int entNewsId, int videoId, final HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("task_type", taskType);
        params.add("ent_news_id", entNewsId);
        params.add("video_id", videoId);
        execute(ApiEndpoint.HandleDonutsTask, params, response -> onDonutsTaskResult(callback, response));
    }

    private static void onDonutsTaskResult(final HttpCallback callback, HttpResponse response) {
        // Same order as onDonutsSent: the status post on success comes before callback. callback
        // is null for news and video tasks.
        if (response.isSuccess()) {
            LoginManager.getInstance().postLogoutStatus();
        }
        if (callback != null) {
            callback.onResult(response);
        }
    }

    /**
     * 获取明星关联视频列表
     */
    public static List<ResourceBean> getStarRelatedVideos(int starId, int videoId) {
        RequestParams params = new RequestParams();
        params.add("star_id", starId);
        params.add("video_id", videoId);
        HttpResponse response = executeSync(ApiEndpoint.StarRelatedVideos, params);
        List<ResourceBean> list = new ArrayList<>();
        if (response.isSuccess()) {
            String json = response.getData();
            // The response data is unwrapped to its list field before parsing. On failure the
            // empty list comes back with no toast, unlike the other getters.
            json = JsonUtil.getStringFromJson("list", json);
            list = JsonUtil.parseJsonList(json, ResourceBean.class);
        }
        return list;
    }

}
