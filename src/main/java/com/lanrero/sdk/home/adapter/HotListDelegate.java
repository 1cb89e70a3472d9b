/*
 * Binds a type-3 home module into a horizontal row of ranking cards, one per sub-module. Each card
 * takes a colour scheme from a three-entry cycle and shows its category name. It also holds a
 * vertical nested list of at most three resources, each with a rank badge, score, cast, cover and
 * follow toggle. Tapping a resource opens its detail screen under the parent module's category;
 * the card's "all" button opens the hot list for that sub-module's category. Every sub-module gets
 * a card, with no cap and no footer.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.home.HotListActivity;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.framework.response.HttpResponse;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

/**
 * 热播列表
 */
public class HotListDelegate implements ItemViewDelegate<VideoModuleBean> {
    /**
     * Reassigned by each initView, so it refers to the last created holder; convert reads the view
     * from the holder.
     */
    RecyclerView recyclerView;
    private Context context;
    /**
     * Three fixed schemes, each holding a background colour, title colour, "all" text colour and
     * arrow icon; cards cycle through them by position.
     */
    private HotListStyle[] styles = new HotListStyle[]{
            new HotListStyle("#F9F5F6", "#FF759E", "#FF759E", R.mipmap.ic_all_hot_list_arrow_red),
            new HotListStyle("#F3F6F8", "#2D85D2", "#2D85D2", R.mipmap.ic_all_hot_list_arrow_blue),
            new HotListStyle("#F9F7F3", "#F89702", "#F89702", R.mipmap.ic_all_hot_list_arrow_yellow),
    };

    public HotListDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void initView(ViewHolder holder, View itemView) {
        recyclerView = (RecyclerView) holder.getView(R.id.item3_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Runs once per created holder, so each row gets a single 3dp spacing decoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(context, 3)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item3;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        return item.getType() == 3;
    }

    @Override
    public void convert(ViewHolder holder, VideoModuleBean module, int p) {
        holder.setText(R.id.v2_classify_title, module.getNickname());
        // A new outer adapter is built on each bind over module.getList() as given.
        CommonAdapter adapter = new CommonAdapter<VideoModuleBean.SubVideoModuleBean>(context, R.layout.item_hot_list, module.getList()) {
            @Override
            protected void convert(ViewHolder holder, VideoModuleBean.SubVideoModuleBean videoModule, int p) {
                // Cycle example: positions 0, 1 and 2 use schemes 0, 1 and 2; position 4 uses
                // scheme 1, because 4 % 3 = 1.
                HotListStyle style = styles[p % styles.length];

                // Each card owns a vertical inner list, and its layout manager is rebuilt every
                // time the card is bound.
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_hot_recyclerview);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                // Nested scrolling is off, so the inner list does not take part in the parent's
                // nested scrolling.
                recyclerView.setNestedScrollingEnabled(false);

                View root = holder.getView(R.id.root);
                root.setBackgroundColor(style.backgroundColor);
                // The category name and its colour are written only when getSmallTypeBean() is
                // non-null.
                if (videoModule.getSmallTypeBean() != null) {
                    TextView tvCategoryName = (TextView) holder.getView(R.id.category_name_tv);
                    tvCategoryName.setTextColor(style.titleColor);
                    tvCategoryName.setText(videoModule.getCategoryName());
                }
                // Shows at most three resources: a list of 5 shows indices 0 to 2, and a list of 2
                // shows both. subList is a view over the sub-module's own list.
                int count = Math.min(3, videoModule.getResourceBeanList().size());
                CommonAdapter childAdapter = new CommonAdapter<ResourceBean>(mContext, R.layout.item_hot_list_child, videoModule.getResourceBeanList().subList(0, count)) {
                    @Override
                    protected void convert(ViewHolder viewholder, ResourceBean resourceBean, int position) {
                        viewholder.setText(R.id.name_view, resourceBean.getName());
                        // Score is in tenths: 73 shows as "7.3".
                        viewholder.setText(R.id.ys_resource_score_num, resourceBean.getScore() / 10f + "");
                        viewholder.setText(R.id.info_view, "演员：" + resourceBean.getCast());
                        TextView numView = (TextView) viewholder.getView(R.id.num_view);
                        // Text is cleared first so the badge images for the first three ranks are
                        // not overlaid with a number left from an earlier bind.
                        numView.setText("");
                        // Positions 0, 1 and 2 get the first, second and third badge images. Any
                        // later position gets a plain background with its 1-based number; position
                        // 3 would show "4".
                        if (position == 0) {
                            numView.setBackgroundResource(R.mipmap.ic_hot_list_1);

                        } else if (position == 1) {
                            numView.setBackgroundResource(R.mipmap.ic_hot_lsit_2);

                        } else if (position == 2) {
                            numView.setBackgroundResource(R.mipmap.ic_hot_lsit_3);

                        } else {
                            numView.setBackgroundResource(R.drawable.ic_hot_list_4);
                            numView.setText((position + 1) + "");
                        }

                        // The icon is set in both branches because inner rows are reused.
                        ImageView favorIv = (ImageView) viewholder.getView(R.id.ys_resource_favor_img);
                        if (resourceBean.isFollowed()) {
                            favorIv.setImageResource(R.mipmap.icon_favor_red_full);
                        } else {
                            favorIv.setImageResource(R.mipmap.icon_favor_white);
                        }
                        favorIv.setVisibility(View.VISIBLE);
                        favorIv.setOnClickListener(v -> toggleFavor(resourceBean, favorIv, v));

                        ImageView imageView = (ImageView) viewholder.getView(R.id.cover_view);
                        Glide.with(imageView.getContext()).load(resourceBean.getCoverUrlH()).into(imageView);

                        // The whole row opens the detail screen, using the outer module rather
                        // than the sub-module for the category.
                        viewholder.getConvertView().setOnClickListener(v -> openDetail(resourceBean, module, v));
                    }

                    private static void toggleFavor(ResourceBean resourceBean, ImageView favorIv, View v) {
                        // ResourceApi sends the follow toggle and reports back through
                        // onFavorResponse.
                        ResourceApi.toggleFollowWithCallback(resourceBean, response -> onFavorResponse(resourceBean, favorIv, response));
                    }

                    private static void onFavorResponse(ResourceBean resourceBean, ImageView favorIv, HttpResponse response) {
                        // The local follow flag and icon change only when the server reports
                        // success.
                        if (response.isSuccess()) {
                            resourceBean.setFollowed(!resourceBean.isFollowed());
                            if (resourceBean.isFollowed()) {
                                favorIv.setImageResource(R.mipmap.icon_favor_red_full);
                            } else {
                                favorIv.setImageResource(R.mipmap.icon_favor_white);
                            }
                        }
                    }

                    private void openDetail(ResourceBean resourceBean, VideoModuleBean module, View v) {
                        // Requires mContext to be an Activity and getParentTypeBean() to be
                        // non-null.
                        YSDetailActivityN.startDetailWithCategory((Activity) mContext, resourceBean, module.getParentTypeBean().getCategoryId());
                    }
                };
                recyclerView.setAdapter(childAdapter);

                TextView allHotListBtn = (TextView) holder.getView(R.id.all_hot_list_tv);
                allHotListBtn.setTextColor(style.moreTextColor);
                // The scheme's arrow is placed as the right compound drawable at its intrinsic
                // size; the other three sides are cleared with 0.
                allHotListBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, style.arrowDrawable, 0);
                allHotListBtn.setOnClickListener(v -> openHotList(module, videoModule, v));
            }

            private void openHotList(VideoModuleBean module, VideoModuleBean.SubVideoModuleBean subModule, View v) {
                // Passes the outer module plus this sub-module's category name; mContext is the
                // delegate's context, handed to the outer adapter.
                HotListActivity.start(mContext, module, subModule.getCategoryName());
            }
        };
        ((RecyclerView) holder.getView(R.id.item3_recyclerview)).setAdapter(adapter);
    }

    /**
     * Colour values are parsed once, when styles is built. A malformed hex string makes
     * Color.parseColor throw IllegalArgumentException while the delegate is being constructed.
     */
    private static class HotListStyle {
        private int backgroundColor;
        private int titleColor;
        private int moreTextColor;
        private int arrowDrawable;

        private HotListStyle(String bgColor, String titleColor, String moreTextColor, int arrow) {
            this.backgroundColor = Color.parseColor(bgColor);
            this.titleColor = Color.parseColor(titleColor);
            this.moreTextColor = Color.parseColor(moreTextColor);
            this.arrowDrawable = arrow;
        }
    }
}
