/*
 * Builds and refreshes a swipeable, auto-playing banner row inside a RecyclerView item. The
 * constructor configures one BannerBuilder for the holder's lifetime, with the library's padding
 * and indicator turned off. When the library hands over its ViewPager, setupPager links the
 * layout's own BannerBar to it instead. Ad slots given through setItems are stored and passed
 * along with the banner beans on every bind, so they must be set before bind to take part. bind
 * clears the builder's old items, fills it through a BannerAdapter and then calls Banner.create,
 * and item clicks reach the listener through onBannerClick.
 */
package com.lanrero.sdk.widget.v2ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.framework.widget.BannerBar;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.widget.BannerAdapter;

import cece.com.bannerlib.Banner;
import cece.com.bannerlib.config.AutoPlayConfig;
import cece.com.bannerlib.config.BannerBuilder;
import cece.com.bannerlib.config.BannerLoopConfig;
import cece.com.bannerlib.config.PaddingConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * banner的holder
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout bannerContainer;
    private List<AdSlotBean> items = new ArrayList<>();
    private BannerBuilder bannerController;

    public BannerViewHolder(View itemView) {
        super(itemView);
        Context context = itemView.getContext();
        bannerContainer = itemView.findViewById(R.id.v2_banner_container);
        RatioFrameLayout bannerLayout = itemView.findViewById(R.id.v2_banner_layout);
        bannerLayout.setLockWidth(true);
        bannerLayout.setRatio(706, 300);
        bannerController = new BannerBuilder(context);
        bannerController.setLoop(true);
        bannerController.setContainer(bannerContainer);
        bannerController.setPaddingConfig(new PaddingConfig().setEnablePadding(false));
        bannerController.setIndicatorConfig(new BannerLoopConfig()
                .setEnabled(false));
        bannerController.setAutoPlayConfig(new AutoPlayConfig()
                .setAutoPlay(true)
                .setLoop(false)
                .setInterval(3000));
        // The lambda receives the ViewPager that the library creates, which the BannerBar needs
        // before it can follow page changes.
        bannerController.setConfigurer(viewPager -> setupPager(itemView, viewPager));
    }

    private static void setupPager(View itemView, ViewPager viewPager) {
        // setPageMargin takes pixels, so this 20-pixel gap does not scale with screen density.
        viewPager.setPageMargin(20);
        BannerBar bannerBar = itemView.findViewById(R.id.banner_bar);
        bannerBar.setViewPager(viewPager);
    }

    public void setItems(List<AdSlotBean> items) {
        this.items = items;
    }

    public void bind(BannerListBean bean, HomeListViewN.OnEventListener eventListener) {
        List<BannerBean> bannerBeans = bean.getBannerList();
        // Clearing first keeps a recycled holder from showing the previous section's banners next
        // to the new ones.
        if (bannerController.getItems() != null) {
            bannerController.getItems().clear();
        }
        // 当banner小于2的时候隐藏指针
        BannerBar bannerBar = itemView.findViewById(R.id.banner_bar);
        // One banner gets no bar, and zero banners hide it as well; getBannerList must not return
        // null.
        bannerBar.setVisibility(bannerBeans.size() <= 1 ? View.GONE : View.VISIBLE);
        // With no banners, the whole banner frame is swapped for the empty placeholder view.
        if (bannerBeans.size() == 0) {
            itemView.findViewById(R.id.v2_banner_frame_layout).setVisibility(View.GONE);
            itemView.findViewById(R.id.null_view).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.v2_banner_frame_layout).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.null_view).setVisibility(View.GONE);
            final BannerAdapter bannerAdapter = new BannerAdapter(itemView.getContext());
            bannerAdapter.populate(bannerController, bannerBeans, items);
            bannerAdapter.setOnBannerItemClickListener(bean1 -> onBannerClick(eventListener, bean1));
            Banner.create(bannerController);
        }
    }

    /**
     * Drops the click when either the listener or the tapped bean is null.
     */
    private static void onBannerClick(HomeListViewN.OnEventListener eventListener, BannerBean bean) {
        if (eventListener != null && bean != null) {
            eventListener.onBannerClick(bean);
        }
    }
}
