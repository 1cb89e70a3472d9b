/*
 * Shows a resource's summary together with a list of related videos. setResource pushes the
 * resource into the view and starts loadResources. For timing videos, loadResources fetches the
 * resource's category page; for other videos it fetches videos that share the resource's labels.
 * Each fetch runs on AppExecutor and hands its result back on the main thread to
 * updateRelatedList. updateRelatedList shows the list, ends a pull-to-refresh and starts one
 * EpisodeLoader poller. When a poll result differs from the shown list, loadResources runs again.
 * onDestroy stops the poller.
 */
package com.lanrero.sdk.detail.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.detail.playback.EpisodeLoader;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallLabelsBean;
import com.lanrero.sdk.smallvideonew.widget.SmallSummaryView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 简介界面
 */
public class SmallSummaryFragment extends FollowStateFragment {

    /**
     * Starts empty, so dispatchPending has a list before any load finishes. Each updateRelatedList
     * replaces it rather than appending to it.
     */
    private List<ResourceBean> relatedList = new ArrayList<>();

    private View rootView;
    private SmallSummaryView summaryView;
    /**
     * Created at most once, when the first related list arrives, and stopped in onDestroy.
     */
    private EpisodeLoader relatedLoader;
    private ResourceBean resource;
    private boolean timingVideo = false;
    /**
     * Set by the first updateRelatedList. Until then, poll results are dropped.
     */
    private boolean relatedLoaded = false;
    /**
     * Stops a background result that arrives after onDestroy, while the fragment is still
     * reachable, from starting a new poller that nothing would stop.
     */
    private boolean destroyed = false;
    private SwipeRefreshLayout refreshLayout;
    private RefreshListener refreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = View.inflate(getContext(), R.layout.fragment_small_summary, null);

        initViews();

        return rootView;
    }

    private void initViews() {

        summaryView = (SmallSummaryView) rootView.findViewById(R.id.small_summary_view);
        summaryView.setTimingVideo(timingVideo);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(() -> {
            reloadRelated();
        });
        // Pull-to-refresh is enabled only for timing videos. A refresh reloads the related list
        // through the same path that setResource uses.
        refreshLayout.setEnabled(timingVideo);
    }

    private void reloadRelated() {
        // The spinner is shown first, so updateRelatedList can tell that this load came from a
        // refresh and notify refreshListener.
        refreshLayout.setRefreshing(true);
        loadResources(this);
    }


    /**
     * Needs the view to be created, because summaryView is used directly. timingVideo should
     * already be set, because it decides which source loadResources queries.
     */
    public void setResource(ResourceBean resource) {
        this.resource = resource;
        summaryView.setDetailResourceBean(this.resource);

        loadResources(this);
    }

    /**
     * Returns the fragment's own list field as it stands, which is empty until the first load
     * arrives.
     */
    public List<ResourceBean> dispatchPending() {
        return relatedList;
    }

    private void updateRelatedList(List<ResourceBean> relatedList) {
        // A load that finishes while the spinner is showing ends the spinner and fires
        // onAfterRefresh. A load from setResource or from a poll result skips this.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            if (refreshListener != null) {
                refreshListener.onAfterRefresh();
            }
        }
        this.relatedList = relatedList;
        summaryView.setRelatedResourceList(this.relatedList);

        relatedLoaded = true;

        // Polling starts after the first list of either kind, but onRelatedPageLoaded drops the
        // results for non-timing videos.
        if (relatedLoader == null && !destroyed) {
            relatedLoader = new EpisodeLoader();//有相关的，开始循环更新
            relatedLoader.startPolling(resource.getCategoryId(), this::onRelatedPageLoaded);
        }
    }

    /**
     * 加载剧集信息完毕回调
     **/
    private void onRelatedPageLoaded(List<ResourceBean> list, boolean firstIsEnd) {
        // Poll results are ignored until the first list has been shown, and for non-timing videos.
        if (!relatedLoaded || !timingVideo) {
            return;
        }
        // Reordering also removes the current resource, which makes the poll result comparable
        // with the shown list. The category path builds that list the same way.
        list = reorderAroundResource(resource, list);
        List relatedList = summaryView.getRelatedResourceList();
        // The two containsAll checks compare contents regardless of order or duplicates. A poll
        // result that is only reordered does not reload, and an empty result never does.
        if (list.size() > 0 && !(list.containsAll(relatedList) && relatedList.containsAll(list))) {
            loadResources(this);
        }
    }


    /**
     * 设置是不是定时视频
     **/
    public void setTimingVideo(boolean timingVideo) {
        // May be called before the view exists, in which case initViews applies the stored value
        // later.
        this.timingVideo = timingVideo;
        if (summaryView != null) {
            summaryView.setTimingVideo(timingVideo);
        }
        if (refreshLayout != null) {
            refreshLayout.setEnabled(timingVideo);
        }
    }

    /**
     * 设置刷新监听
     **/
    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 刷新结束回调
     **/
    public interface RefreshListener {
        void onAfterRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (relatedLoader != null) {
            relatedLoader.stopPolling();
        }
    }

    private static void loadResources(SmallSummaryFragment fragment) {
        // Timing videos load their category's episodes. Other videos load related videos found by
        // the resource's label ids.
        if (fragment.timingVideo) {
            loadCategoryResources(fragment);
        } else {
            loadLabelResources(fragment);
        }
    }

    /**加载 相关的标签视频**/
    private static void loadLabelResources(SmallSummaryFragment fragment) {
        // The resource id and label ids are read on the calling thread, before the background task
        // starts.
        int resourceId = fragment.resource.getId();
        List<SmallLabelsBean> smallLabelList = fragment.resource.getSmallLabelList();
        List<Integer> labelIds = new ArrayList<>();
        for (SmallLabelsBean labelsBean : smallLabelList) {
            labelIds.add(labelsBean.getId());
        }

        // Only a weak reference goes into the background task. If the fragment has been collected
        // by the time the result arrives, the result is dropped.
        WeakReference<SmallSummaryFragment> fragmentRef = new WeakReference<>(fragment);
        AppExecutor.execute(() -> {
            ResourcePageBean page = ResourceApi.getVideosByLabels(resourceId, labelIds);
            AppContext.runOnMain(() -> {
                SmallSummaryFragment self = fragmentRef.get();
                if (self == null) {
                    return;
                }
                self.updateRelatedList(page.getResourceList());
            });
        });
    }

    /**加载 相关的剧集**/
    private static void loadCategoryResources(SmallSummaryFragment fragment) {
        ResourceBean resourceBean = fragment.resource;
        int categoryId = resourceBean.getCategoryId();

        WeakReference<SmallSummaryFragment> fragmentRef = new WeakReference<>(fragment);
        AppExecutor.execute(() -> {
            // Runs on a background thread and blocks on the page request for up to 100 items.
            List<ResourceBean> list = ResourceApi.getCatPage(categoryId, "", 100).getResourceList();
            for (ResourceBean tmpRes : list) {
                // Each item is tagged with the category it was fetched under, so getCategoryId on
                // any related item returns this category.
                tmpRes.setCategoryId(categoryId);
            }

            //如果相关的视频顺序不一致，比如:0,1,2,3,4,5
            //第一个为 4，那么后面视频从5开始
            list = reorderAroundResource(resourceBean, list);
            List<ResourceBean> finalList = list;
            AppContext.runOnMain(() -> {
                SmallSummaryFragment self = fragmentRef.get();
                if (self == null) {
                    return;
                }
                self.updateRelatedList(finalList);
            });
        });
    }

    /**
     * 围绕当前资源重排相关视频列表
     * <p>
     * 当前资源位于列表中间时，其后的资源排在前面，其前的资源接在后面；
     * 否则只从原列表中移除当前资源（会修改传入的列表）。
     * 返回的列表不含当前资源。
     * </p>
     *
     * @param current 当前显示/播放的资源
     * @param list    原始相关列表
     * @return 重排后的新列表
     */
    private static List<ResourceBean> reorderAroundResource(ResourceBean current, List<ResourceBean> list) {
        // Example with list [A,B,C,D,E] and current C at index 2: this produces [D,E] followed by
        // [A,B], giving [D,E,A,B]. If current is at index 0, at the last index or absent, the else
        // branch runs, so [C,A,B] with current C becomes [A,B].
        List<ResourceBean> ret = new ArrayList<>();
        // indexOf matches using ResourceBean's equals, not object identity.
        int index = list.indexOf(current);
        if (index > 0 && index < list.size() - 1) {
            //如果相关的视频顺序不一致，比如:0,1,2,3,4,5
            //第一个为 4，那么后面视频从5开始
            ret.addAll(list.subList(index + 1, list.size()));
            ret.addAll(list.subList(0, index));
        } else {
            list.remove(current);
            ret.addAll(list);
        }
        return ret;
    }
}
