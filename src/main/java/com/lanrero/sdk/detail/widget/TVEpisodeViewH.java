/*
 * Shows a horizontally scrolling row of episode labels built from a resource's video list, and
 * highlights the selected one. setData copies each video's episode string into episodes, records
 * which one matches the resource's current episode, picks one text size for the whole row and
 * refreshes the adapter. The adapter builds TextViews in code, and each bind reads the outer
 * view's shared episodes, selectedIndex and textSize fields. A tap moves selectedIndex, redraws
 * every item and then reports the tapped position to the registered listener.
 */
package com.lanrero.sdk.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

import java.util.ArrayList;
import java.util.List;

public class TVEpisodeViewH extends FrameLayout {

    private EpisodeAdapter adapter;
    /**
     * Episode labels in video-list order; setData replaces the whole list instead of changing it
     * in place.
     */
    private List<String> episodes = new ArrayList<>();
    /**
     * Adapter position drawn in the highlight color; -1 means none, which is what remains when no
     * video's episode equals the resource's episode.
     */
    private int selectedIndex = -1;
    private OnItemClickListener itemClickListener;
    /**
     * Pixel size shared by every item; bind reapplies it so that recycled views follow the latest
     * setData.
     */
    private float textSize = getResources().getDimensionPixelSize(R.dimen.px36_sp);

    public TVEpisodeViewH(@NonNull Context context) {
        this(context, null);
    }

    public TVEpisodeViewH(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVEpisodeViewH(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRecyclerView();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        addView(recyclerView);
        // Items run left to right in a single row that scrolls horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        recyclerView.addItemDecoration(new EpisodeItemDecoration());

        adapter = new EpisodeAdapter();
        recyclerView.setAdapter(adapter);
    }


    public void setData(ResourceBean resourceBean) {
        List<VideoInfoBean> videoList = resourceBean.getVideoList();
        // A null or empty list leaves the previous episodes, selection and text size on screen
        // untouched.
        if (videoList == null || videoList.size() <= 0) {
            return;
        }
        // Reset to the default size on each call so that a smaller size chosen for an earlier list
        // does not carry over.
        textSize = getResources().getDimensionPixelSize(R.dimen.px36_sp);
        episodes = new ArrayList<>();
        selectedIndex = -1;
        for (int i = 0; i < videoList.size(); i++) {
            // The loop keeps going after a match, so if several videos share the resource's
            // episode, the last one wins.
            if (TextUtils.equals(videoList.get(i).getEpisode(), resourceBean.getEpisode())) {
                selectedIndex = i;
            }
            // A single label containing "-" shrinks the text for all labels, so the row keeps one
            // size.
            if (videoList.get(i).getEpisode().contains("-")) {
                textSize = getResources().getDimensionPixelSize(R.dimen.px30_sp);
            }
            episodes.add(videoList.get(i).getEpisode());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private class EpisodeAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {

        @NonNull
        @Override
        public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            textView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.px116_dp));
            textView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.px116_dp));
            textView.setBackgroundColor(Color.parseColor("#f7f9fb"));
            textView.setGravity(Gravity.CENTER);
            // Text size is set when a holder is created and applied again on every bind.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            return new EpisodeViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodeViewHolder holder, int position) {
            holder.bind(episodes.get(position), position);
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }
    }

    private class EpisodeViewHolder extends RecyclerView.ViewHolder {

        EpisodeViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The click listener captures position, so a tap reports the index this holder was last
         * bound at.
         */
        void bind(String title, int position) {
            TextView textView = (TextView) itemView;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText(title);
            if (position == selectedIndex) {
                textView.setTextColor(Color.parseColor("#ff6c87"));
            } else {
                textView.setTextColor(Color.parseColor("#1a1b1c"));
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is set before the refresh so that the rebind colors the tapped
                    // item and clears the old one.
                    selectedIndex = position;
                    // A full refresh is used because both the previously selected item and the
                    // newly selected item need new colors.
                    adapter.notifyDataSetChanged();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }


    class EpisodeItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getViewAdapterPosition();
            int pi = getResources().getDimensionPixelSize(R.dimen.px24_dp);
            // Only the first item also gets a leading gap, while every item gets a trailing one;
            // with 24px, a two-item row reads gap, item, gap, item, gap.
            if (position == 0) {
                outRect.left = pi;
            }
            outRect.right = pi;
        }
    }

    /**
     * Callback for taps on an episode, given its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
