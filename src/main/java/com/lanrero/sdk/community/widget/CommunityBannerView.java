/*
 * Shows community banners as an auto-playing, looping image pager with descriptions, or an empty
 * placeholder when there are none. initView configures one BannerBuilder. Each setData call turns
 * the beans into parallel image and description lists, hands them to that builder and calls
 * Banner.create. setupPager is the builder's configurer and attaches the BannerBar indicator to
 * the ViewPager it receives. Taps map the page position back to the bean list given to setData.
 */
package com.lanrero.sdk.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cece.com.bannerlib.Banner;
import cece.com.bannerlib.config.AutoPlayConfig;
import cece.com.bannerlib.config.BannerBuilder;
import cece.com.bannerlib.config.BannerLoopConfig;
import cece.com.bannerlib.config.PaddingConfig;

import com.lanrero.framework.widget.BannerBar;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.community.CommunityBannerBean;
import com.lanrero.sdk.widget.DescriptionBannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommunityBannerView extends FrameLayout {

    /**
     * Configured once in initView and reused by every setData call, so loop, padding, indicator
     * and auto-play settings carry over between data updates.
     */
    private BannerBuilder bannerHelper;
    private OnBannerClickListener onBannerClickListener;
    private RelativeLayout bannerContainer;

    public CommunityBannerView(Context context) {
        this(context, null);
    }

    public CommunityBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommunityBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_banner, this);
        bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        RatioFrameLayout bannerLayout = (RatioFrameLayout) findViewById(R.id.banner_layout);
        bannerLayout.setLockWidth(true);
        bannerLayout.setRatio(2, 1);
        bannerHelper = new BannerBuilder(getContext());
        bannerHelper.setLoop(true);
        bannerHelper.setContainer(bannerContainer);
        bannerHelper.setPaddingConfig(new PaddingConfig().setEnablePadding(false));

        bannerHelper.setIndicatorConfig(new BannerLoopConfig().setEnabled(false));

        bannerHelper.setAutoPlayConfig(new AutoPlayConfig().setAutoPlay(true).setLoop(false).setInterval(3000));
        // Passed to the builder as a method reference. It receives a ViewPager and binds the
        // indicator bar to it.
        bannerHelper.setConfigurer(this::setupPager);
    }


    private void setupPager(ViewPager viewPager) {
        // The page margin is given in pixels, as ViewPager expects.
        viewPager.setPageMargin(20);
        //进行重新绑定
        BannerBar bannerBar = (BannerBar) findViewById(R.id.banner_bar);
        // The bar is looked up here rather than stored, then pointed at the pager passed in.
        bannerBar.setViewPager(viewPager);
    }


    public void setData(List<CommunityBannerBean> banners) {
        List<String> images = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        // Images and descriptions are filled in the same order as banners, so position p in either
        // list matches banners.get(p).
        for (CommunityBannerBean banner : banners) {
            images.add(banner.getThumb());
            descriptions.add(banner.getText());
        }
        // Empties the item list left from a previous call before new items are set.
        if (bannerHelper.getItems() != null) {
            bannerHelper.getItems().clear();
        }
        BannerBar bannerBar = (BannerBar) findViewById(R.id.banner_bar);

        bannerBar.setVisibility(View.VISIBLE);
        // The indicator is hidden for zero or one image. For example, a single banner has no other
        // page to show.
        if (images.size() <= 1) {
            bannerBar.setVisibility(View.GONE);
        }
        // An empty list shows null_view instead of the banner layout and skips Banner.create.
        if (images.size() == 0) {
            findViewById(R.id.banner_layout).setVisibility(View.GONE);
            findViewById(R.id.null_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.banner_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.null_view).setVisibility(View.GONE);
            bannerHelper.setItems(images);
            // The lambda captures this call's banners list, so taps resolve against the data given
            // most recently.
            bannerHelper.setItemClickListener((v, p) -> onBannerItemClicked(banners, v, p));
            DescriptionBannerAdapter adapter = new DescriptionBannerAdapter(getContext());
            adapter.setShowDescription(true);
            adapter.setDescriptions(descriptions);
            bannerHelper.setItemFactory(adapter);
            // Called last, after items, click listener and item factory are all set on the
            // builder.
            Banner.create(bannerHelper);
        }
    }


    private void onBannerItemClicked(List<CommunityBannerBean> banners, View view, int pos) {
        if (onBannerClickListener != null) {
            // pos indexes banners directly, which relies on setData building images in the same
            // order as banners.
            onBannerClickListener.onBannerItemClick(banners.get(pos));
        }
    }


    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.onBannerClickListener = onBannerClickListener;
    }

    public interface OnBannerClickListener {
        void onBannerItemClick(CommunityBannerBean bean);
    }

}
