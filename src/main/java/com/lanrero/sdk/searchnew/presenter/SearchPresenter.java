/*
 * Drives the search screen for a view that implements SearchCallback, holding that view only
 * through a WeakReference. Hot searches and keyword suggestions run on AppExecutor, reading
 * ResourceDao and the network, then post their results to the main thread with
 * AppContext.runOnMain. The full search goes through the callback of CommunityApi.searchAll.
 * keyword and resourceKey remember the latest request, so results for an older keyword are dropped
 * when they arrive. Adding and clearing history go straight to ResourceDao on the calling thread.
 */
package com.lanrero.sdk.searchnew.presenter;

import android.text.TextUtils;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.db.ResourceDao;
import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.searchnew.model.SearchHotData;
import com.lanrero.sdk.searchnew.model.SearchResultBundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchPresenter {
    /**
     * The reference is weak so the presenter does not keep the view alive. Every deliver method
     * checks it for null before calling back.
     */
    private WeakReference<SearchCallback> viewRef;
    /**
     * Holds the last keyword passed to searchKeyword; deliverSuggestions compares against it to
     * discard stale suggestions. It is written on the caller's thread and read on the main thread.
     */
    private String keyword = "";
    /**
     * Holds the last keyword passed to loadResources, which deliverResources uses the same way to
     * discard stale results.
     */
    private String resourceKey = "";

    public SearchPresenter(SearchCallback view) {
        viewRef = new WeakReference<>(view);
    }

    public void loadHotSearch() {
        AppExecutor.execute(() -> loadHotSearchData());
    }

    /**
     * Runs on a worker thread. It reads the history from the database, then makes two blocking
     * hot-search requests in turn: type 0, then type 1. A failed request only shows a toast and
     * leaves its list empty, and the bundle is still delivered.
     */
    private void loadHotSearchData() {
        List<String> histories = ResourceDao.getInstance().getSearchHistory();
        List<HotSearchBean> hotSearchBeans = new ArrayList<>();
        List<HotSearchBean> shortVideoBeans = new ArrayList<>();

        // From the type 0 response, entries with tp 0 become the hot list and the title of the
        // first tp 1 entry becomes the suggested keyword. Entries with other tp values are
        // dropped. For example, tp values [1,0,1,0] give two hot items and the first item's title
        // as the keyword.
        HttpResponse response = ResourceApi.getHotSearch(0);
        String firstKeyword = "";
        if (response.isSuccess()) {
            List<HotSearchBean> datas = JsonUtil.parseJsonList(response.getData(), HotSearchBean.class);
            for (HotSearchBean bean : datas) {
                if (bean.getTp() == 0) {
                    hotSearchBeans.add(bean);
                }
                if (bean.getTp() == 1 && TextUtils.isEmpty(firstKeyword)) {
                    firstKeyword = bean.getTitle();
                }
            }
        } else {
            ToastUtil.showToast("获取影集热搜失败，code=" + response.getCode());
        }

        // The response variable is reused here. From type 1 only tp 0 entries are kept, and its tp
        // 1 entries never change the keyword.
        response = ResourceApi.getHotSearch(1);
        if (response.isSuccess()) {
            List<HotSearchBean> datas = JsonUtil.parseJsonList(response.getData(), HotSearchBean.class);
            for (HotSearchBean bean : datas) {
                if (bean.getTp() == 0) {
                    shortVideoBeans.add(bean);
                }
            }
        } else {
            ToastUtil.showToast("获取短视频热搜失败，code=" + response.getCode());
        }

        SearchHotData data = new SearchHotData();
        data.setKeyword(firstKeyword);
        data.setHistory(histories);
        data.setHotList(hotSearchBeans);
        data.setShortVideoHotList(shortVideoBeans);
        // Delivery is posted to the main thread because deliverSearchData calls into the view.
        AppContext.runOnMain(() -> deliverSearchData(data));
    }

    private void deliverSearchData(SearchHotData data) {
        SearchCallback view = viewRef.get();
        if (view == null) return;
        view.onSearchData(data);
    }

    /**
     * The keyword is recorded before the background lookup starts, so when several lookups are in
     * flight only the newest one is delivered.
     */
    public void searchKeyword(String keyword) {
        this.keyword = keyword;
        AppExecutor.execute(() -> loadSuggestions(keyword));
    }

    private void loadSuggestions(String keyword) {
        // Local matches of types 0 and 1 are concatenated, type 0 first.
        String[] sugArr1 = ResourceDao.getInstance().matchSearchKeys(keyword, 0);
        String[] sugArr2 = ResourceDao.getInstance().matchSearchKeys(keyword, 1);
        List<String> sugList = new ArrayList<>();
        sugList.addAll(Arrays.asList(sugArr1));
        sugList.addAll(Arrays.asList(sugArr2));

        // Remove duplicates, walking from the end
        Set<String> set = new HashSet<>();
        // Walking backwards keeps the last occurrence of each string and removes the earlier ones.
        // Removing at index i never shifts the items still to be visited. For example, [a, b, a]
        // becomes [b, a].
        for (int i = sugList.size() - 1; i >= 0; i--) {
            if (set.contains(sugList.get(i))) {
                sugList.remove(i);
            } else {
                set.add(sugList.get(i));
            }
        }

        AppContext.runOnMain(() -> deliverSuggestions(keyword, sugList));
    }

    private void deliverSuggestions(String keyword, List<String> sugList) {
        // Drops the result if searchKeyword was called with a different keyword in the meantime.
        if (!TextUtils.equals(this.keyword, keyword)) return;
        SearchCallback view = viewRef.get();
        if (view == null) return;
        view.onSuggestions(sugList);
    }

    public void loadResources(String keyword) {
        // Set before the request, so a later call overrides it and this response is then ignored.
        resourceKey = keyword;
        CommunityApi.searchAll(keyword, response -> deliverResources(keyword, response));
    }

    private void deliverResources(String keyword, HttpResponse response) {
        // The stale check and the view check come before the status check, so a failure for an
        // outdated keyword or a gone view shows no toast.
        if (!TextUtils.equals(resourceKey, keyword)) return;
        SearchCallback view = viewRef.get();
        if (view == null) return;
        if (!response.isSuccess()) {
            ToastUtil.showToast("搜索资源失败，code=" + response.getCode());
            return;
        }
        SearchResultBundle bundle = new SearchResultBundle();
        bundle.parseJson(response.getData());
        view.onResourceData(bundle);
    }

    /**
     * Writes through ResourceDao on the calling thread, unlike the loaders, which use AppExecutor.
     */
    public void addHistory(String keyword) {
        ResourceDao.getInstance().addSearchRecord(keyword);
    }

    public void clearHistory() {
        ResourceDao.getInstance().clearSearchHistory();
    }

    /**
     * onSearchData and onSuggestions are always invoked through runOnMain. onResourceData runs on
     * whatever thread the searchAll callback uses.
     */
    public interface SearchCallback {
        void onSearchData(SearchHotData hotData);

        void onResourceData(SearchResultBundle bundle);

        void onSuggestions(List<String> sugList);
    }
}
