/*
 * Shows a paged video list for one small-video category, with loading, empty and list states and
 * swipe-to-refresh. The category comes from the fragment arguments. onCreateView inflates the
 * layout and calls dispatchPending, which binds the views and wires the refresh and load-more
 * events. Both paths run through the static loaders. Each loader fetches on AppExecutor and hands
 * the result back on the main thread through a weak reference. showPage replaces the list and
 * appendPage extends it, and both keep pageBean as the running state for the next load-more
 * cursor.
 */
package com.lanrero.sdk.smallvideonew.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.widget.v2ui.PlayerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 小视频分类fragment，展示单个分类下的视频列表
 */
public class SmallTypeFragment extends FollowStateFragment {

    /**
     * Read from the arguments in onCreate; its id drives every page request, the list view's
     * category and the ad lookup.
     */
    private SmallTypeBean smallType;
    private PlayerListView listView;
    private SwipeRefreshLayout refreshLayout;

    private View videoListLayout;
    private View loadingLayout;
    private View emptyLayout;
    /**
     * After appends this holds every item loaded so far, plus the cursor and hasNext flag of the
     * most recent response.
     */
    private ResourcePageBean pageBean;
    /**
     * Set only when a non-empty page is shown, so a recreated view can redraw pageBean instead of
     * fetching again.
     */
    private boolean loaded = false;
    private View rootView;


    /**
     * The category is kept in the arguments rather than a field so the framework can rebuild the
     * fragment through the no-argument constructor.
     */
    public SmallTypeFragment(SmallTypeBean smallType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data_type", smallType);
        setArguments(bundle);
    }

    public SmallTypeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on arguments built by the one-argument constructor; without them smallType
        // stays null and dispatchPending fails at smallType.getId().
        Bundle args = getArguments();
        if (null != args) {
            smallType = (SmallTypeBean) args.getSerializable("data_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and all views are bound before returning, so
        // listView is non-null by the time onResume runs.
        rootView = View.inflate(getContext(), R.layout.fragment_sub_small_page, null);
        dispatchPending();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != listView) {
            listView.pausePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != listView) {
            listView.togglePlayback();
        }
    }

    private void dispatchPending() {
        listView = rootView.findViewById(R.id.small_type_list_view);
        listView.setCategoryId(smallType.getId());
        refreshLayout = rootView.findViewById(R.id.ys_empty_refresh);
        videoListLayout = rootView.findViewById(R.id.ys_video_list_layout);
        loadingLayout = rootView.findViewById(R.id.ys_loading_layout);
        emptyLayout = rootView.findViewById(R.id.ys_empty_layout);

        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this::refreshPage);

        listView.setOnEventListener(new PlayerListView.OnEventListener() {
            @Override
            public void onRefreshRequested() {
                loadFirstPage(SmallTypeFragment.this);
            }

            @Override
            public void onLoadMoreRequested() {
                loadNextPage(SmallTypeFragment.this);
            }
        });

        // Every path starts in the loading state. A first visit fetches data, while a recreated
        // view redraws the cached page. showPage sets loaded and pageBean together, so pageBean is
        // non-null whenever loaded is true.
        showLoading();
        if (!loaded) {
            loadFirstPage(this);
        } else if (null != pageBean) {
            showPage(pageBean);
        }
    }

    private void refreshPage() {
        // The spinner stays on until showPage clears it when the result arrives.
        refreshLayout.setRefreshing(true);
        loadFirstPage(SmallTypeFragment.this);
    }

    /**
     * 展示一页数据
     *
     * @param pageBean 页面数据
     */
    private void showPage(ResourcePageBean pageBean) {
        refreshLayout.setRefreshing(false);
        // An empty result shows the empty layout but leaves the previous pageBean and loaded flag
        // untouched.
        if (pageBean.getResourceList().size() == 0) {
            showEmpty();
        } else {
            loaded = true;
            videoListLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            // The category ad is attached and the player released before the list data is swapped,
            // so the new list starts with no active playback.
            AdSlotBean categoryAd = AdCache.getCategoryAd(smallType.getId());
            if (null != categoryAd) {
                listView.setAdvert(categoryAd);
            }
            listView.releasePlayer();
            SmallTypeFragment.this.pageBean = pageBean;
            listView.setData(pageBean.getResourceList());
        }
    }

    /**
     * 追加一页数据
     *
     * @param pageBean 页面数据
     */
    private void appendPage(ResourcePageBean pageBean) {
        // The copy is taken first because the next line prepends the old items into this same
        // list. For example, with 20 items shown and 20 arriving, newResources has 20, pageBean
        // ends with 40 and the new cursor, and the list view gets only the 20.
        ArrayList<ResourceBean> newResources = new ArrayList<>(pageBean.getResourceList());
        pageBean.getResourceList().addAll(0, this.pageBean.getResourceList());
        SmallTypeFragment.this.pageBean = pageBean;
        listView.appendData(newResources);
    }

    private void showLoading() {
        videoListLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmpty() {
        videoListLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static, with only a WeakReference captured, so the background task keeps no strong reference
     * to the fragment; if it has been collected, the result is dropped. The ad fetch runs before
     * the page request on the same task, so it has returned before showPage reads AdCache. An
     * empty start asks for the first 20 items.
     */
    private static void loadFirstPage(SmallTypeFragment fragment) {
        final int categoryId = fragment.smallType.getId();
        final WeakReference<SmallTypeFragment> weakFragment = new WeakReference<>(fragment);
        AppExecutor.execute(() -> {
            AdRepository.fetchCategoryAds(categoryId);
            final ResourcePageBean pageBean = ResourceApi.getCatPage(categoryId, "", 20);
            AppContext.runOnMain(() -> {
                final SmallTypeFragment self = weakFragment.get();
                if (null == self) return;
                self.showPage(pageBean);
            });
        });
    }

    private static void loadNextPage(SmallTypeFragment fragment) {
        // Needs a page already loaded, and does nothing once the last response said there is no
        // next page. The cursor of that response is captured here on the main thread.
        if (!fragment.pageBean.isHasNext()) {
            return;
        }
        final int categoryId = fragment.smallType.getId();
        final String nextStart = fragment.pageBean.getNextStart();
        final WeakReference<SmallTypeFragment> weakFragment = new WeakReference<>(fragment);
        AppExecutor.execute(() -> {
            final ResourcePageBean pageBean = ResourceApi.getCatPage(categoryId, nextStart, 20);
            AppContext.runOnMain(() -> {
                final SmallTypeFragment self = weakFragment.get();
                if (null == self) return;
                self.appendPage(pageBean);
            });
        });
    }
}
