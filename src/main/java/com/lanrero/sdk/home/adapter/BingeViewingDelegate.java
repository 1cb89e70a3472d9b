/*
 * Renders type-2 modules as a titled horizontal strip of resource cards, showing up to 20 of them.
 * When there are more than 20, a MoreDataFooter at the end opens the favorites screen. initView
 * configures the nested RecyclerView once per holder, and convert builds a fresh CommonAdapter,
 * wrapped in a HeaderAndFooterWrapper, on every bind. Card taps open the detail screen for that
 * resource.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.MoreDataFooter;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.favor.FavorActivity;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;

import java.util.List;

public class BingeViewingDelegate implements ItemViewDelegate<VideoModuleBean> {
    private Context context;

    public BingeViewingDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void initView(com.zhy.adapter.recyclerview.base.ViewHolder holder, View itemView) {  // 填充项目中的控件
        RecyclerView item2Recyclerview = (RecyclerView) holder.getView(R.id.item2_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Auto-measure with horizontal orientation lets the strip size itself to its cards inside
        // the outer list.
        linearLayoutManager.setAutoMeasureEnabled(true);
        item2Recyclerview.setLayoutManager(linearLayoutManager);
        item2Recyclerview.setHasFixedSize(true);
        // Nested scrolling is off, so horizontal drags in this strip do not drive the outer list's
        // scrolling.
        item2Recyclerview.setNestedScrollingEnabled(false);
        // Adds a 3 dp gap between cards, converted to pixels for the current screen density.
        item2Recyclerview.addItemDecoration(new SpacingItemDecoration(DensityUtils.dp2px(context, 3.0f)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item2;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        return item.getType() == 2;
    }

    @Override
    public void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, VideoModuleBean videoModuleBean, int position) {
        RecyclerView item2Recyclerview = (RecyclerView) holder.getView(R.id.item2_recyclerview);
        holder.setText(R.id.v2_classify_title, videoModuleBean.getNickname());
        List<ResourceBean> fragList = videoModuleBean.getResourceBeanList();
        // A null or empty list hides the whole item view, and a later bind with data makes it
        // visible again.
        if (fragList != null && fragList.size() >= 1) {
            holder.getConvertView().setVisibility(View.VISIBLE);

            boolean isMoreList = false;
            // Example: 25 resources show the first 20 plus the more footer, while exactly 20 show
            // all 20 and no footer. subList is a view over the module's own list.
            if (fragList.size() > 20) {
                isMoreList = true;
                fragList = fragList.subList(0, 20);
            }

            com.zhy.adapter.recyclerview.CommonAdapter<ResourceBean> adapter = new com.zhy.adapter.recyclerview.CommonAdapter<ResourceBean>(context, R.layout.item_binge_viewing, fragList) {
                @Override
                protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, ResourceBean item, int position) {

                    // The score is stored in tenths. For example, 85 is shown as "8.5".
                    viewHolder.setText(R.id.ys_resource_score_num, item.getScore() / 10.0f + "");

                    String updateDes = item.getEpisodeNowFormat();
                    TextView updateText = (TextView) viewHolder.getView(R.id.ys_resource_episode_text);
                    // Text is set when the update text is non-empty, otherwise cleared.
                    if (!TextUtils.isEmpty(updateDes))
                        updateText.setText(updateDes);
                    else
                        updateText.setText("");

                    viewHolder.setText(R.id.ys_resource_name_text, item.getName());

                    // The introduction row is hidden when the text is empty and shown otherwise,
                    // so recycled cards do not keep stale text.
                    if (TextUtils.isEmpty(item.getIntroduce())) {
                        viewHolder.setVisible(R.id.ys_resource_introduce, false);
                    } else {
                        viewHolder.setVisible(R.id.ys_resource_introduce, true);
                        viewHolder.setText(R.id.ys_resource_introduce, item.getIntroduce());
                    }

                    ImageView ivCover = viewHolder.getView(R.id.ys_resource_cover_img);
                    // Glide loads the resource's vertical cover into the card image, scoped to
                    // that view's context.
                    com.bumptech.glide.Glide.with(ivCover.getContext()).load(item.getCoverUrlV()).into(ivCover);

                    viewHolder.setOnClickListener(R.id.ys_resource_cover_img, v -> openDetail(item, v));
                }

                private void openDetail(ResourceBean item, View view) {
                    // The context is cast to Activity here, so this delegate must be built with an
                    // Activity.
                    YSDetailActivityN.startDetail((Activity) context, item);
                }
            };

            MoreDataFooter moreDataHeader = new MoreDataFooter(context);
            // The footer is sized 122 by 78 dp, converted to pixels.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    DensityUtils.dp2px(context, 122.0f),
                    DensityUtils.dp2px(context, 78.0f));
            moreDataHeader.setLayoutParams(lp);
            moreDataHeader.setOnClickListener(v -> openFavorites(v));

            com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<ResourceBean> headerAndFooterWrapper
                    = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(adapter);
            // The footer is added only when the list was cut to 20.
            if (isMoreList)
                headerAndFooterWrapper.addFootView(moreDataHeader);
            item2Recyclerview.setAdapter(headerAndFooterWrapper);
        } else {
            holder.getConvertView().setVisibility(View.GONE);
        }
    }

    private void openFavorites(View v) {
        FavorActivity.start((Activity) context);
    }
}
