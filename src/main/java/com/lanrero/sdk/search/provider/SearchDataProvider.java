/*
 * Serves the search presenter from two sources: the resource manager's locally stored search
 * history for one channel, and the network resource API for hot searches and result lists. Most
 * public methods push the work onto AppExecutor, do the blocking lookup there, and then post the
 * result back with AppContext.runOnMain, so those callbacks reach the view on the main thread.
 * loadCategoryResources makes no executor hop and passes its callback straight to
 * ResourceApi.searchVideo. saveHistory takes no callback, so callers are not told when the write
 * finishes.
 */
package com.lanrero.sdk.search.provider;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.common.ResourceProvider;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.resource.ResourceApiImpl;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.search.presenter.SearchPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索数据获取，获取本地和线上的搜索数据，并且返回给Presenter
 */
public class SearchDataProvider implements SearchPresenter.SearchDataSource {
    /**
     * The cast requires SdkFacade.getResource() to return a ResourceApiImpl; a non-null object of
     * any other type throws ClassCastException when the provider is built.
     */
    private ResourceApiImpl resourceApi = (ResourceApiImpl) SdkFacade.getResource();
    /**
     * Keys every history read, write and clear, and the hot-search request. SearchPresenter passes
     * its searchType here.
     */
    private int channelId;

    public SearchDataProvider(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public void loadHotSearch(HotSearchCallback callback) {
        AppExecutor.execute(() -> fetchHotSearch(callback));
    }

    private void fetchHotSearch(HotSearchCallback callback) {
        // History is read before the network call on the same worker thread, so both lists reach
        // the callback together in a single call.
        List<String> histories = ResourceProvider.getResourceManager().getSearchHistoryByType(channelId);
        HttpResponse response = ResourceApi.getHotSearch(channelId);
        List<HotSearchBean> hotSearches = new ArrayList<>();
        if (response.isSuccess()) {
            hotSearches.addAll(JsonUtil.parseJsonList(response.getData(), HotSearchBean.class));
        } else {
            ToastUtil.showToast("获取热搜数据失败，" + response.toString());
        }

        AppContext.runOnMain(() -> deliverHotSearch(callback, histories, hotSearches));
    }

    private static void deliverHotSearch(HotSearchCallback callback, List<String> histories, List<HotSearchBean> hotSearches) {
        callback.onResult(histories, hotSearches);
    }

    @Override
    public void clearHistory(CompletionCallback callback) {
        AppExecutor.execute(() -> doClearHistory(callback));
    }

    private void doClearHistory(CompletionCallback callback) {
        ResourceProvider.getResourceManager().clearSearchHistoryByType(channelId);
        AppContext.runOnMain(() -> deliverDone(callback));
    }

    private static void deliverDone(CompletionCallback callback) {
        callback.onResult();
    }

    @Override
    public void saveHistory(String keyword) {
        AppExecutor.execute(() -> doSaveHistory(keyword));
    }

    private void doSaveHistory(String keyword) {
        ResourceProvider.getResourceManager().addSearchRecord(keyword, channelId);
    }

    @Override
    public void queryHistory(final String key, final StringListCallback callback) {
        AppExecutor.execute(() -> doQueryHistory(key, callback));
    }

    private void doQueryHistory(final String key, final StringListCallback callback) {
        String[] keys = ResourceProvider.getResourceManager().matchSearchKeys(key, channelId);
        // Copying into an ArrayList gives the receiver a list it can resize; the list from
        // Arrays.asList has a fixed size.
        List<String> data = new ArrayList<>(Arrays.asList(keys));
        AppContext.runOnMain(() -> deliverHistory(callback, data));
    }

    private static void deliverHistory(StringListCallback callback, List<String> data) {
        callback.onResult(data);
    }

    @Override
    public void searchResources(String keyword, ResourceListCallback callback) {
        AppExecutor.execute(() -> doSearchResources(keyword, callback));
    }

    private void doSearchResources(String keyword, ResourceListCallback callback) {
        ResourcePageBean bean = resourceApi.searchResources(keyword);
        AppContext.runOnMain(() -> deliverResources(callback, bean));
    }

    private static void deliverResources(ResourceListCallback callback, ResourcePageBean bean) {
        // Only getResourceList() is forwarded to the callback; nothing else in the page bean
        // reaches the presenter.
        callback.onResult(bean.getResourceList());
    }

    @Override
    public void loadCategoryResources(int categoryId, String keyword, ResourceListCallback callback) {
        // Uses the categoryId given by the caller rather than channelId. With no executor hop
        // here, the callback runs on whatever thread searchVideo uses.
        ResourceApi.searchVideo(categoryId, keyword, response -> deliverCategoryResources(callback, response));
    }

    @SuppressWarnings("unchecked")
    private static void deliverCategoryResources(ResourceListCallback callback, HttpResponse response) {
        // A failed response yields an empty list instead of null, so the view is handed an empty
        // result set.
        if (response.isSuccess()) {
            callback.onResult((List<ResourceBean>) JsonUtil.parseJsonList(response.getData(), ResourceBean.class));
        } else {
            callback.onResult(new ArrayList<>());
        }
    }

    public interface HotSearchCallback {
        void onResult(List<String> histories, List<HotSearchBean> hotSearches);
    }

    public interface StringListCallback {
        void onResult(List<String> names);
    }

    public interface ResourceListCallback {
        void onResult(List<ResourceBean> beans);
    }

    public interface CompletionCallback {
        void onResult();
    }
}
