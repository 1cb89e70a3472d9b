/*
 * Shows local videos as a four-column vertical grid with at most one cell marked selected, and
 * hands the selected video to the caller. setData copies the list and installs a fresh adapter.
 * The adapter binds each cell through the view holder, which loads the thumbnail, formats the
 * duration and picks the selected or unselected mark by comparing its position with selectedIndex.
 * Tapping a cell moves selectedIndex and refreshes only the old and new cells. selectedIndex
 * starts at 0, is shared by the holder and getSelectedVideo, and setData leaves it unchanged.
 */
package com.lanrero.sdk.userupload.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.userupload.bean.LocalVideo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 用户发布作品之-选择视频时的视频列表
 */
public class LocalVideoListView extends FrameLayout {

    private RecyclerView recyclerView;

    private LocalVideoAdapter adapter;
    private List<LocalVideo> videos = new ArrayList<>();
    private int spanCount = 4;
    private int selectedIndex = 0;

    public LocalVideoListView(@NonNull Context context) {
        this(context, null);
    }

    public LocalVideoListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.common_recycler_view, this);
        recyclerView = findViewById(R.id.recycler_view);
        // The column count is read from spanCount only here, so changing the field afterwards does
        // not change the grid.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new LocalVideoSpacingDecoration());
        adapter = new LocalVideoAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, the two notifyItemChanged calls made on selection redraw the
        // marks in place without a change animation.
        recyclerView.setItemAnimator(null);
    }


    public LocalVideo getSelectedVideo() {
        // The range check turns an empty list or a stale index into null, e.g. selectedIndex 0
        // with no data returns null instead of throwing.
        return selectedIndex >= 0 && selectedIndex < videos.size() ? videos.get(selectedIndex) : null;
    }

    public void setData(List<LocalVideo> list) {
        // Copying keeps later edits to the caller's list out of the grid, and the new adapter
        // rebinds every cell. Because selectedIndex is not reset, the same position stays marked
        // in the new data.
        videos = new ArrayList<>(list);
        adapter = new LocalVideoAdapter();
        recyclerView.setAdapter(adapter);
    }


    class LocalVideoSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            // Half a dp on every side leaves one dp between neighbouring cells; the position read
            // above plays no part in the offsets.
            outRect.left = DensityUtils.dpToPx(getContext(), 0.5f);
            outRect.right = DensityUtils.dpToPx(getContext(), 0.5f);
            outRect.top = DensityUtils.dpToPx(getContext(), 0.5f);
            outRect.bottom = DensityUtils.dpToPx(getContext(), 0.5f);
        }
    }

    private class LocalVideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private ImageView markView;
        private TextView durationView;

        LocalVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover_view);
            markView = itemView.findViewById(R.id.mark_view);
            durationView = itemView.findViewById(R.id.duration_tv);
        }

        void bind(int position, LocalVideo video) {
            ImageLoader.load(coverView, video.getThumbPath());            
            durationView.setText(formatDuration(video.getDuration()));
            if (position == selectedIndex) {
                markView.setImageResource(R.mipmap.icon_video_selected);
            } else {
                markView.setImageResource(R.mipmap.icon_video_unselected);
            }
            itemView.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View v) {
            // The old index is saved first so that both the previously marked cell and the new one
            // are rebound; tapping the already selected cell notifies the same position twice.
            int lastSelectPos = selectedIndex;
            selectedIndex = position;

            adapter.notifyItemChanged(lastSelectPos);
            adapter.notifyItemChanged(selectedIndex);
        }

        String formatDuration(long millis) {
            // An hours field is added from one hour upward, e.g. 3,725,000 ms gives 01:02:05 and
            // 125,000 ms gives 02:05; HH is hour of day, so 24 hours or more wraps back to 00.
            String pattern = millis >= 3600000 ? "HH:mm:ss" : "mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // 时长按UTC格式化，避免时区偏移
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The long is boxed and formatted as an instant that many milliseconds after the
            // epoch, which in UTC reads as the elapsed time.
            return format.format(millis);
        }
    }

    private class LocalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing the parent with attachToRoot false gives the item RecyclerView layout params
            // without adding it to the parent.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_local_video, parent, false);

            RatioFrameLayout ratioFrameLayout = view.findViewById(R.id.radio_layout);
            // 宽度固定，高度按1:1比例
            ratioFrameLayout.setLockWidth(true);
            ratioFrameLayout.setRatio(1, 1);

            return new LocalVideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((LocalVideoViewHolder) holder).bind(position, videos.get(position));
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }
    }
}
