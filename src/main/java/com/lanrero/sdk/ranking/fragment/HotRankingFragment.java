/*
 * Shows a ranked list of resources and opens the detail screen when an item is tapped. Pulling to
 * refresh asks the shared RankingPresenter for the hot ranking. The list contents arrive only
 * through setPageBean, which may run before or after the view exists.
 */
package com.lanrero.sdk.ranking.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.ranking.presenter.RankingPresenter;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.widget.v2ui.ResourceListViewN;

/**
 * 追剧热度排行fragment
 */

public class HotRankingFragment extends FollowStateFragment {

    private ResourceListViewN listView;
    private RankingPresenter presenter;
    private View rootView;
    private ResourcePageBean pageBean;
    /**
     * Records that setPageBean has run, so a page delivered before onCreateView can still be shown
     * once the list view is built.
     */
    private boolean isDataSet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the fragment container attaches the returned
        // view itself.
        rootView = View.inflate(getContext(), R.layout.fragment_ranking_hot, null);
        disPatcherButter();
        return rootView;
    }

    private void disPatcherButter() {
        listView = (ResourceListViewN) rootView.findViewById(R.id.list_view);
        listView.setOnEventListener(new ResourceListViewN.OnEventListener() {
            @Override
            public void onItemClick(View child, ResourceBean bean) {
                YSDetailActivityN.startDetailById(getActivity(), bean.getId(), bean.getEpisode(), bean.getCategoryId());
            }

            @Override
            public void onRefresh4() {
                // setPresenter must have run before the user can refresh. The reload result goes
                // to the presenter's listener, not back to this fragment directly.
                presenter.loadHot();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Replays a page stored earlier: if setPageBean ran before onCreateView, it found listView
        // null and only kept the bean.
        if (isDataSet) {
            listView.setData(pageBean.getResourceList());
        }
    }

    public void setPresenter(RankingPresenter presenter) {
        this.presenter = presenter;
    }

    public void setPageBean(ResourcePageBean pageBean) {
        this.isDataSet = true;
        this.pageBean = pageBean;

        // Before onCreateView, listView is still null, so the bean is only stored and shown later
        // by disPatcherButter.
        if (listView != null) {
            listView.setData(this.pageBean.getResourceList());
        }

    }

}
