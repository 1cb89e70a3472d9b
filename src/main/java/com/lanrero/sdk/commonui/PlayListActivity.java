/*
 * Shows a scrolling list of playable resources for a source chosen by PlayListData.type. A tag
 * loads banners plus a 40-item category page. A video label loads pages from
 * getVideosByLabelsPaged. A timing category loads like a tag and also polls an EpisodeLoader that
 * appends new items and sets a footer tip. PlayListData arrives serialized under key_data, and
 * loadInitial and loadMore dispatch on its type. Each load copies its inputs, fetches on
 * AppExecutor and posts an apply step to the main thread through a WeakReference, storing the
 * latest page so its cursor feeds the next load-more. The shared SinglePlayerView handles back
 * presses and is destroyed with the activity.
 */
package com.lanrero.sdk.commonui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cece.com.bannerlib.Banner;
import cece.com.bannerlib.config.AutoPlayConfig;
import cece.com.bannerlib.config.BannerBuilder;
import cece.com.bannerlib.config.BannerLoopConfig;
import cece.com.bannerlib.config.PaddingConfig;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.BannerBar;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.detail.playback.EpisodeLoader;
import com.lanrero.sdk.player.SinglePlayerView;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallLabelsBean;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.widget.PlainBannerAdapter;
import com.lanrero.sdk.widget.v2ui.PlayerListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 影片合集 Activity
 */
public class PlayListActivity extends BaseActivity {

    private PlayerListView listView;

    /**
     * Latest page; null until the first load applies, and replaced by each load-more so
     * getNextStart always points past the newest items.
     */
    private ResourcePageBean page;

    private View placeholderView;

    private ViewGroup titleContainer;

    /**
     * Launch parameters; when absent, onCreate returns before views or loads are set up.
     */
    private PlayListData playData;

    /**
     * Created at most once, only for the timing type, and stopped in onDestroy.
     */
    private EpisodeLoader footerLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_play_list);
        // 屏幕常亮
        Window window = getWindow();
        // Keeps the screen on while this activity's window is shown, since the list plays video.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        playData = (PlayListData) getIntent().getSerializableExtra("key_data");
        // Stops setup here: no top bar, list or load is initialised.
        if (playData == null) {
            ToastUtil.showToast("专题类型为空");
            return;
        }
        initTopBar(playData.title);
        initListView();
        loadInitial(this);
    }

    @Override
    protected void initTopBar(String title) {
        TextView titleView = findViewById(R.id.title_view);
        View backView = findViewById(R.id.back_view);
        titleView.setText(title);
        backView.setOnClickListener(this::onBackClick);

        titleContainer = findViewById(R.id.title_container);
        ViewGroup backContainer = findViewById(R.id.back_container);
        // Both containers get a status bar spacer as their first child so their content starts
        // below the status bar.
        titleContainer.addView(createStatusBarView(), 0);
        backContainer.addView(createStatusBarView(), 0);

        // Shown when there is no banner header (see applyBannerVisibility and applyVideoPage) so
        // the list does not start under the title bar.
        placeholderView = findViewById(R.id.top_place_holder);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initListView() {
        listView = findViewById(R.id.small_play_list_view);
        // 10dp is converted to pixels for the current screen density.
        listView.setHeaderBottomSpaceing(DensityUtils.dp2px(this, 10.0F));
        if (isTimingType()) {
            setupTimingFooter();
        }
        listView.setOnEventListener(new PlayerListView.OnEventListener() {
            @Override
            public void onRefreshRequested() {
                // The current player is released before the list is reloaded from the first page.
                listView.releasePlayer();
                loadInitial(PlayListActivity.this);
            }

            @Override
            public void onLoadMoreRequested() {
                loadMore(PlayListActivity.this);
            }
        });

        listView.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Without a banner header the title bar alpha is left as the load step set it.
                if (!listView.hasHeaderView()) {
                    return;
                }
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (llm == null) return;
                // 列表第一项
                int pos = llm.findFirstVisibleItemPosition();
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
                    // 第一项的底部距离标题栏底部有距离
                    int delta = v.getBottom() - titleContainer.getBottom();
                    if (delta > 0) {
                        // Same linear fade as the header scrolls up. Example: item 500 tall, bar
                        // 100 tall, delta 100 gives alpha 1 - 100/400 = 0.75.
                        float alpha = 1.0f - (1.0f / (v.getHeight() - titleContainer.getHeight())) * delta;
                        titleContainer.setAlpha(alpha);
                    }
                } else {
                    titleContainer.setAlpha(1);
                }
            }
        });
    }

    private void setupTimingFooter() {
        if (!isTimingType()) return;
        listView.setTitlePreIcon(R.mipmap.icon_timing);
        // 定时类型
        listView.setCategoryMode(true, playData.categoryId);
        View footer = LayoutInflater.from(this).inflate(
                R.layout.view_timing_end_footer,
                listView, false);
        TextView tickText = footer.findViewById(R.id.text);
        tickText.setText("已经全部加载完毕");
        listView.setFooterView(footer);
        if (footerLoader == null) {
            footerLoader = new EpisodeLoader();
            // The callback receives the polled list and an end flag and updates the footer text
            // and list through updateFooterTip.
            footerLoader.startPolling(playData.id, (list, end) -> {
                this.updateFooterTip(tickText, list, end);
            });
        }
    }

    private void updateFooterTip(TextView tipView, List<ResourceBean> list, boolean end) {
        List<ResourceBean> nowList = listView.getData();
        // Runs only when the poll returned more items than are shown: items equal to shown ones
        // are removed from the polled list and the rest appended. Example: 12 polled, 10 shown and
        // all 10 matching, so 2 are appended.
        if (list.size() > nowList.size()) {
            list.removeAll(nowList);
            listView.appendData(list);
        }
        // Once the loader reports the end, the footer text changes to the final tip.
        if (end) {
            tipView.setText("抢先看就到这里啦，等会可以去看全集噢");
        }
    }

    private void showFirstPage(BannerListBean b, ResourcePageBean p) {
        this.page = p;
        // A header is added only for a non-empty banner list; the video path passes null and gets
        // no header.
        if (b != null &&
                b.getBannerList() != null &&
                b.getBannerList().size() > 0) {

            View v = createBannerView(b.getBannerList());
            listView.setHeaderView((ViewGroup) v);
        }
        // setData replaces the list contents, so a refresh does not duplicate items.
        listView.setData(page.getResourceList());
    }

    /**
     * 不是第一页的加载
     */
    private void appendResources(List<ResourceBean> list) {
        listView.appendData(list);
    }

    /**
     * 创建 banner view
     */
    private View createBannerView(List<BannerBean> bannerBeans) {
        View v = LayoutInflater.from(this).inflate(
                R.layout.item_banner_normal,
                listView, false);
        // 调整比例
        RatioFrameLayout bannerLayout = v.findViewById(R.id.banner_layout);
        bannerLayout.setLockWidth(true);
        bannerLayout.setRatio(2, 1);
        // 创建 banner View
        RelativeLayout container = v.findViewById(R.id.banner_container);
        BannerBuilder bb = new BannerBuilder(this);
        bb.setLoop(true);
        bb.setContainer(container);
        bb.setPaddingConfig(new PaddingConfig().setEnablePadding(false));
        bb.setIndicatorConfig(new BannerLoopConfig().setEnabled(false));
        // Pages advance automatically every 3000 ms.
        bb.setAutoPlayConfig(new AutoPlayConfig()
                .setAutoPlay(true)
                .setLoop(false)
                .setInterval(3000));
        bb.setConfigurer(bannerView -> bindBannerPager(v, bannerView));
        List list = new ArrayList();
        List description = new ArrayList();
        // Covers and introductions are collected in the same order, so a position indexes the
        // cover, its description and the bean passed to onBannerClick.
        for (BannerBean bannerBean : bannerBeans) {
            list.add(bannerBean.getBannerCover());
            description.add(bannerBean.getIntroduce());
        }
        if (bb.getItems() != null) {
            bb.getItems().clear();
        }
        bb.setItems(list);

        // The dot bar is hidden when there are zero or one banners.
        if (list.size() <= 1) {
            v.findViewById(R.id.banner_bar).setVisibility(View.GONE);
        }

        bb.setItemClickListener((view, position) -> onBannerClick(bannerBeans, view, position));

        PlainBannerAdapter adapter = new PlainBannerAdapter(this);
        adapter.setShowDescription(true);
        adapter.setDescriptions(description);
        bb.setItemFactory(adapter);

        // Called after every setting on bb has been applied.
        Banner.create(bb);
        return v;
    }

    private static void bindBannerPager(View rootView, ViewPager viewPager) {

        // ViewPager takes this margin in pixels; the dot bar follows the same pager.
        viewPager.setPageMargin(20);
        // 小点
        BannerBar bannerBar = rootView.findViewById(R.id.banner_bar);
        bannerBar.setViewPager(viewPager);
    }

    private void onBannerClick(List<BannerBean> list, View view, int position) {
        // position indexes the bannerBeans list the items were built from.
        BannerBean bean = list.get(position);
        JumpHelper.openBanner(this, bean);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when handleBackPress returns true; on false the press
        // stops here.
        if (!SinglePlayerView.getInstance(this).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        listView.pausePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        listView.togglePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is shared through getInstance, so it is destroyed here along with stopping
        // any footer polling.
        SinglePlayerView.getInstance(this).destroy();
        if (footerLoader != null) {
            footerLoader.stopPolling();
        }
    }

    /**
     * 是否是定时更新的类型
     */
    private boolean isTimingType() {
        return playData.type == PlayListActivity.PlayListData.TYPE_TIMING;
    }

    private static void loadInitial(PlayListActivity activity) {
        // Tag and timing types share the banner-plus-category path; a type matching no branch
        // loads nothing.
        if (activity.playData.type == PlayListData.TYPE_TAG ||
                activity.isTimingType()) {
            loadBanners(activity);
        } else if (activity.playData.type == PlayListData.TYPE_VIDEO) {
            PlayListActivity.loadByVideo(activity);
        }
    }

    private static void loadMore(PlayListActivity activity) {
        if (activity.playData.type == PlayListData.TYPE_TAG ||
                activity.isTimingType()) {
            PlayListActivity.loadMoreResources(activity);
        } else if (activity.playData.type == PlayListData.TYPE_VIDEO) {
            PlayListActivity.loadMoreByVideo(activity);
        }
    }

    private static void loadBanners(PlayListActivity activity) {
        WeakReference<PlayListActivity> ref = new WeakReference<>(activity);
        int id = activity.playData.id;
        AppExecutor.execute(() -> fetchBanners(id, ref));
    }

    private static void fetchBanners(int id, WeakReference<PlayListActivity> ref) {
        // Runs on an AppExecutor thread. Banner visibility is posted before the page request, so
        // the title bar and placeholder update before the list fills.
        List<BannerBean> bannerBeans = ResourceApi.getBannerList(id);
        BannerListBean bannerListBean = new BannerListBean();
        bannerListBean.setBannerList(bannerBeans);

        AppContext.runOnMain(() -> applyBannerVisibility(ref, bannerBeans));

        HttpResponse r2 = ResourceApi.getCatList(id, "", 40);
        AppContext.runOnMain(() -> applyBannerPage(ref, r2, bannerListBean));
    }

    private static void applyBannerVisibility(WeakReference<PlayListActivity> ref,
                                              List<BannerBean> bannerBeans) {
        PlayListActivity activity = ref.get();
        if (activity == null) return;
        // With banners the placeholder is hidden and the title bar made transparent so the banner
        // shows under it and the scroll fade takes over; without them the bar is opaque and the
        // placeholder shown.
        if (bannerBeans.size() > 0) {
            activity.placeholderView.setVisibility(View.GONE);
            activity.titleContainer.setAlpha(0f);
        } else {
            activity.titleContainer.setAlpha(1f);
            activity.placeholderView.setVisibility(View.VISIBLE);
        }
    }

    private static void applyBannerPage(WeakReference<PlayListActivity> ref,
                                        HttpResponse r2,
                                        BannerListBean bannerListBean) {
        PlayListActivity activity = ref.get();
        if (activity == null) return;
        ResourcePageBean resourcePageBean = new ResourcePageBean();
        // A failed response still shows the banners with an empty ResourcePageBean.
        if (r2.isSuccess()) {
            resourcePageBean.parseJson(r2.getData());
        }
        activity.showFirstPage(bannerListBean, resourcePageBean);
    }

    private static void loadMoreResources(PlayListActivity activity) {
        // No request before the first page arrives or after the last one.
        if (activity.page == null || !activity.page.isHasNext()) return;
        WeakReference<PlayListActivity> ref = new WeakReference<>(activity);
        int id = activity.playData.id;
        String start = activity.page.getNextStart();
        AppExecutor.execute(() -> fetchMoreResources(id, start, ref));
    }

    private static void fetchMoreResources(int id, String start, WeakReference<PlayListActivity> ref) {
        ResourcePageBean more = ResourceApi.getCatPage(id, start, 40);
        AppContext.runOnMain(() -> applyMoreResources(ref, more));
    }

    private static void applyMoreResources(WeakReference<PlayListActivity> ref,
                                           ResourcePageBean more) {
        PlayListActivity activity = ref.get();
        if (activity == null) return;
        // page is replaced for the next cursor while its items are appended to the list.
        activity.page = more;
        activity.appendResources(activity.page.getResourceList());
    }

    private static void loadByVideo(PlayListActivity activity) {
        WeakReference<PlayListActivity> ref = new WeakReference<>(activity);
        int vid = activity.playData.id;
        // vtype comes from playData.videoId, which stays -1 unless the activity was opened through
        // startFromLabel.
        int vtype = activity.playData.videoId;
        AppExecutor.execute(() -> fetchByVideo(vid, vtype, ref));
    }

    private static void fetchByVideo(int vid, int vtype, WeakReference<PlayListActivity> ref) {
        List<Integer> labels = new ArrayList<>();
        // The label list holds a single entry, playData.id.
        labels.add(vid);
        ResourcePageBean pageBean = ResourceApi.getVideosByLabelsPaged(vtype, labels, "", 40);
        AppContext.runOnMain(() -> applyVideoPage(ref, pageBean));
    }

    private static void applyVideoPage(WeakReference<PlayListActivity> ref,
                                       ResourcePageBean pageBean) {
        PlayListActivity activity = ref.get();
        if (activity == null) return;
        // The video path has no banner header, so the title bar is opaque and the placeholder
        // visible.
        activity.titleContainer.setAlpha(1f);
        activity.placeholderView.setVisibility(View.VISIBLE);
        activity.showFirstPage(null, pageBean);
    }

    private static void loadMoreByVideo(PlayListActivity activity) {
        if (activity.page == null || !activity.page.isHasNext()) return;
        WeakReference<PlayListActivity> ref = new WeakReference<>(activity);
        int vid = activity.playData.id;
        int vtype = activity.playData.videoId;
        String start = activity.page.getNextStart();
        AppExecutor.execute(() -> fetchMoreByVideo(vid, vtype, start, ref));
    }

    private static void fetchMoreByVideo(int vid, int vtype, String start, WeakReference<PlayListActivity> ref) {
        List<Integer> labels = new ArrayList<>();
        labels.add(vid);
        ResourcePageBean nextPage = ResourceApi.getVideosByLabelsPaged(vtype, labels, start, 40);
        AppContext.runOnMain(() -> applyMoreByVideo(ref, nextPage));
    }

    private static void applyMoreByVideo(WeakReference<PlayListActivity> ref,
                                         ResourcePageBean nextPage) {
        PlayListActivity activity = ref.get();
        if (activity == null) return;
        activity.page = nextPage;
        activity.appendResources(activity.page.getResourceList());
    }

    /*----------------------------------------------------------------------------
    start
    ----------------------------------------------------------------------------*/

    public static void start(Activity context, TagBean tagBean) {
        // Tag type, with videoId -1 as it is not used on this path.
        startWithVideo(context, tagBean.getId(), tagBean.getTitle(),
                PlayListData.TYPE_TAG, -1);
    }

    public static void startFromLabel(Activity context, SmallLabelsBean smallLabelsBean) {
        // Video type, carrying the label's video id for getVideosByLabelsPaged.
        startWithVideo(context, smallLabelsBean.getId(), smallLabelsBean.getName(),
                PlayListData.TYPE_VIDEO, smallLabelsBean.getVideoId());
    }

    /**
     * Timing type; categoryId drives the list's category mode and videoId stays -1.
     */
    public static void startByCategory(Activity context, int id, String title, int categoryId) {
        PlayListData data = new PlayListData();
        data.id = id;
        data.title = title;
        data.type = PlayListData.TYPE_TIMING;
        data.categoryId = categoryId;

        Intent intent = new Intent(context, PlayListActivity.class);
        intent.putExtra("key_data", data);
        context.startActivity(intent);
    }

    private static void startWithVideo(Activity context, int id, String title, int type, int videoId) {
        PlayListData data = new PlayListData();
        data.id = id;
        data.title = title;
        data.type = type;
        data.videoId = videoId;

        Intent intent = new Intent(context, PlayListActivity.class);
        intent.putExtra("key_data", data);
        context.startActivity(intent);
    }

    /**
     * Serializable so it can travel in the Intent extras; the outer class reads its private fields
     * directly.
     */
    private static class PlayListData implements Serializable {
        public static final int TYPE_TAG = 1;
        public static final int TYPE_VIDEO = 2;
        public static final int TYPE_TIMING = 3;

        private int id;
        private String title;
        private int type;

        private int videoId = -1;

        private int categoryId = -1;
    }

}
