/*
 * Shows a vertical list of resources, each with a cover image and a name. setData stores the list
 * and attaches a new HighlightAdapter, whose holders bind each resource. Tapping a row starts
 * SmallDetailActivity for that resource and then finishes the activity hosting this view. The
 * close button forwards to the listener, if one is set.
 */
package com.lanrero.sdk.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

public class HighlightListView extends FrameLayout {
    private RecyclerView recyclerView;

    /**
     * The adapter reads this list directly. setData stores the caller's list rather than a copy.
     */
    private List<ResourceBean> items =  new ArrayList<>();

    private HighlightEventListener listener;

    public HighlightListView(@NonNull Context context) {
        this(context, null);
    }


    public HighlightListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_highlight_list, this);
        // Close taps are forwarded only when a listener has been set.
        findViewById(R.id.close_bt).setOnClickListener(this::onCloseClick);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The only offset is 10dp above the first item; the rows have no other spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                int position = layoutParams.getViewAdapterPosition();

                if (position == 0) {
                    outRect.top = DensityUtils.dpToPx(context, 10.0F);
                }
            }
        });
    }

    private void onCloseClick(View v) {
        if (listener != null) {
            listener.onCloseBtClick();
        }
    }

    /**
     * A fresh adapter is attached on each call, which makes the RecyclerView bind every row again
     * from items.
     */
    public void setData(List<ResourceBean> data) {
        this.items = data;
        recyclerView.setAdapter(new HighlightAdapter());
    }

    public void setOnEventClickListener(HighlightEventListener listener) {
        this.listener = listener;
    }

    public interface HighlightEventListener {
        void onCloseBtClick();
    }

    private class HighlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_highlight_item, parent, false);
            return new HighlightViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((HighlightViewHolder) holder).bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class HighlightViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView nameView;

        HighlightViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            coverView = itemView.findViewById(R.id.cover_view);
            nameView = itemView.findViewById(R.id.video_name);
        }

        void bind(ResourceBean data) {
            // The cover uses the resource's getCoverUrlH image.
            ImageLoader.load(coverView, data.getCoverUrlH());
            nameView.setText(data.getName());
            // The lambda captures the resource from this bind, so a rebind replaces the click
            // target.
            itemView.setOnClickListener(v -> openDetail(data, v));
        }

        private void openDetail(ResourceBean data, View v) {
            // The view's context is cast to Activity, so this view must be inflated with an
            // Activity context; any other context makes the cast throw.
            final Activity activity = (Activity) getContext();
            SmallDetailActivity.startNormal(activity, data);
            // The current screen is finished after the new detail screen starts, so the new screen
            // replaces it instead of stacking on top.
            activity.finish();
        }
    }
}
