/*
 * Binds one ResourceBean into a month-style schedule row: time label, tag image, cover, name,
 * description and a heart icon showing whether the resource is followed. Row and heart taps are
 * forwarded with the position and model to the inherited listeners, and a tap is ignored when the
 * matching listener is null.
 */
package com.lanrero.sdk.schedule.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.widget.ResourceLinearListView;

/**
 * 追剧日历 - month 视图
 */
public class MonthResourceHolder extends ResourceLinearListView.BaseHolder {

    public MonthResourceHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.item_month_resource;
    }

    @Override
    public void setData(int position, final ResourceBean model) {

        TextView timeTitle = itemView.findViewById(R.id.time_title);
        ImageView mark = itemView.findViewById(R.id.resource_mark);
        ImageView coverIcon = itemView.findViewById(R.id.resource_cover);
        TextView name = itemView.findViewById(R.id.resource_title);
        TextView desc = itemView.findViewById(R.id.resource_desc);
        ImageView favor = itemView.findViewById(R.id.resource_favor_bt);

        timeTitle.setText(model.getTimeStr());
        //加载标签图片
        ImageLoader.load(mark, model.getTemplateImg(), R.color.transparent);
        ImageLoader.load(coverIcon, model.getCoverUrlH());
        name.setText(model.getName());
        desc.setText(model.getDescription());

        // The icon is chosen on every bind from isFollowed, so it follows the current model.
        if (model.isFollowed()) {
            //已关注的状态
            ImageLoader.load(favor, R.mipmap.icon_favor_red);
        } else {
            //未关注的状态
            ImageLoader.load(favor, R.mipmap.icon_favor_gray);
        }

        // Each tap checks its listener first, so a row bound without listeners ignores taps
        // instead of failing.
        favor.setOnClickListener((View v) -> {
            if (null != favorButtonClickListener) {
                favorButtonClickListener.onClick(position, model);
            }
        });

        itemView.setOnClickListener((View v) -> {
            if (null != itemClickListener) {
                itemClickListener.onItemClick(position, model);
            }
        });
    }
}
