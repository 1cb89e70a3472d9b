/*
 * Shows a resource's episodes as a five-column grid of name cells under a header with the episode
 * counts. setData collects the episode strings into episodeNames, finds the index to highlight,
 * and refreshes the adapter. Tapping a cell notifies the listener first. In download mode the tap
 * then records the index and shows a mark; otherwise it moves the highlight by refreshing the old
 * cell and the new one. setIsDownloadList sets download mode and toggles the download container at
 * the same time. The click handlers call the listener without a null check, so setOnEventListener
 * must be called before the user can tap.
 */
package com.lanrero.sdk.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TVEpisodeGridView extends FrameLayout {
    private View closeButton;
    private TextView infoView;
    private RecyclerView recyclerView;
    private TVEpisodeAdapter adapter;
    /**
     * Only the episode strings are kept, and the listener receives only the position.
     */
    private List<String> episodeNames = new ArrayList<>();
    private boolean downloadList;
    /**
     * Holds the grid positions, not video ids, tapped in download mode. They are never cleared, so
     * a mark stays on the same position after a later setData.
     */
    private HashSet<Integer> downloadedIndexes;
    private ViewGroup downloadContainer;

    public interface TVEpisodeGridEventListener {
        void onCloseClick();
        void onItemClick(int position);
    }

    /**
     * -1 means no cell is highlighted; setData resets it for each new list.
     */
    private int selectedIndex = -1;
    /**
     * Starts as px36_sp. setData switches it to px30_sp when any episode string contains "-".
     */
    private float itemTextSize;

    private TVEpisodeGridEventListener listener;

    public TVEpisodeGridView(Context context) {
        this(context, null);
    }

    public TVEpisodeGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVEpisodeGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        // Read before initViews so the value is ready before the adapter is created.
        itemTextSize = getResources().getDimensionPixelSize(R.dimen.px36_sp);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.ys_view_resource_episode_tv, this);
        closeButton = findViewById(R.id.ys_episode_view_close_bt);
        infoView = findViewById(R.id.ys_episode_view_info);
        recyclerView = findViewById(R.id.ys_episode_view_list);
        downloadContainer = findViewById(R.id.ll_my_download);

        downloadedIndexes = new HashSet<>();

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
            }
        });
        // The span count of 5 must match the `position < 5` check in TVGridSpacingDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.addItemDecoration(new TVGridSpacingDecoration());
        adapter = new TVEpisodeAdapter();
        recyclerView.setAdapter(adapter);

    }

    public void setData(ResourceBean resourceBean) {

        // The header text follows the same rules as ArtsEpisodeListView: only the current text
        // when the resource has ended, otherwise "current/total", or the total alone when the
        // current text is empty.
        if (resourceBean.isEnd()) {
            infoView.setText(resourceBean.getEpisodeNowFormat());
        } else {
            String nowStr = resourceBean.getEpisodeNowFormat();
            if (TextUtils.isEmpty(nowStr)) {
                infoView.setText(resourceBean.getEpisodeAllFormat());
            } else {
                infoView.setText(nowStr + "/" + resourceBean.getEpisodeAllFormat());
            }
        }

        List<VideoInfoBean> videoInfoBeans = resourceBean.getVideoList();
        // A null or empty list returns early and keeps the previous cells and highlight.
        if (videoInfoBeans == null || videoInfoBeans.size() <= 0)
            return;

        episodeNames = new ArrayList<>();
        itemTextSize = getResources().getDimensionPixelSize(R.dimen.px36_sp);
        selectedIndex = -1;
        // There is no break, so the last match wins. Episodes "1", "2", "2" with current "2" give
        // selectedIndex 2.
        for (int i = 0; i < videoInfoBeans.size(); i++) {
            if (TextUtils.equals(videoInfoBeans.get(i).getEpisode(), resourceBean.getEpisode())) {
                selectedIndex = i;
            }
            // getEpisode() is dereferenced here, so each video needs a non-null episode string.
            // Episodes "1", "2", "3-4" switch the size to px30_sp at the third, and nothing sets
            // it back within the loop.
            if (videoInfoBeans.get(i).getEpisode().contains("-")) {
                itemTextSize = getResources().getDimensionPixelSize(R.dimen.px30_sp);
            }
            episodeNames.add(videoInfoBeans.get(i).getEpisode());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnEventListener(TVEpisodeGridEventListener listener) {
        this.listener = listener;
    }

    public void setIsDownloadList(boolean isDownload) {
        this.downloadList = isDownload;
        // Unlike ArtsEpisodeListView, the container visibility is applied as soon as the mode is
        // set.
        downloadContainer.setVisibility(isDownload ? VISIBLE : GONE);
    }

    private class TVEpisodeViewHolder extends RecyclerView.ViewHolder {
        public TVEpisodeViewHolder(View itemView) {
            super(itemView);
        }

        void bind(String name, final int position) {
            TextView nameView = itemView.findViewById(R.id.tv_video_name);
            ImageView ivNext = itemView.findViewById(R.id.iv_video_download_mark);
            nameView.setText(name);
            if (position == selectedIndex) {
                nameView.setTextColor(Color.parseColor("#ff6c87"));
            } else {
                nameView.setTextColor(Color.parseColor("#1a1b1c"));
            }
            // Hiding the mark explicitly clears one a recycled holder may still show from another
            // position.
            if (downloadList && downloadedIndexes.contains(position)) {
                ivNext.setVisibility(VISIBLE);
            } else {
                ivNext.setVisibility(GONE);
            }
            // The handler is attached to the name view, and it captures the position of this bind.
            nameView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the local highlight or mark changes.
                    listener.onItemClick(position);

                    if (downloadList) {
                        downloadedIndexes.add(position);
                        ivNext.setVisibility(VISIBLE);
                    } else {
                        // With selectedIndex 3 and a tap on 7, tmp becomes 3 and selectedIndex 7,
                        // and cells 3 and 7 are rebound so only 7 stays highlighted.
                        int tmp = selectedIndex;
                        selectedIndex = position;
                        adapter.notifyItemChanged(tmp);
                        adapter.notifyItemChanged(selectedIndex);
                    }
                }
            });
        }
    }

    private class TVEpisodeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TVEpisodeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ys_item_tv_episode, parent, false));
        }

        @Override
        public int getItemCount() {
            // The grid is sized from episodeNames, which only setData replaces.
            return episodeNames.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TVEpisodeViewHolder)holder).bind(episodeNames.get(position), position);
        }
    }

    private class TVGridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = layoutParams.getViewAdapterPosition();

            // With 5 spans, positions 0 to 4 form the first row and get top spacing. Bottom
            // spacing on every cell gives equal gaps between rows, and px12_dp on each side gives
            // twice that between neighboring cells and single spacing at the edges.
            if (position < 5) {
                outRect.top = getResources().getDimensionPixelSize(R.dimen.px24_dp);
            }
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.px24_dp);
            outRect.left = getResources().getDimensionPixelSize(R.dimen.px12_dp);
            outRect.right = getResources().getDimensionPixelSize(R.dimen.px12_dp);
        }
    }
}
