/*
 * Shows the user's followed series in a list and lets them select entries and remove them.
 * onCreate builds the title bar and views, wires the clicks, starts outside edit mode and calls
 * loadData, which fetches the list into resourcePage. The adapter reads resourcePage, editMode and
 * the shared selectedItems set directly, so each change to them is followed by an adapter refresh
 * or a direct icon update. Edit mode shows the bottom menu. deleteSelected sends the selected ids
 * to the server and, on success, drops those entries locally and leaves edit mode.
 */
package com.lanrero.sdk.binge_watching;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.analytics.VideoUpdateChecker;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 我的追剧页面
 */
public class VideoBingeWatchingActivity extends TopBarActivity {


    private RecyclerView recyclerView;        // 列表
    private ResourceAdapter adapter;

    private TextView editView;    // 编辑按钮
    private ViewGroup bottomMenu;    // 编辑底部菜单
    private TextView selectAllView;    // 编辑底部菜单-全选按钮
    private TextView deleteView;    // 编辑底部菜单-删除按钮
    private TextView emptyView;    // 空布局

    /**
     * Holders read this at bind time and at click time, so each change must be followed by an
     * adapter refresh, which setEditMode does.
     */
    private boolean editMode = false;    // 是否为编辑模式
    /**
     * Null until the first successful fetch; while it is null the adapter reports zero items and
     * toggleSelectAll does nothing.
     */
    private ResourcePageBean resourcePage;
    
    /**
     * Entries chosen in edit mode. Being a set, adding the same entry twice has no effect, and
     * setEditMode(false) empties it.
     */
    private HashSet<ResourceBean> selectedItems = new HashSet<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.ys_layout_video_binge_watching);

        LinearLayout container = (LinearLayout) findViewById(R.id.ys_activity_title_top);
        container.addView(createStatusBarView(), 0);

        TextView tv_title = (TextView) findViewById(R.id.top_bar_title_view);
        tv_title.setText("我的追剧");
        findViewById(R.id.ys_activity_title_top).setBackgroundResource(R.drawable.ys_bg_common_top);

        // Order matters: views must be found before listeners are bound and before setEditMode
        // touches bottomMenu, editView and the menu buttons.
        initViews();
        bindListeners();
        // Sets the initial button texts and hides the bottom menu; resourcePage is still null
        // here, so list visibility is left as laid out.
        setEditMode(false);
        loadData();
    }


    private void initViews() {
        recyclerView = (RecyclerView) super.findViewById(R.id.rv_video_list);
        adapter = new ResourceAdapter(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // With no item animator, the frequent full-list refreshes redraw rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        // 右侧控制按钮
        editView = (TextView) super.findViewById(R.id.tv_menu_cancel);

        // 编辑模式底部菜单
        bottomMenu = (ViewGroup) super.findViewById(R.id.ll_bottom_menu);
        selectAllView = (TextView) super.findViewById(R.id.tv_all_select);
        deleteView = (TextView) super.findViewById(R.id.tv_delete);

        // 空提示布局
        emptyView = (TextView) super.findViewById(R.id.tv_bg_message);
    }

    private void bindListeners() {
        // Tapping the empty-state message retries the fetch.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        findViewById(R.id.ys_search_title_left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.ys_search_title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is chosen from the button text: "取消" is shown only while editing, so
                // seeing it means leave edit mode.
                if (editView.getText().toString().equals("取消")) {
                    setEditMode(false);
                } else {
                    setEditMode(true);
                }
            }
        });
    }

    private void loadData() {
        // The dialog is dismissed inside the callback, whether the fetch succeeds or fails.
        LoadingDialog.show(this);
        VideoUpdateChecker.fetchCollectVideos(new HttpCallback() {
            @Override
            public void onResult(HttpResponse response) {
                // View updates are posted to the UI thread because the callback's thread is not
                // assumed to be the main one.
                VideoBingeWatchingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        if (response.isSuccess()) {
                            resourcePage = new ResourcePageBean();
                            resourcePage.parseJson(response.getData());
                            // An empty list swaps in the tappable empty message in place of the
                            // list.
                            if (resourcePage.getResourceList().size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            // On failure the previous resourcePage and visibility are kept.
                            ToastUtil.showToast("获取信息失败");
                        }
                    }
                });
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * 切换全选和全不选
     */
    private void toggleSelectAll() {
        if (resourcePage == null) {
            return;
        }
        // When everything is selected, for example 3 of 3, a tap clears all. Otherwise, for
        // example 1 of 3, all three are added and the set ignores the one already present.
        if (selectedItems.size() == resourcePage.getResourceList().size()) {
            selectedItems.clear();
        } else {
            selectedItems.addAll(resourcePage.getResourceList());
        }
        updateActionButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除收藏项
     */
    private void deleteSelected() {
        // Ids are gathered from the selection set, so their order follows HashSet iteration.
        List<Integer> ids = new ArrayList<>();
        for (ResourceBean resourceBean : selectedItems) {
            ids.add(resourceBean.getId());
        }
        LoadingDialog.show(this);
        ResourceApi.removeFollows(ids, new HttpCallback() {
            @Override
            public void onResult(HttpResponse response) {
                VideoBingeWatchingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        // Local removal happens only after the server reports success. The while
                        // loop repeats because List.remove drops one occurrence at a time.
                        if (response.isSuccess()) {
                            for (ResourceBean resourceBean : selectedItems) {
                                while (resourcePage.getResourceList().contains(resourceBean)) {
                                    resourcePage.getResourceList().remove(resourceBean);
                                }
                            }
                            selectedItems.clear();
                            // Leaving edit mode also re-checks empty or list visibility, resets
                            // the buttons and refreshes the adapter, so the removed rows
                            // disappear.
                            setEditMode(false);
                        } else {
                            ToastUtil.showToast("删除失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置编辑模式
     *
     * @param edit 是否为编辑模式
     */
    private void setEditMode(boolean edit) {
        this.editMode = edit;
        // Entering edit mode keeps the current selection; only leaving it clears the set.
        if (edit) {
            bottomMenu.setVisibility(View.VISIBLE);
            editView.setText("取消");
        } else {
            bottomMenu.setVisibility(View.GONE);
            selectedItems.clear();
            editView.setText("编辑");
        }
        // Skipped before the first successful load, when there is no list to measure.
        if (resourcePage != null) {
            if (resourcePage.getResourceList().size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
        updateActionButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新编辑模式底部菜单中的按钮状态
     */
    private void updateActionButtons() {

        // Example: two selected entries enable the button and show "删除（2）"; zero selected disables
        // it and shows "删除（0）".
        if (selectedItems.size() > 0) {
            deleteView.setEnabled(true);
        } else {
            deleteView.setEnabled(false);
        }
        deleteView.setText("删除（" + selectedItems.size() + "）");

        // With an empty list and nothing selected, 0 == 0 also shows "全不选".
        if (resourcePage != null && selectedItems.size() == resourcePage.getResourceList().size()) {
            selectAllView.setText("全不选");
        } else {
            selectAllView.setText("全选");
        }

    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second back closes the activity.
        if (editMode) {
            setEditMode(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * An inner class, so it can read the activity's resourcePage, editMode and selectedItems
     * without copies.
     */
    public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;

        public ResourceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.qf_video_download_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ResourceViewHolder resHolder = (ResourceViewHolder) holder;
            if (resHolder != null) {
                // Called only for positions below getItemCount, which is zero while resourcePage
                // is null.
                resHolder.bindItem(resourcePage.getResourceList().get(position));
            }
        }

        @Override
        public int getItemCount() {
            return resourcePage == null || resourcePage.getResourceList() == null ? 0
                    : resourcePage.getResourceList().size();
        }

        public class ResourceViewHolder extends RecyclerView.ViewHolder {
            private ImageView selectIcon;
            private ImageView coverImage;
            private TextView nameText;
            private TextView stateText;
            private ViewGroup episodeLayout;
            private TextView episodeText;

            public ResourceViewHolder(View itemView) {
                super(itemView);
                selectIcon = itemView.findViewById(R.id.iv_select);
                coverImage = itemView.findViewById(R.id.iv_cover);
                nameText = itemView.findViewById(R.id.tv_video_name);
                stateText = itemView.findViewById(R.id.tv_video_state);
                // The state color is set once per holder, since it does not vary per item.
                stateText.setTextColor(Color.GRAY);
                episodeLayout = itemView.findViewById(R.id.ys_resource_episode_layout);
                episodeText = (TextView) itemView.findViewById(R.id.ys_resource_episode_text);
                // The reused row layout has a progress bar and size label that this list does not
                // fill, so they are hidden once at creation.
                itemView.findViewById(R.id.pb_video).setVisibility(View.GONE);
                itemView.findViewById(R.id.tv_video_size).setVisibility(View.GONE);
            }

            void bindItem(ResourceBean resourceBean) {

                Log.d("测试代码", "setItem: infoName: " + resourceBean.getName());
                nameText.setText(resourceBean.getName());
                // For example, an episode record of 5 shows "已观看至5集".
                stateText.setText("已观看至" + resourceBean.getEpisodeRecord() + "集");
                episodeText.setText(resourceBean.getEpisodeNowFormat());

                // Movie-style entries hide the episode row; others show getEpisodeNowFormat.
                if (resourceBean.isMovieStyle()) {
                    episodeLayout.setVisibility(View.GONE);
                } else {
                    episodeLayout.setVisibility(View.VISIBLE);
                    episodeText.setText(resourceBean.getEpisodeNowFormat());
                }
                // 封面
                String url = resourceBean.getCoverUrlH();
                Log.d("测试代码", "setItem: infoImage: " + url);
                // An empty cover URL goes through the overload that takes the horizontal
                // placeholder resource; a non-empty one uses the short overload.
                if (TextUtils.isEmpty(url)) {
                    ImageLoader.load(coverImage, url, R.mipmap.ic_video_cover_h, false, true, null, null);
                } else {
                    ImageLoader.load(coverImage, url);

                }

                // The check icon is shown only in edit mode, filled when this entry is in
                // selectedItems.
                if (editMode) {
                    selectIcon.setVisibility(View.VISIBLE);
                    if (selectedItems.contains(resourceBean)) {
                        selectIcon.setImageResource(R.mipmap.ic_video_download_select);
                    } else {
                        selectIcon.setImageResource(R.mipmap.ic_video_download_select_normal);
                    }
                } else {
                    selectIcon.setVisibility(View.GONE);
                }
                // 编辑模式点击切换选中状态
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            if (selectedItems.contains(resourceBean)) {
                                selectedItems.remove(resourceBean);
                                // The icon is changed in place rather than through an adapter
                                // refresh, so only this row redraws; the bottom buttons follow
                                // through updateActionButtons.
                                selectIcon.setImageResource(R.mipmap.ic_video_download_select_normal);
                            } else {
                                selectedItems.add(resourceBean);
                                selectIcon.setImageResource(R.mipmap.ic_video_download_select);
                            }
                            updateActionButtons();
                        } else {
                            // 非编辑模式点击跳转详情
                            YSDetailActivityN.startDetailById(VideoBingeWatchingActivity.this, resourceBean.getId(),
                                    resourceBean.getEpisodeNow(), resourceBean.getCategoryId());
                        }
                    }
                });
            }
        }
    }

}
