/*
 * Shows the sub categories of one small-video type as a row of selectable labels, plus the
 * resource list of the selected one. The host SmallVideoActivity owns the single player that gets
 * attached to a clicked item. Data comes from outside: setTypeBean and setPresenter are needed
 * before any user action, setSubCats may arrive before or after the view exists, and
 * appendResources or replaceResources feed later pages. currentSubCat is the shared cursor: clicks
 * change it, paging and refresh read it, and incoming pages replace its page bean.
 */
package com.lanrero.sdk.smallvideo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallSubCatListBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.smallvideo.SmallVideoActivity;
import com.lanrero.sdk.smallvideo.presenter.SmallVideoPresenter;
import com.lanrero.sdk.smallvideo.widget.SmallPlayListView;

import java.util.ArrayList;
import java.util.List;

public class SmallVideoFragment extends FollowStateFragment {
    private View rootView;
    private LinearLayout subCatContainer;
    private SmallPlayListView playListView;
    private SmallTypeBean typeBean;
    /**
     * The sub category whose resources are shown; it is one of the entries of subCats and is
     * matched to a label by equals against the label's tag.
     */
    private SmallSubCatListBean currentSubCat;
    private List<SmallSubCatListBean> subCats = new ArrayList<>();
    private SmallVideoActivity activity;
    private SmallVideoPresenter presenter;
    /**
     * Set when sub categories arrive, so initViews can render them if they came before the view
     * was created.
     */
    private boolean subCatsLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_small_video, null);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener callbacks below depend on activity, which is only assigned here, after
        // initViews has run.
        activity = (SmallVideoActivity) getActivity();
    }

    private void initViews() {
        playListView = rootView.findViewById(R.id.cat_resource_list);
        subCatContainer = rootView.findViewById(R.id.sub_cat_container);
        playListView.setOnEventListener(new SmallPlayListView.OnEventListener() {
            @Override
            public void onVideoClick(ViewGroup videoContainer, ResourceBean resourceBean) {
                // The player is attached right away, while the detail with its playable video is
                // fetched through AppExecutor and handed back on the UI thread.
                activity.attachPlayer(videoContainer);
                AppExecutor.execute(() -> loadResourceDetail(resourceBean));
            }

            private void loadResourceDetail(ResourceBean resourceBean) {
                ResourceBean resourceDetail = SdkFacade.getResource().getResource(resourceBean.getId(), resourceBean.getEpisode(), true);
                activity.runOnUiThread(() -> playResource(resourceDetail));
            }

            private void playResource(ResourceBean resourceDetail) {
                // Without a current video, the player is left alone and a failure toast is shown.
                // Otherwise the view is reported, and only a successful report bumps the count
                // shown in the list.
                if (resourceDetail.getCurrentVideo() != null) {
                    activity.getPlayerView().setVideoBeanList(resourceDetail);
                    ResourceApi.addVideoCount(resourceDetail.getId(), (int) resourceDetail.getCurrentVideo().getId(), response -> onPlayResponse(resourceDetail, response));
                } else {
                    ToastUtil.showToast("播放失败");
                }
            }

            private void onPlayResponse(ResourceBean resourceDetail, HttpResponse response) {
                if (response.isSuccess()) {
                    playListView.incrementViewCount(resourceDetail);
                }
            }

            @Override
            public void onBannerClick(BannerBean bannerBean) {

            }

            @Override
            public void onItemDetached(ViewGroup videoContainer) {
                // Detaches only when the player's tagged view sits inside the container leaving
                // the screen, so scrolling other items away does not stop playback.
                View playerContainer = videoContainer.findViewWithTag(activity.getPlayerView().getTag());
                if (playerContainer != null) {
                    activity.detachPlayer(true);
                }
            }


            @Override
            public void onLoadMore() {
                // Paging stops once the current page bean reports no next page.
                if (currentSubCat.hasNext()) {
                    presenter.loadNextPage(typeBean, currentSubCat);
                }
            }

            @Override
            public void onRefresh2() {
                // Detaching first keeps the player out of the list while its content is reloaded.
                activity.detachPlayer(true);
                presenter.reloadSubCat(typeBean, currentSubCat);
            }
        });
        // The loading view stays up until renderSubCats runs, either here when data came first or
        // later from setSubCats.
        showLoading();
        if (subCatsLoaded) {
            renderSubCats();
        }
    }

    private void renderSubCats() {
        hideLoading();
        View nullDataLayout = rootView.findViewById(R.id.null_data_layout);
        // An empty result shows the empty layout, and tapping it asks the presenter for this
        // type's sub categories again.
        if (subCats.size() == 0) {
            nullDataLayout.setVisibility(View.VISIBLE);
            nullDataLayout.setOnClickListener(this::onEmptyClick);
            return;
        }
        nullDataLayout.setVisibility(View.GONE);
        // Each render selects the first sub category, so a new list drops any earlier selection.
        currentSubCat = subCats.get(0);
        subCatContainer.removeAllViews();
        int size = subCats.size();
        for (SmallSubCatListBean subCat : subCats) {
            View subCatView = View.inflate(getContext(), R.layout.view_sub_cat_text, null);
            TextView subCatName = subCatView.findViewById(R.id.sub_cat_name);
            subCatName.setText(subCat.getName());
            // The bean itself is the tag, which is how clicks and the selection map a label back
            // to its sub category.
            subCatName.setTag(subCat);
            subCatName.setTextColor(Color.parseColor("#2D2F46"));
            subCatName.setBackgroundResource(R.drawable.bg_sub_cat_normal);
            subCatView.setOnClickListener(this::onSubCatClick);
            subCatContainer.addView(subCatView);
        }
        updateSubCatSelection();
    }

    private void onEmptyClick(View view) {
        presenter.loadSubCats(typeBean);
    }

    private void onSubCatClick(View view) {
        TextView textView = view.findViewById(R.id.sub_cat_name);
        for (SmallSubCatListBean subCat : subCats) {
            if (matchesSubCat(textView, subCat)) {
                currentSubCat = subCat;
                updateSubCatSelection();
                // The player is detached because the list it was in now shows the new selection's
                // resources.
                activity.detachPlayer(true);
            }
        }
    }

    private void updateSubCatSelection() {
        // This fallback needs subCats to be non-empty; renderSubCats returns before reaching here
        // when the list is empty.
        if (currentSubCat == null) {
            currentSubCat = subCats.get(0);
        }
        playListView.setData(currentSubCat.getResourceList());
        int childCount = subCatContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = subCatContainer.getChildAt(i);
            TextView textView = child.findViewById(R.id.sub_cat_name);
            // Only the label whose tag equals currentSubCat gets the selected style. All other
            // labels are reset in the same pass, so an earlier highlight is cleared.
            if (isSubCatSelected(textView)) {
                textView.setBackgroundResource(R.drawable.bg_sub_cat_selected);
                textView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                textView.setBackgroundResource(R.drawable.bg_sub_cat_normal);
                textView.setTextColor(Color.parseColor("#2D2F46"));
            }
        }
    }

    private boolean isSubCatSelected(TextView textView) {
        return matchesSubCat(textView, this.currentSubCat);
    }

    private boolean matchesSubCat(TextView textView, SmallSubCatListBean subCatListBean) {
        // A null bean matches no label.
        return subCatListBean != null && subCatListBean.equals(textView.getTag());
    }

    private void showLoading() {
        playListView.setVisibility(View.GONE);
        rootView.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        playListView.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    /**
     * Returns the type given to setTypeBean, or null before that call.
     */
    public SmallTypeBean dispatchPending() {
        return typeBean;
    }

    public void setPresenter(SmallVideoPresenter presenter) {
        this.presenter = presenter;
    }

    public void setTypeBean(SmallTypeBean typeBean) {
        this.typeBean = typeBean;
    }

    public void setSubCats(List<SmallSubCatListBean> subCats) {
        subCatsLoaded = true;
        this.subCats = subCats;
        // Before onCreateView, playListView is still null, so only the flag and list are stored
        // and initViews does the rendering.
        if (this.playListView != null) {
            renderSubCats();
        }
    }

    public void appendResources(SmallSubCatListBean subCatListBean) {
        // A page that arrives before the view exists or before a sub category is selected is
        // dropped.
        if (this.currentSubCat == null || playListView == null) {
            return;
        }
        // The new page keeps the already loaded items in front so its page bean can replace the
        // one of the current sub category, which stays the same object as in subCats
        List<ResourceBean> appendList = new ArrayList<>(subCatListBean.getResourceList());
        // The copy above has to come first, because a copy taken after this line would also hold
        // the items already on screen. With 20 shown and 20 new, appendList keeps the 20 new ones
        // while this list grows to 40, and only the 20 new ones reach appendData.
        subCatListBean.getResourceList().addAll(0, currentSubCat.getResourceList());
        // Adopting the new page bean also adopts its page cursor, so the next loadNextPage continues
        // after this page.
        currentSubCat.setResourcePageBean(subCatListBean.getResourcePageBean());
        playListView.appendData(appendList);
    }

    public void replaceResources(SmallSubCatListBean subCatListBean) {
        if (this.currentSubCat == null || playListView == null) {
            return;
        }
        // Unlike appendResources, the returned list replaces what is shown, and adopting the page
        // bean moves the cursor back to this first page.
        currentSubCat.setResourcePageBean(subCatListBean.getResourcePageBean());
        playListView.setData(subCatListBean.getResourceList());
    }

    public void onResourceUpdated(ResourceBean resourceBean) {
        playListView.updateFollowState(resourceBean);
    }
}
