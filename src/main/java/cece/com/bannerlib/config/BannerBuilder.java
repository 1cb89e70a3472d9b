/*
 * Collects everything a Banner needs through chained setters. The Banner constructor reads it all
 * back once through the getters. A container must be set, because Banner uses it directly. The
 * three config objects are optional; leaving one out keeps its behaviour off or zero, such as no
 * dots without an indicator config and no auto-play without an auto-play config.
 */
package cece.com.bannerlib.config;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cece.com.bannerlib.callback.ItemViewFactory;
import cece.com.bannerlib.callback.OnIndicatorLayoutListener;
import cece.com.bannerlib.callback.OnItemClickListener;
import cece.com.bannerlib.callback.OnViewPagerConfigListener;

import java.util.List;

public class BannerBuilder {

    private Context context;
    private RelativeLayout container;
    private OnItemClickListener itemClickListener;
    private OnViewPagerConfigListener configurer;
    private boolean loop;
    private List items;
    /**
     * 自动播放配置
     */
    private AutoPlayConfig autoPlayConfig;
    /**
     * 指示器配置
     */
    private BannerLoopConfig indicatorConfig;

    private PaddingConfig paddingConfig;

    private OnIndicatorLayoutListener indicatorLayoutListener;
    private ItemViewFactory itemFactory;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * The context is used to create views, load images and convert dp.
     */
    public BannerBuilder(Context context) {
        this.context = context;
    }

    public BannerBuilder setContainer(RelativeLayout container) {
        this.container = container;
        return this;
    }

    public BannerBuilder setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    /**
     * This value becomes the pager's scrollable flag in Banner; page looping comes from
     * AutoPlayConfig.setLoop.
     */
    public BannerBuilder setLoop(boolean scrollable) {
        this.loop = scrollable;
        return this;
    }

    /**
     * A null or empty list leaves the container empty. With the default factories, entries may be
     * Views or anything Glide can load.
     */
    public BannerBuilder setItems(List items) {
        this.items = items;
        return this;
    }

    /**
     * Without it, auto-play and looping stay off.
     */
    public BannerBuilder setAutoPlayConfig(AutoPlayConfig autoPlayConfig) {
        this.autoPlayConfig = autoPlayConfig;
        return this;
    }

    /**
     * Without it, indicators stay hidden.
     */
    public BannerBuilder setIndicatorConfig(BannerLoopConfig indicatorConfig) {
        this.indicatorConfig = indicatorConfig;
        return this;
    }

    /**
     * Without it, pages fill the pager width and the plain default factory is used.
     */
    public BannerBuilder setPaddingConfig(PaddingConfig paddingConfig) {
        this.paddingConfig = paddingConfig;
        return this;
    }

    /**
     * Called after Banner's own pager setup, so it can override padding, listeners or the
     * transformer.
     */
    public BannerBuilder setConfigurer(OnViewPagerConfigListener configurer) {
        this.configurer = configurer;
        return this;
    }

    /**
     * If left null, Banner chooses a default factory based on whether padding is enabled.
     */
    public BannerBuilder setItemFactory(ItemViewFactory itemFactory) {
        this.itemFactory = itemFactory;
        return this;
    }

    /**
     * Called each time the indicator row is prepared, after its layout params are set.
     */
    public BannerBuilder setIndicatorLayoutListener(OnIndicatorLayoutListener indicatorLayoutListener) {
        this.indicatorLayoutListener = indicatorLayoutListener;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public boolean isLoop() {
        return loop;
    }

    public List getItems() {
        return items;
    }

    public AutoPlayConfig getAutoPlayConfig() {
        return autoPlayConfig;
    }

    public BannerLoopConfig getIndicatorConfig() {
        return indicatorConfig;
    }

    public PaddingConfig getPaddingConfig() {
        return paddingConfig;
    }

    public OnViewPagerConfigListener getConfigurer() {
        return configurer;
    }

    public OnIndicatorLayoutListener getIndicatorLayoutListener() {
        return indicatorLayoutListener;
    }

    public ItemViewFactory getItemFactory() {
        return itemFactory;
    }

    public ViewPager.OnPageChangeListener getPageChangeListener() {
        return pageChangeListener;
    }
}
