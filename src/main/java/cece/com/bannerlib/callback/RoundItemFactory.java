/*
 * Same page building as the default factory, with the wrapper's corners rounded by a fixed radius.
 * A View item is reused after being detached; any other item is loaded by Glide into a
 * center-cropped ImageView. The wrapper is added to the pager here.
 */
package cece.com.bannerlib.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import cece.com.bannerlib.view.RoundFrameLayout;

import java.util.List;

public class RoundItemFactory implements ItemViewFactory {

    private Context context;
    private int radius;

    public RoundItemFactory(Context context, int radius) {
        this.context = context;
        this.radius = radius;
    }

    @Override
    public View createView(ViewGroup container, List items, int position) {
        View child = loadItemView(items, position);
        RoundFrameLayout wrapper = new RoundFrameLayout(context);
        // Radius in pixels; Banner passes 10dp when padding is enabled.
        wrapper.setRadius(radius);
        wrapper.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(wrapper);
        return wrapper;
    }

    private View loadItemView(List items, int position) {
        Object item = items.get(position);
        if (item instanceof View) {
            View itemView = (View) item;
            ViewParent parent = itemView.getParent();
            // Detaching is required because a View can belong to only one parent.
            if (parent != null) ((ViewGroup) parent).removeView(itemView);
            return itemView;
        } else {
            ImageView result = new ImageView(context);
            result.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Glide loads the item asynchronously into the ImageView.
            Glide.with(context)
                    .load(item)
                    .into(result);
            return result;
        }
    }
}
