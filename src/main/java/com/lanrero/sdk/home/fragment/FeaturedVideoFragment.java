/*
 * Shows a featured short-video feed: a header of up to ten tag chips above a paged video list,
 * loaded by the fragment itself. loadInitial and loadMore do network work on AppExecutor, then
 * post to the main thread and reach the fragment through a WeakReference, so a result for a
 * collected fragment is dropped. setData caches the tags, title and first page and sets loaded.
 * buildTagHeader renders that cache, either when data is delivered or from dispatchPending when
 * the view is rebuilt. Later pages go through addPage, which keeps pageData as the running list of
 * every item loaded so far.
 */
package com.lanrero.sdk.home.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.commonui.HighScoreResourceActivity;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.JumpType;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.smallvideo.SmallTagListActivity;
import com.lanrero.sdk.smallvideo.SmallVideoActivity;
import com.lanrero.sdk.widget.TagFlowLayout;
import com.lanrero.sdk.widget.v2ui.PlayerListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeaturedVideoFragment extends FollowStateFragment {
    private View rootView;
    private PlayerListView listView;
    /**
     * Set only by a non-empty setData, so an empty first result leaves it false and the next
     * resume tries again.
     */
    private boolean loaded = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the cumulative item list and the cursor for the next page. onLoadMoreRequested and
     * loadMore read it, so setData must have run before more loading is requested.
     */
    private ResourcePageBean pageData;
    private List<TagBean> tags;
    private String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.ys_fragment_small_video, null);
        dispatchPending();
        return rootView;
    }

    private void dispatchPending() {
        listView = rootView.findViewById(R.id.small_type_list_view);
        listView.setOnEventListener(new PlayerListView.OnEventListener() {
            @Override
            public void onRefreshRequested() {
                // 刷新
                loadInitial(FeaturedVideoFragment.this);
            }

            @Override
            public void onLoadMoreRequested() {
                // Stops asking for pages once the last page reported none after it.
                if (pageData.isHasNext()) {
                    loadMore(FeaturedVideoFragment.this);
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.ys_empty_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        // A swipe on the empty layout reloads from the first page; setData turns the spinner off
        // again.
        refreshLayout.setOnRefreshListener(this::reload);
        showLoading();

        // On a rebuilt view, the cached header and list are drawn again; otherwise the loading
        // state stays until setData arrives.
        if (loaded) {
            buildTagHeader();
        }
    }

    private void reload() {
        refreshLayout.setRefreshing(true);
        loadInitial(this);
    }

    @Override
    protected void applyFollowStates(Map<Integer, Boolean> followedMap) {
        if (listView != null) {
            listView.updateFollowStates(followedMap);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        if (listView != null) {
            listView.pausePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listView != null) {
            listView.togglePlayback();
        }
    }

    private void showLoading() {
        rootView.findViewById(R.id.ys_video_list_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ys_empty_layout).setVisibility(View.GONE);
    }

    private void showList() {
        rootView.findViewById(R.id.ys_video_list_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ys_empty_layout).setVisibility(View.GONE);
    }

    private void showEmpty() {
        rootView.findViewById(R.id.ys_video_list_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.ys_empty_layout).setVisibility(View.VISIBLE);
    }

    public void setData(List<TagBean> dataList, String title, ResourcePageBean pageBean) {
        refreshLayout.setRefreshing(false);
        // The state counts as empty only when both tags and items are empty. In that case the old
        // cache is kept and loaded stays unchanged. Tags without items, or items without tags,
        // still show the list.
        if (dataList.size() == 0 && pageBean.getResourceList().size() == 0) {
            showEmpty();
        } else {
            this.loaded = true;
            this.tags = dataList;
            this.title = title;
            this.pageData = pageBean;
            if (listView != null) {
                buildTagHeader();
            }
        }
    }

    /**
     * Example: if pageData holds A,B and the new page holds C,D, the new page becomes A,B,C,D and
     * replaces pageData, while only C,D are appended to the view. The copy is taken before the
     * prepend so the view does not receive A,B twice. With no view, the page is dropped and
     * pageData keeps its old cursor.
     */
    public void addPage(ResourcePageBean pageBean) {
        if (listView != null) {
            List<ResourceBean> oldList = new ArrayList<>(pageBean.getResourceList());
            pageBean.getResourceList().addAll(0, pageData.getResourceList());
            this.pageData = pageBean;

            listView.appendData(oldList);
        }
    }

    private void buildTagHeader() {
        if (listView == null || getContext() == null) {
            return;
        }
        // The current player is released before the header and data are replaced below.
        listView.releasePlayer();
        int maxTagsCount = 10;
        int maxTagsItemCount = 5;
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_small_tag, listView, false);
        TagFlowLayout flowLayout = headerView.findViewById(R.id.tag_flow_layout);
        flowLayout.setLineItemCount(maxTagsItemCount);
        flowLayout.setLineSpacing(DensityUtils.dp2px(listView.getContext(), 15.0F));//间距
        flowLayout.removeAllViews();
        List<TagBean> anotherList = new ArrayList<>(tags);
        // Fewer than five tags shrink the per-line count to the tag count; for example, three tags
        // give three per line. Beyond ten tags, only the first ten become chips.
        if (anotherList.size() < maxTagsItemCount) {
            flowLayout.setLineItemCount(anotherList.size());
        }
        int maxCount = Math.min(anotherList.size(), maxTagsCount);
        for (int i = 0; i < maxCount; i++) {
            TagBean tagBean = anotherList.get(i);
            View tagView = createTagView(tagBean);
            flowLayout.addView(tagView);
        }
        // 标题
        headerView.findViewById(R.id.small_video_title_layout).setVisibility(View.VISIBLE);
        TextView titleView = headerView.findViewById(R.id.small_video_title);
        View moreButton = headerView.findViewById(R.id.small_video_more_button);
        titleView.setText(title);
        moreButton.setOnClickListener(v -> openMore(v));
        // An empty or null title hides both the title and the more button.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }

        headerView.findViewById(R.id.small_video_title_layout).setVisibility(View.GONE);
        // A cached first-patch ad, if any, is handed to the list before its header and data are
        // set.
        AdSlotBean firstPatch = AdCache.getFirstPatchAd();
        if (firstPatch != null) {
            listView.setAdvert(firstPatch);
        }
        listView.setHeaderView((ViewGroup) headerView);
        listView.setData(pageData.getResourceList());
        showList();
    }

    private void openMore(View view) {
        SmallVideoActivity.start(getActivity());
    }

    private View createTagView(final TagBean tagBean) {
        View view = View.inflate(getContext(), R.layout.v2_view_tag, null);
        ImageView tagIconView = view.findViewById(R.id.v2_tag_icon);
        TextView tagTextView = view.findViewById(R.id.v2_tag_name);
        ImageLoader.load(tagIconView, tagBean.getIcon(), R.color.transparent);
        tagTextView.setText(tagBean.getName());
        view.setOnClickListener(view1 -> onTagClick(tagBean, view1));
        return view;
    }

    private void onTagClick(TagBean tagBean, View view) {
        // ALLTAG opens the full list with every cached tag, not only the ten shown. Ranking opens
        // the high-score screen with autoplay. Anything else goes through JumpHelper.
        if (tagBean.getJumpType() == JumpType.ALLTAG) {
            // 全部标签
            SmallTagListActivity.launch(getActivity(), tags, tagBean.getTitle());
        } else if (tagBean.getJumpType() == JumpType.Ranking) {
            // 排行榜
            HighScoreResourceActivity.startAutoPlay(getActivity(), tagBean);
        } else {
            JumpHelper.openTag(getActivity(), tagBean);
        }
    }

    @Override
    public void refresh() {
        // Called on every resume; loads only until the first non-empty result.
        if (!loaded) {
            loadInitial(this);
        }
    }

    /**
     * Static, holding only a weak reference, so the background task does not keep the fragment
     * reachable. Videos are requested with a null cursor and a page size of 10. If that call
     * fails, the page and title stay empty; with no tags as well, setData then shows the empty
     * state.
     */
    private static void loadInitial(FeaturedVideoFragment instant) {
        WeakReference<FeaturedVideoFragment> weakReference = new WeakReference<>(instant);

        AppExecutor.execute(() -> {
            AdRepository.fetchBannerAds();
            List<TagBean> apiTags = JsonUtil.parseJsonList(ResourceApi.getHomeTags(6).getData(), TagBean.class);
            HttpResponse response = ResourceApi.getWonderfulVideoList(null, 10);
            ResourcePageBean pageBean = new ResourcePageBean();
            String title = "";
            if (response.isSuccess()) {
                title = JsonUtil.getStringFromJson("title", response.getData());
                JsonUtil.getStringFromJson("title2", response.getData());
                pageBean.parseJson(response.getData());
            }

            // Copied into an effectively final local because the lambda cannot capture the
            // reassigned title.
            String finalTitle = title;
            AppContext.runOnMain(() -> deliverInitial(weakReference, apiTags, finalTitle, pageBean));
        });
    }

    private static void deliverInitial(WeakReference<FeaturedVideoFragment> reference, List<TagBean> apiTags, String title, ResourcePageBean pageBean) {
        FeaturedVideoFragment instant = reference.get();
        if (instant == null) {
            return;
        }

        instant.setData(apiTags, title, pageBean);
    }

    /**
     * Reads pageData on the calling thread, so the request uses the cursor as it stood when
     * loading was asked for. With no next page, it builds an empty page without a cursor. On a
     * failed request, it keeps the old cursor and hasNext, so the merge appends nothing and the
     * next scroll retries the same page.
     */
    private static void loadMore(FeaturedVideoFragment instant) {
        ResourcePageBean last = instant.pageData;
        WeakReference<FeaturedVideoFragment> weakReference = new WeakReference<>(instant);

        AppExecutor.execute(() -> {
            // 下一页
            ResourcePageBean nextPage = new ResourcePageBean();
            if (!last.isHasNext()) {
                nextPage.setHasNext(false);
                nextPage.setNextStart("");
                nextPage.setResourceList(new ArrayList<>());
            } else {
                HttpResponse response = ResourceApi.getWonderfulVideoList(last.getNextStart(), 10);
                if (response.isSuccess()) {
                    nextPage.parseJson(response.getData());
                } else {
                    nextPage.setHasNext(last.isHasNext());
                    nextPage.setNextStart(last.getNextStart());
                    nextPage.setResourceList(new ArrayList<>());
                }
            }

            AppContext.runOnMain(() -> deliverMore(weakReference, nextPage));
        });
    }

    private static void deliverMore(WeakReference<FeaturedVideoFragment> reference, ResourcePageBean nextPage) {
        // The page is dropped if the fragment is gone; otherwise addPage merges it.
        FeaturedVideoFragment instant = reference.get();
        if (instant == null) {
            return;
        }

        instant.addPage(nextPage);
    }
}
