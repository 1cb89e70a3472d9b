/*
 * Shows a horizontally scrolling row of resources, each as a cover image and a name. setData
 * copies the caller's list into items and refreshes the whole row. The inner adapter reads items
 * for its count and for each position, and each holder binds one resource and reports taps to the
 * listener. The listener field is read at tap time, so it can be set or replaced after the data.
 */
package com.lanrero.phone.mine.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.phone.R;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面的横向播放记录列表：封面加名称
 */
public class PlayRecordListViewH extends RecyclerView {

    /**
     * Owned by this view: only setData changes it, and the adapter reads it by position.
     */
    private final List<ResourceBean> items = new ArrayList<>();
    private final RecordAdapter adapter = new RecordAdapter();
    private OnItemClickListener itemClickListener;

    public PlayRecordListViewH(@NonNull Context context) {
        this(context, null);
    }

    public PlayRecordListViewH(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayRecordListViewH(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Horizontal and not reversed, so the first item sits at the start edge.
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        setAdapter(adapter);
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the rows.
     */
    public void setData(List<ResourceBean> resources) {
        items.clear();
        if (resources != null) {
            items.addAll(resources);
        }
        // Rebinds every row, since the whole list may have changed; a null or empty input leaves
        // the row empty.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ResourceBean resource);
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecordHolder> {

        @NonNull
        @Override
        public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_record_h, parent, false);
            return new RecordHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class RecordHolder extends RecyclerView.ViewHolder {

        private final ImageView coverImage;
        private final TextView nameText;

        RecordHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.play_record_item_cover);
            nameText = itemView.findViewById(R.id.play_record_item_name);
        }

        void bind(final ResourceBean resource) {
            // The horizontal cover fits the row; the vertical one is the fallback.
            String cover = TextUtils.isEmpty(resource.getCoverUrlH()) ? resource.getCoverUrlV() : resource.getCoverUrlH();
            ImageLoader.load(coverImage, cover, R.mipmap.ic_video_cover_h);
            nameText.setText(resource.getName());

            // Holders are reused, so a new listener is set on each bind; it captures this row's
            // resource, so a recycled view never reports the item it showed before.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows can be tapped before any listener is set; the tap is then ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(resource);
                    }
                }
            });
        }
    }
}
