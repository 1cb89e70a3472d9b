/*
 * Shows the banners, tags and classify entries of one resource type in a HomeListViewN, with a
 * loading layout until data arrives. The owner calls setPresenter and setResourceType before the
 * fragment resumes, because refresh on resume and pull-to-refresh both pass that type to the
 * presenter's loadTypeClassify, and the result comes back through showData. showData caches the
 * three lists and sets dataLoaded, so later resumes skip the request and a newly created view can
 * redisplay the cache. Follow-state changes are forwarded to the list view.
 */
package com.lanrero.sdk.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.home.HomeFragment;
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

public class AllClassifyFragment extends FollowStateFragment {

    private View rootView;
    private HomeListViewN listView;

    private HomeListPresenter presenter;

    private ResourceTypeBean resourceType;
    private HomeFragment callback;
    private BannerListBean bannerList;
    private TagListBean tagList;
    private List<ClassifyBean> classifyList;
    /**
     * Set only by showData and never reset, so once it is true refresh on resume stops requesting;
     * pull-to-refresh still reloads.
     */
    private boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.v2_fragment_all_classify, null);
        initListView();
        return rootView;
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.v2_home_list_view);
        listView.setOnEventListener(new HomeListViewN.OnEventListener() {
            @Override
            public void onRefreshRequested() {
                // Reloads whatever dataLoaded says; the new data arrives again through showData.
                presenter.loadTypeClassify(resourceType);
            }

            @Override
            public void onBannerClick(BannerBean bean) {
                JumpHelper.openBanner(getActivity(), bean);
            }

            @Override
            public void onTagClick(TagBean bean) {
                // For the all-tags entry, every AllResource tag in the cached tag list gets this
                // fragment's category id before the whole list goes to the tag list screen; the
                // beans are changed in place, so the cached tagList keeps those ids.
                if (bean.getJumpType() == JumpType.ALLTAG) {
                    List<TagBean> tagBeans = tagList.getTagList();
                    for (int i = 0; i < tagBeans.size(); i++) {
                        TagBean tagBean = tagBeans.get(i);
                        if (tagBean.getJumpType() == JumpType.AllResource) {
                            tagBean.setId(resourceType.getCategoryId());
                        }
                    }
                    SmallTagListActivity.launch(getActivity(), tagBeans, bean.getTitle());
                } else {
                    JumpHelper.openTagWithType(getActivity(), bean, resourceType);
                }
            }

            @Override
            public void onResourceTypeTagClick(ResourceTypeBean resourceType, TagBean tag) {
                JumpHelper.openTag(getActivity(), tag);
            }

            @Override
            public void onResourceTagClick(ResourceTypeBean resourceType, ResourceBean resource, TagBean tag) {
                YSDetailActivityN.startDetailWithCategory(getActivity(), resource, tag.getId());
            }

            @Override
            public void onResourceClick(ResourceBean resource) {
                ResourceApi.toggleFollow(resource);
            }
        });
        // The list starts hidden behind the loading layout; if showData already ran before this
        // view existed, the cached data is shown at once.
        showLoading();

        if (dataLoaded) {
            showContent();
            listView.setData(bannerList, tagList, classifyList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void applyFollowStates(Map<Integer, Boolean> followStates) {
        // Follow states can arrive before onCreateView has built the list.
        if (listView != null) {
            listView.updateFollowState(followStates);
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

    private void showContent() {
        listView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.GONE);
    }

    public ResourceTypeBean dispatchPending() {
        return resourceType;
    }

    public void setPresenter(HomeListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setResourceType(ResourceTypeBean type) {
        resourceType = type;
    }

    public void setCallback(HomeFragment callback) {
        this.callback = callback;
    }

    public void showData(BannerListBean bannerList, TagListBean tagBeanList, List<ClassifyBean> list) {
        dataLoaded = true;
        this.bannerList = bannerList;
        this.tagList = tagBeanList;
        this.classifyList = list;
        // Before the view exists only the cache is filled; initListView applies it once the view
        // is built.
        if (listView != null) {
            listView.setData(bannerList, tagBeanList, list);
            showContent();
        }
    }

    @Override
    public void refresh() {
        // Requests only until the first showData, and only once a presenter has been set;
        // otherwise it does nothing.
        if (!dataLoaded) {
            if (presenter != null) {
                presenter.loadTypeClassify(resourceType);
            }
        }
    }

}
