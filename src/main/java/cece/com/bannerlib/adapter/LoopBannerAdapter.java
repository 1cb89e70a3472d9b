/*
 * Pager adapter that turns the item list into pages through an ItemViewFactory. In loop mode the
 * page count is huge and positions map back onto the list by modulo, so the same items cycle.
 */
package cece.com.bannerlib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class LoopBannerAdapter extends BaseBannerAdapter{

    private List items;
    private boolean loop;

    public LoopBannerAdapter(Context context, boolean loop, List items) {
        super(context);
        this.loop = loop;
        this.items = items;
    }

    /**
     * In loop mode with at least one item the count is Integer.MAX_VALUE so the pager can keep
     * moving forward; otherwise one page per item, and 0 for a null list.
     */
    @Override
    public int getCount() {
        int size = items == null ? 0 : items.size();
        return loop && size > 0 ? Integer.MAX_VALUE : size;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (loop) {
            // Maps a virtual position to an item index: with 4 items, position 9 becomes 1.
            position %= items.size();
        }
        // Both shown factories add the page to the container themselves; destroyItem removes it
        // again.
        if (itemFactory != null) {
            final View itemView = itemFactory.createView(container, items, position);
            // The click reports the item index, not the pager position.
            final int finalPosition = position;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(itemView, finalPosition);
                    }
                }
            });
            return itemView;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == o;
    }
}
