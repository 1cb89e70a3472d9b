/*
 * Shows entertainment news in a pull-to-refresh vertical list and forwards refresh, load-more,
 * item taps and like taps to one OnEventListener. The host answers refresh with setData, which
 * replaces the list and adapter, and load-more with appendData, which adds to the current list.
 * Both stop the refresh spinner. While attached, the view listens on MessageCenter for like-count
 * changes and updates matching beans in place. The adapter and holders read the shared news field
 * directly, so every change to it is followed by an adapter notify or a new adapter.
 */
package com.lanrero.sdk.community.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.message.MessageBundle;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class EntNewsListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds the caller's list itself. setData stores the reference and appendData adds to it, so
     * the caller's list changes as well.
     */
    private List<EntNewsBean> news = new ArrayList<>();
    private OnEventListener eventListener;
    private NewsAdapter adapter;
    /**
     * Kept in a field so the same instance is passed to both register and unregister.
     */
    private MessageCenter.MessageListener likesChangeListener = this::onNewsLikesChanged;

    public EntNewsListView(Context context) {
        this(context, null);
    }

    public EntNewsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntNewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.ys_view_resource_list, this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.ys_resource_refresh);
        refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.ys_resource_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Loads more when scrolling down stops at the last item
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // True only when the last scroll callback moved the content down (dy > 0). Stopping at
            // the last item after an upward drag therefore doesn't ask for more.
            private boolean canLoadMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // For example, with 20 items, loading is requested only when position 19 is fully
                // visible at the moment scrolling goes idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager != null &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    if (canLoadMore && eventListener != null) {
                        eventListener.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                canLoadMore = dy > 0;
            }
        });
    }


    /**
     * Every bean with a matching id is updated and redrawn. liked comes from the direction of the
     * change: stored 10 with message 11 gives true, while 9 or 10 gives false.
     */
    private void onNewsLikesChanged(String action, MessageBundle bundle) {
        int newsId = bundle.getInt("key_news_id");
        int likes = bundle.getInt("key_news_likes");
        for (int i = 0; i < news.size(); i++) {
            EntNewsBean bean = news.get(i);
            if (bean.getId() == newsId) {
                boolean liked = likes > bean.getLikes();
                bean.setLikes(likes);
                bean.setLiked(liked);
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so like updates are handled only while
        // the view is in a window.
        MessageCenter.getInstance().register("msg_ent_news_likes_change", likesChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MessageCenter.getInstance().unregister(likesChangeListener);
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off only by setData or appendData, so the host must call one of
        // them after a refresh.
        refreshLayout.setRefreshing(true);
        if (eventListener != null) {
            eventListener.refresh();
        }
    }


    public void setData(List<EntNewsBean> news) {
        refreshLayout.setRefreshing(false);
        // Swaps in the new list reference and installs a fresh adapter instead of notifying the
        // old one.
        this.news = news;
        adapter = new NewsAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void appendData(List<EntNewsBean> news) {
        refreshLayout.setRefreshing(false);
        // Before any setData there is no adapter, so the first batch is handled just like setData.
        if (adapter != null) {
            // Adds into the list stored earlier, then redraws every row.
            this.news.addAll(news);
            adapter.notifyDataSetChanged();
        } else {
            this.news = news;
            adapter = new NewsAdapter();
            recyclerView.setAdapter(adapter);
        }
    }


    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Reads the outer news field on each call, so a swapped list is seen after the next notify or
     * setAdapter.
     */
    private class NewsAdapter extends  RecyclerView.Adapter<NewsViewHolder> {

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_news_list, parent, false);
            return new NewsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            holder.bind(news.get(position));
        }

        @Override
        public int getItemCount() {
            return news.size();
        }
    }


    private class NewsViewHolder extends RecyclerView.ViewHolder {
        public NewsViewHolder(View itemView) {
            super(itemView);
        }


        /**
         * Looks up its views on every bind and resets both click listeners, so a recycled holder
         * always acts on the bean it currently shows.
         */
        void bind(EntNewsBean bean) {
            RoundedImageView coverView = itemView.findViewById(R.id.cover_view);
            TextView titleView = itemView.findViewById(R.id.title_view);
            TextView favorView = itemView.findViewById(R.id.favor_view);
            ImageView favorImg = itemView.findViewById(R.id.favor_img);
            ImageLoader.load(coverView, bean.getThumb());
            titleView.setText(bean.getTitle());
            favorView.setText(String.valueOf(bean.getLikes()));
            // The icon follows isLiked, which onNewsLikesChanged sets from like-count messages.
            if (bean.isLiked()) {
                favorImg.setImageResource(R.mipmap.icon_small_like);
            } else {
                favorImg.setImageResource(R.mipmap.icon_small_like_grey);
            }
            // Taps on the favor area hand the icon view to the listener along with the bean.
            itemView.findViewById(R.id.favor_view_layout).setOnClickListener(v -> onFavorClicked(favorImg, bean, v));
            itemView.setOnClickListener(v -> onItemClicked(bean, v));
        }

        private void onFavorClicked(ImageView view, EntNewsBean bean, View v) {
            if (eventListener != null) {
                eventListener.onFavorClick(view, bean);
            }
        }

        private void onItemClicked(EntNewsBean bean, View view) {
            if (eventListener != null) {
                eventListener.onItemClick(bean);
            }
        }
    }


    /**
     * Callbacks to the host. The view does no loading or liking itself and only forwards these
     * events when a listener is set.
     */
    public interface OnEventListener {

        void refresh();

        void loadMore();

        void onItemClick(EntNewsBean bean);

        void onFavorClick(ImageView favorImg, EntNewsBean bean);
    }

}
