/*
 * A vertical LinearLayout that turns a list of ResourceBean into rows. Each row has a cover, name,
 * year and a credits line. setData clears the old rows and inflates one new row per bean. The
 * label text depends on the bean's style: movie, variety or other. Each row's click is passed
 * through dispatchClick to whatever listener is set at tap time. Rows are not recycled, so the
 * cost grows with the length of the list.
 */
package com.lanrero.sdk.userupload.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.List;

/**
 * @Description: 影视列表
 */
public class ResourceListView extends LinearLayout {

    private OnResourceClickListener itemClickListener;

    public ResourceListView(Context context) {
        this(context, null);
    }

    public ResourceListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Rows are stacked top to bottom whether or not the layout XML sets an orientation.
        setOrientation(VERTICAL);
    }

    /**
     * Replaces all rows with one row per bean, in list order. An empty list leaves the view empty.
     * A null list fails in the loop.
     */
    public void setData(List<ResourceBean> list) {
        removeAllViews();
        for (ResourceBean bean : list) {
            // 绑定数据
            View child = LayoutInflater.from(getContext()).inflate(R.layout.item_search_video_label, this, false);
            ImageView coverView = child.findViewById(R.id.ys_item_resource_img);
            TextView titleView = child.findViewById(R.id.ys_item_resource_name);
            TextView updateView = child.findViewById(R.id.ys_item_resource_time);
            TextView contentView = child.findViewById(R.id.ys_item_resource_cast);
            TextView countView = child.findViewById(R.id.ys_item_resource_play);
            View authorLayout = child.findViewById(R.id.ys_item_director_layout);
            TextView authorTag = child.findViewById(R.id.ys_item_director_title);
            TextView authorView = child.findViewById(R.id.ys_item_resource_director);
            TextView contentTag = child.findViewById(R.id.ys_item_resource_title);
            // 图片
            ImageLoader.load(coverView, bean.getCoverUrlV());
            titleView.setText(bean.getName());
            updateView.setText(bean.getScreenTimeToYear());
            // The play count view is always hidden in this list.
            countView.setVisibility(View.GONE);
            // 格式化内容
            if (bean.isMovieStyle()) {
                /*
                 * 电影相关的格式化。
                 */
                authorLayout.setVisibility(View.VISIBLE);
                authorTag.setText("导演：");
                authorView.setText(bean.getDirector());
                if (TextUtils.isEmpty(bean.getDirector())) {
                    authorView.setText("暂无导演信息");
                }
                contentTag.setText("主演：");
                contentView.setText(bean.getCast());
                if (TextUtils.isEmpty(bean.getCast())) {
                    contentView.setText("暂无演员信息");
                }
            } else if (bean.isArtsStyle()) {
                /*
                 * 综艺相关的格式化。
                 */
                authorLayout.setVisibility(View.GONE);
                contentTag.setText("主持人：");
                contentView.setText(bean.getDirector());
            } else {
                /*
                 * 其他类型相关。强制为隐藏编导信息
                 */
                authorLayout.setVisibility(View.GONE);
                contentTag.setText("主演：");
                contentView.setText(bean.getCast());
            }
            // 绑定事件
            child.setOnClickListener(v -> dispatchClick(bean, v));
            // add to container
            addView(child);
        }
    }


    private void dispatchClick(ResourceBean bean, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(bean);
        }
    }

    public void setOnItemClickListener(OnResourceClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnResourceClickListener {
        void onClick(ResourceBean item);
    }


}
