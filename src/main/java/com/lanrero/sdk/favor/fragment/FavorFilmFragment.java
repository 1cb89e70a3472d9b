/*
 * Lists the collected film lists in a FilmListView with refresh and load-more, and opens a
 * category page on tap. Requests run on AppExecutor and their results come back through
 * AppContext.runOnMain. A WeakReference carries the fragment, so a pending request does not keep
 * it alive. The page field holds the latest response: its new start value feeds the next
 * load-more, and a load-more result is applied only while that page is still current. Edit mode is
 * passed straight to the list view.
 */
package com.lanrero.sdk.favor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.HighScoreResourceActivity;
import com.lanrero.sdk.favor.data.FavorItem;
import com.lanrero.sdk.favor.data.FavorPage;
import com.lanrero.sdk.favor.widget.FilmListView;
import com.lanrero.sdk.resource.api.ResourceApi;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 收藏的剧单列表标签页
 */

public class FavorFilmFragment extends FavorTabFragment {

    private View rootView;
    private FilmListView filmListView;
    /**
     * Last page shown or appended; it stays null until the first response, and loadNextPage sends
     * nothing while it is null.
     */
    private FavorPage page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_favor_film_list, null);
        filmListView = rootView.findViewById(R.id.film_list_view);
        filmListView.setOnRefreshListener(this::onRefresh);
        filmListView.setOnLoadMoreListener(this::onLoadMore);
        filmListView.setOnItemClickListener(this::onItemClick);

        // Runs each time the view is built, so a rebuilt view reloads from the start.
        loadFirstPage(this);
        return rootView;
    }

    private void onRefresh() {
        loadFirstPage(this);
    }

    private void onLoadMore() {
        loadNextPage(this);
    }

    /**
     * 响应点击事件，跳转至对应分类的资源页面
     */
    private void onItemClick(FavorItem item) {
        HighScoreResourceActivity.startById(getActivity(), item.getCategoryId(), item.getTitle());
    }

    private void showPage(FavorPage page) {
        this.page = page;

        List<FavorItem> items = page.getItems();
        // Only the first page decides the empty view; appended pages leave it as it is.
        if (items.size() == 0)
            rootView.findViewById(R.id.null_view).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.null_view).setVisibility(View.GONE);

        filmListView.setData(items);
    }

    private void appendPage(FavorPage page) {
        // The page is replaced even when it has no items, so an empty final page with hasNext
        // false stops further load-more.
        this.page = page;
        if (page.getItems().size() > 0) {
            filmListView.appendData(page.getItems());
        }
    }

    //进入编辑模式
    @Override
    public void dispatchPending() {
        filmListView.enterEditMode();
    }

    //恢复普通模式
    @Override
    public void exitEditMode() {
        filmListView.exitEditMode();
    }

    private static void loadFirstPage(FavorFilmFragment fragment) {
        WeakReference<FavorFilmFragment> ref = new WeakReference<>(fragment);
        AppExecutor.execute(() -> FavorFilmFragment.fetchFirstPage(ref));
    }

    private static void fetchFirstPage(WeakReference<FavorFilmFragment> ref) {
        // An empty start value asks for the first page.
        HttpResponse response = ResourceApi.getVideoCatCollectList("", 99);
        FavorPage page = new FavorPage();
        // A failed request still yields a default FavorPage with no items and hasNext false, so
        // showPage clears the list and shows the empty view.
        if (response.isSuccess()) {
            page.parseJson(response.getData());
        }
        AppContext.runOnMain(() -> deliverFirstPage(ref, page));
    }

    private static void deliverFirstPage(WeakReference<FavorFilmFragment> ref, FavorPage page) {
        if (ref.get() != null) {
            ref.get().showPage(page);
        }
    }

    private static void loadNextPage(FavorFilmFragment fragment) {
        FavorPage page = fragment.page;
        if (page != null && page.isHasNext()) {
            WeakReference<FavorFilmFragment> ref = new WeakReference<>(fragment);
            AppExecutor.execute(() -> FavorFilmFragment.fetchNextPage(page, ref));
        }
    }

    private static void fetchNextPage(FavorPage curPage, WeakReference<FavorFilmFragment> ref) {
        // Continues from the start value returned with the page this load-more extends.
        HttpResponse response = ResourceApi.getVideoCatCollectList(curPage.getNewStart(), 99);
        FavorPage page = new FavorPage();
        if (response.isSuccess()) {
            page.parseJson(response.getData());
        }
        AppContext.runOnMain(() -> {
            // Only the page this request continued from may be extended; a refresh or an earlier
            // load-more result has replaced it otherwise.
            FavorFilmFragment fragment = ref.get();
            if (fragment != null && fragment.page == curPage) {
                deliverNextPage(ref, page);
            }
        });
    }

    private static void deliverNextPage(WeakReference<FavorFilmFragment> ref, FavorPage page) {
        if (ref.get() != null) {
            ref.get().appendPage(page);
        }
    }
}
