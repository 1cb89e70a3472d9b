/*
 * Shows a vertical list of keyword rows in a FrameLayout that wraps a RecyclerView built in the
 * constructor. setData copies the given keywords and refreshes the adapter. Each row shows its
 * text and a delete icon whose visibility setIsShowDelImg controls. Taps go to the item or delete
 * listener with the row's position and text. Listeners are read when a tap happens, so they can be
 * set before or after the data.
 */
package com.lanrero.sdk.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行搜索的时候显示的组件
 */
public class SearchKeyListView extends FrameLayout {
    /**
     * A private copy of the keywords: later changes to the caller's list do not reach the rows
     * until setData is called again.
     */
    private List<String> keys = new ArrayList<>();
    /**
     * Applies to every row at once, and changing it rebinds all rows.
     */
    private boolean showDelete = false;

    private KeyAdapter adapter;
    private OnKeyDeleteListener deleteClickListener;
    private OnKeyItemClickListener itemClickListener;

    public SearchKeyListView(Context context) {
        this(context, null);
    }

    public SearchKeyListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchKeyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        RecyclerView rv = new RecyclerView(context);
        addView(rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Every constructor chains into this one, so the adapter exists before any setter runs and
        // the null checks in the setters find it.
        adapter = new KeyAdapter();
        rv.setAdapter(adapter);
    }

    public void setData(List<String> data) {
        // A null list clears the rows instead of failing.
        if (data == null) {
            data = new ArrayList<>();
        }
        keys = new ArrayList<>();
        keys.addAll(data);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setIsShowDelImg(boolean isShowDelImg) {
        showDelete = isShowDelImg;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class KeyHolder extends RecyclerView.ViewHolder {

        public KeyHolder(View itemView) {
            super(itemView);
        }

        /**
         * position is captured at bind time and passed unchanged to both listeners along with the
         * text.
         */
        void bind(final String keyText, final int position) {
            TextView textView = itemView.findViewById(R.id.ys_item_key_text);
            ImageView imageView = itemView.findViewById(R.id.ys_item_key_del);
            textView.setText(keyText);
            // is show? delete key icon
            if (showDelete) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteClickListener != null) {
                            deleteClickListener.onDelete(position, keyText);
                        }
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }

            // The whole row is the target for item clicks, separate from the delete icon.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClickItem(position, keyText);
                    }
                }
            });
        }
    }

    private class KeyAdapter extends RecyclerView.Adapter<KeyHolder> {

        @Override
        public KeyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new KeyHolder(LayoutInflater.from(getContext()).inflate(R.layout.ys_item_search_key, parent, false));
        }

        @Override
        public void onBindViewHolder(KeyHolder holder, int position) {
            // The adapter reads keys directly, so the list that setData installs shows on the next
            // refresh.
            holder.bind(keys.get(position), position);
        }

        @Override
        public int getItemCount() {
            return keys.size();
        }
    }

    /**
     * The interface Delete click listener.
     */
    public interface OnKeyDeleteListener {
        /**
         * Delete.
         *
         * @param position the position
         * @param keyText  the key text
         */
        void onDelete(int position, String keyText);
    }

    /**
     * Set delete click listener.
     *
     * @param listener the delete click listener
     */
    public void setOnDeleteClickListener(OnKeyDeleteListener listener) {
        this.deleteClickListener = listener;
    }

    /**
     * The interface Item click listener.
     */
    public interface OnKeyItemClickListener {
        /**
         * On click item.
         *
         * @param position the position
         * @param keyText  the key text
         */
        void onClickItem(int position, String keyText);
    }

    /**
     * Set item click listener.
     *
     * @param listener the item click listener
     */
    public void setOnItemClickListener(OnKeyItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
