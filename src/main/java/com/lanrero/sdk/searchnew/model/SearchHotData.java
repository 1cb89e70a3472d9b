/*
 * Plain holder for the search landing screen: the suggested keyword, the local search history, and
 * two hot-search lists. SearchPresenter fills it on a worker thread and hands it to the view on
 * the main thread. Every field starts non-null, but each setter stores whatever reference it
 * receives, so passing null replaces the empty default.
 */
package com.lanrero.sdk.searchnew.model;

import com.lanrero.sdk.resource.bean.HotSearchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchHotData {
    private String keyword = "";
    private List<String> history = new ArrayList<>();
    private List<HotSearchBean> hotList = new ArrayList<>();
    private List<HotSearchBean> shortVideoHotList = new ArrayList<>();

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getHistory() {
        return history;
    }

    public void setHistory(List<String> history) {
        this.history = history;
    }

    public List<HotSearchBean> getHotList() {
        return hotList;
    }

    public void setHotList(List<HotSearchBean> hotList) {
        this.hotList = hotList;
    }

    public List<HotSearchBean> getShortVideoHotList() {
        return shortVideoHotList;
    }

    public void setShortVideoHotList(List<HotSearchBean> shortVideoHotList) {
        this.shortVideoHotList = shortVideoHotList;
    }
}
