/*
 * Shows grouped play records as one flat vertical list and manages a multi-select mode over them.
 * setData flattens the ordered map into an items list in which each String key becomes a title row
 * followed by its ResourceBean rows. The adapter, view holders and spacing decoration all read
 * that shared list by position. Selection lives in selectedItems, which click handlers, selectAll,
 * clearSelection and setSelectState all mutate. Each change is reported to the ClickListener with
 * that same live list, while getSelectedData hands out a copy.
 */
package com.lanrero.sdk.record.widget;

import android.content.Context;
import android.graphics.Rect;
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
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.resource.bean.ResourceBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class RecordListView extends FrameLayout {

    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private ClickListener clickListener;

    /**
     * Mixed list: String entries are section titles and ResourceBean entries are records. A row's
     * kind is decided only by instanceof.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Passed by reference to onSelectionChanged, so listeners see later changes unless they copy
     * it.
     */
    private List<ResourceBean> selectedItems = new ArrayList<>();

    /**
     * Number of record rows from the last setData. It stays -1 until then, so isAllSelected is
     * false before any data arrives.
     */
    private int resourceCount = -1;

    /**
     * When true, rows show a check icon, and clicks toggle selection instead of opening the
     * record.
     */
    private boolean selectMode = false;

    public RecordListView(Context context) {
        this(context, null);
    }

    public RecordListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The RecyclerView is created in code and added as the only child, with a vertical
     * LinearLayoutManager and the spacing decoration.
     */
    public RecordListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        addView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration());
    }

    /**
     * Returns false for positions outside items, such as -1, so those are treated as record rows
     * by callers that only check for titles.
     */
    private boolean isTitlePosition(int position) {
        if (position < 0 || position > items.size() - 1) return false;

        return items.get(position) instanceof String;
    }

    /**
     * Uses integer division for minutes, so 125 seconds shows as 2 minutes and 45 seconds shows as
     * 45 seconds.
     */
    private String formatRemainTime(int secondRemain) {
        String text;
        if (secondRemain < 60) {
            text = "剩余" + secondRemain + "秒";
        } else {
            text = "剩余" + secondRemain / 60 + "分钟";
        }
        return text;
    }

    /**
     * Each key is followed by its list. For example, keys with 3 and 2 records give items of
     * length 7, with titles at positions 0 and 4.
     */
    public void setData(LinkedHashMap<String, List<ResourceBean>> map) {
        items = new ArrayList<>();
        Set<String> set = map.keySet();
        for (String key : set) {
            items.add(key);
            items.addAll(map.get(key));
        }

        // Subtracts one title row per key. In the example above, 7 - 2 = 5 records.
        resourceCount = items.size() - set.size();

        // A fresh adapter is installed instead of notifying the old one, which rebuilds every view
        // holder for the new list.
        adapter = new RecordAdapter();
        recyclerView.setAdapter(adapter);
        // Old selections may refer to records no longer shown, so selection resets and the
        // listener is told it is empty.
        selectedItems.clear();
        if (clickListener != null) {
            clickListener.onSelectionChanged(selectedItems);
        }
    }

    /**
     * Leaving or entering select mode both drop the current selection. Every row is redrawn so the
     * check icons appear or disappear.
     */
    public void setSelectState(boolean selectMode) {
        this.selectMode = selectMode;
        if (selectedItems != null) {
            selectedItems.clear();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a copy so the caller can keep or modify it without affecting the view's selection.
     */
    public List<ResourceBean> getSelectedData() {
        List<ResourceBean> list = new ArrayList<>();
        list.addAll(selectedItems);
        return list;
    }

    /**
     * Selects only ResourceBean rows, so the selection size matches resourceCount afterwards.
     */
    public void selectAll() {
        selectedItems.clear();
        for (Object item : items) {
            if (item instanceof ResourceBean) {
                selectedItems.add((ResourceBean) item);
            }
        }

        adapter.notifyDataSetChanged();
        if (clickListener != null) {
            clickListener.onSelectionChanged(selectedItems);
        }
    }

    public void clearSelection() {
        selectedItems.clear();

        adapter.notifyDataSetChanged();
        if (clickListener != null) {
            clickListener.onSelectionChanged(selectedItems);
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Compares sizes only. With an empty map, 0 == 0 makes it true.
     */
    public boolean isAllSelected() {
        return resourceCount == selectedItems.size();
    }

    public void setOnListClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {

        void onItemClick(ResourceBean bean);

        void onLongPress();

        void onSelectionChanged(List<ResourceBean> list);
    }

    /**
     * Every position gets its own view type because getItemViewType returns the position itself.
     */
    private class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // The viewType received here is a position, which is why isTitlePosition can decide
            // between a title and a record layout.
            if (isTitlePosition(viewType)) {
                viewHolder = new TitleViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ys_item_record_title, viewGroup, false));
            } else {
                viewHolder = new ItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ys_item_record_resource, viewGroup, false));
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (isTitlePosition(i)) {
                ((TitleViewHolder) viewHolder).setTitle((String) items.get(i));
            } else {
                ((ItemViewHolder) viewHolder).bind((ResourceBean) items.get(i), i);
            }
        }

        /**
         * Returning the position makes each row its own type, so a holder is never reused across a
         * title row and a record row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkImage;
        private ImageView coverImage;
        private TextView nameText;
        private TextView descText;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            checkImage = itemView.findViewById(R.id.ys_record_item_check_img);
            coverImage = itemView.findViewById(R.id.ys_record_item_cover);
            nameText = itemView.findViewById(R.id.ys_record_item_name);
            descText = itemView.findViewById(R.id.ys_record_item_des);
        }

        /**
         * Captures the resource and position in the listeners below, so a click always toggles the
         * bean bound here and refreshes this row.
         */
        void bind(final ResourceBean resource, final int position) {
            if (selectMode) {
                SdkConfig config = SdkConfig.getInstance();
                checkImage.setVisibility(View.VISIBLE);
                // Membership uses List.contains, so it depends on ResourceBean equality.
                if (selectedItems.contains(resource)) {
                    checkImage.setImageResource(config.checkSelectedIcon);
                } else {
                    checkImage.setImageResource(config.checkNormalIcon);
                }
            } else {
                checkImage.setVisibility(View.GONE);
            }

            // Uses the horizontal cover when present and otherwise falls back to the vertical
            // cover.
            if (TextUtils.isEmpty(resource.getCoverUrlH())) {
                ImageLoader.load(coverImage, resource.getCoverUrlV(), R.mipmap.ic_video_cover_h, false, true, null, null);
            } else {
                ImageLoader.load(coverImage, resource.getCoverUrlH());
            }
            // The episode is appended after a space to the name.
            nameText.setText(resource.getName() + " " + resource.getCurrentVideo().getEpisode());

            int secondRemain = resource.getCurrentVideo().getRemainTimeSecond();
            // Zero remaining seconds marks the video as finished. Any other value goes through
            // formatRemainTime.
            if (secondRemain == 0) {
                descText.setText("已观看完");
            } else {
                descText.setText(formatRemainTime(secondRemain));
            }

            // In select mode a tap toggles this record and redraws only its row. Outside select
            // mode the tap goes to onItemClick.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectMode) {
                        // 选中或取消
                        if (selectedItems.contains(resource)) {
                            selectedItems.remove(resource);

                        } else {
                            selectedItems.add(resource);
                        }

                        adapter.notifyItemChanged(position);
                        if (clickListener != null) {
                            clickListener.onSelectionChanged(selectedItems);
                        }

                    } else {
                        if (clickListener != null) {
                            clickListener.onItemClick(resource);
                        }
                    }
                }
            });

            // Always returns true so the long press is consumed and no tap follows. In select mode
            // it toggles just like a tap.
            itemView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (selectMode) {
                        // 选中或取消
                        if (selectedItems.contains(resource)) {
                            selectedItems.remove(resource);

                        } else {
                            selectedItems.add(resource);
                        }

                        adapter.notifyItemChanged(position);
                        if (clickListener != null) {
                            clickListener.onSelectionChanged(selectedItems);
                        }

                    } else {
                        if (clickListener != null) {
                            clickListener.onLongPress();
                            // The record is added after onLongPress, so a listener that switches
                            // on select mode through setSelectState, which clears the selection,
                            // still ends with the pressed record selected.
                            selectedItems.add(resource);
                            adapter.notifyItemChanged(position);
                            clickListener.onSelectionChanged(selectedItems);
                        }
                    }
                    return true;
                }
            });
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Looks up the title view on each bind, since this holder keeps no field for it.
         */
        void setTitle(String title) {
            TextView titleText = itemView.findViewById(R.id.ys_record_item_title);
            titleText.setText(title);
        }
    }

    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int spacing = 0;
            // Reads the adapter position from the view's layout params. It can be -1 for a view
            // being removed, and isTitlePosition treats that as a record row.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            if (position == 0) {
                spacing = getResources().getDimensionPixelSize(R.dimen.px30_dp);
                outRect.top = spacing;
            }

            if (!isTitlePosition(position)) {
                spacing = getResources().getDimensionPixelSize(R.dimen.px30_dp);
                outRect.bottom = spacing;
            }
        }
    }
}
