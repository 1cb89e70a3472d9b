/*
 * A ranked list of resources on a RecyclerView inside a pull-to-refresh layout. Adapter position 0
 * is a header built from the title and banner fields. Positions 1 and up are items from the items
 * list, shifted by one. The host supplies data through setData and appendItems and gets
 * pull-to-refresh, load-more and click events through OnHighScoreEventListener. Both the header
 * and item holders read the outer class's fields, so setTitle and setBanner must be called before
 * the header binds. Follow-state updates change the beans in place and then refresh only the rows
 * that changed.
 */
package com.lanrero.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HighScoreListView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {


    ///////////////////////////////////////////////////////////////////////////
    // views
    ///////////////////////////////////////////////////////////////////////////

    private String title;
    /**
     * The header holder reads the banner only when it binds. A value set after the header is
     * already bound shows only once the header is bound again, for example after setData creates a
     * new adapter.
     */
    private BannerBean banner;
    /**
     * The adapter and bindFollowButton always index this list with the adapter position minus one.
     */
    private List<ResourceBean> items = new ArrayList<>();
    private HighScoreAdapter adapter;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private OnHighScoreEventListener eventListener;

    public interface OnHighScoreEventListener {
        void onRefresh();

        void onFavorClick(ResourceBean item);

        void onItemClick(ResourceBean item);

        void onLoadMore();
    }

    ///////////////////////////////////////////////////////////////////////////
    // life-cycle
    ///////////////////////////////////////////////////////////////////////////

    public HighScoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public HighScoreListView(Context context) {
        this(context, null);
    }

    public HighScoreListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // initViews
    ///////////////////////////////////////////////////////////////////////////

    private void initViews() {
        View.inflate(getContext(), R.layout.ys_view_resource_list, this);

        // init refresh layout
        refreshLayout = findViewById(R.id.ys_resource_refresh);
        refreshLayout.setColorSchemeColors(android.graphics.Color.parseColor("#ff728e"));
        refreshLayout.setOnRefreshListener(this);
        // The refresh spinner starts 200dp down and settles at 300dp, instead of the default place
        // at the top.
        refreshLayout.setProgressViewOffset(false, DensityUtils.dpToPx(200.0F), DensityUtils.dpToPx(300.0F));

        // init recyclerView
        recyclerView = findViewById(R.id.ys_resource_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setItemAnimator(null);// disable animator

        // Load more fires only when scrolling settles, the last item is completely visible, and
        // the last scroll step moved down. Just reaching the bottom with an upward fling does not
        // trigger it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the check runs once per settled
                // scroll and not for every frame.
                if (state == 0) {
                    if (manager != null && manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                        if(isScrollingDown){
                            // 如果是最后一个，则直接调用加载更多接口，同时需要根据dy判断是否滑到最后一个，只有向下滑动加载更多才有效
                            if (eventListener != null) {
                                eventListener.onLoadMore();
                            }
                        }
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // This holds only the direction of the latest onScrolled call. A small final step
                // upward cancels a load-more check for the whole gesture.
                isScrollingDown = dy > 0;
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // view holder
    ///////////////////////////////////////////////////////////////////////////

    private class ItemViewHolder extends RecyclerView.ViewHolder{

        ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * position is the index into items, already shifted by one for the header, so "NO." +
         * (position + 1) starts at NO.1.
         */
        void bind(final int position){
            final ResourceBean item = items.get(position);
            RoundedImageView coverView = itemView.findViewById(R.id.cover_view);
            TextView ranking = itemView.findViewById(R.id.num_view);
            TextView titleView = itemView.findViewById(R.id.name_view);
            TextView scoreView = itemView.findViewById(R.id.score_view);
            TextView infoView = itemView.findViewById(R.id.info_view);
            TextView favorText = itemView.findViewById(R.id.favor_text);
            ImageView favorImage = itemView.findViewById(R.id.favor_img);

            ImageLoader.load(coverView, item.getCoverUrlV());
            // ranking
            ranking.setText("NO." + (position + 1));
            // Only the first three ranks get red, orange and yellow badges. All others share the
            // gray one.
            if(position == 0){
                ranking.setBackgroundResource(R.drawable.bg_no_text_red);
            }else if(position == 1){
                ranking.setBackgroundResource(R.drawable.bg_no_text_orange);
            }else if(position == 2){
                ranking.setBackgroundResource(R.drawable.bg_no_text_yello);
            }else{
                ranking.setBackgroundResource(R.drawable.bg_no_text_gray);
            }
            titleView.setText(item.getName());
            // stars & scores
            int score = item.getScore();
            float realScore = score / 10.0f;
            int scoreStar = score / 20 + 1;
            if (scoreStar > 5) {
                scoreStar = 5;
            }

            // The stars are lit from the left. i < scoreStar lights the first scoreStar ImageViews
            // and turns the rest gray.
            int[] stars = {R.id.num1_star, R.id.num2_star, R.id.num3_star, R.id.num4_star, R.id.num5_star};
            for (int i = 0; i < stars.length; i++) {
                ImageView star = itemView.findViewById(stars[i]);
                if (i < scoreStar) {
                    star.setImageResource(R.mipmap.icon_star_light);
                } else {
                    star.setImageResource(R.mipmap.icon_star_gray);
                }
            }
            scoreView.setText(realScore + "分");
            // When cast is empty, the info text is not set here.
            if (!TextUtils.isEmpty(item.getCast())) {
                if (item.isArtsStyle()) {
                    infoView.setText("主持嘉宾：" + item.getCast());
                } else {
                    infoView.setText("主演：" + item.getCast());
                }
            }
            // followed
            if (item.isFollowed()) {
                favorImage.setImageResource(R.mipmap.icon_favor_red_full);
                favorText.setTextColor(Color.parseColor("#fd739c"));
                favorText.setText("已追剧");
            } else {
                favorImage.setImageResource(R.mipmap.icon_favor_red);
                favorText.setTextColor(Color.parseColor("#c0c4c9"));
                favorText.setText("追剧");
            }
            // The favor label is filled in but always hidden. Only the heart icon shows the
            // followed state.
            favorText.setVisibility(View.GONE);
            // bind events
            itemView.findViewById(R.id.right_layout).setOnClickListener(v -> onFavorClicked(item, v));
            itemView.setOnClickListener(v -> onItemClicked(item, v));

            // In follow-button mode, the normal score and favor area are swapped for a small
            // follow button. Because this runs after the handlers above, the compact layout takes
            // over the row's visuals.
            if(followButtonsEnabled){
                bindFollowButton(itemView,position);
            }
        }

        private void onFavorClicked(ResourceBean item, View v) {
            if (eventListener != null) {
                eventListener.onFavorClick(item);
            }
        }

        private void onItemClicked(ResourceBean item, View v) {
            if (eventListener != null) {
                eventListener.onItemClick(item);
            }
        }
    }

    private class TopBannerViewHolder extends RecyclerView.ViewHolder {

        TopBannerViewHolder(View itemView) {
            super(itemView);
        }

        void bind(){
            ImageView coverImage = itemView.findViewById(R.id.top_bg_img);
            TextView titleText = itemView.findViewById(R.id.top_title_view);

            ImageLoader.load(coverImage, banner == null ? "" : banner.getBannerCover());
            titleText.setText(!TextUtils.isEmpty(title) ? title : "");

            View coverGrayView = itemView.findViewById(R.id.cover_gray);
            // setup views visibility
            titleText.setVisibility(View.VISIBLE);
            coverGrayView.setVisibility(View.VISIBLE);
            if (banner != null && banner.isAdBanner()) {
                titleText.setVisibility(View.GONE);
                coverGrayView.setVisibility(View.GONE);
                // bind events
                coverImage.setOnClickListener(this::onBannerClicked);
            }
        }

        private void onBannerClicked(View v) {
            Activity activity = (Activity) getContext();
            JumpHelper.openBanner(activity, banner);
        }
    }

    private class HighScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Type 0 can only be position 0, since getItemViewType returns the position. That
            // position gets the header layout, and every other type gets an item row.
            if(viewType == 0){
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_high_score_top, parent, false);
                return new TopBannerViewHolder(itemView);
            }else{
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_high_score, parent, false);
                return new ItemViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The header binds with no arguments because it reads title and banner directly. Items
            // are bound with position - 1 so they line up with items.
            if(position == 0){
                ((TopBannerViewHolder)holder).bind();
            }else{
                ((ItemViewHolder)holder).bind(position-1);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot is for the header, so an empty items list still shows the banner.
            return items.size()+1;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position has its own view type, so a ViewHolder is reused only for the same
            // position. A header holder is never given to an item row, and the casts in
            // onBindViewHolder are safe for that reason.
            return position;
        }
    }

    /**
     * This flag is read only inside bind. Enabling it after rows are bound changes only rows that
     * bind afterwards.
     */
    private boolean followButtonsEnabled = false;

    public void enableFollowButtons(){
        followButtonsEnabled = true;
    }

    /**
     * position is the items index that bind received, not the adapter position. The right layout
     * is made INVISIBLE rather than GONE, so it still takes up its space in the row.
     */
    private void bindFollowButton(View view, int position){
        View scoreLayout = view.findViewById(R.id.score_layout);
        View rightLayout = view.findViewById(R.id.right_layout);
        View infoView = view.findViewById(R.id.info_view);
        View smallLayout = view.findViewById(R.id.small_video_layout);
        ResourceBean resourceBean = items.get(position);
        scoreLayout.setVisibility(View.GONE);
        infoView.setVisibility(View.GONE);
        rightLayout.setVisibility(View.INVISIBLE);

        smallLayout.setVisibility(View.VISIBLE);
        TextView  smallClickCount = view.findViewById(R.id.view_count_tv);
        // The view count text is filled in but then hidden.
        smallClickCount.setText("点击量"+resourceBean.getViewCount());
        smallClickCount.setVisibility(View.GONE);
        ImageView smallFollowedImage = view.findViewById(R.id.small_followed_iv);
        TextView  smallFollowText = view.findViewById(R.id.small_followed_tv);
        if(resourceBean.isFollowed()){
            smallFollowedImage.setImageResource(R.mipmap.icon_small_followed);
            smallFollowText.setText("已收藏");
        }else{
            smallFollowedImage.setImageResource(R.mipmap.icon_small_followed_grey);
            smallFollowText.setText("收藏");
        }
        // bind event
        view.findViewById(R.id.small_followed_bt).setOnClickListener(v -> onFollowClick(resourceBean,v));
    }

    private void onFollowClick(ResourceBean item, View v) {
        if (eventListener != null) {
            eventListener.onFavorClick(item);
        }
    }


    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every row, including the header, gets a bottom gap of 20dp, converted to pixels on
            // each call.
            outRect.bottom = DensityUtils.dpToPx(getContext(), 20.0F);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // refresh events
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        // The spinner stays until setData turns it off. A refresh that never ends in setData
        // leaves it spinning.
        refreshLayout.setRefreshing(true);
        if (eventListener != null) {
            eventListener.onRefresh();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBanner(BannerBean banner) {
        this.banner = banner;
    }

    /**
     * The list reference is kept as given, not copied. A new adapter is attached, so every row and
     * the header are created and bound again. The spinner is also stopped here.
     */
    public void setData(List<ResourceBean> list) {
        refreshLayout.setRefreshing(false);
        this.items = list;
        adapter = new HighScoreAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * setData must have been called first, since that is where adapter is created. The new items
     * are added to the same list object passed to setData, and all rows are then bound again.
     */
    public void appendItems(List<ResourceBean> list) {
        this.items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void updateFollowState(List<Integer> idList, boolean isFollow) {
        // With exactly one id, only the first matching item is changed, and the search stops
        // there. With several ids, every item whose id is in the list is changed.
        if (idList.size() == 1) {
            for (int i = 0; i < items.size(); i++) {
                ResourceBean item = items.get(i);
                if (item.getId() == idList.get(0)) {
                    item.setFollowed(isFollow);
                    if (adapter != null) {
                        // The adapter position is the items index plus one, because of the header
                        // at position 0.
                        adapter.notifyItemChanged(i + 1);
                    }
                    return; // 找到了即结束
                }
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                ResourceBean item = items.get(i);
                if(idList.contains(item.getId())){
                    item.setFollowed(isFollow);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i + 1);
                    }
                }
            }
        }
    }

    public void setOnEventListener(OnHighScoreEventListener listener) {
        eventListener = listener;
    }

    /**
     * Scroll listeners added here run alongside the internal load-more listener, which is never
     * removed.
     */
    public void addScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }
}
