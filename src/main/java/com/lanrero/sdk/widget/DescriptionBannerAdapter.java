/*
 * Item factory for a banner carousel whose items may be ready-made views or image sources. A View
 * item is detached from its old parent and reused. Any other item goes to Glide as the load model
 * for a freshly inflated banner layout, with an optional caption taken from descriptions at the
 * same index. Each page is wrapped in a rounded container that is added to the pager's parent.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import cece.com.bannerlib.callback.ItemViewFactory;
import cece.com.bannerlib.view.RoundFrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanrero.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class DescriptionBannerAdapter implements ItemViewFactory {


    /**
     * While false, every inflated page hides its caption container whatever descriptions holds.
     */
    private boolean showDescription = false;
    private Context context;
    private List<String> descriptions;

    public DescriptionBannerAdapter(Context context) {
        this.descriptions = new ArrayList<>();
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent, List items, int position) {
        View view = this.getItemView(items, position);
        RoundFrameLayout layout = new RoundFrameLayout(this.context);
        layout.setRadius(20);
        layout.addView(view, new ViewGroup.LayoutParams(-1, -1));
        parent.addView(layout);
        return layout;
    }

    /**
     * The non-View branch inflates a new layout on every call, so image pages are rebuilt each
     * time createView runs.
     */
    private View getItemView(List items, int position) {
        Object data = items.get(position);
        if (data instanceof View) {
            View itemView = (View)data;
            ViewParent parent = itemView.getParent();
            if (parent != null) {
                ViewGroup viewParent = (ViewGroup)parent;
                viewParent.removeView(itemView);
            }

            return itemView;
        } else {
            View itemView = View.inflate(this.context, R.layout.layout_default_banner_listener, null);
            ImageView iv = (ImageView)itemView.findViewById(R.id.banner_cover);
            RequestOptions options = new RequestOptions();
            options.placeholder(R.color.gray);
            Glide.with(this.context).load(data).apply(options).into(iv);
            View teDesc = itemView.findViewById(R.id.banner_des_container);
            TextView tvDesc = (TextView)itemView.findViewById(R.id.banner_des);
            // With captions on and a non-empty list, the list needs an entry for each position.
            // For example, two descriptions with a third image item throws
            // IndexOutOfBoundsException.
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
     * Keeps the caller's list itself; a null list throws at size() once showDescription is true.
     */
    public void setDescriptions(List<String> descriptions) {
        this.descriptions = descriptions;
    }
}
