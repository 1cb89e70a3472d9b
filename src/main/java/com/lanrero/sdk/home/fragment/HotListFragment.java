/*
 * A paged, ranked list of one category's resources, with pull-to-refresh, a load-more footer and a
 * loading or empty view. setCategoryId needs to be called before the view is created, because
 * onCreateView binds the views and at once requests the first page. Pages of 30 come from
 * ResourceApi.loadCatPage; a first-page request clears the list, and later pages continue from the
 * last page's next-start value. The single pageCallback appends results, updates the footer and
 * noMoreData, and clears the requesting flag that blocks overlapping load-more calls. Follow-state
 * changes patch matching rows in place.
 */
package com.lanrero.sdk.home.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lanrero.framework.http.LatestRequest;
import com.lanrero.framework.http.SimpleHttpCallback;
import com.lanrero.framework.response.ParsedResponse;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.comment.widget.LoadMoreFooter;
import com.lanrero.sdk.comment.widget.LoadingView;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotListFragment extends FollowStateFragment {

    @BindView(R.id.list_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.loading_view)
    LoadingView mLoadingView;
    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper adapter;
    private int categoryId;
    private View rootView;
    /**
     * Set by each response; while true the scroll listener asks for no more pages.
     */
    private boolean noMoreData;
    /**
     * True from sending a request until pageCallback runs; loadNextPage returns early while it is
     * set, but loadFirstPage does not check it.
     */
    private boolean requesting;
    private final LatestRequest latestRequest = new LatestRequest();
    private LoadMoreFooter footerView;
    private LinearLayoutManager layoutManager;

    private List<ResourceBean> resources = new ArrayList<>();
    /**
     * The last page from a successful response; its next-start value anchors the next load-more
     * request.
     */
    ResourcePageBean page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.fragment_host_list, null);
        // Binding has to come before dispatchPending, which uses the bound refresh layout and
        // list.
        ButterKnife.bind(this, rootView);
        dispatchPending();
        return rootView;
    }

    private void dispatchPending() {
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        mRefreshLayout.setOnRefreshListener(() -> reload());
        setupRecyclerView();
        setupLoadMore();
        loadFirstPage();
    }

    private void reload() {
        loadFirstPage();
    }

    /**
     * Set by loadFirstPage and loadNextPage; requestPage reads it to decide whether to clear the
     * list and whether to send the stored page's next-start value.
     */
    boolean reloading;

    public void setCategoryId(int catId) {
        this.categoryId = catId;
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        com.zhy.adapter.recyclerview.CommonAdapter baseAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<ResourceBean>(getContext(), R.layout.item_hot_list_layout, resources) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, ResourceBean model, int pos) {
                holder.setText(R.id.name_view, model.getName());
                // The score is divided by ten for display, so 85 shows as 评分8.5.
                holder.setText(R.id.ys_resource_score_num, "评分" + (model.getScore() / 10f));
                holder.setText(R.id.info_view, "演员：" + model.getCast());
                TextView numView = holder.getView(R.id.num_view);
                numView.setText("");
                // The first three ranks use image badges with no text; from the fourth row on a
                // plain badge shows the rank, so position 3 shows 4.
                if (pos == 0) {
                    numView.setBackgroundResource(R.mipmap.ic_hot_list_1);
                } else if (pos == 1) {
                    numView.setBackgroundResource(R.mipmap.ic_hot_lsit_2);
                } else if (pos == 2) {
                    numView.setBackgroundResource(R.mipmap.ic_hot_lsit_3);
                } else {
                    numView.setBackgroundResource(R.drawable.ic_hot_list_4);
                    numView.setText(""+(pos+1));
                }

                ImageView favorView = holder.getView(R.id.ys_resource_favor_img);
                favorView.setVisibility(View.VISIBLE);
                favorView.setImageResource(R.mipmap.icon_favor_gray);
                // The icon is set only from isFollowed; the tap handler calls
                // ResourceApi.toggleFollow and does not redraw the row itself.
                if (model.isFollowed()) {
                    favorView.setImageResource(R.mipmap.icon_favor_red_full);
                } else {
                    favorView.setImageResource(R.mipmap.icon_favor_white);
                }
                favorView.setOnClickListener(v -> toggleFavor(model, v));
                ImageView imageView = holder.getView(R.id.cover_view);
                Glide.with(imageView.getContext()).load(model.getCoverUrlH()).into(imageView);
                holder.getConvertView().setOnClickListener(v -> openDetail(model, v));
            }

            private void toggleFavor(ResourceBean model, View v) {
                ResourceApi.toggleFollow(model);
            }

            private void openDetail(ResourceBean model, View v) {
                YSDetailActivityN.startDetailWithCategory((Activity) mContext, model, categoryId);
            }

        };
        // The item adapter is wrapped so a load-more footer follows the last resource row.
        adapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(baseAdapter);
        footerView = new LoadMoreFooter(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.addFootView(footerView);
        mRecyclerView.setAdapter(adapter);
    }



    private void setupLoadMore() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // The footer is the last adapter item, so seeing it when scrolling stops asks
                    // for the next page; with 30 resources, item 30 is the footer.
                    if (lastVisibleItemPosition == layoutManager.getItemCount()-1 && !noMoreData) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    private void loadFirstPage() {
        reloading = true;
        requestPage();
    }

    private void loadNextPage() {
        if (requesting) {
            return;
        }
        reloading = false;
        requestPage();
    }

    private void requestPage() {
        if (reloading) {
            // A reload empties the list and redraws before the request is sent, so the old rows
            // disappear at once.
            resources.clear();
            adapter.notifyDataSetChanged();
        }
        requesting = true;
        SimpleHttpCallback<ResourcePageBean> callback = latestRequest.newCallback(pageCallback);
        // Load-more sends the stored page's next-start value; a reload, or a request with no
        // stored page, sends an empty start instead.
        if (page != null && !reloading) {
            ResourceApi.loadCatPage(categoryId, page.getNextStart(), 30, callback);
        } else {
            ResourceApi.loadCatPage(categoryId, "", 30, callback);
        }
    }

    private final SimpleHttpCallback<ResourcePageBean> pageCallback = new SimpleHttpCallback<ResourcePageBean>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ParsedResponse<ResourcePageBean> response) {
            // Cleared first so load-more can fire again even after a null or failed response.
            requesting = false;
            if (response != null) {
                if (response.getResponse().isSuccess()) {
                    mLoadingView.hide();
                    page = response.getResult();
                    // An empty or missing resource list, like a failed response, ends paging and
                    // shows the no-more footer.
                    if (page != null && page.getResourceList() != null && page.getResourceList().size() > 0) {
                        resources.addAll(page.getResourceList());
                        if (page.isHasNext()) {
                            noMoreData = false;
                            footerView.showLoading();
                        } else {
                            noMoreData = true;
                            footerView.showNoMore();
                        }
                    } else {
                        noMoreData = true;
                        footerView.showNoMore();
                    }
                } else {
                    noMoreData = true;
                    footerView.showNoMore();
                }
                // An empty list after any non-null response, successful or not, shows the
                // empty-state icon and text.
                if (resources.size() == 0) {
                    mLoadingView.showLoadingWithIcon(R.mipmap.bg_null_resource, "暂无记录!");
                }
            } else {
                ToastUtil.showToast("code=null");
            }
            // Runs for every response, null included, so the refresh spinner always stops.
            adapter.notifyDataSetChanged();
            mRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void applyFollowStates(Map<Integer, Boolean> followStates) {
        // For each reported id only the first row with that id is checked, and a row is redrawn
        // only if its state actually changes.
        for (int resourceId : followStates.keySet()) {
            for (int i = 0; i < resources.size(); i++) {
                ResourceBean resource = resources.get(i);
                if (resource.getId() == resourceId) {
                    Boolean followed = followStates.get(resourceId);
                    if (followed != null) {
                        if (resource.isFollowed() != followed) {
                            resource.setFollowed(followed);
                            if (adapter != null) {
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }
}
