/*
 * Shows search results in separate sections: hotline phones, stars, dramas, short videos, news
 * with activities, and users. setData passes each list from a SearchResultBundle to its section
 * setter. Each setter makes its section visible, hides it again when the list is empty, and
 * otherwise rebuilds its container from scratch. Dramas, short videos and news are capped at three
 * cards, with a more button that hands over the full lists. Card taps go to ItemClickListener and
 * more-button taps go to MoreButtonListener; either may be unset. The hotline grid is built once
 * from a fixed list, and each entry opens the dialer.
 */
package com.lanrero.sdk.searchnew.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.widget.SpacingItemDecoration;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.UPUserBean;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.searchnew.model.ActivityItem;
import com.lanrero.sdk.searchnew.model.HotlineBean;
import com.lanrero.sdk.searchnew.model.SearchResultBundle;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 搜索结果
 */
public class SearchResultView extends FrameLayout {

    // 添加新的内容view时, setData要加以修改
    private View zsgyLayout; // 热线电话的layout
    private View starLayout; // 明星的layout
    private View resourceLayout; // 剧集的layout
    private View smallVideoLayout; // 短视频的layout
    private View newsActivitiesLayout; // 资讯以及活动的layout
    private View userLayout; // up主以及用户layout

    /**
     * Both listeners are optional; every handler checks for null and reads the field at click
     * time.
     */
    private ItemClickListener itemClickListener;
    private MoreButtonListener moreButtonListener;

    public SearchResultView(Context context) {
        this(context, null);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();

    }

    /**
     * The inflate must come first, since every findViewById below looks inside the inflated
     * layout.
     */
    private void initViews() {
        View.inflate(getContext(), R.layout.view_search_result, this);

        // 所有的layout
        starLayout = findViewById(R.id.star_layout);
        resourceLayout = findViewById(R.id.resource_layout);
        smallVideoLayout = findViewById(R.id.small_video_layout);
        newsActivitiesLayout = findViewById(R.id.news_activities_layout);
        userLayout = findViewById(R.id.user_layout);
        zsgyLayout = findViewById(R.id.zsgy_layout);

        initHotlineList();
    }

    /**
     * 初始化热线电话列表
     */
    private void initHotlineList() {
        // Double-brace initialisation creates an anonymous ArrayList subclass filled with a fixed
        // set of eight name/phone pairs.
        List<HotlineBean> data = new ArrayList<HotlineBean>() {
            {
                add(new HotlineBean("北京热线", "010-82951332"));
                add(new HotlineBean("上海热线", "021-12320-5"));
                add(new HotlineBean("甘肃热线", "0931-4638858"));
                add(new HotlineBean("福建热线", "0592-5395159"));
                add(new HotlineBean("广东热线", "020-81899120"));
                add(new HotlineBean("浙江热线", "0571-85029595"));
                add(new HotlineBean("江苏热线", "0512-65791001"));
                add(new HotlineBean("吉林热线", "0431-89685000"));
            }
        };

        RecyclerView recyclerView = findViewById(R.id.zsgy_phone_layout);
        // Two columns, so even positions fall in the left column and odd positions in the right
        // one.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(5));
        recyclerView.setAdapter(new CommonAdapter<HotlineBean>(getContext(), R.layout.item_zsgy_phone, data) {
            @Override
            protected void convert(ViewHolder holder, HotlineBean hotline, int position) {
                TextView textView = (TextView) holder.getView(R.id.text_view);
                // Left padding follows the column: position 0 gets 15dp, position 1 gets 5dp,
                // position 2 gets 15dp again.
                textView.setPadding(DensityUtils.dpToPx(position % 2 == 0 ? 15.0F : 5.0F), 0, 0, 0);
                // Shows "name：phone" joined by a full-width colon.
                textView.setText(String.format(Locale.CHINA, "%s：%s", hotline.getName(), hotline.getPhone()));
                holder.getConvertView().setOnClickListener(v -> dial(hotline, v));
            }

            // 拨打电话
            private void dial(HotlineBean hotline, View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + hotline.getPhone()));
                SearchResultView.this.getContext().startActivity(intent);
            }
        });
    }

    public View getZsgyLayout() {
        return zsgyLayout;
    }

    /**
     * Every list in the bundle must be non-null, because each setter calls size() on it. The flag
     * alone decides whether the hotline section shows.
     */
    public void setData(SearchResultBundle result) {
        zsgyLayout.setVisibility(result.getFlag() ? View.VISIBLE : View.GONE);
        setStarData(result.getStars());
        setResourceData(result.getVideos());
        setSmallVideoData(result.getShortVideos());
        setNewsActivitiesData(result.getEntNews(), result.getActivities());
        setUserData(result.getUsers());
    }

    // 设置明星数据
    public void setStarData(List<StarBean> data) {
        // 不管有没有数据,都让layout's visibility变成visible然后再变成gone,因为可能之前产生了gone
        starLayout.setVisibility(VISIBLE);

        // An empty list hides the section and returns before clearing, so the previous star views
        // stay in the hidden container.
        if (data.size() == 0) {
            starLayout.setVisibility(View.GONE);
            return;
        }

        // Stars have no cap; every entry gets an avatar view.
        ViewGroup starListContainer = findViewById(R.id.star_list_container);
        starListContainer.removeAllViews(); // 清空上一次的布局

        for (StarBean star : data) {
            // A null parent means the container gives the item its default layout params.
            View item = View.inflate(getContext(), R.layout.item_search_result_star, null);
            ImageView imgView = item.findViewById(R.id.img_view);
            ImageLoader.load(imgView, star.getAvatar());
            starListContainer.addView(item);
            item.setOnClickListener(v -> onStarClicked(star, v));
        }
    }

    private void onStarClicked(StarBean star, View view) {
        if (itemClickListener != null) {
            itemClickListener.onStarClick(star);
        }
    }

    // 设置剧集数据
    public void setResourceData(List<ResourceBean> data) {
        resourceLayout.setVisibility(VISIBLE);

        // The section is made visible and then hidden when empty, so a section hidden by an
        // earlier call can reappear.
        if (data.size() == 0) {
            resourceLayout.setVisibility(View.GONE);
            return;
        }

        // 剧集超过三集显示更多, 并设置更多按钮的点击事件
        View moreButton = findViewById(R.id.resource_more_button);
        // The button is hidden first so state from an earlier call does not carry over. With 5
        // dramas the button shows and 3 cards are built; with exactly 3 it stays hidden.
        moreButton.setVisibility(View.GONE);
        if (data.size() > 3) {
            moreButton.setVisibility(View.VISIBLE);
            // The full list goes to the listener, not just the three cards shown.
            moreButton.setOnClickListener(v -> onResourceMoreClicked(data, v));
        }

        ViewGroup resourceContainer = findViewById(R.id.resource_container);
        resourceContainer.removeAllViews(); // 清空上一次的布局

        // 最多显示三个
        int max = Math.min(data.size(), 3);

        // max = min(size, 3), so a list of 2 builds 2 cards and a list of 7 builds 3.
        for (int i = 0; i < max; ++i) {
            ResourceBean resource = data.get(i);
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_search_resource, resourceContainer, false);
            ImageView coverView = item.findViewById(R.id.resource_cover);
            TextView nameView = item.findViewById(R.id.resource_name);
            TextView timeView = item.findViewById(R.id.resource_time);
            TextView castView = item.findViewById(R.id.resource_cast);
            TextView scoreEpisodeView = item.findViewById(R.id.resource_score_episode);

            // 给各个控件设置数据
            ImageLoader.load(coverView, resource.getCoverUrlH()); // 设置封面

            nameView.setText(resource.getName()); // 名字

            // 时间
            String time = resource.getScreenTimeToYear();
            // Each optional line is hidden when its text is empty, so no bare label prefix
            // appears.
            if (TextUtils.isEmpty(time)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText("上映时间：" + time);
            }

            String cast = resource.getCast();
            if (TextUtils.isEmpty(cast)) {
                castView.setVisibility(View.GONE);
            } else {
                castView.setVisibility(View.VISIBLE);
                castView.setText("主演：" + cast);
            }

            String scoreEpisode = resource.getEpisodeNowFormat();
            if (TextUtils.isEmpty(scoreEpisode)) {
                scoreEpisodeView.setVisibility(View.GONE);
            } else {
                scoreEpisodeView.setVisibility(View.VISIBLE);
                // The score is divided by ten: a stored 85 shows as "8.5" followed by the episode
                // text. The score appears only when the episode text is non-empty.
                float score = (float) (resource.getScore() / 10f);
                scoreEpisodeView.setText(score + " " + scoreEpisode);
            }

            item.setOnClickListener(v -> onResourceClicked(resource, v));
            resourceContainer.addView(item);
        }
    }

    // 剧集更多按钮点击
    private void onResourceMoreClicked(List<ResourceBean> data, View v) {
        if (moreButtonListener != null) {
            moreButtonListener.onResourceMoreClick(data);
        }
    }

    // 某一项剧集点击
    private void onResourceClicked(ResourceBean data, View v) {
        if (itemClickListener != null) {
            itemClickListener.onResourceClick(data);
        }
    }

    // 装短视频
    public void setSmallVideoData(List<ResourceBean> data) {
        smallVideoLayout.setVisibility(VISIBLE);

        // Same as the drama section: an empty list hides the section and leaves the old cards in
        // place.
        if (data.size() == 0) {
            smallVideoLayout.setVisibility(View.GONE);
            return;
        }

        View moreButton = findViewById(R.id.small_video_more_button);
        moreButton.setVisibility(View.GONE);
        // The more button appears only above three short videos and receives the whole list.
        if (data.size() > 3) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(v -> onSmallVideoMoreClicked(data, v));
        }

        ViewGroup smallVideoContainer = findViewById(R.id.small_video_container);
        smallVideoContainer.removeAllViews(); // 先清空上一次的布局

        // 最多显示三个
        int max = Math.min(data.size(), 3);

        for (int i = 0; i < max; ++i) {
            ResourceBean smallVideo = data.get(i);
            // The likes count becomes text by string concatenation; the view-count field is left
            // blank.
            View item = createNewsItemView(smallVideo.getCoverUrlH(), smallVideo.getName(), smallVideo.getLikes() + "", "");
            item.setOnClickListener(v -> onSmallVideoClicked(smallVideo, v));
            smallVideoContainer.addView(item);
        }
    }

    // 短视频更多按钮点击
    private void onSmallVideoMoreClicked(List<ResourceBean> data, View v) {
        if (moreButtonListener != null) {
            moreButtonListener.onSmallVideoMoreClick(data);
        }
    }

    // 某一个短视频点击
    private void onSmallVideoClicked(ResourceBean data, View v) {
        if (itemClickListener != null) {
            itemClickListener.onSmallVideoClick(data);
        }
    }

    // 设置新闻活动数据,最多显示3个,先显示新闻,再显示活动
    public void setNewsActivitiesData(List<EntNewsBean> newsData, List<ActivityItem> activitiesData) {
        // The section is hidden only when both lists are empty; either list alone keeps it
        // visible.
        newsActivitiesLayout.setVisibility(VISIBLE);

        if (newsData.size() == 0 && activitiesData.size() == 0) {
            newsActivitiesLayout.setVisibility(View.GONE);
            return;
        }

        View moreButton = findViewById(R.id.news_activities_more_button);
        moreButton.setVisibility(View.GONE);
        // The threshold counts both lists together: 2 news plus 2 activities make 4, so the button
        // shows.
        if (newsData.size() + activitiesData.size() > 3) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(v -> onNewsMoreClicked(newsData, activitiesData, v));
        }

        // A single counter caps both loops, so news fills the three slots first and activities get
        // whatever is left.
        int max = 3;
        ViewGroup newsContainer = findViewById(R.id.news_list_container);
        newsContainer.removeAllViews(); // 先清空上一次的布局

        for (EntNewsBean news : newsData) {
            // Post-decrement compares the old value. With 2 news and 5 activities, the news loop
            // takes max from 3 to 1, and the activity loop adds one card at 1 and then stops at 0.
            if (max-- <= 0) {
                break;
            }

            View item = createNewsItemView(news.getThumb(), news.getTitle(), news.getLikes() + "", "");
            item.setOnClickListener(v -> onNewsClicked(news, v));
            newsContainer.addView(item);
        }

        // 新闻显示完毕后显示活动
        for (ActivityItem item : activitiesData) {
            if (max-- <= 0) {
                break;
            }

            // Activity cards reuse the news card layout with blank likes and view count.
            View view = createNewsItemView(item.getBanner(), item.getTitle(), "", "");
            view.setOnClickListener(v -> onActivityClicked(item, v));
            newsContainer.addView(view);
        }

    }

    // 资讯更多按钮点击
    private void onNewsMoreClicked(List<EntNewsBean> newsData, List<ActivityItem> activitiesData, View v) {
        if (moreButtonListener != null) {
            moreButtonListener.onNewsMoreClick(newsData, activitiesData);
        }
    }

    // 某一个资讯点击
    private void onNewsClicked(EntNewsBean news, View v) {
        if (itemClickListener != null) {
            itemClickListener.onNewsClick(news);
        }
    }

    // 某一个活动点击
    private void onActivityClicked(ActivityItem activity, View v) {
        if (itemClickListener != null) {
            itemClickListener.onActivityClick(activity);
        }
    }

    // 装up主
    public void setUserData(List<UPUserBean> data) {
        userLayout.setVisibility(VISIBLE);

        // Users have no cap; the whole list is rendered.
        if (data.size() == 0) {
            userLayout.setVisibility(View.GONE);
            return;
        }

        ViewGroup userContainer = findViewById(R.id.user_list_container);
        userContainer.removeAllViews(); // 先清空上一次的布局

        for (UPUserBean upUser : data) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.item_search_up_user, userContainer, false);
            ImageView imgView = item.findViewById(R.id.user_avatar);
            TextView nameView = item.findViewById(R.id.user_name);

            // 给控件装数据
            ImageLoader.load(imgView, upUser.getAvatar());
            nameView.setText(upUser.getName());

            item.setOnClickListener(v -> onUserClicked(upUser, v));
            userContainer.addView(item);
        }
    }

    // 某一个up主点击
    private void onUserClicked(UPUserBean user, View v) {
        if (itemClickListener != null) {
            itemClickListener.onUserClick(user);
        }
    }

    // 创建一个item【包括新闻和短视频】
    private View createNewsItemView(String coverUrl, String title, String likes, String viewCount) {
        // Shared by short-video, news and activity cards; it is inflated without a parent so the
        // caller can add it to any container.
        View item = View.inflate(getContext(), R.layout.item_news_list, null);

        RoundedImageView coverView = item.findViewById(R.id.cover_view);
        TextView titleView = item.findViewById(R.id.title_view);
        TextView favorView = item.findViewById(R.id.favor_view);
        TextView viewCountView = item.findViewById(R.id.view_count_view);

        ImageLoader.load(coverView, coverUrl);
        titleView.setText(title);
        favorView.setText(likes);
        viewCountView.setText(viewCount);

        return item;
    }

    /**
     * 设置item点击监听,一个item就是一张卡片
     *
     * @param listener listener
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        // Can be set at any time, since card handlers look up the field when a tap happens.
        itemClickListener = listener;
    }

    /**
     * 设置更多按钮点击监听
     *
     * @param listener listener
     */
    public void setOnMoreButtonClickListener(MoreButtonListener listener) {
        // Replaces any earlier listener; buttons already wired reach the new one on their next
        // tap.
        moreButtonListener = listener;
    }

    /**
     * 某个item的点击
     */
    public interface ItemClickListener {
        /**
         * Each method receives the bean behind the tapped card.
         */
        void onResourceClick(ResourceBean data);

        void onStarClick(StarBean star);

        void onNewsClick(EntNewsBean news);

        void onUserClick(UPUserBean user);

        void onActivityClick(ActivityItem activity);

        void onSmallVideoClick(ResourceBean data);
    }

    /**
     * 更多按钮点击
     */
    public interface MoreButtonListener {
        /**
         * The list passed here is the full result list, including items beyond the three shown.
         */
        void onResourceMoreClick(List<ResourceBean> data); // 剧集更多按钮点击

        void onNewsMoreClick(List<EntNewsBean> news, List<ActivityItem> activities); // 资讯/活动更多按钮点击

        /**
         * Receives the complete short-video list when its more button is tapped.
         */
        void onSmallVideoMoreClick(List<ResourceBean> data);
    }
}
