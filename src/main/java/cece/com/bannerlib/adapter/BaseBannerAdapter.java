/*
 * Base pager adapter holding the context, click listener and item factory that subclasses use to
 * build pages. Banner sets the factory and the listener before attaching the adapter; a null
 * factory makes LoopBannerAdapter return null pages.
 */
package cece.com.bannerlib.adapter;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;

import cece.com.bannerlib.callback.ItemViewFactory;
import cece.com.bannerlib.callback.OnItemClickListener;

public abstract class BaseBannerAdapter extends PagerAdapter {

    protected Context context;
    protected OnItemClickListener itemClickListener;
    protected ItemViewFactory itemFactory;

    public BaseBannerAdapter(Context context) {
        this.context = context;
    }

    public void setItemFactory(ItemViewFactory factory) {
        this.itemFactory = factory;
    }
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
