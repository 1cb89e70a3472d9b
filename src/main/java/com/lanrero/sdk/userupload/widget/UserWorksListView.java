/*
 * Shows the user's works as a vertical list, drawing each row in one of four states: local draft,
 * published, under review or rejected. Row, edit and delete taps plus load-more requests all go to
 * one OnEventListener. setData copies the list and installs a new adapter, addWorks appends to
 * that list and refreshes, and removeWork deletes every entry with a given id. A scroll listener
 * remembers the direction of the latest scroll and, when scrolling stops with the last item fully
 * visible after a downward move, asks the listener for more data. removeWork calls the adapter
 * without a null check, so it expects setData to have run whenever works is not empty.
 */
package com.lanrero.sdk.userupload.widget;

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
import com.lanrero.sdk.userupload.bean.WorkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户作品列表
 */
public class UserWorksListView extends FrameLayout {

    public interface OnEventListener {
        void onWorkClick(WorkItem work);

        void onEditClick(WorkItem work);

        void onDeleteClick(WorkItem work);

        void onLoadMore();
    }

    private RecyclerView recyclerView;
    private WorksAdapter adapter;
    private List<WorkItem> works = new ArrayList<>();

    private OnEventListener eventListener;

    public UserWorksListView(@NonNull Context context) {
        this(context, null);
    }

    public UserWorksListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserWorksListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.common_recycler_view, this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new WorksSpacingDecoration());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True only when the most recent onScrolled reported dy greater than zero, i.e.
            // content moving up as the user scrolls down.
            private boolean isDownScroll = false;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Overwritten on every scroll callback, so only the final movement before the
                // scroll stops counts; a downward fling ending with a small upward correction
                // counts as upward.
                isDownScroll = dy > 0;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
                    // Only a completely visible last item qualifies, e.g. with 20 items position
                    // 19 must be fully on screen. With no items both sides are -1, so the bottom
                    // check also passes on an empty list.
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    // 如果滑动到底
                    if (lastVisiblePosition == itemCount - 1) {
                        // 向下滑动时加载更多
                        if (isDownScroll) {
                            if (eventListener != null) {
                                eventListener.onLoadMore();
                            }
                        }
                    }
                }
            }
        });
    }

    public int getItemCount() {
        // Zero before setData has installed an adapter, otherwise the current size of works.
        return adapter != null ? adapter.getItemCount() : 0;
    }

    /**
     * 设置作品列表数据
     *
     * @param list 列表数据
     */
    public void setData(List<WorkItem> list) {
        // Copying keeps later edits to the caller's list out of this view, and the new adapter
        // rebinds every row from scratch.
        works = new ArrayList<>(list);
        adapter = new WorksAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void addWorks(List<WorkItem> data) {
        // notifyDataSetChanged rebinds all rows, not just the appended range. Without an adapter
        // the items only land in works, and a later setData replaces that list.
        works.addAll(data);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void removeWork(int id) {
        // Walking backwards keeps the indices still to be visited valid after a removal; each
        // match gets its own notifyItemRemoved at the index it had.
        for (int i = works.size() - 1; i >= 0; i--) {
            if (id == works.get(i).getId()) {
                works.remove(i);
                adapter.notifyItemRemoved(i);
            }
        }
    }

    class WorksSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            // Only the first row gets a 10 dp top gap, and every row a 20 dp bottom gap, so rows
            // are 20 dp apart.
            if (position == 0) {
                outRect.top = DensityUtils.dpToPx(getContext(), 10.0f);
            }
            outRect.bottom = DensityUtils.dpToPx(getContext(), 20.0f);
        }
    }

    private class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_user_works, parent, false);
            return new WorkViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            WorkItem item = works.get(position);
            ((WorkViewHolder) holder).bind(item);
        }

        @Override
        public int getItemCount() {
            return works.size();
        }
    }

    private class WorkViewHolder extends RecyclerView.ViewHolder {

        private ImageView coverView;
        private TextView titleView;
        private TextView timeView;
        private View editButton;
        private View deleteButton;

        WorkViewHolder(@NonNull View itemView) {
            super(itemView);

            coverView = itemView.findViewById(R.id.cover_view);
            titleView = itemView.findViewById(R.id.title_view);
            timeView = itemView.findViewById(R.id.time_view);
            editButton = itemView.findViewById(R.id.edit_bt);
            deleteButton = itemView.findViewById(R.id.delete_bt);
        }

        /**
         * Rows are recycled, so each state method sets the visibility of the sections it controls.
         * A non-draft work reporting none of the three review states runs no state method and
         * keeps the sections' previous visibility.
         */
        void bind(WorkItem work) {
            ImageLoader.load(coverView, work.getCover());
            titleView.setText(work.getTitle());
            timeView.setText(work.getCreateTimeFormat());

            if (work.isLocalDrafts()) {
                showDraftState(work);
            } else {
                // 已发布作品
                if (work.isReviewedSuccess()) {
                    showPublishedState(work);
                } else if (work.isReviewing()) {
                    showReviewingState(work);
                } else if (work.isReviewedFailed()) {
                    showRejectedState(work);
                }
            }

            // Listeners are set again on every bind so that they capture this row's current work
            // rather than one from an earlier use of the view.
            itemView.setOnClickListener(v -> onItemClicked(work, v));
            editButton.setOnClickListener(v -> onEditClicked(work, v));
            deleteButton.setOnClickListener(v -> onDeleteClicked(work, v));
        }

        private void onItemClicked(WorkItem work, View v) {
            // Tapping a rejected work calls setViewed(true) and then redraws the row through
            // showRejectedState, which reads isViewed to decide whether the unviewed mark is
            // shown.
            if (work.isReviewedFailed()) {
                work.setViewed(true);
                showRejectedState(work);
            }
            if (eventListener != null) {
                eventListener.onWorkClick(work);
            }
        }

        private void onEditClicked(WorkItem work, View v) {
            if (eventListener != null) {
                eventListener.onEditClick(work);
            }
        }

        private void onDeleteClicked(WorkItem work, View v) {
            if (eventListener != null) {
                eventListener.onDeleteClick(work);
            }
        }

        /**
         * 草稿状态
         */
        void showDraftState(WorkItem work) {
            // A draft shows no statistics and no rejection reason; only the cover, title and time
            // set in bind remain.
            itemView.findViewById(R.id.num_info_layout).setVisibility(GONE);

            itemView.findViewById(R.id.failed_reason_layout).setVisibility(GONE);

            // 作品状态不显示
            itemView.findViewById(R.id.status_view).setVisibility(GONE);
            // 未查看标记不显示
            itemView.findViewById(R.id.mark_view).setVisibility(GONE);
        }

        /**
         * 已发布状态
         */
        void showPublishedState(WorkItem work) {
            // Showing the statistics block here also serves showReviewingState, which calls this
            // method first.
            itemView.findViewById(R.id.num_info_layout).setVisibility(VISIBLE);
            // 已发布，不显示失败理由
            itemView.findViewById(R.id.failed_reason_layout).setVisibility(GONE);
            // 已发布，不显示状态
            itemView.findViewById(R.id.status_view).setVisibility(GONE);
            // 已发布,不显示未查看标记
            itemView.findViewById(R.id.mark_view).setVisibility(GONE);

            // 数据
            TextView numPlayView = itemView.findViewById(R.id.num_play);
            TextView numLikeView = itemView.findViewById(R.id.num_like);
            TextView numFollowedView = itemView.findViewById(R.id.num_followed);
            TextView numShareView = itemView.findViewById(R.id.num_share);
            TextView numDanmuView = itemView.findViewById(R.id.num_danmu);
            TextView numCommentView = itemView.findViewById(R.id.num_comment);

            // Counts are written as plain decimal strings with no abbreviation, e.g. 12500 shows
            // as 12500.
            numPlayView.setText(String.valueOf(work.getNumPlay()));
            numLikeView.setText(String.valueOf(work.getNumLike()));
            numFollowedView.setText(String.valueOf(work.getNumFollowed()));
            numShareView.setText(String.valueOf(work.getNumShare()));
            numDanmuView.setText(String.valueOf(work.getNumDanmu()));
            numCommentView.setText(String.valueOf(work.getNumComment()));
        }

        /**
         * 审核中状态
         */
        void showReviewingState(WorkItem work) {
            // Starts from the published layout with its counts, then turns the status label back
            // on; the order matters because showPublishedState hides the status view.
            showPublishedState(work);

            TextView statusView = itemView.findViewById(R.id.status_view);
            statusView.setVisibility(VISIBLE);
            statusView.setText("审核中");
        }

        /**
         * 审核驳回状态
         */
        void showRejectedState(WorkItem work) {
            // Hides the statistics and shows the rejection reason, which is filled from getMsg
            // below.
            itemView.findViewById(R.id.num_info_layout).setVisibility(GONE);

            itemView.findViewById(R.id.failed_reason_layout).setVisibility(VISIBLE);

            // 作品状态不显示
            itemView.findViewById(R.id.status_view).setVisibility(GONE);
            // 未查看时显示标记
            itemView.findViewById(R.id.mark_view).setVisibility(work.isViewed() ? GONE : VISIBLE);

            // 状态-审核驳回
            TextView statusView = itemView.findViewById(R.id.status_view);
            // Taken together with the line that hides status_view above, the label ends up visible
            // with the rejected text.
            statusView.setVisibility(VISIBLE);
            statusView.setText("审核驳回");

            TextView reasonView = itemView.findViewById(R.id.failed_reason);
            reasonView.setText(work.getMsg());
        }
    }

    public void setOnEventListener(OnEventListener eventListener) {
        // Only one listener is held; a new one replaces the old, and null stops every callback
        // including load-more.
        this.eventListener = eventListener;
    }
}
