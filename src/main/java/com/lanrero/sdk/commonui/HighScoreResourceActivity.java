/*
 * Shows a paged list of resources for one category id, which comes in through the launching Intent
 * along with a title and a type flag. onCreate binds the views and listeners. loadFirstPage then
 * runs fetchFirstPage on AppExecutor, which gets the banners and a first page of 30 items, and
 * posts applyFirstPage to the main thread to fill the list, the banner and the favor icon.
 * Load-more follows the same path through loadNextPage, fetchNextPage and applyNextPage, each time
 * replacing page so its next-start cursor drives the following request. The title bar fades in as
 * the list scrolls.
 */
package com.lanrero.sdk.commonui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.widget.HighScoreListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class HighScoreResourceActivity extends BaseActivity {

    /**
     * 元素id
     */
    private int itemId;

    private String title;

    /**
     * Most recently loaded page, null until the first load returns; its isHasNext and getNextStart
     * gate and seed every next-page request.
     */
    private ResourcePageBean page;

    private HighScoreListView listView;

    private ImageView favorIcon;
    /**
     * Set from the first-page response and flipped only after setVideoCatCollect reports success.
     */
    private boolean favored = false;

    private ViewGroup titleContainer;

    /**
     * Read from key_type: 1 (startAutoPlay) enables follow buttons in the list, 0 (start,
     * startById) does not.
     */
    private int sourceType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_high_score_resource);
        initView();
        initEvent();
        // Must come after initEvent, which reads itemId from the Intent and binds listView;
        // loadFirstPage copies itemId and the result is applied to listView.
        loadFirstPage(this);
        initMsgBus();
    }

    private void initMsgBus() {
        // The listener for msg_follow_state_change reads the followed flag and the idList from the
        // bundle and hands both to the list to update the follow state of those items.
        showDialog("msg_follow_state_change", new MessageCenter.MessageListener() {
            @Override
            public void onMessage(String tag, MessageBundle bundle) {
                boolean followed = bundle.getBoolean("followed");
                List ids = (List) bundle.get("idList");
                listView.updateFollowState(ids, followed);
            }
        });
    }

    private void initView() {
        ViewGroup statusContainer = findViewById(R.id.status_bar_container);
        statusContainer.addView(createStatusBarView());

        titleContainer = findViewById(R.id.title_container);
        // Inserted at index 0 so the status bar spacer comes first; the container starts fully
        // transparent and the scroll listener below raises its alpha.
        titleContainer.addView(createStatusBarView(), 0);
        titleContainer.setAlpha(0);
    }

    private void initEvent() {
        itemId = getIntent().getIntExtra("key_id", 0);
        title = getIntent().getStringExtra("key_title");
        sourceType = getIntent().getIntExtra("key_type", 0);

        findViewById(R.id.icon_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.icon_share).setOnClickListener(this::onShareClick);
        favorIcon = findViewById(R.id.icon_favor);
        favorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current favored value, not the toggled one; favored flips and the icon
                // redraws only on a successful response, so a failed call leaves both unchanged.
                ResourceApi.setVideoCatCollect(itemId, favored, new HttpCallback() {
                    @Override
                    public void onResult(HttpResponse response) {
                        if (response.isSuccess()) {
                            favored = !favored;
                            refreshFavorIcon();
                        }
                    }
                });
            }
        });

        TextView titleView = findViewById(R.id.title_view);
        titleView.setText(title);

        listView = findViewById(R.id.high_score_list_view);
        if (sourceType == 1) {
            listView.enableFollowButtons();
        }
        listView.setOnEventListener(new HighScoreListView.OnHighScoreEventListener() {
            @Override
            public void onRefresh() {
                loadFirstPage(HighScoreResourceActivity.this);
            }

            @Override
            public void onItemClick(ResourceBean bean) {
                YSDetailActivityN.startDetailWithCategory(HighScoreResourceActivity.this,
                        bean, itemId);
            }

            @Override
            public void onFavorClick(ResourceBean bean) {
                ResourceApi.toggleFollow(bean);
            }

            @Override
            public void onLoadMore() {
                // The list asks for more on its own, so this guard stops requests before the first
                // page has arrived or after the last one.
                if (page != null && page.isHasNext()) {
                    loadNextPage(HighScoreResourceActivity.this);
                }
            }
        });

        listView.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (llm == null) return;
                // 列表第一项
                int pos = llm.findFirstVisibleItemPosition();
                // Past position 0 the first item has scrolled out, so the title bar is fully
                // opaque.
                if (pos > 0) { // 超过的
                    titleContainer.setAlpha(1);
                    return;
                }
                // 第一项
                View v = llm.findViewByPosition(pos);
                if (v == null) return;
                int visibleThreshold = v.getBottom();
                // 如果第一项的底部高于 标题栏，那么出现标题栏
                if (visibleThreshold > titleContainer.getBottom()) {
                    int delta = v.getBottom() - titleContainer.getBottom();
                    if (delta > 0) {
                        // Alpha falls linearly as the first item's bottom drops below the title
                        // bar bottom, over the item height minus the bar height. Example: item 600
                        // tall, bar 100 tall with bottom 100; item bottom 350 gives delta 250 and
                        // alpha 1 - 250/500 = 0.5, item bottom 600 gives 0.
                        float alpha = 1.0f - (1.0f / (v.getHeight() - titleContainer.getHeight())) * delta;
                        titleContainer.setAlpha(alpha);
                    }
                } else {
                    // First item's bottom is at or above the bar bottom, so the bar is opaque.
                    titleContainer.setAlpha(1);
                }
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onShareClick(View view) {
        JumpHelper.shareApp(this);
    }

    /**
     * 切换为选中 或者 未选中
     */
    private void refreshFavorIcon() {
        if (favored) {
            favorIcon.setImageResource(R.mipmap.icon_favor_red_full);
        } else {
            favorIcon.setImageResource(R.mipmap.icon_favor_white);
        }
    }

    /**
     * Static and holding only a WeakReference, so the queued task does not keep the activity
     * alive; itemId is copied on the calling thread.
     */
    private static void loadFirstPage(HighScoreResourceActivity activity) {
        WeakReference<HighScoreResourceActivity> ref =
                new WeakReference<>(activity);
        int id = activity.itemId;
        AppExecutor.execute(() -> fetchFirstPage(id, ref));
    }

    private static void fetchFirstPage(int id, WeakReference<HighScoreResourceActivity> ref) {
        // Runs on an AppExecutor thread; an empty start cursor with size 30 requests the first
        // page. A failed response leaves data as an empty ResourcePageBean.
        List<BannerBean> banners = ResourceApi.getBannerList(id);
        HttpResponse r = ResourceApi.getCatList(id, "", 30);
        ResourcePageBean data = new ResourcePageBean();
        if (r.isSuccess()) {
            data.parseJson(r.getData());
        }
        // favor is true only when the response's collected value equals 1.
        boolean favor = JsonUtil.getIntFromJson("collected", r.getData()) == 1;

        AppContext.runOnMain(() -> applyFirstPage(ref, data, banners, favor));
    }

    private static void applyFirstPage(WeakReference<HighScoreResourceActivity> ref,
                                       ResourcePageBean data, List<BannerBean> banners, boolean favor) {
        HighScoreResourceActivity activity = ref.get();
        // If the activity has been collected the fetched result is dropped.
        if (activity == null) return;
        activity.page = data;
        activity.listView.setTitle(activity.title);
        // Only the first banner is shown; an empty list clears the banner with null.
        if (banners.size() > 0) {
            activity.listView.setBanner(banners.get(0));
        } else {
            activity.listView.setBanner(null);
        }
        activity.listView.setData(activity.page.getResourceList());

        activity.favored = favor;
        activity.refreshFavorIcon();
    }

    private static void loadNextPage(HighScoreResourceActivity activity) {
        // Repeats the onLoadMore check because this method can be called directly.
        if (activity.page == null || !activity.page.isHasNext()) return;

        WeakReference<HighScoreResourceActivity> ref =
                new WeakReference<>(activity);
        int id = activity.itemId;
        // The cursor is read here on the main thread so the background task never touches activity
        // fields.
        String start = activity.page.getNextStart();
        AppExecutor.execute(() -> fetchNextPage(id, start, ref));
    }

    private static void fetchNextPage(int id, String start, WeakReference<HighScoreResourceActivity> ref) {
        ResourcePageBean data = ResourceApi.getCatPage(id, start, 30);
        AppContext.runOnMain(() -> applyNextPage(ref, data));
    }

    private static void applyNextPage(WeakReference<HighScoreResourceActivity> ref, ResourcePageBean data) {
        HighScoreResourceActivity activity = ref.get();
        if (activity == null) return;
        // page is replaced so the next request uses this page's cursor, while its items are
        // appended to the list rather than replacing it.
        activity.page = data;
        activity.listView.appendItems(activity.page.getResourceList());
    }

    /**
     * 影片集
     */
    public static void start(Activity activity, TagBean tagBean) {
        // Opens with type 0, so no follow buttons.
        startById(activity, tagBean.getId(), tagBean.getTitle());
    }

    public static void startAutoPlay(Activity activity, TagBean tagBean) {
        // Type 1 makes the list show follow buttons.
        startWithType(activity, tagBean.getId(), tagBean.getTitle(), 1);
    }

    public static void startById(Activity activity, int id, String title) {
        startWithType(activity, id, title, 0);
    }

    /**
     * These three extras are read back in initEvent; a missing key_id or key_type falls back to 0
     * there.
     */
    private static void startWithType(Activity activity, int id, String title, int type) {
        Intent intent = new Intent(activity, HighScoreResourceActivity.class);
        intent.putExtra("key_id", id);
        intent.putExtra("key_title", title);
        intent.putExtra("key_type", type);
        activity.startActivity(intent);
    }

}
