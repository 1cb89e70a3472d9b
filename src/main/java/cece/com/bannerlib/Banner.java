/*
 * Builds a banner carousel inside a RelativeLayout: a ViewPager of item pages, plus an optional
 * row of dot indicators. The constructor copies the builder's settings and creates the two dot
 * drawables. It then lays out the pager and the dots, and queues the first auto-play tick. As the
 * pager's page-change listener, the banner moves the selected dot and restarts the auto-play delay
 * on every page change. Dragging cancels pending ticks, and returning to idle queues a new one. A
 * handler that holds the pager weakly advances it one page per tick.
 */
package cece.com.bannerlib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cece.com.bannerlib.adapter.LoopBannerAdapter;
import cece.com.bannerlib.callback.DefaultItemFactory;
import cece.com.bannerlib.callback.ItemViewFactory;
import cece.com.bannerlib.callback.OnIndicatorLayoutListener;
import cece.com.bannerlib.callback.OnItemClickListener;
import cece.com.bannerlib.callback.OnViewPagerConfigListener;
import cece.com.bannerlib.callback.RoundItemFactory;
import cece.com.bannerlib.config.AutoPlayConfig;
import cece.com.bannerlib.config.BannerBuilder;
import cece.com.bannerlib.config.BannerLoopConfig;
import cece.com.bannerlib.config.PaddingConfig;
import cece.com.bannerlib.transformer.ScalePageTransformer;
import cece.com.bannerlib.view.BannerViewPager;
import cece.com.bannerlib.view.IndicatorDrawable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

public class Banner implements ViewPager.OnPageChangeListener {

    private Context context;

    /**
     * 指示器
     */
    private int indicatorSize;//宽高
    /**
     * initDrawables turns normalColor and selectedColor into two shared drawables, so all
     * unselected dots use the same drawable instance.
     */
    private int normalColor;//颜色
    private int selectedColor;//颜色

    /**
     * When true, pages get side padding, unclipped neighbours and the scale transformer, and the
     * default item factory rounds their corners.
     */
    boolean enablePadding;
    /**
     * padding
     */
    private int padding;

    private GradientDrawable normalDrawable;
    private GradientDrawable selectedDrawable;
    private RelativeLayout container;
    private LinearLayout indicatorLayout;//指示器容器
    private BannerViewPager viewPager;
    /**
     * Taken from BannerBuilder.setLoop and passed to BannerViewPager; page looping is governed
     * separately by loop.
     */
    private boolean scrollable;
    private List items;
    private int interval;
    /**
     * From AutoPlayConfig: makes the adapter's count effectively endless, maps positions onto dots
     * by modulo, and turns off the handler's wrap to page 0.
     */
    private boolean loop;
    private boolean autoPlay;
    private OnItemClickListener itemClickListener;
    private OnViewPagerConfigListener viewPagerConfigurer;
    private OnIndicatorLayoutListener indicatorLayoutListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private IndicatorGravity indicatorAlign;
    private boolean showIndicator;

    private ItemViewFactory itemFactory;
    /**
     * Created together with the pager in addViewPager; it stays null when there are no items,
     * which makes scheduling and cancelling no-ops.
     */
    private AutoPlayHandler handler;

    private Banner(BannerBuilder builder) {
        container = builder.getContainer();
        scrollable = builder.isLoop();
        items = builder.getItems();
        context = builder.getContext();
        itemClickListener = builder.getItemClickListener();
        viewPagerConfigurer = builder.getConfigurer();
        indicatorLayoutListener = builder.getIndicatorLayoutListener();
        itemFactory = builder.getItemFactory();
        pageChangeListener = builder.getPageChangeListener();
        if (builder.getAutoPlayConfig() != null) {
            AutoPlayConfig autoPlayConfig = builder.getAutoPlayConfig();
            autoPlay = autoPlayConfig.isAutoPlay();
            interval = autoPlayConfig.getInterval();
            loop = autoPlayConfig.isLoop();
        }
        if (builder.getIndicatorConfig() != null) {
            BannerLoopConfig indicatorConfig = builder.getIndicatorConfig();
            indicatorAlign = indicatorConfig.getIndicatorAlign();
            showIndicator = indicatorConfig.isShowIndicator();
            indicatorSize = indicatorConfig.getIndicatorSize();
            normalColor = indicatorConfig.getNormalColor();
            selectedColor = indicatorConfig.getSelectedColor();
        }
        if (builder.getPaddingConfig() != null) {
            PaddingConfig paddingConfig = builder.getPaddingConfig();
            enablePadding = paddingConfig.isEnablePadding();
            padding = paddingConfig.getPadding();
            // A padding of 0 falls back to 15dp.
            if (padding == 0) padding = dpToPx(15);
        }
        // The drawables must exist before setup builds the dots, and setup must run before
        // scheduling because setup creates the handler.
        initDrawables();
        setup();
        scheduleAutoPlay();
    }

    private void initDrawables() {
        selectedDrawable = new IndicatorDrawable(selectedColor);
        normalDrawable = new IndicatorDrawable(normalColor);
    }

    private void setup() {
        // Clearing first means a null or empty list leaves the container blank.
        container.removeAllViews();
        if (items == null || items.size() == 0) return;
        addViewPager();
        addIndicators(items.size());
        initPager();
    }


    private void initPager() {
        initAdapter();

        // Side padding with clipping disabled lets neighbouring pages show in the padding area.
        if (enablePadding) {
            viewPager.setPadding(padding, 0, padding, 0);
            viewPager.setClipToPadding(false);
            viewPager.setClipChildren(false);
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewPager.setPageTransformer(false, new ScalePageTransformer());
        }

        // Clearing first keeps this banner registered only once; the builder's listener is added
        // after it.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(this);
        if (pageChangeListener != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        // Runs last, so changes made here override the settings above.
        if (viewPagerConfigurer != null) {
            viewPagerConfigurer.configViewpager(viewPager);
        }
    }

    private void initAdapter() {
        LoopBannerAdapter LoopBannerAdapter = new LoopBannerAdapter(context, loop, items);
        LoopBannerAdapter.setItemClickListener(itemClickListener);
        if (itemFactory == null) {
            // Used only when the builder supplied no factory: rounded 10dp corners with padding, a
            // plain wrapper otherwise.
            itemFactory = enablePadding ? new RoundItemFactory(context, dpToPx(10)) : new DefaultItemFactory(context);
        }
        LoopBannerAdapter.setItemFactory(itemFactory);
        viewPager.setAdapter(LoopBannerAdapter);
    }

    private void addViewPager() {
        // The pager and its handler are created once; the handler's page count is fixed to the
        // item count at this point.
        if (viewPager == null) {
            viewPager = new BannerViewPager(context, scrollable);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewPager.setLayoutParams(lp);
            handler = new AutoPlayHandler(viewPager, items.size(), loop);
        }
        container.addView(viewPager);
    }

    private void addIndicators(int count) {
        // With indicators off no layout is made, and onPageSelected skips dot updates.
        if (!showIndicator) return;
        // The layout is prepared and its listener called even when a single item means the layout
        // is never added.
        initIndicatorLayout();
        // 无数据或者只有一个数据时不必展示指示器
        if (count <= 1) return;
        if (indicatorAlign.equals(IndicatorGravity.left)) {
            indicatorLayout.setGravity(Gravity.LEFT);
        } else if (indicatorAlign.equals(IndicatorGravity.middle)) {
            indicatorLayout.setGravity(Gravity.CENTER);
        } else if (indicatorAlign.equals(IndicatorGravity.right)) {
            indicatorLayout.setGravity(Gravity.RIGHT);
        }
        // Each dot is indicatorSize pixels square, with a left margin of the same size; a size of
        // 12 gives 12px dots 12px apart.
        for (int i = 0; i < count; ++i) {
            ImageView indicator = new ImageView(context);
            // 宽高
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            // 间距
            lp.setMargins(indicatorSize, 0, 0, 0);
            indicator.setLayoutParams(lp);
            // Only the first dot starts selected, matching the pager's initial page 0.
            indicator.setBackground(i == 0 ? selectedDrawable : normalDrawable);
            indicatorLayout.addView(indicator);
        }
        container.addView(indicatorLayout);
    }

    private void initIndicatorLayout() {
        if (indicatorLayout == null) {
            indicatorLayout = new LinearLayout(context);
        } else {
            // A reused layout is emptied so dots aren't duplicated when setup runs again.
            indicatorLayout.removeAllViews();
        }
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the container's bottom with a 5dp bottom margin.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ABOVE);
        lp.setMargins(0, 0, 0, dpToPx(5));
        indicatorLayout.setLayoutParams(lp);
        // The listener runs after the layout params are set, so it can change them as well as the
        // background or alpha.
        if (indicatorLayoutListener != null) {
            indicatorLayoutListener.onLayoutReady(indicatorLayout);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        int index = position;
        int size = items.size();
        if (showIndicator) {
            for (int i = 0; i < indicatorLayout.getChildCount(); ++i) {
                // In loop mode the pager position is virtual, so the dot index is position modulo
                // the item count: with 3 items, position 7 selects dot 1.
                if (loop) {
                    indicatorLayout.getChildAt(i).setBackground(i == index % size ? selectedDrawable : normalDrawable);
                } else {
                    indicatorLayout.getChildAt(i).setBackground(i == index ? selectedDrawable : normalDrawable);
                }
            }
        }
        // Cancelling before scheduling restarts the full interval after every page change,
        // including moves made by auto-play.
        cancelAutoPlay();
        scheduleAutoPlay();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging removes pending ticks, idle queues a new one, and settling changes nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                startAutoPlay();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                stopAutoPlay();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            default:
                break;
        }
    }

    /**
     * stop auto playing when user touches banner
     */
    public void stopAutoPlay() {
        // Only removes queued ticks; the autoPlay setting is kept, so the next idle state or page
        // change resumes playback.
        cancelAutoPlay();
    }

    /**
     * start auto playing when user leaves banner
     */
    public void startAutoPlay() {
        scheduleAutoPlay();
    }

    private void scheduleAutoPlay() {
        // Does nothing when auto-play is off or there are no items; the interval is in
        // milliseconds.
        if (!autoPlay || handler == null) return;
        handler.sendEmptyMessageDelayed(232, interval);
    }

    private void cancelAutoPlay() {
        if (handler == null) return;
        handler.removeMessages(232);
    }

    /**
     * dp to px
     */
    public int dpToPx(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 gives 22.5
        // + 0.5 = 23.
        float densityDpi = context.getResources().getDisplayMetrics().density;
        return (int) (value * densityDpi + 0.5f);
    }

    /**
     * The only way to build a Banner; construction lays out the views and starts auto-play
     * immediately.
     */
    public static Banner create(BannerBuilder builder) {
        return new Banner(builder);
    }

    private static class AutoPlayHandler extends Handler {

        /**
         * Held weakly so that queued messages don't keep the pager reachable; once the pager is
         * collected, ticks are dropped.
         */
        private Reference<ViewPager> pagerRef;
        private int pageCount;
        private boolean loop;

        public AutoPlayHandler(ViewPager pager, int pageCount, boolean loop) {
            pagerRef = new WeakReference<>(pager);
            this.pageCount = pageCount;
            this.loop = loop;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 232) return;
            if (pagerRef == null) return;
            ViewPager viewPager = pagerRef.get();
            if (viewPager == null)
                return;
            int current = viewPager.getCurrentItem();
            current++;
            // Without looping, the last page wraps to 0: with 3 pages, page 2 advances to 3 and
            // becomes 0. In loop mode the index just grows.
            if (!loop && current == pageCount) {
                current = 0;
            }
            // The animated move triggers Banner.onPageSelected, which queues the next tick.
            viewPager.setCurrentItem(current, true);
        }
    }
}
