/*
 * Fetches collected videos and turns each response into a ResourcePageBean for the ranking
 * presenter. loadHot and loadScore both use the same fetchCollectVideos request. They differ only
 * in the failure toast and in fetchScore dropping the first entry.
 */
package com.lanrero.sdk.ranking.loader;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.analytics.VideoUpdateChecker;
import com.lanrero.sdk.ranking.presenter.RankingPresenter;
import com.lanrero.sdk.resource.bean.ResourcePageBean;

public class ResourceLoader implements RankingPresenter.Loader {
    @Override
    public void loadHot(final HotCallback callback) {

        VideoUpdateChecker.fetchCollectVideos(response -> fetchHot(callback, response));
    }

    /**
     * Starts from a new, empty page bean. On failure the toast is shown and the callback still
     * receives that bean with no parsed data.
     */
    private static void fetchHot(HotCallback callback, HttpResponse response) {
        ResourcePageBean pageBean = new ResourcePageBean();
        if (response.isSuccess()) {
            pageBean.parseJson(response.getData());
        } else {
            ToastUtil.showToast("获取剧集追剧失败");
        }
        // The callback runs in both branches, so the caller always gets an answer, even after a
        // failed request.
        callback.onLoaded(pageBean);
    }

    @Override
    public void loadScore(final ScoreCallback callback) {

        VideoUpdateChecker.fetchCollectVideos(response -> fetchScore(callback, response));
    }

    /**
     * Example: if the response parses into five resources, the score callback receives four,
     * starting from the second.
     */
    private static void fetchScore(ScoreCallback callback, HttpResponse response) {
        ResourcePageBean pageBean = new ResourcePageBean();
        if (response.isSuccess()) {
            pageBean.parseJson(response.getData());
            // 去掉列表第一项; an empty list stays empty
            if (!pageBean.getResourceList().isEmpty()) {
                pageBean.getResourceList().remove(0);
            }
        } else {
            ToastUtil.showToast("获取小视频追剧失败");
        }
        callback.onLoaded(pageBean);
    }

    public interface HotCallback {
        void onLoaded(ResourcePageBean pageBean);
    }

    public interface ScoreCallback {
        void onLoaded(ResourcePageBean pageBean);
    }

}
