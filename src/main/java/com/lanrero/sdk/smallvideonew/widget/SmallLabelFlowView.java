/*
 * Renders a single-line flow of up to twelve small-video labels, each with an optional icon,
 * followed by expand and collapse buttons. setLabelsData builds a name-to-bean map and passes the
 * names to setData. setData then looks up each name in that map to decide whether to show an icon,
 * so the map must be filled first. Clicks on a label's text carry its name, and
 * notifyLabelSelected maps that name back to its bean for the registered LabelClickListener.
 */
package com.lanrero.sdk.smallvideonew.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.smallvideo.SmallLabelsBean;
import com.lanrero.sdk.search.widget.SearchHistoryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmallLabelFlowView extends SearchHistoryView {

    /**
     * Replaced on every setLabelsData call; if two labels share a name, the later bean wins.
     */
    private Map<String, SmallLabelsBean> labelsMap = new HashMap<>();
    private LabelClickListener labelClickListener;

    public SmallLabelFlowView(Context context) {
        this(context, null);
    }

    public SmallLabelFlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallLabelFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The map is rebuilt before setData runs because setData reads icons from it.
     */
    public void setLabelsData(List<SmallLabelsBean> data) {
        labelsMap = new HashMap<>();
        List<String> labels = new ArrayList<>();
        for (SmallLabelsBean item : data) {
            labels.add(item.getName());
            labelsMap.put(item.getName(), item);
        }
        setLineLimit(1);
        setData(labels);

        setOnTextClickListener(this::notifyLabelSelected);
    }

    private void notifyLabelSelected(String name) {
        if (null != labelClickListener) {
            // A name with no entry in the map reaches the listener as null.
            labelClickListener.onClick(labelsMap.get(name));
        }
    }

    /**
     * Overrides the inherited setData. Only the first 12 names become views and the rest are
     * ignored. A name without a matching bean gets no icon. Each call rebuilds every child view,
     * appends the more and less buttons after the labels, and resets expanded to true.
     */
    @Override
    public void setData(List<String> data) {
        itemViews = new ArrayList<>();
        int min = Math.min(12, data.size());
        for (int i = 0; i < min; i++) {
            final String item = data.get(i);
            final View button = View.inflate(getContext(), R.layout.view_small_label, null);
            ImageView iconView = button.findViewById(R.id.label_icon);
            SmallLabelsBean smallLabel = labelsMap.get(item);
            if (null != smallLabel) {
                iconView.setVisibility(View.VISIBLE);
                ImageLoader.load(iconView, Integer.valueOf(smallLabel.getIcon()), R.color.transparent);
            } else {
                iconView.setVisibility(View.GONE);
            }
            TextView textView = button.findViewById(R.id.label_name);
            textView.setText(item);
            // Only the text view takes the click, not the whole label item.
            textView.setOnClickListener(v -> onItemClick(item, v));
            itemViews.add(button);
        }

        moreButton = View.inflate(getContext(), R.layout.view_small_label, null);
        ImageView ivMore = moreButton.findViewById(R.id.label_icon);
        TextView tvMore = moreButton.findViewById(R.id.label_name);

        ivMore.setImageResource(R.mipmap.icon_small_tag_more);
        ivMore.setVisibility(View.VISIBLE);
        tvMore.setText("展开");
        tvMore.setTextColor(Color.parseColor("#FF719B"));
        moreButton.setOnClickListener(this::onExpandClick);

        lessButton = View.inflate(getContext(), R.layout.view_small_label, null);
        // An itemBackResId of -1 keeps the layout's own background; only the less button gets this
        // background.
        if (itemBackResId != -1) {
            lessButton.setBackgroundResource(itemBackResId);
        }
        ImageView ivLess = lessButton.findViewById(R.id.label_icon);
        TextView tvLess = lessButton.findViewById(R.id.label_name);
        ivLess.setVisibility(View.VISIBLE);
        ivLess.setImageResource(R.mipmap.icon_small_tag_less);
        tvLess.setText("收起");
        tvLess.setTextColor(Color.parseColor("#FF719B"));
        lessButton.setOnClickListener(this::onCollapseClick);

        removeAllViews();
        for (int i = 0; i < itemViews.size(); i++) {
            addView(itemViews.get(i));
        }
        addView(moreButton);
        addView(lessButton);
        expanded = true;
        requestLayout();
    }

    private void onItemClick(String name, View view) {
        if (null != clickListener) {
            clickListener.onClick(name);
        }
    }

    /**
     * Hides the more button, clears the inherited expanded flag and requests layout so the parent
     * lays the children out again.
     */
    private void onExpandClick(View view) {
        moreButton.setVisibility(GONE);
        expanded = false;
        requestLayout();
    }

    /**
     * Shows the more button again and sets expanded back to true.
     */
    private void onCollapseClick(View view) {
        moreButton.setVisibility(VISIBLE);
        expanded = true;
        requestLayout();
    }

    public void setOnLabelClickListener(LabelClickListener listener) {
        labelClickListener = listener;
    }

    public interface LabelClickListener {
        void onClick(SmallLabelsBean labelsBean);
    }

}
