/*
 * Shows a star's works in a list with scores and episodes, refresh and load-more. Each request
 * copies the star id, does the blocking getStarWorks call on AppExecutor, and returns the result
 * to the main thread through a WeakReference, so a collected fragment drops it. pageBean keeps the
 * last delivered page, whose int cursor drives the next request. starId survives recreation
 * through the bundle under "starId" and is also passed to the detail screen on item click.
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
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.community.StarWorksPageBean;
import com.lanrero.sdk.widget.v2ui.ResourceListViewN;

import java.lang.ref.WeakReference;

public class StarWorksFragment extends FollowStateFragment {
    private int starId;
    private View rootView;
    private StarWorksPageBean pageBean;

    // 资源列表
    private ResourceListViewN resourceList;

    // 空布局, 没有数据时显示
    private View emptyView;

    /**
     * No-arg form used when the system recreates the fragment; starId then comes from the bundle.
     */
    public StarWorksFragment() {
    }

    public StarWorksFragment(int starId) {
        this.starId = starId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("starId", starId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored value wins over the constructor one; a missing key keeps the current value.
        if (savedInstanceState != null) {
            starId = savedInstanceState.getInt("starId", starId);
        }
        // Reuses the same layout as the star resource list, so the same view ids are looked up.
        rootView = View.inflate(getContext(), R.layout.fragment_star_resource, null);

        dispatchPending();

        requestFirstPage(this);

        return rootView;
    }

    private void dispatchPending() {
        resourceList = rootView.findViewById(R.id.resource_list_view);
        emptyView = rootView.findViewById(R.id.empty_view);
    }

    /**
     * Used for the first load and every refresh: replaces the contents, reapplies list settings
     * and listener, and sets the empty view from this page alone.
     */
    private void showPage(StarWorksPageBean pageBean) {
        this.pageBean = pageBean;

        resourceList.setShowFavorBt(false);
        resourceList.setShowScoreAndEpisode(true);
        resourceList.setShowFirstTopPadding(false);
        resourceList.setOnEventListener(new ResourceListViewN.OnEventListener() {
            @Override
            public void onItemClick(View view, ResourceBean res) {
                // Passes starId along with the chosen item so the detail screen knows which star
                // it came from.
                YSDetailActivityN.startStarDetail(getActivity(), res, starId);
            }

            @Override
            public void onRefresh4() {
                requestFirstPage(StarWorksFragment.this);
            }

            @Override
            public void onLoadMore() {
                requestNextPage(StarWorksFragment.this);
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
     * Stores the page so the next load-more uses its cursor; the empty view is left as is.
     */
    private void appendPage(StarWorksPageBean pageBean) {
        this.pageBean = pageBean;

        resourceList.appendData(pageBean.getResourceList());
    }

    /**
     * Copies the id on the calling thread and holds the fragment only weakly while the fetch runs.
     */
    private static void requestFirstPage(StarWorksFragment f) {
        int id = f.starId;
        WeakReference<StarWorksFragment> ref = new WeakReference<>(f);

        AppExecutor.execute(() -> fetchFirstPage(id, ref));
    }

    private static void fetchFirstPage(int id, WeakReference<StarWorksFragment> ref) {
        // Blocking call on the executor thread; the first page starts at cursor 0.
        StarWorksPageBean page = CommunityApi.getStarWorks(id, 0, 99);

        AppContext.runOnMain(() -> deliverFirstPage(ref, page));
    }

    /**
     * Main-thread delivery; skipped when the fragment has been collected.
     */
    private static void deliverFirstPage(WeakReference<StarWorksFragment> ref, StarWorksPageBean page) {
        StarWorksFragment f = ref.get();

        if (f == null) {
            return;
        }

        f.showPage(page);
    }

    /**
     * Does nothing when the last page has no next; otherwise fetches from its int cursor.
     */
    private static void requestNextPage(StarWorksFragment f) {
        if (!f.pageBean.isHasNext()) {
            return;
        }

        int id = f.starId;
        int next = f.pageBean.getNextStart();
        WeakReference<StarWorksFragment> ref = new WeakReference<>(f);

        AppExecutor.execute(() -> fetchNextPage(id, next, ref));
    }

    private static void fetchNextPage(int id, int next, WeakReference<StarWorksFragment> ref) {
        StarWorksPageBean page = CommunityApi.getStarWorks(id, next, 99);

        AppContext.runOnMain(() -> deliverNextPage(ref, page));
    }

    /**
     * Like deliverFirstPage, but appends instead of replacing.
     */
    private static void deliverNextPage(WeakReference<StarWorksFragment> ref, StarWorksPageBean page) {
        StarWorksFragment f = ref.get();

        if (f == null) {
            return;
        }

        f.appendPage(page);
    }
}
