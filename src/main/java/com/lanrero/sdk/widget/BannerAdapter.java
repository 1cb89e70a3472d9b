/*
 * Builds the page list for a banner carousel, hands it to a BannerBuilder, and then serves as that
 * builder's item factory. populate inflates one clickable view per BannerBean and loads its cover
 * with Glide. It then splices in empty FrameLayout slots for ad slots, each filled by an advert
 * from AdManager. Later, createView takes each stored view, detaches it from any earlier parent
 * and wraps it in a rounded container added to the pager's parent. Adverts from the latest ad pass
 * are kept so releaseAds can reach them, and page clicks go to the listener set with
 * setOnBannerItemClickListener.
 */
package com.lanrero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cece.com.bannerlib.config.BannerBuilder;
import cece.com.bannerlib.callback.ItemViewFactory;
import cece.com.bannerlib.view.RoundFrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.FloatAdvert;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.resource.bean.BannerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BannerAdapter implements ItemViewFactory {

    private Context context;
    /**
     * Adverts created by the most recent populate call that had ads; the list is cleared at the
     * start of each ad pass.
     */
    private List<FloatAdvert> ads;
    private BannerAdapter.OnBannerItemClickListener itemClickListener;

    public BannerAdapter(Context context) {
        this.ads = new ArrayList<>();
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent, List items, int position) {
        // Items are the views built in populate, and the stored instance itself is returned, not a
        // new view.
        View itemView = this.detachItemView(items, position);
        RoundFrameLayout container = new RoundFrameLayout(this.context);
        container.setRadius(20);
        // -1 is MATCH_PARENT, so the page fills the rounded container in both directions.
        container.addView(itemView, new ViewGroup.LayoutParams(-1, -1));
        parent.addView(container);
        return container;
    }

    /**
     * Returns null when the item at position is not a View. A View can have only one parent, and
     * addView throws IllegalStateException for a child that still has one. So the view is first
     * removed from the container it got on an earlier createView call.
     */
    private View detachItemView(List items, int position) {
        Object data = items.get(position);
        if (data instanceof View) {
            View itemView = (View) data;
            ViewParent parent = itemView.getParent();
            if (parent != null) {
                ViewGroup customParent = (ViewGroup) parent;
                customParent.removeView(itemView);
            }

            return itemView;
        }

        return null;
    }


    /**
     * Banners come first in input order, and ads are then inserted by slot position. For example,
     * an ad with position 2 among three banners becomes the second page.
     */
    public void populate(BannerBuilder builder, List<BannerBean> banners, List<AdSlotBean> ads) {
        List<View> items = new ArrayList<View>();

        for (BannerBean banner : banners) {
            View itemView = View.inflate(this.context, R.layout.layout_default_banner_listener, null);
            ImageView iv = itemView.findViewById(R.id.banner_cover);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.color.gray);
            Glide.with(this.context).load(banner.getBannerCover()).apply(options).into(iv);
            View teDesc = itemView.findViewById(R.id.banner_des_container);
            TextView tvDesc = itemView.findViewById(R.id.banner_des);

            teDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(banner.getIntroduce());

            itemView.setOnClickListener(itemView1 -> {
                onItemClick(banner, itemView1);
            });
            items.add(itemView);
        }

        // A null or empty ad list leaves this.ads as it was, so adverts from an earlier call stay
        // tracked.
        if (ads != null && ads.size() > 0) {

            // Sorting ascending lets each insert account for ads already placed. Slots 1 and 3
            // over three banners go to index 0, then to index 2 of the now four-item list.
            Collections.sort(ads, (o1, o2) -> compareByPosition(o1, o2));
            this.ads.clear();

            for (AdSlotBean ad : ads) {
                if (ad == null || ad.getAdvertisingBean() == null) {
                    continue;
                }

                // Slot positions are 1-based; a position of 0 or less clamps to the first page.
                int position = Math.max(0, ad.getPosition() - 1);
                // A slot past the end is skipped: with three items, position 5 gives index 4,
                // which is more than 3. An index equal to the size appends.
                if (position <= items.size()) {
                    FrameLayout found = new FrameLayout(this.context);
                    // The empty slot stays in the list even when AdManager returns no advert.
                    items.add(position, found);
                    // The cast requires the constructor's context to be an Activity; any other
                    // context throws ClassCastException.
                    FloatAdvert floatAdvert = AdManager.getInstance().createInterstitialAd((Activity) this.context, ad);
                    if (floatAdvert != null) {
                        floatAdvert.show(found);
                        this.ads.add(floatAdvert);
                    }
                }
            }
        }

        builder.setItems(items);
        builder.setItemFactory(this);
    }

    private void onItemClick(BannerBean banner, View itemView) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onBannerItemClick(banner);
        }
    }

    private static int compareByPosition(AdSlotBean o1, AdSlotBean o2) {
        return o1.getPosition() - o2.getPosition();
    }

    public interface OnBannerItemClickListener {
        void onBannerItemClick(BannerBean banner);
    }

    public void setOnBannerItemClickListener(BannerAdapter.OnBannerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Calls load on every advert tracked from the latest ad pass.
     */
    public void releaseAds() {
        for (FloatAdvert ad : ads) {
            ad.load();
        }
    }
}
