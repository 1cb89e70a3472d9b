/*
 * Shows a home list of banners, tags and category sections, fed by a HomeListPresenter that the
 * host must inject through setPresenter and setTabHost. The presenter pushes results into
 * showContent, which caches them and sets loaded. If the view already exists the data is drawn at
 * once; otherwise onCreateView replays the cache when the view is built. Clicks from the list go
 * to detail, tag-list, play-list or resource-list screens, or switch a tab through the tab host.
 * refresh runs on each resume and asks for data only while nothing has been loaded.
 */
package com.lanrero.sdk.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.commonui.PlayListActivity;
import com.lanrero.sdk.commonui.ResourceListActivity;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.home.HomeTabHost;
import com.lanrero.sdk.home.presenter.HomeListPresenter;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ClassifyBean;
import com.lanrero.sdk.resource.bean.JumpType;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.TagListBean;
import com.lanrero.sdk.smallvideo.SmallTagListActivity;
import com.lanrero.sdk.widget.v2ui.HomeListViewN;

import java.util.List;
import java.util.Map;

public class ClassifyFragment extends FollowStateFragment {
    private View rootView;
    private HomeListViewN listView;
    /**
     * Set by showContent and never cleared, so after the first delivery resumes stop loading and
     * only the list's own refresh request reloads.
     */
    private boolean loaded = false;
    private HomeListPresenter presenter;
    private BannerListBean bannerList;
    private TagListBean tagList;
    private List<ClassifyBean> classifyList;
    private HomeTabHost tabHost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.v2_fragment_all_classify, null);
        dispatchPending();
        return rootView;
    }

    /**
     * Runs on every view creation, so it always starts in the loading state. If content arrived
     * earlier, it redraws the cached banners, tags and categories.
     */
    private void dispatchPending() {
        listView = rootView.findViewById(R.id.v2_home_list_view);
        // Ad lists are read from AdCache once per view creation.
        listView.setAdConfigs(AdCache.getBannerAds(), AdCache.getInterstitialAds());
        listView.setOnEventListener(new HomeListViewN.OnEventListener() {
            @Override
            public void onRefreshRequested() {
                // Needs setPresenter to have been called; the reloaded data comes back through
                // showContent.
                presenter.loadHomeData();
            }

            @Override
            public void onBannerClick(BannerBean bannerBean) {
                JumpHelper.openBanner(getActivity(), bannerBean);
            }

            @Override
            public void onTagClick(TagBean tagBean) {
                // ALLTAG opens the full tag list built from the tag list cached by showContent, so
                // it relies on content having been delivered.
                if (tagBean.getJumpType() == JumpType.ALLTAG) {
                    // 全部标签
                    SmallTagListActivity.launch(getActivity(), tagList.getTagList(), tagBean.getTitle());
                } else {
                    JumpHelper.openTag(getActivity(), tagBean);
                }
            }

            @Override
            public void onResourceTypeTagClick(ResourceTypeBean typeBean, TagBean tagBean) {
                // With labels enabled, every type opens a resource list. Otherwise, timed-video
                // types open a play list, and the rest try to switch to the tab named after the
                // type. The list scrolls to the top only when the tab host reports that the switch
                // happened.
                if (AppState.labelEnabled) {
                    ResourceListActivity.launchByType(getActivity(), typeBean, "");
                } else if (typeBean.isTimingVideo()) {
                    PlayListActivity.startByCategory(getActivity(), typeBean.getCategoryId(), typeBean.getTypeName(), typeBean.getCategoryId());
                } else {
                    boolean selected = tabHost.selectTab(typeBean.getTypeName());
                    if (selected) {
                        refresh4();
                    }
                }
            }

            @Override
            public void onResourceTagClick(ResourceTypeBean typeBean, ResourceBean resourceBean, TagBean tagBean) {
                // Timed-video types open the short-video screen with the whole bean; others open
                // the detail screen by id, episode and category.
                if (typeBean.isTimingVideo()) {
                    // 短视频
                    SmallDetailActivity.startShortVideo(getActivity(), resourceBean);
                } else {
                    YSDetailActivityN.startDetailById(getActivity(), resourceBean.getId(), resourceBean.getEpisode(), resourceBean.getCategoryId());
                }
            }

            @Override
            public void onResourceClick(ResourceBean resourceBean) {
                // A plain item click toggles the resource's follow state rather than opening it.
                ResourceApi.toggleFollow(resourceBean);
            }
        });
        showLoading();

        if (loaded) {
            showList();
            listView.setData(bannerList, tagList, classifyList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void applyFollowStates(Map<Integer, Boolean> followedMap) {
        if (listView != null) {
            listView.updateFollowState(followedMap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.VISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.GONE);
    }

    public void setPresenter(HomeListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setTabHost(HomeTabHost tabHost) {
        this.tabHost = tabHost;
    }

    /**
     * Results may arrive before or after the view is built, which is why the data is cached. The
     * null check decides whether to draw now or leave it to the next dispatchPending.
     */
    public void showContent(BannerListBean bannerList, TagListBean tagList, List<ClassifyBean> classifyList) {
        this.loaded = true;
        this.bannerList = bannerList;
        this.tagList = tagList;
        this.classifyList = classifyList;
        if (listView != null) {
            listView.setData(bannerList, tagList, classifyList);
            showList();
        }
    }

    /**
     * Only scrolls the list to the top; it reloads nothing.
     */
    private void refresh4() {
        if (listView != null) {
            listView.scrollToTop();
        }
    }

    @Override
    public void refresh() {
        // Skips once loaded or while no presenter is set, so an early resume fetches nothing until
        // a later resume.
        if (!loaded && presenter != null) {
            presenter.loadHomeData();
        }
    }
}
