/*
 * Shows one ResourceBean as a row of the video list: getContentLayoutId gives the row layout,
 * setData fills the cover, name, like and view count views, and a row click goes to the
 * VideoItemListener that setBaseListener stored.
 */
package com.lanrero.sdk.upuser.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.widget.ResourceLinearListView;

/**
 * 视频列表item持有者
 */
public class UpUserVideoListHolder extends ResourceLinearListView.BaseHolder {

    /**
     * Stays null until setBaseListener receives a VideoItemListener, so clicks before that do
     * nothing.
     */
    private VideoItemListener mListener;

    public UpUserVideoListHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.item_small_video_list;
    }

    /**
     * 数据展示
     */
    @Override
    public void setData(int pos, ResourceBean bean) {
        ImageView coverView = itemView.findViewById(R.id.cover_view);
        TextView nameView = itemView.findViewById(R.id.video_name);
        TextView likeCountView = itemView.findViewById(R.id.like_count_tv);
        TextView viewCountView = itemView.findViewById(R.id.view_count_tv);

        /* 数据填充 */
        ImageLoader.load(coverView, bean.getCoverUrlH());
        nameView.setText(bean.getName());
        // Appending "" turns the count into a string, e.g. 12 becomes "12".
        likeCountView.setText(bean.getLikedCount() + "");
        // The view count is always blanked, whatever the bean holds.
        viewCountView.setText("");

        // mListener is read when the row is clicked, not when it is bound, so a listener set after
        // setData still gets clicks; each setData call replaces the previous click handler with
        // one for the new bean.
        itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemClick(bean);
            }
        });
    }

    /**
     * 设置监听器
     */
    @Override
    public void setBaseListener(ResourceLinearListView.BaseListener listener) {
        // Listeners of any other BaseListener type are ignored and leave an earlier listener in
        // place.
        if (!(listener instanceof VideoItemListener)) {
            return;
        }
        this.mListener = (VideoItemListener) listener;
    }

    /**
     * 视频item点击回调
     */
    public interface VideoItemListener extends ResourceLinearListView.BaseListener {
        void onItemClick(ResourceBean bean);
    }

}
