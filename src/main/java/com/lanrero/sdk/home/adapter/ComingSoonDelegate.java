/*
 * Renders type-4 modules as a horizontal timeline of upcoming resources, each showing a date
 * label, a follow button, a follower count and a cover. Lists longer than 20 are cut to 20, and a
 * footer card is added that reuses the same item layout with its content swapped for a
 * MoreDataFooter opening the schedule for the module's category. initView sets up the nested
 * RecyclerView once per holder, and convert builds a new wrapped adapter each time. The shared
 * item4_recyclerview field is reassigned at the start of convert before it is used.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.util.DateFormatUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.MoreDataFooter;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.schedule.ScheduleActivity;

import java.util.List;

public class ComingSoonDelegate implements ItemViewDelegate<VideoModuleBean> {
    private Context context;

    public ComingSoonDelegate(Context context) {
        this.context = context;
    }

    /**
     * Holds the list of whichever holder was set up or bound last, which is why convert re-reads
     * it from its own holder.
     */
    RecyclerView item4_recyclerview;

    @Override
    public void initView(com.zhy.adapter.recyclerview.base.ViewHolder holder, View itemView) {  // 填充项目中的控件
        item4_recyclerview = (RecyclerView) holder.getView(R.id.item4_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        item4_recyclerview.setLayoutManager(linearLayoutManager);
        item4_recyclerview.setHasFixedSize(true);
        item4_recyclerview.setNestedScrollingEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item4;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        return item.getType() == 4;
    }

    @Override
    public void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, VideoModuleBean videoModuleBean, int position) {
        holder.setText(R.id.v2_classify_title, videoModuleBean.getNickname());
        item4_recyclerview = (RecyclerView) holder.getView(R.id.item4_recyclerview);
        List<ResourceBean> fragList = videoModuleBean.getResourceBeanList();
        if (fragList != null && fragList.size() >= 1) {
            holder.getConvertView().setVisibility(View.VISIBLE);

            boolean isMoreList = false;
            if (fragList.size() > 20) {
                isMoreList = true;
                fragList = fragList.subList(0, 20);
            }

            com.zhy.adapter.recyclerview.CommonAdapter<ResourceBean> adapter = new com.zhy.adapter.recyclerview.CommonAdapter<ResourceBean>(context, R.layout.item_coming_soon, fragList) {
                @Override
                protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, ResourceBean item, int position) {

                    View leftLine = viewHolder.getView(R.id.time_line_left_view);
                    View rightLine = viewHolder.getView(R.id.time_line_right_view);
                    // getItemCount() is the inner adapter's count, capped at 20. With 3 items,
                    // position 0 shows only the right connector, position 1 shows both, and
                    // position 2 shows only the left one. A single item shows neither.
                    if (getItemCount() > 1) {
                        if (position == 0) {
                            leftLine.setVisibility(View.INVISIBLE);
                            rightLine.setVisibility(View.VISIBLE);
                        } else if (position == getItemCount() - 1) {
                            leftLine.setVisibility(View.VISIBLE);
                            rightLine.setVisibility(View.INVISIBLE);
                        } else {
                            leftLine.setVisibility(View.VISIBLE);
                            rightLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        leftLine.setVisibility(View.INVISIBLE);
                        rightLine.setVisibility(View.INVISIBLE);
                    }

                    // When there is no update text, the label falls back to a month-day date. The
                    // timestamp is in seconds and is multiplied by 1000 to give milliseconds.
                    String updateDes = item.getUpdateDes();
                    if (TextUtils.isEmpty(updateDes)) {
                        updateDes = DateFormatUtil
                                .formatMonthDay(item.getTimeStampSecond() * 1000L);
                    }
                    viewHolder.setText(R.id.time_str_tv, updateDes);

                    View favorView = viewHolder.getView(R.id.favor_bt);
                    ImageView favorImgView = viewHolder.getView(R.id.favor_img);
                    // The icon reflects the followed state at bind time.
                    if (item.isFollowed())
                        favorImgView.setImageResource(R.mipmap.icon_favor_bt_full);
                    else
                        favorImgView.setImageResource(R.mipmap.icon_favor_bt_normal);
                    favorView.setOnClickListener(v -> toggleFollow(item, v));

                    // The episode layout is hidden even though its text is still set, here to the
                    // follower count followed by a fixed suffix.
                    viewHolder.setVisible(R.id.ys_resource_episode_layout, false);
                    int followedCount = item.getFollowedCount();

                    TextView updateText = (TextView) viewHolder.getView(R.id.ys_resource_episode_text);
                    updateText.setText(followedCount + "人追剧");
                    viewHolder.setText(R.id.ys_resource_name_text, item.getName());
                    ImageView ivCover = viewHolder.getView(R.id.ys_resource_cover_img);
                    com.bumptech.glide.Glide.with(ivCover.getContext()).load(item.getCoverUrlV()).into(ivCover);

                    viewHolder.setOnClickListener(R.id.ys_resource_cover_img, v -> openDetail(item, v));
                }

                private void toggleFollow(ResourceBean item, View v) {
                    ResourceApi.toggleFollow(item);
                }

                private void openDetail(ResourceBean item, View view) {
                    YSDetailActivityN.startDetail((Activity) context, item);
                }
            };

            // The footer is inflated from the card layout itself so it matches a card's size. The
            // list is passed as the parent only to supply layout params, since attachToRoot is
            // false.
            View moreDataHeader = LayoutInflater.from(context).inflate(R.layout.item_coming_soon,
                    item4_recyclerview,
                    false);
            // The time, name and follow button are set INVISIBLE rather than GONE, so they keep
            // their space and the footer lines up with the cards.
            moreDataHeader.findViewById(R.id.time_layout).setVisibility(View.INVISIBLE);

            moreDataHeader.findViewById(R.id.ys_resource_name_text).setVisibility(View.INVISIBLE);
            moreDataHeader.findViewById(R.id.favor_bt).setVisibility(View.INVISIBLE);

            ViewGroup contentLayout = (ViewGroup) moreDataHeader.findViewById(R.id.ys_resource_content_layout);
            // The card's content area is emptied and replaced with a MoreDataFooter that fills it.
            contentLayout.removeAllViews();
            MoreDataFooter footer = new MoreDataFooter(context);
            contentLayout.addView(footer);
            footer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // A tap on the footer opens the schedule for the module's parent category id.
            footer.setOnClickListener(v -> openSchedule(videoModuleBean, v));

            com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<ResourceBean> headerAndFooterWrapper
                    = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(adapter);

            // The footer is attached only when the list was cut to 20, so shorter lists end at
            // their last card.
            if (isMoreList)
                headerAndFooterWrapper.addFootView(moreDataHeader);
            item4_recyclerview.setAdapter(headerAndFooterWrapper);
        } else {
            holder.getConvertView().setVisibility(View.GONE);
        }
    }

    private void openSchedule(VideoModuleBean videoModuleBean, View view) {
        // The context is cast to Activity, so this delegate must be built with an Activity.
        ScheduleActivity.startWithCategory((Activity) context, videoModuleBean.getParentTypeBean().getCategoryId());
    }
}
