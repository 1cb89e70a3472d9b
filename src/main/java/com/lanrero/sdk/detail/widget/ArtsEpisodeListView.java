/*
 * Shows a resource's episodes as a vertical list under a header that summarizes the episode
 * counts. setData copies the resource's video list into videoList, picks the row whose episode
 * matches the resource's current episode, and refreshes the adapter, which binds each row through
 * ArtsEpisodeViewHolder. Row taps and the close button are reported to the registered listener. In
 * download mode a tap also records the video id in downloadedIds, so the row keeps its mark when
 * it is rebound. setIsDownloadList must be called before setOnEventListener, because
 * setOnEventListener reads downloadList to show or hide the download container.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.widget.ResourceInfoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ArtsEpisodeListView extends FrameLayout {
    /**
     * Holds the ids of videos tapped while in download mode. Ids are only added, never removed, so
     * a mark reappears for the same id after a later setData.
     */
    private HashSet<Long> downloadedIds;
    /**
     * Read at bind and click time only; changing it does not rebind rows that are already on
     * screen.
     */
    private boolean downloadList;
    /**
     * Its visibility is updated only inside setOnEventListener.
     */
    private ViewGroup downloadContainer;

    public interface ArtsEpisodeListEventListener {
        void onCloseClick();

        void onItemClick(int position, VideoInfoBean videoInfoBean);
    }

    private TextView titleView;
    private TextView infoView;
    private ImageView closeButton;
    private RecyclerView recyclerView;
    private ArtsEpisodeAdapter adapter;
    /**
     * setData replaces this with a new list holding the same beans, so later changes to the
     * resource's own list do not reach the adapter.
     */
    private List<VideoInfoBean> videoList = new ArrayList<>();

    /**
     * -1 means no row is highlighted. setData resets this for each new list, so it stays -1 when
     * no episode matches.
     */
    private int selectedIndex = -1;

    private ArtsEpisodeListEventListener listener;

    public ArtsEpisodeListView(Context context) {
        this(context, null);
    }

    public ArtsEpisodeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtsEpisodeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The layout must be inflated before the findViewById calls below can find anything;
        // TVEpisodeGridView inflates the same layout.
        inflate(getContext(), R.layout.ys_view_resource_episode_tv, this);
        titleView = findViewById(R.id.ys_episode_view_title);
        infoView = findViewById(R.id.ys_episode_view_info);
        closeButton = findViewById(R.id.ys_episode_view_close_bt);
        recyclerView = findViewById(R.id.ys_episode_view_list);
        downloadContainer = findViewById(R.id.ll_my_download);
        downloadedIds = new HashSet<>();

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick();
                }
            }
        });

        // Adds top spacing above the first row only and bottom spacing under every row, so all
        // gaps are the same size.
        recyclerView.addItemDecoration(new ArtsEpisodeSpacingDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new ArtsEpisodeAdapter();
        recyclerView.setAdapter(adapter);

    }

    /**
     * The header shows only the current-count text once the resource has ended. Otherwise it joins
     * the two texts, e.g. current "A" and total "B" give "A/B", and it falls back to the total
     * alone when the current text is empty.
     */
    public void setData(ResourceBean resourceBean) {
        titleView.setText("往期节目");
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
        // A null or empty list returns before videoList and selectedIndex are touched, so the
        // previous rows and highlight stay while the header has already changed.
        if (videoInfoBeans == null || videoInfoBeans.size() <= 0)
            return;

        videoList = new ArrayList<>();
        videoList.addAll(videoInfoBeans);
        selectedIndex = -1;
        // The break keeps the first match. TextUtils.equals treats two nulls as equal, so a null
        // current episode matches the first video whose episode is null.
        for (int i = 0; i < videoList.size(); i++) {
            if (TextUtils.equals(resourceBean.getEpisode(), videoList.get(i).getEpisode())) {
                selectedIndex = i;
                break;
            }
        }
        // A full refresh is used because both the rows and the highlighted position may have
        // changed.
        adapter.notifyDataSetChanged();
    }

    public void setIsDownloadList(boolean isDownloadList) {
        this.downloadList = isDownloadList;
    }

    public void setOnEventListener(ArtsEpisodeListEventListener listener) {
        this.listener = listener;
        // With the default false, the container is hidden unless setIsDownloadList(true) ran
        // first.
        downloadContainer.setVisibility(downloadList ? VISIBLE : GONE);
    }

    private class ArtsEpisodeViewHolder extends RecyclerView.ViewHolder {

        ArtsEpisodeViewHolder(View itemView) {
            super(itemView);
        }

        void bind(final VideoInfoBean videoInfoBean, final int position) {
            // Child views are looked up again on every bind instead of being cached in the holder.
            ResourceInfoView subInfoView = itemView.findViewById(R.id.ys_arts_sub_img_view);
            TextView subNameView = itemView.findViewById(R.id.ys_arts_sub_name_view);
            ImageView ivNext = itemView.findViewById(R.id.iv_video_download_mark);
            subNameView.setText(videoInfoBean.getName());
            // No click handler changes selectedIndex, so the highlight moves only when setData is
            // called.
            if (position == selectedIndex) {
                subNameView.setTextColor(Color.parseColor("#ff6c87"));
            } else {
                subNameView.setTextColor(Color.parseColor("#1a1b1c"));
            }
            subInfoView.setAspectRatio(260, 150);
            subInfoView.setVideoData(videoInfoBean);
            subInfoView.showEpisodeOnly();
            // Hiding the mark explicitly matters because holders are recycled and may still show a
            // mark from an earlier row.
            if (downloadList && downloadedIds.contains(videoInfoBean.getId())) {
                ivNext.setVisibility(VISIBLE);
            } else {
                ivNext.setVisibility(GONE);
            }

            // The click handler captures the bean and position of this bind, and a rebind replaces
            // it.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is recorded and the mark shown at once, without a rebind, before the
                    // listener is told.
                    if (downloadList) {
                        downloadedIds.add(videoInfoBean.getId());
                        ivNext.setVisibility(VISIBLE);
                    }

                    if (listener != null) {
                        listener.onItemClick(position, videoInfoBean);
                    }
                }
            });
        }
    }

    /**
     * The adapter is declared with a raw type, so onBindViewHolder must cast the holder.
     */
    private class ArtsEpisodeAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ArtsEpisodeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ys_item_arts_episode, parent, false));
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ArtsEpisodeViewHolder)holder).bind(videoList.get(position), position);
        }
    }

    private class ArtsEpisodeSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The position comes from the item's layout params, so spacing follows the adapter
            // position rather than the child's index among the visible views.
            int position = layoutParams.getViewAdapterPosition();

            if (position == 0) {
                outRect.top = getResources().getDimensionPixelSize(R.dimen.px30_dp);
            }
            outRect.bottom = getResources().getDimensionPixelSize(R.dimen.px30_dp);
        }
    }
}
