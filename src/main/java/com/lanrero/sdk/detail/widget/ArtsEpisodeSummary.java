/*
 * Shows up to three episode previews of a resource in fixed slots inflated from a layout. setData
 * fills the first min(3, list size) slots, colors the name that matches the resource's current
 * episode, and gives each slot a click handler that reports its index and bean. Slots past the
 * list size are not touched by setData, so they keep whatever visibility and content the layout or
 * an earlier call left.
 */
package com.lanrero.sdk.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.widget.ResourceInfoView;

import java.util.List;

public class ArtsEpisodeSummary extends FrameLayout {
    public interface ArtsEpisodeSummaryItemClickListener {
        void onItemClick(int index, VideoInfoBean videoInfoBean);
    }

    /**
     * These three arrays run in parallel, indexed by slot 0 to 2, and their length matches the
     * bound of 3 in setData.
     */
    private View[] episodeLayouts = new View[3];
    private ResourceInfoView[] subInfoViews = new ResourceInfoView[3];
    private TextView[] subNameViews = new TextView[3];

    private ArtsEpisodeSummaryItemClickListener listener;

    public ArtsEpisodeSummary(Context context) {
        this(context, null);
    }

    public ArtsEpisodeSummary(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArtsEpisodeSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.ys_view_arts_episode_summary, this);
        episodeLayouts[0] = findViewById(R.id.ys_arts_episode1_layout);
        episodeLayouts[1] = findViewById(R.id.ys_arts_episode2_layout);
        episodeLayouts[2] = findViewById(R.id.ys_arts_episode3_layout);
        subInfoViews[0] = findViewById(R.id.ys_arts_sub1_view);
        subInfoViews[1] = findViewById(R.id.ys_arts_sub2_view);
        subInfoViews[2] = findViewById(R.id.ys_arts_sub3_view);
        subNameViews[0] = findViewById(R.id.ys_arts_sub1_name);
        subNameViews[1] = findViewById(R.id.ys_arts_sub2_name);
        subNameViews[2] = findViewById(R.id.ys_arts_sub3_name);
        // The aspect ratio is set once here rather than on every setData.
        subInfoViews[0].setAspectRatio(260, 150);
        subInfoViews[1].setAspectRatio(260, 150);
        subInfoViews[2].setAspectRatio(260, 150);
    }

    public void setData(final ResourceBean resourceBean) {
        // The list is used without a null check, so setData expects getVideoList to return a list.
        final List<VideoInfoBean> videoInfoBeans = resourceBean.getVideoList();
        // A list of 5 fills slots 0, 1 and 2; a list of 2 fills slots 0 and 1 only.
        for (int i = 0; i < videoInfoBeans.size() && i < 3; i++) {
            episodeLayouts[i].setVisibility(VISIBLE);
            subInfoViews[i].setVideoData(videoInfoBeans.get(i));
            subInfoViews[i].showEpisodeOnly();
            subNameViews[i].setText(videoInfoBeans.get(i).getName());

            // The index is copied into a final local so the anonymous listener can capture it.
            // Each call replaces the slot's previous listener.
            final int finalI = i;
            episodeLayouts[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(finalI, videoInfoBeans.get(finalI));
                    }
                }
            });

            // There is no break here, so every matching slot is highlighted. A slot that does not
            // match is reset to the default color, which clears a highlight from an earlier call.
            if (TextUtils.equals(resourceBean.getEpisode(), videoInfoBeans.get(i).getEpisode())) {
                subNameViews[i].setTextColor(Color.parseColor("#ff6c87"));
            } else {
                subNameViews[i].setTextColor(Color.parseColor("#262626"));
            }
        }
    }


    public void setOnItemClickListener(ArtsEpisodeSummaryItemClickListener listener) {
        this.listener = listener;
    }
}
