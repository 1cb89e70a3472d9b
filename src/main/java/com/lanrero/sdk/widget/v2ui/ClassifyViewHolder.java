/*
 * Fills one home-page category section: its title, an optional "more" button, a flow of resource
 * cards two per line, an optional advert view and a bottom divider. bind sets the header and the
 * divider, then hands the cards to bindResources, which rebuilds every card from the ClassifyBean.
 * All taps are forwarded to the HomeListViewN listener through small static helpers that ignore a
 * null listener. setShowIntroduce must be called before bind to affect the cards, and
 * hideBottomLine must come after bind, because bind makes the divider visible again. setAdvertView
 * works apart from bind and moves a shared ad view into this section's container.
 */
package com.lanrero.sdk.widget.v2ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.resource.bean.ClassifyBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.widget.ResourceFlowLayout;
import com.lanrero.sdk.widget.ResourceInfoView;

import java.util.List;

/**
 * 分类
 */
public class ClassifyViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private View moreButton;
    private ResourceFlowLayout resourceLayout;
    private ViewGroup advertContainer;
    private Context context;
    /**
     * Read only in bindResources; while false, card introductions are left unset.
     */
    private boolean showIntroduce = false;

    public ClassifyViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        titleView = itemView.findViewById(R.id.v2_classify_title);
        moreButton = itemView.findViewById(R.id.v2_classify_more_button);
        resourceLayout = itemView.findViewById(R.id.v2_classify_resource_layout);
        advertContainer = itemView.findViewById(R.id.advert_container);

        resourceLayout.setLineSpacing(DensityUtils.dp2px(context, 10));//每行的间距
        resourceLayout.setItemSpacing(DensityUtils.dp2px(context, 8));//列间距

        // Both branches give two cards per line, so the label setting does not change the column
        // count here.
        if (AppState.labelEnabled) { //如果启动了标签
            resourceLayout.setLineItemCount(2); //每行只能显示2个
        } else {
            resourceLayout.setLineItemCount(2);//每行2个
        }
    }

    public void bind(final ClassifyBean bean, final HomeListViewN.OnEventListener eventListener) {
        // getTypeBean must be non-null; it also supplies the category id and the timing flag used
        // for every card.
        titleView.setText(bean.getTypeBean().getTypeName());
        if (bean.isShowMore()) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(v -> onMoreClick(eventListener, bean, v));
        } else {
            moreButton.setVisibility(View.GONE);
        }
        bindResources(bean, eventListener);
        itemView.findViewById(R.id.v2_classify_bottom_line).setVisibility(View.VISIBLE);
    }

    private static void onMoreClick(HomeListViewN.OnEventListener eventListener, ClassifyBean bean, View v) {
        if (eventListener != null) {
            eventListener.onResourceTypeTagClick(bean.getTypeBean(), bean.getTagBean());
        }
    }

    private void bindResources(final ClassifyBean bean, final HomeListViewN.OnEventListener eventListener) {
        // Cards are created fresh on each bind, so the old ones are removed first to keep them
        // from stacking when the holder is recycled.
        resourceLayout.removeAllViews();
        List<ResourceBean> resources = bean.getResourceList();
        for (final ResourceBean resourceBean : resources) {
            final ResourceInfoView infoView = new ResourceInfoView(context);
            infoView.setName(resourceBean.getName());
            // Divides the raw score by ten, e.g. 85 becomes 8.5 on the card.
            infoView.setScore(resourceBean.getScore() / 10.0F);
            infoView.setEpisodeInfo(resourceBean.getEpisodeNowFormat());
            // Writes the section's category id into the shared resource bean, so listeners that
            // receive the bean later can read it.
            resourceBean.setCategoryId(bean.getTypeBean().getCategoryId());
            if (showIntroduce) {
                infoView.setIntroduce(resourceBean.getIntroduce());
            }
            // Both branches use a 16:9 horizontal cover.
            if (AppState.labelEnabled) { //如果启动标签,封面显示为横版
                //横版
                infoView.setAspectRatio(16, 9);
                infoView.setCoverImg(resourceBean.getCoverUrlH());
            } else {
                infoView.setAspectRatio(16, 9);
                infoView.setCoverImg(resourceBean.getCoverUrlH());
            }

            infoView.setOnClickListener(v -> onResourceClick(eventListener, bean, resourceBean, v));
            ImageView favorButton = infoView.getFavorImg();
            favorButton.setVisibility(View.VISIBLE);
            infoView.getFavorBg().setVisibility(View.VISIBLE);
            // Followed resources get the filled red icon, and the rest get the white one.
            if (resourceBean.isFollowed()) {
                favorButton.setImageResource(R.mipmap.icon_favor_red_full);
            } else {
                favorButton.setImageResource(R.mipmap.icon_favor_white);
            }
            // A heart tap goes to the listener's onResourceClick, while a tap on the card itself
            // goes to onResourceTagClick.
            favorButton.setOnClickListener(v -> onFavorClick(eventListener, resourceBean, v));
            // The timing style runs after the favor button is set up, so in timing-video sections
            // the button ends up hidden.
            if (bean.getTypeBean().isTimingVideo()) {
                applyTimingStyle(infoView, resourceBean);
            }
            resourceLayout.addView(infoView);
        }
    }

    private static void onResourceClick(HomeListViewN.OnEventListener eventListener, ClassifyBean bean, ResourceBean resourceBean, View v) {
        if (eventListener != null) {
            eventListener.onResourceTagClick(bean.getTypeBean(), resourceBean, bean.getTagBean());
        }
    }

    private static void onFavorClick(HomeListViewN.OnEventListener eventListener, ResourceBean resourceBean, View v) {
        if (eventListener != null) {
            eventListener.onResourceClick(resourceBean);
        }
    }

    private void applyTimingStyle(ResourceInfoView infoView, ResourceBean resourceBean) {
        infoView.getFavorImg().setVisibility(View.GONE);
        infoView.hideEpisode();
        ImageView timingIcon = infoView.getTimingIcon();
        timingIcon.setVisibility(View.VISIBLE);
        timingIcon.setImageResource(R.mipmap.icon_timing);
        TextView titleView = infoView.getNameTextView();
        titleView.setMaxLines(2);
        // The prefix 【中字】 is four characters, so the spans over [0, 4) cover exactly the prefix:
        // for the name "Foo" the text is "【中字】Foo", and only its first four characters are colored
        // #FF719B and bold.
        String text = "【中字】" + resourceBean.getName();
        SpannableString spannableString = new SpannableString(text);//中字
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF719B")),
                0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //加载文本
        titleView.setText(spannableString);
    }

    public void setAdvertView(View adView) {
        // An ad already inside this container only needs the container made visible; adding it
        // again would fail, because a view may have only one parent.
        if (adView != null && adView.getParent() == advertContainer) { //广告控件已进入容器
            if (advertContainer.getVisibility() != View.VISIBLE) {
                advertContainer.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (adView != null) {
            // The ad may still sit in another section's container, so that whole container is
            // cleared to free the ad for this one.
            if (adView.getParent() != null) { //先从原来的地方移除
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            advertContainer.setVisibility(View.VISIBLE);
            advertContainer.removeAllViews();
            advertContainer.addView(adView);
        } else {
            // A null ad hides the container and drops any ad it held.
            advertContainer.setVisibility(View.GONE);
            advertContainer.removeAllViews();
        }
    }

    public void hideBottomLine() {
        itemView.findViewById(R.id.v2_classify_bottom_line).setVisibility(View.GONE);
    }

    public void setShowIntroduce(boolean showIntroduce) {
        this.showIntroduce = showIntroduce;
    }
}
