/*
 * Item factory that turns each carousel item into a page. View items are reused after being
 * detached from any earlier parent. Other items are loaded by Glide into a newly inflated banner
 * layout, whose caption shows only when enabled and descriptions exist. Each page is wrapped in a
 * RoundFrameLayout and added to the pager's parent.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cece.com.bannerlib.callback.ItemViewFactory;
import cece.com.bannerlib.view.RoundFrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrero.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class PlainBannerAdapter implements ItemViewFactory {

    /**
     * Off by default; setShowDescription affects only pages inflated after the change.
     */
    private boolean showDescription = false;
    private Context context;
    private List<String> descriptions;

    public PlainBannerAdapter(Context context) {
        this.descriptions = new ArrayList<>();
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent, List items, int position) {
        View childView = getItemView(items, position);
        // Unlike the other adapters, no setRadius call is made here.
        FrameLayout layout = new RoundFrameLayout(this.context);
        layout.addView(childView, new ViewGroup.LayoutParams(-1, -1));
        parent.addView(layout);
        return layout;
    }

    private View getItemView(List items, int position) {
        Object data = items.get(position);
        // The same View instance moves between containers across calls, so it must leave its old
        // parent before addView.
        if (data instanceof View) {
            View itemView = (View)data;
            ViewParent parent = itemView.getParent();
            if (parent != null) {
                ViewGroup viewParent = (ViewGroup)parent;
                viewParent.removeView(itemView); // detach view
            }

            return itemView;
        } else {
            View itemView = View.inflate(this.context, R.layout.layout_default_banner_listener, null);
            ImageView iv = (ImageView)itemView.findViewById(R.id.banner_cover);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.color.gray);
            // Whatever type the item has, Glide receives it unchanged as the load model.
            Glide.with(this.context).load(data).apply(options).into(iv);
            View teDesc = itemView.findViewById(R.id.banner_des_container);
            TextView tvDesc = (TextView)itemView.findViewById(R.id.banner_des);
            // Captions share the items' index. With captions on, a list shorter than the item
            // count throws IndexOutOfBoundsException at the first position past its end.
            if (this.showDescription && this.descriptions.size() > 0) {
                teDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(this.descriptions.get(position));
            } else {
                teDesc.setVisibility(View.GONE);
            }
            return itemView;
        }
    }

    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    /**
     * Keeps the caller's list reference, so later edits to it show up in pages created afterwards.
     */
    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }
}
