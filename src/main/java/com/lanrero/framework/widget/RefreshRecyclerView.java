/*
 * Combines a SwipeRefreshLayout and a RecyclerView from one inflated layout and forwards two
 * events to optional listeners: a pull-to-refresh gesture and reaching the end of the list. The
 * swipe listener keeps the spinner running and calls the refresh listener, and stopping the
 * spinner is left to code with access to refreshLayout. The scroll listener remembers the
 * direction of the latest scroll step and checks it when scrolling settles.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.R;

public class RefreshRecyclerView extends FrameLayout {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_custom_recycler, this);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_view);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 确保刷新动画有的
                refreshLayout.setRefreshing(true);
                // The field is read on each refresh, so a listener set later still receives the
                // event.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrollingDown = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Load-more detection works only with LinearLayoutManager or a subclass such as
                // GridLayoutManager; other managers never trigger it.
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                // 滚动到最后一个item触发loadMoreListener
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example: with 20 items the check passes once item 19 is fully visible; with
                    // an empty adapter both sides are -1, so only scrollingDown decides.
                    if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1
                            // dy > 0表示向下滚动
                            && scrollingDown) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 记录是否向下滚
                scrollingDown = dy > 0;
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
