/*
 * Shows the modules of one resource type; the host injects the type and a HomeListPresenter
 * through setResourceType and setPresenter. The presenter's result arrives in showModules, which
 * caches it and sets loaded. The modules are drawn at once if the view exists; otherwise initView
 * redraws the cache when the view is created. refresh, run on each resume, asks the presenter for
 * the type's modules only until something has loaded.
 */
package com.lanrero.sdk.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.home.presenter.HomeListPresenter;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;

import java.util.List;
import java.util.Map;

public class NewClassifyFragment extends FollowStateFragment {
    private View rootView;
    private HomeListViewNew listView;
    private boolean loaded = false;
    private ResourceTypeBean resourceType;
    private List<VideoModuleBean> modules;
    private HomeListPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.v2_fragment_all_classify_new, null);
        initView();
        return rootView;
    }

    private void initView() {
        listView = rootView.findViewById(R.id.v2_home_list_view);
        // The list's refresh request reloads even after loading, unlike refresh; it does nothing
        // while no presenter is set.
        listView.setOnEventListener(this::loadData);
        showLoading();

        if (loaded) {
            showList();
            // resourceType must already be set, because its category id is passed along with the
            // modules.
            listView.updateModules(resourceType.getCategoryId(), modules);
        }
    }

    private void loadData() {
        if (presenter != null) {
            presenter.loadTypeModules(resourceType);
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

    /**
     * Returns the injected type unchanged; it loads nothing.
     */
    public ResourceTypeBean dispatchPending() {
        return resourceType;
    }

    public void setPresenter(HomeListPresenter presenter) {
        this.presenter = presenter;
    }

    public void setResourceType(ResourceTypeBean resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * May run before the view exists, in which case the modules are only cached for initView.
     */
    public void showModules(List<VideoModuleBean> modules) {
        this.loaded = true;
        this.modules = modules;
        if (listView != null) {
            listView.updateModules(resourceType.getCategoryId(), modules);
            showList();
        }
    }

    @Override
    public void refresh() {
        // Skips once loaded or while no presenter is set, so a resume before setPresenter fetches
        // nothing.
        if (!loaded && presenter != null) {
            presenter.loadTypeModules(resourceType);
        }
    }
}
