/*
 * Binds the type-1 home module as a tab bar linked to a pager. initView builds a
 * VideoModulePagerAdapter for each new holder, styles the tabs, links them to the pager, and pins
 * the holder so it is not recycled. convert then hands the current module to that pager adapter
 * and wires the "all" link to the full resource list.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.AllResourceListActivity;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 首页放置 Tabs 的
 */
public class TabsDelegate implements ItemViewDelegate<VideoModuleBean> {
    private Context context;
    /**
     * Replaced by each initView; convert reaches the adapter through the holder's pager instead.
     */
    VideoModulePagerAdapter tabAdapter;

    public TabsDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void initView(ViewHolder holder, View itemView) {
        tabAdapter = new VideoModulePagerAdapter(context);
        TabLayout tabs = (TabLayout) holder.getView(R.id.tabs);
        CustomScrollViewPager viewPager = (CustomScrollViewPager) holder.getView(R.id.viewPager);
        tabs.setTextUnSelectedBold(true);
        tabs.setSelectedTextSize(DensityUtils.dpToPx(tabs.getContext(), 18f));
        tabs.setTabMode(0);
        tabs.setSelectedTabIndicatorWidth(DensityUtils.dpToPx(tabs.getContext(), 20));
        viewPager.setAdapter(tabAdapter);
        viewPager.setCanScroll(false);
        tabs.setupWithViewPager(viewPager);
        // Non-recyclable, so this row keeps its own pager and adapter across binds.
        holder.setIsRecyclable(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item1;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        return item.getType() == 1;
    }

    @Override
    public void convert(ViewHolder holder, VideoModuleBean item, int position) {
        // Wires the "all" link. The next statement then fetches the pager adapter set in initView
        // and gives it this module, which works only for a holder prepared by initView.
        holder.setOnClickListener(R.id.all_tv, (v) -> openAllResourceList(v));
        ((VideoModulePagerAdapter) ((CustomScrollViewPager) holder.getView(R.id.viewPager)).getAdapter()).setModule(item);
    }


    /**
     * 打开资源列表
     */
    private void openAllResourceList(View v) {
        // context must be an Activity; otherwise this cast throws ClassCastException.
        AllResourceListActivity.launch((Activity) context);
    }
}
