/*
 * A pull-to-refresh RecyclerView of home video modules that also splices native ad rows into the
 * module list. updateModules copies the given modules, inserts one placeholder module per category
 * ad slot from AdCache, creates an ad in a FrameLayout for each placeholder, and rebinds the
 * HomeModuleAdapter, whose delegates render each module kind. Ad containers live in adViews, keyed
 * by placeholder, and are reachable through getAdView. They are released and their ads reloaded on
 * every update and when the view leaves the window. Pull-to-refresh is passed to a
 * RefreshListener, and the spinner stops on the next updateModules.
 */
package com.lanrero.sdk.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.home.adapter.AdvertItemDelegate;
import com.lanrero.sdk.home.adapter.BannerItemDelegate;
import com.lanrero.sdk.home.adapter.BingeViewingDelegate;
import com.lanrero.sdk.home.adapter.ClassifyItemDelegate;
import com.lanrero.sdk.home.adapter.ComingSoonDelegate;
import com.lanrero.sdk.home.adapter.DocumentaryFilmDelegate;
import com.lanrero.sdk.home.adapter.FilmListDelegate;
import com.lanrero.sdk.home.adapter.HomeModuleAdapter;
import com.lanrero.sdk.home.adapter.HotListDelegate;
import com.lanrero.sdk.home.adapter.TabsDelegate;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeListViewNew extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private BannerItemDelegate bannerDelegate;
    private RefreshListener eventListener;
    private SwipeRefreshLayout refreshLayout;
    HomeModuleAdapter adapter;
    /**
     * Replaced, not mutated, by updateModules, so the list the caller passes in does not receive
     * the ad placeholders.
     */
    private List<VideoModuleBean> modules = new ArrayList<>();
    /**
     * Maps each ad placeholder module to the container its native ad was shown in; an entry is
     * dropped when its ad closes, and all are dropped by clearAdViews.
     */
    private Map<VideoModuleBean, ViewGroup> adViews = new HashMap<>();
    private int adSlotId;

    public HomeListViewNew(Context context) {
        this(context, null);
    }

    public HomeListViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeListViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.v2_layout_home_list_n, this);
        refreshLayout = findViewById(R.id.v2_home_list_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.v2_home_resource_list);
        recyclerView.setItemAnimator(null);
        adapter = new HomeModuleAdapter(getContext(), modules);
        adapter.addItemViewDelegate(bannerDelegate = new BannerItemDelegate(getContext()));
        adapter.addItemViewDelegate(new TabsDelegate(getContext()));
        adapter.addItemViewDelegate(new BingeViewingDelegate(getContext()));
        adapter.addItemViewDelegate(new HotListDelegate(getContext()));
        adapter.addItemViewDelegate(new ComingSoonDelegate(getContext()));
        adapter.addItemViewDelegate(new FilmListDelegate(getContext()));
        adapter.addItemViewDelegate(new DocumentaryFilmDelegate(getContext()));
        adapter.addItemViewDelegate(new ClassifyItemDelegate(getContext()));
        // The advert delegate is handed this view, the owner of the ad containers returned by
        // getAdView.
        adapter.addItemViewDelegate(new AdvertItemDelegate(this));
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window refreshes the banner delegate and releases every ad container,
        // reloading its ad.
        if (bannerDelegate != null) {
            bannerDelegate.refresh();
        }
        clearAdViews();
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until updateModules delivers the next data.
        refreshLayout.setRefreshing(true);
        if(eventListener != null) {
            eventListener.onRefresh();
        }
    }

    public void updateModules(int type, List<VideoModuleBean> modules) {
        refreshLayout.setRefreshing(false);
        // The copy has to be made before setAdvertData, which inserts placeholders into
        // this.modules.
        this.modules = new ArrayList<>(modules);
        setAdvertData(type);
        adapter.setData(this.modules);
        adapter.notifyDataSetChanged();
    }

    private void setAdvertData(int type) {
        this.adSlotId = type;
        clearAdViews();
        // Sorting by position lets the backwards loop insert at the highest position first.
        List<AdSlotBean> slots = AdCache.getCategoryInterstitialAds(type);
        Collections.sort(slots, (o1, o2) -> o1.getPosition()-o2.getPosition());
        // Insert from the back so earlier slot positions stay valid
        for (int i = slots.size()-1; i >= 0; i--) {
            AdSlotBean slot = slots.get(i);
            int position = slot.getPosition();
            // Positions index the list as it was before any insertion: with 6 modules and slots at
            // 2 and 5, the placeholder for 5 goes in first at index 5, then the one for 2 at index
            // 2, so ads sit before the original third and sixth modules. A position of 0 or less,
            // or beyond the list size, adds nothing; a position equal to the size appends.
            if (position > 0 && position <= modules.size()) {
                // Placeholder row that hosts the ad view
                VideoModuleBean support = new VideoModuleBean();
                support.setType(-100);
                modules.add(position, support);
                BannerAdvert advert = AdManager.getInstance().createNativeAd((Activity) getContext(), slot);
                // If no ad is created the placeholder row is still inserted but has no container
                // in adViews, so getAdView returns null for it.
                if (advert != null) {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The advert is kept as the container's tag so clearAdViews can reload it
                    // later.
                    frameLayout.setTag(advert);
                    advert.show(frameLayout);
                    advert.setOnAdListener(new Advert.AdListener() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onClose() {
                            // On close the ad's views are removed, the hosting row emptied, the
                            // mapping dropped and the ad loaded again; the placeholder module
                            // itself stays in the list.
                            frameLayout.removeAllViews();
                            if (frameLayout.getParent() != null) {
                                ((ViewGroup) frameLayout.getParent()).removeAllViews();
                            }
                            adViews.remove(support);
                            advert.load();
                        }

                        @Override
                        public void onError(int code, String msg) {
                        }
                    });
                    adViews.put(support, frameLayout);
                }
            }
        }
    }

    public ViewGroup getAdView(VideoModuleBean support) {
        return adViews.get(support);
    }

    private void clearAdViews() {
        // Every stored ad is loaded again and its container emptied and detached before the map is
        // cleared, so getAdView returns nothing for old placeholders.
        for (VideoModuleBean support : adViews.keySet()) {
            ViewGroup adView = adViews.get(support);
            if (adView != null && adView.getTag() instanceof BannerAdvert) {
                ((BannerAdvert) adView.getTag()).load();
            }
            if (adView != null) {
                adView.removeAllViews();
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
            }
        }
        adViews.clear();
    }

    public void updateFollowState(Map<Integer, Boolean> followStates) {
        for (int i = 0; i < modules.size(); i++) {
            VideoModuleBean module = modules.get(i);
            // Only modules of type 7 or 4 are scanned; resources missing from the map are left
            // alone, and each resource whose state differs is updated and triggers a full adapter
            // rebind.
            if (module.getType() == 7 || module.getType() == 4) {
                List<ResourceBean> resourceBeans = module.getResourceBeanList();
                for (ResourceBean resource : resourceBeans) {
                    Boolean followed = followStates.get(resource.getId());
                    if (followed != null) {
                        if (resource.isFollowed() != followed) {
                            resource.setFollowed(followed);
                            if (adapter != null) {
                                adapter.setData(this.modules);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    public void setOnEventListener(RefreshListener listener) {
        this.eventListener = listener;
    }

    /**
     * Receives pull-to-refresh gestures; the owner answers by calling updateModules.
     */
    public interface RefreshListener {
        void onRefresh();
    }

}
