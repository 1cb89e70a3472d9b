/*
 * Binds a type-6 home module into a horizontal strip of resource cards. initView sets up the
 * nested RecyclerView once, when the holder is created. convert runs on each bind: it hides the
 * whole row when the module has no resources, caps the list at 20, builds a fresh CommonAdapter
 * for the cards, and wraps it in a HeaderAndFooterWrapper. The wrapper gets a "more" footer only
 * when the cap removed items. Tapping a card cover opens its detail screen, the heart icon toggles
 * follow through ResourceApi, and the footer opens the full resource list for the module's
 * category.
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

import com.bumptech.glide.Glide;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.MoreDataFooter;
import com.lanrero.sdk.commonui.ResourceListActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.List;

public class DocumentaryFilmDelegate implements ItemViewDelegate<VideoModuleBean> {
    private Context context;
    /**
     * Reassigned by every initView call, so it points at the RecyclerView of the most recently
     * created holder; convert therefore looks the view up through the holder instead.
     */
    RecyclerView recyclerView;

    public DocumentaryFilmDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void initView(ViewHolder holder, View itemView) {
        recyclerView = (RecyclerView) holder.getView(R.id.item6_recyclerview);
        // Horizontal, non-reversed layout; auto-measure lets the strip take its height from the
        // cards it holds.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off, so this inner strip does not take part in the parent feed's
        // nested scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        // initView runs only when a holder is created, so each strip gets exactly one 3dp spacing
        // decoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(DensityUtils.dpToPx(context, 3)));
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item6;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        // The delegate is chosen by the module's type code alone; position is ignored.
        return item.getType() == 6;
    }

    @Override
    public void convert(ViewHolder holder, VideoModuleBean item, int position) {
        holder.setText(R.id.v2_classify_title, item.getNickname());
        List<ResourceBean> list = item.getResourceBeanList();
        // A null or empty resource list sets the row to GONE and stops binding. A later bind with
        // data must set it back to VISIBLE, which the next statement does.
        if (list == null || list.size() < 1) {
            holder.getConvertView().setVisibility(View.GONE);
            return;
        }
        holder.getConvertView().setVisibility(View.VISIBLE);

        // 超过20条时只显示前20条，并在末尾加上“更多”
        boolean toMore;
        // Example: with 25 resources, list becomes a 20-element subList view of the module's list
        // and toMore is true. With exactly 20, nothing is cut and no footer is added.
        if (list.size() > 20) {
            list = list.subList(0, 20);
            toMore = true;
        } else {
            toMore = false;
        }

        // A new adapter is built on every bind, so the cards always match the current module; it
        // captures item for the category id used by cover taps.
        CommonAdapter adapter = new CommonAdapter<ResourceBean>(context, R.layout.item_documentary_film, list) {
            @Override
            protected void convert(ViewHolder holder, ResourceBean resourceBean, int position) {
                // Score is kept in tenths and shown as a float string: 85 becomes "8.5" and 90
                // becomes "9.0".
                holder.setText(R.id.ys_resource_score_num, resourceBean.getScore() / 10f + "");
                String episode = resourceBean.getEpisodeNowFormat();
                TextView episodeView = (TextView) holder.getView(R.id.ys_resource_episode_text);
                // An empty episode string clears the TextView.
                if (!TextUtils.isEmpty(episode)) {
                    episodeView.setText(episode);
                } else {
                    episodeView.setText("");
                }
                ImageView favorIv = (ImageView) holder.getView(R.id.ys_resource_favor_img);
                // The icon is set in both branches because card views are reused inside the strip
                // and would otherwise keep the previous card's state.
                if (resourceBean.isFollowed()) {
                    favorIv.setImageResource(R.mipmap.icon_favor_red_full);
                } else {
                    favorIv.setImageResource(R.mipmap.icon_favor_white);
                }
                favorIv.setVisibility(View.VISIBLE);
                favorIv.setOnClickListener(v -> toggleFavor(resourceBean, favorIv, v));
                holder.setText(R.id.ys_resource_name_text, resourceBean.getName());
                holder.setText(R.id.ys_resource_introduce, resourceBean.getIntroduce());
                ImageView imageView = (ImageView) holder.getView(R.id.ys_resource_cover_img);
                Glide.with(imageView.getContext()).load(resourceBean.getCoverUrlV()).into(imageView);
                holder.setOnClickListener(R.id.ys_resource_cover_img, v -> openDetail(resourceBean, item, v));
            }

            private static void toggleFavor(ResourceBean resourceBean, ImageView favorIv, View v) {
                // ResourceApi sends the follow toggle for this resource and hands the HttpResponse
                // to onFavorResponse through the callback.
                ResourceApi.toggleFollowWithCallback(resourceBean, response -> onFavorResponse(resourceBean, favorIv, response));
            }

            private static void onFavorResponse(ResourceBean resourceBean, ImageView favorIv, HttpResponse response) {
                // The follow flag is flipped locally only after the server reports success, and
                // the icon is then redrawn from the new flag. A failed call changes neither.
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
                // mContext must be an Activity, or this cast throws ClassCastException.
                YSDetailActivityN.startDetailWithCategory((Activity) mContext, resourceBean, module.getCategoryId());
            }
        };

        MoreDataFooter footer = new MoreDataFooter(context);
        // The footer is 100dp wide and 143dp tall; tapping it opens the category's full list.
        footer.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dpToPx(context, 100), DensityUtils.dpToPx(context, 143)));
        footer.setOnClickListener((v) -> openResourceList(item, v));
        com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper footerAdapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>(adapter);
        // Only a list cut to 20 gets the footer, so the wrapper then reports 21 items.
        if (toMore) {
            footerAdapter.addFootView(footer);
        }
        ((RecyclerView) holder.getView(R.id.item6_recyclerview)).setAdapter(footerAdapter);
    }

    /**
     * 打开资源列表
     */
    private void openResourceList(VideoModuleBean module, View v) {
        // context must be an Activity; any other Context makes this cast throw ClassCastException.
        ResourceListActivity.launch((Activity) context, module.getCategoryId(), module.getNickname());
    }
}
