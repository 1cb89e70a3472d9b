/*
 * Overlay that lists the videos of a ResourceBean so the user can switch to another one.
 * setResourceBean chooses a three-column grid for TV style or a vertical list, then refreshes the
 * adapter. The adapter reads the bean's video list at bind time. Each row highlights the current
 * episode and reports taps to the callback, while taps on the view itself hide it.
 */
package com.lanrero.sdk.player.subview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

/**
 * 换视频的自定义布局
 */
public class VideoChangeVideoCustom extends LinearLayout {
    private RecyclerView recyclerView;
    private VideoAdapter adapter;
    /**
     * The adapter reads this field each time it counts or binds, so the list is empty until
     * setResourceBean is called.
     */
    private ResourceBean resourceBean;
    private OnVideoSelectedListener callback;

    public VideoChangeVideoCustom(Context context) {
        this(context, null);
    }

    public VideoChangeVideoCustom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoChangeVideoCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setOnClickListener(this::hide);
    }

    private void hide(View view) {
        setVisibility(View.GONE);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.custom_video_change_view, this);
        recyclerView = findViewById(R.id.list_video_change);
        recyclerView.setItemAnimator(null);
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setCallback(OnVideoSelectedListener listener) {
        this.callback = listener;
    }

    public void setResourceBean(ResourceBean resourceBean) {
        this.resourceBean = resourceBean;
        LinearLayoutManager lm;
        // GridLayoutManager extends LinearLayoutManager, which lets one variable hold either
        // manager.
        if (resourceBean.isTVStyle()) {
            lm = new GridLayoutManager(getContext(), 3);
        } else {
            lm = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(lm);
        // The adapter keeps no list of its own, so this call makes it re-read resourceBean on the
        // next layout.
        adapter.notifyDataSetChanged();
    }

    private class VideoAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_video_player_change, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            // Positions index directly into getVideoList(), so the list must not change size
            // without another notify call.
            videoViewHolder.bind(resourceBean.getVideoList().get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 before any bean is set, so no row is bound against a null bean.
            if (resourceBean != null) {
                return resourceBean.getVideoList().size();
            }
            return 0;
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_video_name);
        }

        void bind(final VideoInfoBean video) {
            if (video != null) {
                titleView.setText(video.getEpisode());
            }
            // A row is selected when its episode string equals the current video's episode, and a
            // null entry is never selected.
            if (video != null && video.getEpisode().equals(resourceBean.getCurrentVideo().getEpisode())) {
                titleView.setSelected(true);
            } else {
                titleView.setSelected(false);
            }
            // The callback is read on each click, so a listener set after binding still receives
            // taps. The video passed to it may be null.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onVideoSelected(video);
                    }
                }
            });
        }
    }

    public interface OnVideoSelectedListener {
        void onVideoSelected(VideoInfoBean infoBean);
    }
}
