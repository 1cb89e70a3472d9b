/*
 * Shows one star's video list in a two-column grid with pull-to-refresh and load-more. Each
 * request copies the list id, does the blocking CommunityApi call on AppExecutor, then hands the
 * result to the main thread through a WeakReference, so a collected fragment simply drops it.
 * pageBean holds the latest delivered page and its cursor, which requestNextPage reads for the
 * following request. listId survives recreation through the saved-state bundle under "listId".
 */
package com.lanrero.sdk.community.star.works;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.widget.v2ui.ResourceListViewN;

import java.lang.ref.WeakReference;

public class StarResourceFragment extends FollowStateFragment {
    /**
     * Id passed to getStarVideos for every page.
     */
    private int listId;
    private ResourcePageBean pageBean;

    private ResourceListViewN resourceList;

    private View emptyView;

    private View rootView;

    /**
     * No-arg form used when the system recreates the fragment; listId then comes from the bundle.
     */
    public StarResourceFragment() {
    }

    public StarResourceFragment(int listId) {
        this.listId = listId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("listId", listId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored value wins over the constructor one; a missing key keeps the current value.
        if (savedInstanceState != null) {
            listId = savedInstanceState.getInt("listId", listId);
        }
        rootView = View.inflate(getContext(), R.layout.fragment_star_resource, null);

        // Views must be looked up before any page is delivered, since showPage and appendPage use
        // them.
        dispatchPending();

        requestFirstPage(this);

        return rootView;
    }

    private void dispatchPending() {
        resourceList = rootView.findViewById(R.id.resource_list_view);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    /**
     * Used for the first load and every refresh: replaces the list contents, reapplies the list
     * settings and listener, and sets the empty view from this page alone.
     */
    private void showPage(ResourcePageBean pageBean) {
        this.pageBean = pageBean;

        resourceList.setShowFavorBt(false);
        resourceList.setShowScoreAndEpisode(false);
        resourceList.setShowFirstTopPadding(false);
        resourceList.setGridConfig(2, 16, 9, false);
        resourceList.setOnEventListener(new ResourceListViewN.OnEventListener() {
            @Override
            public void onItemClick(View view, ResourceBean res) {
                SmallDetailActivity.startPlaylist(getActivity(), res);
            }

            @Override
            public void onRefresh4() {
                requestFirstPage(StarResourceFragment.this);
            }

            @Override
            public void onLoadMore() {
                requestNextPage(StarResourceFragment.this);
            }
        });

        resourceList.setData(pageBean.getResourceList());

        if (pageBean.getResourceList().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new page so the next load-more uses its cursor; the empty view is not touched
     * here.
     */
    private void appendPage(ResourcePageBean pageBean) {
        this.pageBean = pageBean;

        resourceList.appendData(pageBean.getResourceList());
    }

    /**
     * Copies the id on the calling thread and holds the fragment only weakly, so background work
     * does not keep it alive.
     */
    private static void requestFirstPage(StarResourceFragment f) {
        int id = f.listId;
        WeakReference<StarResourceFragment> ref = new WeakReference<>(f);

        AppExecutor.execute(() -> fetchFirstPage(id, ref));
    }

    private static void fetchFirstPage(int id, WeakReference<StarResourceFragment> ref) {
        // Blocking network call, run on the executor thread.
        ResourcePageBean page = CommunityApi.getStarVideos(id, "", 99);

        AppContext.runOnMain(() -> deliverFirstPage(ref, page));
    }

    /**
     * Runs on the main thread; a fragment already collected gets nothing.
     */
    private static void deliverFirstPage(WeakReference<StarResourceFragment> ref, ResourcePageBean page) {
        StarResourceFragment f = ref.get();

        if (f == null) {
            return;
        }

        f.showPage(page);
    }

    /**
     * No-op when the last delivered page reports no more; otherwise requests from that page's
     * cursor.
     */
    private static void requestNextPage(StarResourceFragment f) {
        if (!f.pageBean.isHasNext()) {
            return;
        }

        int id = f.listId;
        String next = f.pageBean.getNextStart();
        WeakReference<StarResourceFragment> ref = new WeakReference<>(f);

        AppExecutor.execute(() -> fetchNextPage(id, next, ref));
    }

    private static void fetchNextPage(int id, String next, WeakReference<StarResourceFragment> ref) {
        ResourcePageBean page = CommunityApi.getStarVideos(id, next, 99);

        AppContext.runOnMain(() -> deliverNextPage(ref, page));
    }

    /**
     * Like deliverFirstPage, but appends instead of replacing.
     */
    private static void deliverNextPage(WeakReference<StarResourceFragment> ref, ResourcePageBean page) {
        StarResourceFragment f = ref.get();

        if (f == null) {
            return;
        }

        f.appendPage(page);
    }
}
