/*
 * Shows the recommended feed: one list that mixes type headers and resource items, built from
 * HomePresenter results that YSMainFragment forwards to onHotDataLoaded. Data can arrive before or
 * after the view exists, so listItems and dataLoaded keep it, and initList shows it once the list
 * view is created. setPresenter and setTypeCodes must be called before a refresh request, because
 * the list's refresh callback reuses both. setMainFragment lets a header click switch the parent's
 * tab by name.
 */
package com.lanrero.sdk.home.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.sdk.R;
import com.lanrero.sdk.bean.HotResourceItem;
import com.lanrero.sdk.bean.ListItem;
import com.lanrero.sdk.bean.ResourceBean;
import com.lanrero.sdk.bean.ResourceType;
import com.lanrero.sdk.base.BaseFragment;
import com.lanrero.sdk.detail.YSDetailActivity;
import com.lanrero.sdk.home.YSMainFragment;
import com.lanrero.sdk.home.presenter.HomePresenter;
import com.lanrero.sdk.home.widget.HotResourceListView;
import com.lanrero.sdk.information.IInfoProvider;
import com.lanrero.sdk.openapi.YSSdk;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends BaseFragment {

    private View rootView;
    private HotResourceListView listView;
    private HomePresenter presenter;

    private YSMainFragment mainFragment;

    /**
     * A mixed list: ResourceType entries act as section headers and ResourceBean entries as items.
     */
    private List<ListItem> listItems = new ArrayList<>();
    private List<Integer> typeCodes = new ArrayList<>();
    /**
     * Set when the first result arrives, so that initList can skip the loading state when data
     * came in before the view was built.
     */
    private boolean dataLoaded = false;

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater,
                      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.ys_fragment_hot_list, null);

        initList();

        return rootView;
    }

    private void initList() {
        listView = (HotResourceListView) rootView.findViewById(R.id.ys_hot_list_view);
        listView.setData(listItems);
        listView.setOnListEventListener(new HotResourceListView.OnListEventListener() {
            @Override
            public void onTitleClick(ResourceType type) {
                // Checked for null because setMainFragment may not have been called. Selection is
                // by type name, so a header renamed in onHotDataLoaded is matched under its new
                // name.
                if (mainFragment != null) {
                    mainFragment.selectTab(type.getTypeName());
                }
            }

            @Override
            public void onResourceClick(ResourceBean bean) {
                YSDetailActivity.start(getActivity(),
                        bean.getId(), bean.getEpisode(), bean.getType().getTypeCode());
            }

            @Override
            public void onRefreshRequested() {
                presenter.loadHotResources(typeCodes);
            }
        });

        // Starts in the loading state and switches at once to the list if data is already held.
        showLoading();
        if (dataLoaded)
            showList();
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.VISIBLE);
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ys_loading_layout).setVisibility(View.GONE);
    }

    public void setPresenter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    public void setTypeCodes(List<Integer> typeCodes) {
        // Copies the caller's list, so later changes to that list don't alter what a refresh
        // requests.
        this.typeCodes = new ArrayList<>();
        this.typeCodes.addAll(typeCodes);
    }

    public void onHotDataLoaded(List<HotResourceItem> rawList) {
        dataLoaded = true;
        IInfoProvider infoProvider = YSSdk.getInfoProvider();
        listItems = new ArrayList<>();

        ResourceBean newestBean = null;
        // Worked order: items tp 3 A (a1, a2), tp 2 B (b1), tp 1 C (c1, c2) give [B, b1, A, a1,
        // a2] after the loop, then c1 goes first: [c1, B, b1, A, a1, a2]. Later tp 2 groups land
        // ahead of earlier ones, and a later tp 1 item replaces the earlier newest bean.
        for (HotResourceItem item : rawList) {
            ResourceType type = infoProvider.getTypeByCode(item.getTypeCode());
            List<ResourceBean> rawBeans = item.getResources();
            // tp 1: first bean goes on top; tp 2: featured group at the start; others appended with their title
            if (type.getTp() == 1) {
                if (rawBeans != null && rawBeans.size() > 0) {
                    newestBean = rawBeans.get(0);
                }
            } else if (type.getTp() == 2) {
                if (rawBeans != null && rawBeans.size() > 0) {
                    // The beans go in at 0 first and the header after them, so the header ends up
                    // directly ahead of its beans.
                    listItems.addAll(0, rawBeans);
                    // Renames the type object returned by the info provider to the fixed featured
                    // title before using it as a header.
                    type.setTypeName("精选");
                    listItems.add(0, type);
                }
            } else {
                if (rawBeans != null && rawBeans.size() > 0) {
                    listItems.add(type);
                    listItems.addAll(rawBeans);
                }
            }
        }

        if (newestBean != null) {
            listItems.add(0, newestBean);
        }

        // listView is null until onCreateView runs. In that case initList shows the stored
        // listItems later.
        if (listView != null) {
            listView.setData(listItems);
            showList();
        }
    }

    public void setMainFragment(YSMainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

}
