/*
 * Shows the resources of one category in a paged list, with the category id and title taken from
 * the launching Intent. The list's event listener calls refreshResources for the first page and
 * loadNextPage for the following ones. Each fetches on AppExecutor and posts the result to the
 * main thread. There showPageData replaces or appends rows and keeps the page as the cursor for
 * the next load. A message listener keeps follow marks in step with changes made elsewhere.
 */
package com.lanrero.sdk.commonui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdRepository;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.widget.v2ui.ResourceListViewN;

import java.lang.ref.WeakReference;
import java.util.List;

public class ResourceListActivity extends BaseActivity {

    private ResourceListViewN listView;
    private int resourceType; // 页面所属分类的id
    private ResourcePageBean pageBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_resource_list);
        // Falls back to -1 when the extra is absent; launch always writes it as an int.
        resourceType = getIntent().getIntExtra("key_resource_type", -1);
        String title = getIntent().getStringExtra("key_title");
        // An empty or missing title falls back to "全部".
        if (!TextUtils.isEmpty(title)) {
            initTopBar(title);
        } else {
            initTopBar("全部");
        }
        listView = findViewById(R.id.resource_list_view);
        listView.setCategoryId(resourceType);
        listView.setOnEventListener(new ResourceListViewN.OnEventListener() {
            @Override
            public void onItemClick(View itemView, ResourceBean resourceBean) {
                YSDetailActivityN.startDetailWithCategory(ResourceListActivity.this, resourceBean, resourceType);
            }

            @Override
            public void onRefresh4() {
                refreshResources(ResourceListActivity.this);
            }

            @Override
            public void onLoadMore() {
                loadNextPage(ResourceListActivity.this);
            }
        });
        listView.setShowFavorBt(true);
        listView.setOnFavorButtonClickListener(ResourceListActivity::toggleFavor);

        refreshResources(this);
        // Each message carries a boolean "followed" and the affected ids under "idList", and only
        // those rows are updated.
        showDialog("msg_follow_state_change", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String key, MessageBundle data) {
                boolean follow = data.getBoolean("followed");
                List<Integer> idList = (List<Integer>) data.get("idList");
                listView.updateFollowState(idList, follow);
            }
        });
    }

    /**
     * 点击关注按钮
     */
    private static void toggleFavor(ResourceBean resourceBean) {
        ResourceApi.toggleFollow(resourceBean);
    }

    /**
     * Stores the page before updating the list so loadNextPage continues from this page's
     * next-start cursor; isAppend is false for a refresh, which replaces all rows.
     */
    public void showPageData(ResourcePageBean pageBean, boolean isAppend) {
        this.pageBean = pageBean;
        if (isAppend) {
            listView.appendData(pageBean.getResourceList());
        } else {
            listView.setData(pageBean.getResourceList());
        }
    }

    /**
     * Reads the category id on the calling thread and holds the activity only weakly, so a
     * finished activity can be collected while the request runs and its result is then dropped.
     * Category ads are fetched before the first page, which starts from the empty cursor.
     */
    public static void refreshResources(ResourceListActivity owner) {
        int catId = owner.resourceType;
        WeakReference<ResourceListActivity> weakReference = new WeakReference<>(owner);
        AppExecutor.execute(() -> {
            AdRepository.fetchCategoryAds(catId);
            final ResourcePageBean pageBean = ResourceApi.getCatPage(catId, "", 99);
            AppContext.runOnMain(() -> {
                ResourceListActivity ac = weakReference.get();
                if (ac != null) {
                    ac.showPageData(pageBean, false);
                }
            });
        });
    }

    public static void loadNextPage(ResourceListActivity owner) {
        int catId = owner.resourceType;
        // Requires a page already shown by showPageData, since pageBean is read without a check;
        // when that page reports no next page, nothing is requested.
        ResourcePageBean prevPage = owner.pageBean;
        if (!prevPage.isHasNext()) {
            return;
        }
        WeakReference<ResourceListActivity> weakReference = new WeakReference<>(owner);
        AppExecutor.execute(() -> {
            // Continues from the previous page's cursor and appends the rows, where
            // refreshResources replaces them.
            final ResourcePageBean pageBean = ResourceApi.getCatPage(catId, prevPage.getNextStart(), 99);
            AppContext.runOnMain(() -> {
                ResourceListActivity ac = weakReference.get();
                if (ac != null) {
                    ac.showPageData(pageBean, true);
                }
            });
        });
    }

    public static void launchByTag(Activity activity, TagBean tagBean) {
        launch(activity, tagBean.getResourceTypeBean().getCategoryId(), tagBean.getTitle());
    }

    public static void launchByType(Activity activity, ResourceTypeBean resourceTypeBean, String title) {
        launch(activity, resourceTypeBean.getCategoryId(), title);
    }

    /**
     * Writes the two extras that onCreate reads; launchByTag and launchByType only choose the
     * category id and title passed here.
     */
    public static void launch(Activity activity, int resourceId, String title) {
        Intent intent = new Intent(activity, ResourceListActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_resource_type", resourceId);
        activity.startActivity(intent);
    }
}
