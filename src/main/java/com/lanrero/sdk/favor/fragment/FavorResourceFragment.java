/*
 * Lists the favourite series in a ResourceListViewN, opens the detail screen on tap, and supports
 * refresh, load-more and per-item delete buttons in edit mode. Data arrives through
 * requestCollectVideo callbacks. A WeakReference carries the fragment, so a pending request does
 * not keep it alive. The page field keeps the latest response: its next start value drives
 * load-more, and a load-more result is applied only while that page is still current. The loaded
 * flag lets a rebuilt view show the stored page at once.
 */
package com.lanrero.sdk.favor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.widget.v2ui.ResourceListViewN;

import java.lang.ref.WeakReference;

/**
 * 收藏的剧集列表标签页
 */

public class FavorResourceFragment extends FavorTabFragment {

    private View rootView;
    private ResourceListViewN listView;
    private ResourcePageBean page;
    /**
     * Set by the first showPage; from then on page is set, which initList relies on.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_favor_resource, null);
        initList();
        loadFirstPage(this);
        return rootView;
    }

    private void initList() {
        listView = rootView.findViewById(R.id.list_view);
        listView.setCoverPadding(DensityUtils.dp2px(getContext(), 3.0F));
        listView.setOnEventListener(new ResourceListViewN.OnEventListener() {
            @Override
            public void onItemClick(View view, ResourceBean item) {
                YSDetailActivityN.startDetailById(getActivity(), item.getId(), item.getEpisode(), item.getCategoryId());
            }

            @Override
            public void onRefresh4() {
                loadFirstPage(FavorResourceFragment.this);
            }

            @Override
            public void onLoadMore() {
                loadNextPage(FavorResourceFragment.this, page);
            }
        });
        listView.setOnDelButtonClickListener(this::onDeleteClick);

        // When the view is rebuilt after data has arrived, the stored page is shown at once
        // instead of waiting for the reload that onCreateView starts.
        if (loaded) {
            if (page.getResourceList().size() == 0)
                rootView.findViewById(R.id.null_view).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.null_view).setVisibility(View.GONE);
            listView.setData(page.getResourceList());
        }
    }

    /**
     * 响应列表项删除按钮点击事件
     */
    private void onDeleteClick(ResourceBean resource) {
        // The callback is null, so the result of the unfollow is not handled here; the empty view
        // appears once the list reports no items.
        ResourceApi.unfollow(resource, null);
        if (listView.getItemCount() == 0)
            rootView.findViewById(R.id.null_view).setVisibility(View.VISIBLE);
    }

    public void showPage(ResourcePageBean page) {
        loaded = true;
        this.page = page;

        // listView is null if this runs before onCreateView; the page is kept, and initList shows
        // it later.
        if (listView != null) {
            if (this.page.getResourceList().size() == 0)
                rootView.findViewById(R.id.null_view).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.null_view).setVisibility(View.GONE);
            listView.setData(page.getResourceList());
        }
    }

    public void appendPage(ResourcePageBean page) {
        this.page = page;
        listView.appendData(page.getResourceList());
    }

    //进入编辑模式
    @Override
    public void dispatchPending() {
        listView.setShowDelButton(true);
    }

    //恢复普通模式
    @Override
    public void exitEditMode() {
        listView.setShowDelButton(false);
    }

    private static void loadFirstPage(FavorResourceFragment fragment) {
        WeakReference<FavorResourceFragment> ref = new WeakReference<>(fragment);
        // Here an empty start value asks for the first page of this list.
        ResourceApi.requestCollectVideo(0, "", 99, response -> deliverFirstPage(ref, response));
    }

    private static void deliverFirstPage(WeakReference<FavorResourceFragment> ref, HttpResponse response) {
        ResourcePageBean page = new ResourcePageBean();
        // On failure the default page is still shown, so the list empties and the empty view
        // appears next to the toast.
        if (response.isSuccess()) {
            page.parseJson(response.getData());
        } else {
            ToastUtil.showToast("加载剧集列表失败");
        }

        if (ref.get() != null) {
            ref.get().showPage(page);
        }
    }

    private static void loadNextPage(FavorResourceFragment fragment, ResourcePageBean page) {
        // Stops at the last page: while hasNext is false no request is sent.
        if (!page.isHasNext())
            return;

        WeakReference<FavorResourceFragment> ref = new WeakReference<>(fragment);
        // Dropped if a refresh or an earlier load-more has replaced the page this continues.
        ResourceApi.requestCollectVideo(0, page.getNextStart(), 99, response -> {
            if (ref.get() != null && ref.get().page == page)
                deliverNextPage(ref, response);
        });
    }

    private static void deliverNextPage(WeakReference<FavorResourceFragment> ref, HttpResponse response) {
        ResourcePageBean page = new ResourcePageBean();
        // Unlike the first page, a failed load-more only shows a toast and keeps the current page,
        // so the next load-more retries from the same start value.
        if (response.isSuccess()) {
            page.parseJson(response.getData());
            if (ref.get() != null) {
                ref.get().appendPage(page);
            }
        } else {
            ToastUtil.showToast("加载剧集列表失败");
        }
    }
}
