/*
 * Drives a search screen by pairing a SearchResultView2 with a SearchDataProvider that it builds
 * itself from searchType. An empty query shows saved history with hot searches, a non-empty query
 * shows matching history entries, and a submitted query shows resource results. Each public method
 * hands a request to the data source with a lambda, and a private method forwards the callback
 * result to the matching view method. The keyword field holds the latest query, so history matches
 * that arrive for an older query are dropped.
 */
package com.lanrero.sdk.search.presenter;

import android.text.TextUtils;

import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.search.provider.SearchDataProvider;

import java.util.List;

/**
 * 为搜索页面提供热搜和搜索历史以及其他的数据
 */
public class SearchPresenter {
    private String keyword;
    private SearchResultView2 view;
    private SearchDataSource dataSource;
    private int searchType;

    public SearchPresenter(SearchResultView2 view, int searchType) {
        this.view = view;
        // searchType is also passed to the provider as its channel id, so history and hot searches
        // are stored and fetched separately for each search type.
        this.dataSource = new SearchDataProvider(searchType);
        this.searchType = searchType;
    }

    private void deliverHotSearch(List<String> histories, List<HotSearchBean> hotSearches) {
        view.showHotSearch(histories, hotSearches);
    }

    public void loadHotSearch() {
        dataSource.loadHotSearch((histories, hotSearches) -> deliverHotSearch(histories, hotSearches));
    }

    private void clearHotSearch() {
        // Passing nulls makes the view show an empty history; SearchInfoView keeps its previous
        // hot entries when the hot list is null, so this clears history only.
        view.showHotSearch(null, null);
    }

    public void clearHistory() {
        dataSource.clearHistory(() -> clearHotSearch());
    }

    public void saveHistory(String keyword) {
        dataSource.saveHistory(keyword);
    }

    public void onQueryChanged(final String key) {
        this.keyword = key;
        if (TextUtils.isEmpty(key)) {
            loadHotSearch();
        } else {
            dataSource.queryHistory(key, names -> deliverSuggestions(key, names));
        }
    }

    private void deliverSuggestions(String key, List<String> names) {
        // Example: typing "a" and then "ab" sends two queries. If the reply for "a" arrives after
        // keyword has become "ab", it is ignored, so the list never falls back to older matches.
        if (TextUtils.equals(key, keyword)) {
            view.showHistory(names);
        }
    }

    public void submitSearch(String key) {
        view.clearHotSearch();

        // Type 0 runs a general resource search; any other value is passed on as the category id,
        // and its results go to the same showResults call.
        if (searchType == 0) {
            dataSource.searchResources(key, beans -> showResourceResults(beans));
        } else { // 不然的话就是分类搜索，分类搜索同样也使用这个办法
            dataSource.loadCategoryResources(searchType, key, list -> showKeywordSuggestions(list));
        }
    }

    private void showResourceResults(List<ResourceBean> beans) {
        view.showResults(beans);
    }

    private void showKeywordSuggestions(List<ResourceBean> list) {
        view.showResults(list);
    }

    public interface SearchResultView2 {
        void showHistory(List<String> names);

        void showHotSearch(List<String> histories, List<HotSearchBean> hotSearches);

        void showResults(List<ResourceBean> list);

        void clearHotSearch();
    }

    public interface SearchDataSource {
        /**
         * 读取热搜数据
         */
        void loadHotSearch(SearchDataProvider.HotSearchCallback callback);

        void clearHistory(SearchDataProvider.CompletionCallback callback);

        void saveHistory(String keyword);

        void queryHistory(String key, SearchDataProvider.StringListCallback callback);

        void searchResources(String keyword, SearchDataProvider.ResourceListCallback callback);

        void loadCategoryResources(int categoryId, String keyword, SearchDataProvider.ResourceListCallback callback);
    }
}
