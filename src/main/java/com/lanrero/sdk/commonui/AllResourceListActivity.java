/*
 * Shows a filterable list of resources. loadFirstPage and loadNextPage copy the current filters,
 * run ResourceApi.searchVideos on a background executor and hand the page to showPage on the main
 * thread, which replaces or appends the list. The first replacing page also builds one chip row
 * per filter category; picking a chip stores category and key in params and reloads the first
 * page. Follow-state messages update the list, and the favor button toggles follow.
 */
package com.lanrero.sdk.commonui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.ChipFilterView;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.searchnew.SearchActivityN;
import com.lanrero.sdk.widget.v2ui.ResourceListViewN;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AllResourceListActivity extends BaseActivity {

    /**
     * 列表
     */
    private ResourceListViewN resourceListView;

    /**
     * 下面这个LinearLayout里的内容是动态创建出来的
     */
    private LinearLayout conditionGroup;

    /**
     * 当前请求参数
     */
    private Map<String, String> params = new HashMap<>();

    /**
     * The page shown last; loadNextPage reads its next flag and start from it, so a first page
     * must have arrived before onLoadMore.
     */
    private ResourcePageBean pageBean;
    /**
     * Chips are built once per activity; the flag is set before the null checks, so a page without
     * conditions also ends further attempts.
     */
    private boolean conditionsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_all_resource_list);
        initTopBar("全部分类");
        resourceListView = findViewById(R.id.resource_list_view);
        resourceListView.setOnEventListener(new ResourceListViewN.OnEventListener() {
            @Override
            public void onItemClick(View view, ResourceBean resourceItem) {
                YSDetailActivityN.startDetail(AllResourceListActivity.this, resourceItem);
            }

            @Override
            public void onRefresh4() {
                loadFirstPage(AllResourceListActivity.this);
            }

            @Override
            public void onLoadMore() {
                loadNextPage(AllResourceListActivity.this);
            }
        });
        resourceListView.setShowFavorBt(true);
        resourceListView.setOnFavorButtonClickListener(AllResourceListActivity::toggleFavor);
        // conditionGroup is looked up after this call; showPage needs it only once the background
        // request returns.
        loadFirstPage(this);
        //关注状态发生改变，改变当前页面的关注状态
        showDialog("msg_follow_state_change", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String name, MessageBundle body) {
                // The message carries the new follow flag and the ids of the changed resources.
                boolean isFollowed = body.getBoolean("followed");
                List idList = (List) body.get("idList");
                resourceListView.updateFollowState(idList, isFollowed);
            }
        });
        conditionGroup = findViewById(R.id.type_chip_groups);

        //点击搜索按钮时，跳转到搜索页面。
        findViewById(R.id.top_bar_right_view).setOnClickListener(this::onSearchClick);

    }

    private static void toggleFavor(ResourceBean bean) {
        ResourceApi.toggleFollow(bean);
    }

    /**
     * 点击 搜索图标/文字
     */
    private void onSearchClick(View v) {
        SearchActivityN.start(this);
    }

    public void showPage(ResourcePageBean page, boolean append) {
        // The empty view is switched only for a replacing page; an empty appended page leaves the
        // visible list as it is.
        if (!append) {
            if (page.getResourceList().size() == 0) {
                findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                resourceListView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                resourceListView.setVisibility(View.VISIBLE);
            }
        }
        // Stored before buildConditionChips, which reads the condition from pageBean.
        pageBean = page;
        if (append) {
            resourceListView.appendData(page.getResourceList());
        } else {
            buildConditionChips();
            resourceListView.setData(page.getResourceList());
        }
    }

    /**
     * 将搜索条件构造为Chip样式
     */
    public void buildConditionChips() {
        if (conditionsLoaded) {//已经加载过了
            return;
        }
        conditionsLoaded = true;
        conditionGroup.removeAllViews();
        ResourcePageBean.Condition condition = pageBean.getCondition();
        if (condition == null) {
            return;
        }

        List<LinkedHashMap<String, List<ResourcePageBean.ConditionBean>>> conditions = condition.getMapList();
        if (conditions == null) {
            return;
        }
        //每一个条目对应一个筛选类型以及其中的标签
        for (LinkedHashMap<String, List<ResourcePageBean.ConditionBean>> map : conditions) {
            Set<Map.Entry<String, List<ResourcePageBean.ConditionBean>>> entries = map.entrySet();
            for (Map.Entry<String, List<ResourcePageBean.ConditionBean>> entry : entries) {
                List<ResourcePageBean.ConditionBean> conditionChip = entry.getValue();
                if (conditionChip == null) {
                    continue;
                }
                ChipFilterView chipView = new ChipFilterView(this);
                // The row checks its first chip without reporting it, so params starts without
                // that category until the user picks a chip.
                chipView.setConditions(conditionChip, entry.getKey(), this::onConditionChanged);
                conditionGroup.addView(chipView);
            }
        }

    }

    /**
     * 用户改变了某个筛选条件。
     */
    private void onConditionChanged(String category, String key) {
        //根据筛选条件，重新查询第一页
        params.put(category, key);
        // put replaces the earlier key for the same category, so each category adds one filter;
        // the list then restarts from the first page.
        loadFirstPage(this);
    }


    public static void loadFirstPage(AllResourceListActivity activity) {
        // Copied on the calling thread so the background request keeps the filters of this moment.
        Map<String, String> params = new HashMap<>(activity.params);
        // The weak reference keeps the request from holding the activity; if it has been
        // collected, the page is dropped.
        WeakReference<AllResourceListActivity> weakReference = new WeakReference<>(activity);
        AppExecutor.execute(() -> {
            // An empty start asks for the first page; loadNextPage passes the start given by the
            // last page.
            ResourcePageBean response = ResourceApi.searchVideos(params, "");
            AppContext.runOnMain(() -> {
                AllResourceListActivity current = weakReference.get();
                if (current != null) {
                    current.showPage(response, false);
                }
            });
        });
    }

    public static void loadNextPage(AllResourceListActivity activity) {
        final ResourcePageBean page = activity.pageBean;
        // Stops once the last page reports no further page.
        if (!page.isHasNext()) {
            return;
        }
        // A copy of params is read on the background thread, so the filters applied are those
        // present when the request is made.
        Map<String, String> params = new HashMap<>(activity.params);
        WeakReference<AllResourceListActivity> weakReference = new WeakReference<>(activity);
        AppExecutor.execute(() -> {
            ResourcePageBean response = ResourceApi.searchVideos(params, page.getNextStart());
            AppContext.runOnMain(() -> {
                AllResourceListActivity current = weakReference.get();
                if (current != null) {
                    current.showPage(response, true);
                }
            });
        });
    }

    /**
     * Starts the activity with no extras, so filters begin empty.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, AllResourceListActivity.class));
    }
}
