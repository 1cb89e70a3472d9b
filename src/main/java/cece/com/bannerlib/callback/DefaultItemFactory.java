/*
 * Builds the page for one item. An existing View is used directly; anything else is loaded by
 * Glide into a center-cropped ImageView. Either way, the child is wrapped full-size in a
 * RoundFrameLayout, and the wrapper is added to the pager.
 */
package cece.com.bannerlib.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cece.com.bannerlib.view.RoundFrameLayout;

import java.util.List;

public class DefaultItemFactory implements ItemViewFactory{

    private Context context;

    public DefaultItemFactory(Context context) {
        this.context = context;
    }

    public View createView(ViewGroup container, List items, int position) {
        View child = loadItemView(items, position);
        // No radius is set on this wrapper.
        FrameLayout wrapper = new RoundFrameLayout(context);
        wrapper.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The adapter returns the wrapper without adding it, so it is added to the pager here.
        container.addView(wrapper);
        return wrapper;
    }

    private View loadItemView(List items, int position) {
        Object item = items.get(position);
        if (item instanceof View) {
            View itemView = (View) item;
            ViewParent parent = itemView.getParent();
            // A View can have only one parent, so it is detached from any earlier parent before
            // being wrapped again.
            if (parent != null) ((ViewGroup) parent).removeView(itemView);
            return itemView;
        } else {
            ImageView result = new ImageView(context);
            result.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide loads the item asynchronously and ties the request to this context.
            Glide.with(context)
                    .load(item)
                    .into(result);
            return result;
        }
    }

}
