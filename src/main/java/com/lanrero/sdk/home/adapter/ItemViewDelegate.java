package com.lanrero.sdk.home.adapter;

import android.view.View;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * Contract for one row type: its layout, one-time view setup when a holder is created, filling on
 * each bind, and the match test. Each item should match exactly one registered delegate.
 */
public interface ItemViewDelegate<T> {


    /**
     * Item布局
     */
    int getLayoutId();

    /**
     * 创建ViewHolder时初始化Item视图
     */
    void initView(ViewHolder holder, View itemView);

    /**
     * 就是onBindViewHolder
     */
    void convert(ViewHolder holder, T t, int position);


    /**
     * 判断是否需要采用该Delegate来处理该条数据
     *
     * @param item     dataSource中的Item
     * @param position dataSource的位置
     * @return 是否采用该Delegate来处理该条数据
     */
    boolean isForViewType(T item, int position);
}
