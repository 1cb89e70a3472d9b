/*
 * Shows list items of type -100 by hosting, in the item's ad_container, an ad view obtained from
 * HomeListViewNew for that item, and moves the view between containers as holders are reused.
 */
package com.lanrero.sdk.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lanrero.sdk.R;
import com.lanrero.sdk.home.fragment.HomeListViewNew;
import com.lanrero.sdk.resource.bean.VideoModuleBean;

public class AdvertItemDelegate implements ItemViewDelegate<VideoModuleBean> {

    private ViewGroup adContainer;
    private HomeListViewNew listView;

    public AdvertItemDelegate(HomeListViewNew listView) {
        this.listView = listView;
    }

    @Override
    public void initView(com.zhy.adapter.recyclerview.base.ViewHolder holder, View itemView) {
        adContainer = (ViewGroup) holder.getView(R.id.ad_container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item_advert;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        return item.getType() == -100;
    }

    @Override
    public void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, VideoModuleBean videoModuleBean, int position) {
        ViewGroup adContainer = (ViewGroup) holder.getView(R.id.ad_container);
        View adView = listView.getAdView(videoModuleBean);
        // The ad is already in this holder's container, so nothing needs to change.
        if(adView != null && adView.getParent() == adContainer){
            return ;
        }
        if(adView != null) {
            ViewParent parent = adView.getParent();
            if(parent != adContainer) {
                // A view can have only one parent, so it is detached from any previous container
                // before addView. Without that, addView would throw IllegalStateException.
                if(adContainer.getChildCount() > 0){
                    adContainer.removeAllViews();
                }
                if(adView.getParent() != null){
                    ((ViewGroup)adView.getParent()).removeAllViews();
                }
                adContainer.addView(adView);
            }
        } else {
            // With no ad view, the container is emptied so a recycled holder does not keep showing
            // an earlier item's ad.
            adContainer.removeAllViews();
        }
    }
}
