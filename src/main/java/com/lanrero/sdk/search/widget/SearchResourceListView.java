/*
 * Shows a vertical list of search resources, one row per entry, inside a frame that holds a single
 * RecyclerView. setData copies the given entries into the list that the inner adapter reads and
 * tells it to redraw every row. For each row the view holder fills in a cover, name, year and
 * credit lines, choosing the labels and whether the director row appears from the resource's
 * style. Taps on a row or its play button go to the one registered OnEventListener, which is
 * looked up at tap time.
 */
package com.lanrero.sdk.search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.List;

public class SearchResourceListView extends FrameLayout {

    /**
     * Only this list is read by the adapter, and setData replaces it. It starts empty, so the view
     * shows no rows until data arrives.
     */
    private List<ResourceBean> resources = new ArrayList<>();
    private ResourceAdapter adapter;
    private OnEventListener listener;

    public SearchResourceListView(Context context) {
        this(context, null);
    }

    public SearchResourceListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The RecyclerView is the frame's only child. It gets a top-to-bottom LinearLayoutManager and
     * its adapter here, so any constructor leaves the list ready to show data.
     */
    public SearchResourceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RecyclerView rv = new RecyclerView(context);
        addView(rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new ResourceAdapter();
        rv.setAdapter(adapter);
    }

    public void setData(List<ResourceBean> data) {
        // A null argument clears the list instead of failing.
        if (null == data) {
            data = new ArrayList<>();
        }
        // A new list is built and filled, so later changes to the caller's list don't alter what
        // the adapter shows. The entries are shared, not copied.
        resources = new ArrayList<>();
        resources.addAll(data);
        if (null != adapter) {
            // A full refresh, because the whole list is replaced rather than edited item by item.
            adapter.notifyDataSetChanged();
        }

    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    private class ResourceAdapter extends RecyclerView.Adapter<ResourceViewHolder> {

        @Override
        public ResourceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ResourceViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ys_item_search_resource, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResourceViewHolder holder, int i) {
            // The position comes from RecyclerView and stays below getItemCount, which is the size
            // of the same list.
            ResourceBean rb = resources.get(i);
            holder.bind(rb);
        }

        @Override
        public int getItemCount() {
            return resources.size();
        }
    }

    private class ResourceViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverImage;
        private TextView nameText;
        private TextView timeText;
        private TextView castText;
        private TextView playButton;
        private View directorLayout;
        private TextView directorLabel;
        private TextView directorText;
        private TextView titleText;

        ResourceViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.ys_item_resource_img);
            nameText = itemView.findViewById(R.id.ys_item_resource_name);
            timeText = itemView.findViewById(R.id.ys_item_resource_time);
            castText = itemView.findViewById(R.id.ys_item_resource_cast);
            playButton = itemView.findViewById(R.id.ys_item_resource_play);
            directorLayout = itemView.findViewById(R.id.ys_item_director_layout);
            directorLabel = itemView.findViewById(R.id.ys_item_director_title);
            directorText = itemView.findViewById(R.id.ys_item_resource_director);
            titleText = itemView.findViewById(R.id.ys_item_resource_title);
        }

        void bind(ResourceBean resource) {

            // This changes the bean itself, so the new display type stays in the list and in the
            // bean passed to the listener.
            if (AppState.labelEnabled) {
                resource.setDisplayTp(1);
            }

            ImageLoader.load(coverImage, resource.getCoverUrlV());
            nameText.setText(resource.getName());
            timeText.setText(resource.getScreenTimeToYear());

            // Each branch sets the director row's visibility and the credit label again, because a
            // recycled holder may still show values from a different kind of row.
            if (resource.isMovieStyle()) {
                directorLayout.setVisibility(VISIBLE);
                directorLabel.setText("导演：");
                directorText.setText(resource.getDirector());
                if (TextUtils.isEmpty(resource.getDirector())) {
                    directorText.setText("暂无导演信息");
                }
                titleText.setText("主演：");
                castText.setText(resource.getCast());
                if (TextUtils.isEmpty(resource.getCast())) {
                    castText.setText("暂无演员信息");
                }
            } else if (resource.isArtsStyle()) {
                directorLayout.setVisibility(GONE);
                titleText.setText("主持人：");
                castText.setText(resource.getDirector());
            } else {
                directorLayout.setVisibility(GONE);
                titleText.setText("主演：");
                castText.setText(resource.getCast());
            }

            // A new listener is attached on every bind, replacing the one from the row's last use.
            // It reads the outer listener field at click time, so a listener set after binding
            // still gets the event, and a null one is ignored.
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onClickPlayEvent(resource);
                    }
                }
            };
            playButton.setOnClickListener(clickListener);
            itemView.setOnClickListener(clickListener);

        }

    }

    /**
     * Receives the bean of the row that was tapped, from either the play button or the row itself.
     */
    public interface OnEventListener {
        void onClickPlayEvent(ResourceBean resource);
    }

}
