/*
 * Shows one video module's sub-modules as a vertical list of 2:1 cover images, and each cover
 * opens its category when tapped. start() puts the module into the intent under
 * "key_video_module_bean". onCreate reads it back, titles the top bar with its nickname and keeps
 * its sub-module list. It then builds the list, so that list must be read before setupList hands
 * it to the adapter. The loading view is hidden only when the module carries at least one
 * sub-module.
 */
package com.lanrero.sdk.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.LoadingView;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.resource.bean.JumpType;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean.SubVideoModuleBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FilmListActivity extends BaseActivity {
    private static final String TAG = FilmListActivity.class.getSimpleName();
    @BindView(R.id.list_view) RecyclerView mRecyclerView;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.loading_view) LoadingView mLoadingView;
    private LinearLayoutManager layoutManager;
    private com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper adapter;
    private VideoModuleBean videoModule;
    private List<SubVideoModuleBean> subModules;
    private TagBean tag;
    private List<ResourceBean> resourceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_film_lsit);
        ButterKnife.bind(this);
        tag = (TagBean) getIntent().getSerializableExtra("key_tag");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            videoModule = bundle.getParcelable("key_video_module_bean");
            // A missing bundle or module leaves subModules null and the top bar untitled, and the
            // loading view stays shown.
            if (videoModule != null) {
                initTopBar(videoModule.getNickname());
                subModules = videoModule.getList();
                if (subModules != null && subModules.size() > 0) {
                    mLoadingView.hide();
                }
            }
        }
        initViews();
    }

    private void initViews() {
        mRefreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        // Pulling to refresh reloads nothing here; the listener only clears the spinner that the
        // gesture started.
        mRefreshLayout.setOnRefreshListener(()->{
            stopRefreshing();
        });
        setupList();
        setupScrollListener();
    }

    private void stopRefreshing(){
        mRefreshLayout.setRefreshing(false);
    }

    private void setupList(){
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Each row binds one SubVideoModuleBean: its container is fixed at a width-to-height ratio
        // of 2:1, and Glide loads the cover only when the cover string is non-empty.
        CommonAdapter<SubVideoModuleBean> mAdapter = new CommonAdapter<SubVideoModuleBean>(FilmListActivity.this, R.layout.item_film_list_layout, subModules) {
            @Override
            protected void convert(ViewHolder holder, SubVideoModuleBean bean, int pos) {
                RatioFrameLayout frameLayout = (RatioFrameLayout) holder.getView(R.id.ratio_container);
                frameLayout.setRatio(2,1);
                ImageView imageView = (ImageView) holder.getView(R.id.imageView);
                if (!TextUtils.isEmpty(bean.getCover())) {
                    Glide.with(imageView.getContext()).load(bean.getCover()).into(imageView);
                }
                holder.setOnClickListener(R.id.imageView, (v) -> {
                    openSubModule(bean, v);
                });
            }

            // Builds a TagBean from the sub-module, using the category id as its id, the nickname
            // as its title and HighScoreN as its jump type, and hands it to JumpHelper with this
            // activity as the context.
            private void openSubModule(SubVideoModuleBean bean, View v){
                TagBean tagBean = new TagBean();
                tagBean.setId(bean.getCategory_id());
                tagBean.setTitle(bean.getNickname());
                tagBean.setJumpType(JumpType.HighScoreN);
                JumpHelper.openTag(FilmListActivity.this, tagBean);
            }
        };
        // The RecyclerView is given HeaderAndFooterWrapper wrapping mAdapter, not mAdapter itself.
        adapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<SubVideoModuleBean>(mAdapter);

        mRecyclerView.setAdapter(adapter);
    }

    private void setupScrollListener(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    layoutManager.findLastVisibleItemPosition();
                    layoutManager.getItemCount();
                }
            }
        });
    }
    /**
     * The module must be a Parcelable VideoModuleBean, since onCreate reads it back with
     * getParcelable under this same key.
     */
    public static void start(Context context, VideoModuleBean videoModule) {
        Intent starter = new Intent(context, FilmListActivity.class);
        starter.putExtra("key_video_module_bean", videoModule);
        context.startActivity(starter);
    }
}
