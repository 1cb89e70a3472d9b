/*
 * Lists one user's videos in a refreshable, paged list and opens a detail screen when an item is
 * tapped. Page loads run on a background executor and are delivered on the main thread through a
 * weak reference. The first page replaces the list and toggles an empty view; later pages are
 * appended. The last delivered ResourcePageBean serves as the paging cursor, and load-more reads
 * its has-next flag and next-start value.
 */
package com.lanrero.sdk.upuser.videolist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.upuser.widget.UpUserVideoListHolder;
import com.lanrero.sdk.widget.ResourceLinearListView;

import java.lang.ref.WeakReference;

public class UpUserVideoFragment extends FollowStateFragment {
    private View rootView;
    private int upUserId;
    private ResourceLinearListView listView;
    private ResourcePageBean pageBean;

    /**
     * Used when the system recreates the fragment; upUserId is then restored from the saved state.
     */
    public UpUserVideoFragment() {
    }

    public UpUserVideoFragment(int upUserId) {
        this.upUserId = upUserId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a fragment rebuilt through the no-arg constructor still knows whose videos to
        // load.
        outState.putInt("upUserId", upUserId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to the current field value if the key is missing.
            upUserId = savedInstanceState.getInt("upUserId", upUserId);
        }
        rootView = View.inflate(getContext(), R.layout.fragment_up_video_list, null);
        // The list must be bound before loading starts, since delivery calls into it.
        dispatchPending();
        loadFirstPage(this);
        return rootView;
    }

    private void dispatchPending() {
        listView = rootView.findViewById(R.id.resource_list_view);
        listView.setHolderClass(UpUserVideoListHolder.class);
        listView.setUseDefNullView(false);
        listView.setBaseListener((UpUserVideoListHolder.VideoItemListener) this::onItemClick);
        listView.setOnRefreshListener(this::onRefresh);
        listView.setOnLoadMoreListener(this::onLoadMore);
    }

    private void onItemClick(final ResourceBean bean) {
        SmallDetailActivity.startNormal(getActivity(), bean);
    }

    /**
     * Pull-to-refresh reloads from the first page, replacing both the list and the cursor.
     */
    private void onRefresh() {
        loadFirstPage(this);
    }

    private void onLoadMore() {
        loadNextPage(this);
    }

    private void showFirstPage(ResourcePageBean resourcePageBean) {
        // An empty result shows the empty view, and the list is still set so that old items are
        // cleared.
        if(resourcePageBean.getResourceList().size() == 0) {
            rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
        this.pageBean = resourcePageBean;
        listView.setData(resourcePageBean.getResourceList());
    }

    private void appendPage(ResourcePageBean resourcePageBean) {
        // Replacing pageBean moves the cursor, so the next load-more continues after this page.
        this.pageBean = resourcePageBean;
        listView.appendData(resourcePageBean.getResourceList());
    }

    private static void loadFirstPage(UpUserVideoFragment fragment) {
        int upUserId = fragment.upUserId;
        WeakReference<UpUserVideoFragment> ref = new WeakReference<>(fragment);
        AppExecutor.execute(() -> UpUserVideoFragment.fetchFirstPage(upUserId, ref));
    }

    private static void fetchFirstPage(int upUserId, WeakReference<UpUserVideoFragment> ref) {
        // An empty start string requests the first page; later pages pass the stored next-start
        // value with the same count of 99.
        ResourcePageBean beans = ResourceApi.getUpUserVideos(upUserId, "", 99);
        AppContext.runOnMain(() -> UpUserVideoFragment.deliverFirstPage(ref, beans));
    }

    private static void deliverFirstPage(WeakReference<UpUserVideoFragment> ref, ResourcePageBean resourcePageBean) {
        UpUserVideoFragment fragment = ref.get();
        if(fragment == null ) return;
        fragment.showFirstPage(resourcePageBean);
    }

    private static void loadNextPage( UpUserVideoFragment fragment ) {
        // Needs pageBean from an earlier delivered page, and stops once the last page reports no
        // further pages.
        if(!fragment.pageBean.isHasNext()) return;
        int upUserId = fragment.upUserId;
        // Read on the main thread before the task starts, so the background call works on a fixed
        // value.
        String start = fragment.pageBean.getNextStart();
        WeakReference<UpUserVideoFragment> ref = new WeakReference<>(fragment);
        AppExecutor.execute(() -> UpUserVideoFragment.fetchNextPage(upUserId, start, ref));
    }

    private static void fetchNextPage(int upUserId, String start , WeakReference<UpUserVideoFragment> ref) {
        ResourcePageBean beans = ResourceApi.getUpUserVideos(upUserId, start, 99);
        AppContext.runOnMain(() -> UpUserVideoFragment.deliverNextPage(ref, beans));
    }

    private static void deliverNextPage(WeakReference<UpUserVideoFragment> ref, ResourcePageBean resourcePageBean) {
        UpUserVideoFragment fragment = ref.get();
        // Dropped only once the fragment has been garbage-collected.
        if(fragment == null ) return;
        fragment.appendPage(resourcePageBean);
    }
}
