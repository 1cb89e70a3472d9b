/*
 * A FrameLayout that inflates a fixed layout and fills its inner item_container with one
 * avatar-and-name row per StarBean. Each call to setData clears the rows first. A tap goes through
 * dispatchClick to the listener that is current at tap time, and nothing happens if none is set.
 */
package com.lanrero.sdk.userupload.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.community.StarBean;

import java.util.List;

/**
 * @Description: 明星列表
 */
public class StarListView extends FrameLayout {

    private LinearLayout container;
    private OnStarClickListener itemClickListener;

    public StarListView(Context context) {
        this(context, null);
    }

    public StarListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this view. item_container must exist in it, or container is
        // null and setData fails.
        View.inflate(context, R.layout.view_star_list_h, this);
        container = findViewById(R.id.item_container);
    }

    public void setData(List<StarBean> list) {
        // Old rows are removed, so repeated setData calls replace the list rather than add to it.
        container.removeAllViews();
        for (StarBean bean : list) {
            // 绑定数据
            View child = View.inflate(getContext(), R.layout.item_star_h, null);
            ImageView avatarView = child.findViewById(R.id.head_view);
            TextView infoView = child.findViewById(R.id.name_view);

            ImageLoader.load(avatarView, bean.getAvatar());
            infoView.setText(bean.getName());
            // 绑定事件
            child.setOnClickListener(v -> dispatchClick(bean, v));
            // add to container
            container.addView(child);
        }
    }

    private void dispatchClick(StarBean bean, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(bean);
        }
    }

    public void setOnItemClickListener(OnStarClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnStarClickListener {
        void onClick(StarBean item);
    }
}
