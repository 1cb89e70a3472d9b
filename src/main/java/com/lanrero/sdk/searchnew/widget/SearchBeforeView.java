/*
 * Builds the pre-search panel: a search-history list plus a tab strip with two hot-search
 * fragments, shown inside a generic news fragment. The constructor inflates the layout, attaches
 * that fragment and registers both tabs. setData then sends the history list and the two hot lists
 * to these children. setOnClickEventListener routes clicks on the clear button, the history tags
 * and the hot items to a single ClickListener. The context must be a FragmentActivity, because the
 * constructor casts it to one to add the fragment.
 */
package com.lanrero.sdk.searchnew.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanrero.framework.design.TabLayout;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.commonui.GenericNewsFragment;
import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.search.widget.SearchHistoryView;
import com.lanrero.sdk.searchnew.model.SearchHotData;
import com.lanrero.sdk.searchnew.widget.hotsearch.HotSearchFragment;
import com.lanrero.sdk.searchnew.widget.hotsearch.SmallHotSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部搜索框下面搜索前的页面,包括历史搜索记录和底部的分页(剧集热搜,短视频热搜)
 */
public class SearchBeforeView extends LinearLayout {

    /**
     * The reference is replaced by setHistoryData rather than copied, so getHistoryData returns
     * the caller's own list.
     */
    private List<String> historyData = new ArrayList<>(); // 历史搜索记录
    private SearchHistoryView historyView; // 搜素历史记录控件
    private ClickListener listener;
    private HotSearchFragment dramaView; // 剧集热搜
    private SmallHotSearchFragment shortVideoView; // 短视频热搜

    public SearchBeforeView(Context context) {
        this(context, null);
    }

    public SearchBeforeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fails with ClassCastException unless the context is a FragmentActivity. commit() only
     * schedules the transaction, so setTabLayout and addTab run before the fragment is attached.
     */
    public SearchBeforeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_search_before, this);
        historyView = findViewById(R.id.search_history_view);

        // 替换成带下面两个tab的tabLayout
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        GenericNewsFragment newsFragment = new GenericNewsFragment();
        transaction.add(R.id.fragment, newsFragment);
        transaction.commit();

        // With attachToRoot set to false, the tab layout is not added to this view; it is passed
        // to the news fragment.
        TabLayout tabLayout = (TabLayout) LayoutInflater.from(context).inflate(R.layout.view_tab_layout_for_search, this, false);
        tabLayout.setTabMode(0);
        tabLayout.setIndicatorTopOffset(DensityUtils.dpToPx(context, 5.0F));
        tabLayout.setSelectedTabIndicatorWidth(DensityUtils.dpToPx(context, 20.0F));
        newsFragment.setTabLayout(tabLayout);

        // Kept as fields because setData and setOnClickEventListener reach these fragments after
        // construction.
        dramaView = new HotSearchFragment();
        shortVideoView = new SmallHotSearchFragment();
        newsFragment.addTab("剧集", dramaView);
        newsFragment.addTab("短视频", shortVideoView);
    }

    public List<String> getHistoryData() {
        return historyData;
    }

    /**
     * data must not be null; each of its three lists goes to its own child without further checks.
     */
    public void setData(SearchHotData data) {
        setHistoryData(data.getHistory()); // 设置历史记录
        dramaView.renderList(data.getHotList()); // 设置剧集热搜
        shortVideoView.renderList(data.getShortVideoHotList()); // 设置短视频热搜
    }

    public void setHistoryData(List<String> data) {
        historyData = data;
        historyView.setData(historyData);
    }

    /**
     * Handlers are wired only here, so clicks before this call do nothing. Each handler reads the
     * listener field when the click happens, so passing null later silences all clicks.
     */
    public void setOnClickEventListener(ClickListener listener) {
        this.listener = listener;
        // 清除搜索历史记录
        findViewById(R.id.clear_button).setOnClickListener(this::onClearClicked);
        // 点击某条搜索历史记录
        historyView.setOnTextClickListener(this::onHistoryItemClicked);
        // 点击剧集热搜
        dramaView.setOnItemClickListener(this::onDramaClicked);
        // 点击短视频热搜
        shortVideoView.setOnItemClickListener(this::onShortVideoClicked);
    }

    /**
     * 清除搜索历史
     *
     * @param v 按钮
     */
    private void onClearClicked(View v) {
        // With no listener set, the click is ignored.
        if (listener != null) {
            listener.onClearClick();
        }
    }

    /**
     * 点击某条搜索历史
     */
    private void onHistoryItemClicked(String keywords) {
        if (listener != null) {
            listener.onHistoryClick(keywords);
        }
    }

    private void onDramaClicked(HotSearchBean bean) {
        if (listener != null) {
            listener.onDramaClick(bean);
        }
    }

    private void onShortVideoClicked(HotSearchBean bean) {
        if (listener != null) {
            listener.onShortVideoClick(bean);
        }
    }

    /**
     * The host implements this to react to the four kinds of click on this panel.
     */
    public interface ClickListener {
        /**
         * 点击清除搜索历史记录
         */
        void onClearClick();

        /**
         * 点击了某条搜索的标签
         *
         * @param keywords 搜索的文字
         */
        void onHistoryClick(String keywords);

        /**
         * 点击某条剧集热搜
         *
         * @param bean 热搜bean
         */
        void onDramaClick(HotSearchBean bean);

        /**
         * 点击某一条短视频热搜
         *
         * @param bean 某一个bean
         */
        void onShortVideoClick(HotSearchBean bean);
    }
}
