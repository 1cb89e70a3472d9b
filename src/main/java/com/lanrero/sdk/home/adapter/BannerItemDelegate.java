/*
 * Renders type-0 list items as an auto-playing banner carousel. initView builds one BannerBuilder
 * per holder and stores it as a tag on the holder's container. convert reads that builder back,
 * clears its old items, and fills it through a new BannerAdapter with the module's banners plus
 * the cached feed ads for the parent category, then creates the banner. refresh() releases the ads
 * of the most recently created BannerAdapter.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrero.framework.widget.BannerBar;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.adcache.AdCache;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.widget.BannerAdapter;

import java.util.List;

public class BannerItemDelegate implements ItemViewDelegate<VideoModuleBean> {
    private Context context;

    /**
     * Overwritten by both initView and convert, so it holds whichever builder was touched last;
     * convert always re-reads the builder from the tag.
     */
    cece.com.bannerlib.config.BannerBuilder bannerView;

    public BannerItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void initView(com.zhy.adapter.recyclerview.base.ViewHolder holder, View itemView) {  // 填充项目中的控件

        RelativeLayout container = (RelativeLayout) holder.getView(R.id.v2_banner_container);
        RatioFrameLayout frameLayout = (RatioFrameLayout) holder.getView(R.id.v2_banner_layout);
        frameLayout.setLockWidth(true);
        // The width is locked and the height follows a 706:300 ratio. For example, a width of 706
        // px gives a height of 300 px.
        frameLayout.setRatio(706, 300);
        //实例化bannerview
        bannerView = new cece.com.bannerlib.config.BannerBuilder(context);
        bannerView.setLoop(true);
        bannerView.setContainer(container);
        // The tag key is the container's own id, which lets convert recover this holder's builder
        // after the holder is recycled.
        container.setTag(R.id.v2_banner_container, bannerView);
        bannerView.setPaddingConfig(new cece.com.bannerlib.config.PaddingConfig().setEnablePadding(false));
        bannerView.setIndicatorConfig(new cece.com.bannerlib.config.BannerLoopConfig().setEnabled(false));
        // Auto-play advances every 3000 ms, i.e. every 3 seconds.
        bannerView.setAutoPlayConfig(new cece.com.bannerlib.config.AutoPlayConfig().setAutoPlay(true).setLoop(false).setInterval(3000));
        bannerView.setConfigurer(viewPager -> {

            // The 20 px page margin applies to the banner's internal ViewPager, and the BannerBar
            // indicator follows that pager.
            viewPager.setPageMargin(20);
            BannerBar bannerBar = holder.getView(R.id.banner_bar);
            bannerBar.setViewPager(viewPager);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item0;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        return item.getType() == 0;
    }

    /**
     * Only the adapter from the latest convert is kept, so refresh() reaches that one alone.
     */
    private BannerAdapter bannerSlider;

    @Override
    public void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, VideoModuleBean videoModuleBean, int position) {

        List<BannerBean> bannersList = videoModuleBean.getBannersList();

        bannerView = (cece.com.bannerlib.config.BannerBuilder) holder.getView(R.id.v2_banner_container).getTag(R.id.v2_banner_container);
        // Old items are cleared so a reused builder does not carry over banners from a previously
        // bound module.
        if (bannerView.getItems() != null)
            bannerView.getItems().clear();
        // With no banners, the frame and the indicator are hidden and the placeholder null_view is
        // shown instead.
        if (bannersList.size() == 0) {
            holder.getView(R.id.v2_banner_frame_layout).setVisibility(View.GONE);
            holder.getView(R.id.banner_bar).setVisibility(View.GONE);
            holder.getView(R.id.null_view).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.v2_banner_frame_layout).setVisibility(View.VISIBLE);
            holder.getView(R.id.banner_bar).setVisibility(View.VISIBLE);
            holder.getView(R.id.null_view).setVisibility(View.GONE);

            // A single banner needs no indicator, so the bar is hidden.
            if (bannersList.size() == 1) {
                holder.getView(R.id.banner_bar).setVisibility(View.GONE);
            }

            // Feed ads are fetched by the parent type's category id and mixed into the slides by
            // populate.
            List<AdSlotBean> ads = AdCache.getCategoryFeedAds(videoModuleBean.getParentTypeBean().getCategoryId());

            bannerSlider = new BannerAdapter(context);
            bannerSlider.populate(bannerView, bannersList, ads);
            bannerSlider.setOnBannerItemClickListener(bannerBean -> onBannerClick(bannerBean));
            cece.com.bannerlib.Banner.create(bannerView);
        }
    }

    private void onBannerClick(BannerBean banner) {
        JumpHelper.openBanner((Activity) context, banner);
    }

    public void refresh () {
        if (bannerSlider != null)
            bannerSlider.releaseAds();
    }
}
