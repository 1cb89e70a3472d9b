/*
 * Shows a work's labels as small tags on top of SearchHistoryView, with at most twelve tags
 * followed by an expand button and a collapse button. setLabelsData maps each label name to its
 * LabelInfo, calls setLineLimit(1), passes the names to the overridden setData and registers a
 * text listener that turns a tapped name back into its LabelInfo for OnLabelClickListener. setData
 * rebuilds every child view and sets the inherited expanded flag. The expand and collapse handlers
 * flip that flag and the expand button's visibility, then request a layout, leaving the inherited
 * layout to decide what is displayed.
 */
package com.lanrero.sdk.userupload.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrero.sdk.R;
import com.lanrero.sdk.search.widget.SearchHistoryView;
import com.lanrero.sdk.userupload.bean.LabelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品标签
 */
public class WorksLabelFlowView extends SearchHistoryView {

    public interface OnLabelClickListener {
        void onClick(LabelInfo labelInfo);
    }

    private OnLabelClickListener labelClickListener;
    private Map<String, LabelInfo> labelMap = new HashMap<>();

    public WorksLabelFlowView(@NonNull Context context) {
        this(context, null);
    }

    public WorksLabelFlowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorksLabelFlowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 作品标签数据
     *
     * @param list 作品标签数据
     */
    public void setLabelsData(List<LabelInfo> list) {
        labelMap = new HashMap<>();
        List<String> nameList = new ArrayList<>();
        for (LabelInfo labelInfo : list) {
            nameList.add(labelInfo.getName());
            // Labels are keyed by name, so when two labels share a name the later one wins and a
            // tap on either yields that later LabelInfo.
            labelMap.put(labelInfo.getName(), labelInfo);
        }

        setLineLimit(1);
        setData(nameList);

        setOnTextClickListener(text -> onLabelClicked(text));
    }

    private void onLabelClicked(String text) {
        if (labelClickListener != null) {
            // A name missing from labelMap yields null, which is passed to the listener as is.
            labelClickListener.onClick(labelMap.get(text));
        }
    }

    @Override
    public void setData(List<String> datas) {
        itemViews = new ArrayList<>();
        // 最多展示12个标签
        int maxItemCount = 12;
        // Only the first twelve names get tag views, e.g. with 15 names the entries at indices 12
        // to 14 are dropped, and with fewer names every name is shown.
        int itemCount = Math.min(maxItemCount, datas.size());
        for (int i = 0; i < itemCount; i++) {
            String data = datas.get(i);
            // Inflated with no parent, so the tag's layout params come from addView below rather
            // than from the layout file's root.
            View view = View.inflate(getContext(), R.layout.view_small_label, null);
            ImageView iconView = view.findViewById(R.id.label_icon);
            // Plain tags hide the icon; only the expand and collapse buttons show one.
            iconView.setVisibility(View.GONE);
            TextView nameView = view.findViewById(R.id.label_name);
            nameView.setText(data);
            // The click listener sits on the name text, not on the whole tag view.
            nameView.setOnClickListener(v -> {
                onItemClick(data, v);
            });
            itemViews.add(view);
        }

        // 展开按钮
        moreButton = View.inflate(getContext(), R.layout.view_small_label, null);
        ImageView iconMore = moreButton.findViewById(R.id.label_icon);
        TextView textMore = moreButton.findViewById(R.id.label_name);
        iconMore.setImageResource(R.mipmap.icon_search_history_more);
        iconMore.setVisibility(View.VISIBLE);
        textMore.setText("展开");
        textMore.setTextColor(Color.parseColor("#FF719B"));


        moreButton.setOnClickListener(this::onExpandClick);

        // 收起按钮
        lessButton = View.inflate(getContext(), R.layout.view_small_label, null);
        // Only the collapse button takes the inherited itemBackResId background, and only when
        // that value is not -1.
        if (itemBackResId != -1) {
            lessButton.setBackgroundResource(itemBackResId);
        }
        ImageView iconLess = lessButton.findViewById(R.id.label_icon);
        TextView textLess = lessButton.findViewById(R.id.label_name);
        iconLess.setVisibility(View.VISIBLE);
        iconLess.setImageResource(R.mipmap.icon_search_history_less);
        textLess.setText("收起");
        textLess.setTextColor(Color.parseColor("#FF719B"));
        lessButton.setOnClickListener(this::onCollapseClick);

        // Clearing the children before re-adding stops repeated calls from stacking tags; the
        // order is the tags, then the expand button, then the collapse button.
        removeAllViews();

        // 添加标签
        for (int i = 0; i < itemViews.size(); i++) {
            addView(itemViews.get(i));
        }
        addView(moreButton);
        addView(lessButton);

        // 初始不展开
        expanded = true;

        requestLayout();
    }

    private void onItemClick(String data, View v) {
        if (clickListener != null) {
            clickListener.onClick(data);
        }
    }

    private void onExpandClick(View view) {
        // Hides the expand button and sets expanded to false; requestLayout makes the view measure
        // and lay out again with the new flag.
        moreButton.setVisibility(GONE);
        expanded = false;
        requestLayout();
    }

    private void onCollapseClick(View view) {
        // Restores the expand button and sets expanded back to true, the same values setData
        // starts with, then requests a new layout.
        moreButton.setVisibility(VISIBLE);
        expanded = true;
        requestLayout();
    }

    public void setOnLabelClickListener(OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }
}
