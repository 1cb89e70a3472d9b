/*
 * Shows a list of text items in a PopupWindow dropped below an anchor view. addItem builds each
 * row's view up front, but rows are attached to the layout only in showAsDropDown, after the
 * window is shown, and every show re-attaches the whole list. A click on a row reads the MenuItem
 * back from the row's tag, reports its text and list index to the listener and closes the menu.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrero.framework.R;

import java.util.ArrayList;

public class PopupMenu extends PopupWindow implements View.OnClickListener {

    private Context context;
    private java.util.ArrayList<MenuItem> items = new ArrayList<>();
    private LinearLayout contentLayout;
    private ItemClickListener itemClickListener;

    public PopupMenu(Context context) {
        super();
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.my_menu_list, null));
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
    }

    /**
     * Items added here get icon 0, so MenuItem hides their icon; items added after a show appear
     * on the next showAsDropDown.
     */
    public void addItem(String text) {
        MenuItem item = new MenuItem(context, 0, text);
        items.add(item);
    }

    private void populateItems() {
        contentLayout = getContentView().findViewById(R.id.content);
        // Item views may already be attached from an earlier show
        contentLayout.removeAllViews();
        for (MenuItem item : items) {
            contentLayout.addView(item.getView());
            item.getView().setOnClickListener(this);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * With no listener set, the click is ignored and the menu stays open.
     */
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            PopupMenu.MenuItem item = (PopupMenu.MenuItem) view.getTag();
            itemClickListener.click(((PopupMenu.MenuItem) view.getTag()).text, items.indexOf(item));
            dismiss();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        populateItems();
    }

    public static class MenuItem extends LayoutSizeWatcher {
        private int iconRes;
        private String text;

        public MenuItem(Context context, int icon, String text) {
            super(context);
            this.iconRes = icon;
            this.text = text;
            inflateLayout(R.layout.my_menu_list_item);
            ImageView iconView = (ImageView) findView(R.id.icon);
            TextView textView = (TextView) findView(R.id.text);
            if (icon <= 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageResource(iconRes);
            }
            textView.setText(text);
            // The tag is how onClick maps a clicked row back to its MenuItem.
            getView().setTag(this);
        }
    }

    public interface ItemClickListener {
        void click(String title, int position);
    }
}
