/*
 * A pull-to-refresh home feed: a SwipeRefreshLayout around a vertical RecyclerView whose rows come
 * from a flat items list of BaseModel. setData rebuilds that list as the banner list, then the tag
 * list, then one row per classify entry. HomeAdapter picks a view type from each item's class and
 * binds it with the shared OnEventListener. setAdConfigs needs to run before rows are created:
 * banner ad slots reach the banner holder when it is made, and feed adverts are built up front
 * into FrameLayouts cached by slot position for classify rows. A swipe starts the spinner and
 * notifies the listener, and the next setData call stops it.
 */
package com.lanrero.sdk.widget.v2ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanrero.framework.base.BaseModel;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdManager;
import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.BannerListBean;
import com.lanrero.sdk.resource.bean.ClassifyBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.TagListBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeListViewN extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {

    public interface OnEventListener {
        /**
         * 下拉刷新
         */
        void onRefreshRequested();

        /**
         * 资源被点击
         */
        void onResourceClick(ResourceBean resource);

        /**
         * 资源类型标签被点击
         */
        void onResourceTypeTagClick(ResourceTypeBean resource, TagBean tag);

        /**
         * 标签被点击
         */
        void onTagClick(TagBean tag);

        /**
         * 资源标签被点击
         */
        void onResourceTagClick(ResourceTypeBean resourceType, ResourceBean resource, TagBean tag);

        /**
         * banner点击
         */
        void onBannerClick(BannerBean resource);
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Row data in display order: index 0 is the banner list, index 1 the tag list, then the
     * classify entries. setData replaces this list rather than editing it.
     */
    private List<BaseModel> items = new ArrayList<>();
    /**
     * Created by the first setData call and null until then.
     */
    private HomeAdapter adapter;
    private OnEventListener eventListener;

    //banner广告配置
    private List<AdSlotBean> bannerAdConfigs = new ArrayList<>();
    //信息广告配置
    private List<AdSlotBean> feedAdConfigs = new ArrayList<>();
    //广告缓存
    private SparseArray<ViewGroup> adLayouts = new SparseArray<>();
    /**
     * Classify entries alone, in the same order as rows 2 onward; a row's index here selects its
     * feed ad.
     */
    private List<ClassifyBean> classifyList;


    public HomeListViewN(Context context) {
        this(context, null);
    }

    public HomeListViewN(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeListViewN(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's children directly to this FrameLayout.
        View.inflate(context, R.layout.v2_layout_home_list_n, this); //using this as parent
        this.refreshLayout = findViewById(R.id.v2_home_list_refresh);
        this.refreshLayout.setColorSchemeColors(Color.parseColor("#ff728e"));
        this.refreshLayout.setOnRefreshListener(this);
        this.recyclerView = findViewById(R.id.v2_home_resource_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        this.recyclerView.addItemDecoration(new SpacingDecoration());
        // With no item animator, notifyItemChanged redraws a row in place without a change
        // animation.
        this.recyclerView.setItemAnimator(null);
    }

    /**
     * Rejects NO_POSITION (-1) and any index past the list, so the type checks below return false
     * instead of throwing.
     */
    private boolean isValidPosition(int position) {
        return this.items != null && position >= 0 && position < this.items.size();
    }

    private boolean isBannerPosition(int position) {
        return isValidPosition(position) && items.get(position) instanceof BannerListBean;
    }

    private boolean isTagPosition(int position) {
        return isValidPosition(position) && items.get(position) instanceof TagListBean;
    }

    private boolean isClassifyPosition(int position) {
        return isValidPosition(position) && items.get(position) instanceof ClassifyBean;
    }

    /**
     * Shows the spinner and asks the listener to reload; setData is what clears the spinner.
     */
    @Override
    public void onRefresh() {
        this.refreshLayout.setRefreshing(true);
        if (eventListener != null) {
            eventListener.onRefreshRequested();
        }
    }

    /**
     * For example, three classify entries give five rows: banner at 0, tag at 1 and classify at 2
     * to 4.
     */
    public void setData(BannerListBean bannerBean, TagListBean tagBean, List<ClassifyBean> classifyBeanList) {
        this.refreshLayout.setRefreshing(false);
        //组织数据源
        this.items = new ArrayList<>();
        this.items.addAll(classifyBeanList);
        // Inserting the tag list at 0 and then the banner at 0 leaves the banner first and the tag
        // second.
        this.items.add(0, tagBean);
        this.items.add(0, bannerBean);
        // The caller's list is kept as given and is also copied into items; the ad lookup in
        // onBindViewHolder relies on both holding the same entries.
        this.classifyList = classifyBeanList;

        if (adapter == null) {
            //不存在adapter则新建
            this.adapter = new HomeAdapter();
            this.recyclerView.setAdapter(adapter);
            // setAdapter binds the new list itself, so the first call needs no notify.
            return;
        }

        //已存在adapter，重新获取数据时通知刷新
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 设置广告配置，并为信息广告预先创建广告布局
     */
    public void setAdConfigs(List<AdSlotBean> bannerAds, List<AdSlotBean> feedAds) {
        // The banner list is read when the banner holder is created, so replacing it later does
        // not reach an existing holder.
        this.bannerAdConfigs = bannerAds;
        this.feedAdConfigs = feedAds;

        // feedAds must not be null; every slot gets its advert built here, before any row asks for
        // it.
        for (AdSlotBean ad : feedAds) {
            // The view's context must be an Activity, otherwise the cast throws
            // ClassCastException.
            BannerAdvert bannerAdvert = AdManager.getInstance().createNativeAd((Activity) getContext(), ad);
            if (bannerAdvert != null) {
                FrameLayout layout = new FrameLayout(getContext());
                layout.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                bannerAdvert.show(layout);
                // The advert is stored as the layout's tag so onDetachedFromWindow can reach it
                // from the layout alone.
                layout.setTag(bannerAdvert);
                // Keyed by slot position, so two slots with the same position leave only the later
                // layout.
                this.adLayouts.put(ad.getPosition(), layout);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //释放adview占用
        for (AdSlotBean ad : feedAdConfigs) {
            // Slots without a cached layout, or whose tag is not a BannerAdvert, are skipped.
            View v = this.adLayouts.get(ad.getPosition());
            if (v != null && v.getTag() instanceof BannerAdvert) {
                ((BannerAdvert) v.getTag()).load();
            }
        }
    }

    /**
     * 设置状态，刷新关注情况
     *
     * @param followStatusMap <资源id, 关注状态>
     */
    public void updateFollowState(Map<Integer, Boolean> followStatusMap) {
        // A set collects row indexes so that a row with several changed resources is notified only
        // once.
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            BaseModel base = items.get(i);
            if (base instanceof ClassifyBean) {
                ClassifyBean classify = (ClassifyBean) base;
                for (ResourceBean resource : classify.getResourceList()) {
                    Boolean follow = followStatusMap.get(resource.getId());
                    // Resources missing from the map, or already in the mapped state, are left
                    // alone and do not mark their row.
                    if (follow == null || resource.isFollowed() == follow) {
                        continue;
                    }

                    resource.setFollowed(follow);
                    positions.add(i);
                }
            }
        }

        for (Integer position : positions) {
            // adapter is used directly, so setData must have run before this method.
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * 回到顶部
     */
    public void scrollToTop() {
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * 设置事件监听
     */
    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Adds 10 dp below classify rows only; banner, tag and unplaced views get no offset.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // The adapter position can be NO_POSITION while a view is being removed;
            // isClassifyPosition then returns false.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            if (isClassifyPosition(position)) {
                outRect.bottom = DensityUtils.dpToPx(getContext(), 10);
            }
        }
    }

    private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Types are 1 for the banner list, 2 for the tag list, 3 for classify and 0 for anything
         * else; onCreateViewHolder relies on the same numbers.
         */
        @Override
        public int getItemViewType(int position) {
            if (isBannerPosition(position)) {
                return 1;
            } else if (isTagPosition(position)) {
                return 2;
            } else if (isClassifyPosition(position)) {
                return 3;
            }

            return 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // create different view holder based on viewType
            if (viewType == 1) {
                itemView = inflater.inflate(R.layout.v2_item_home_banner, parent, false);
                BannerViewHolder holder = new BannerViewHolder(itemView);
                // The holder receives the banner ad slot list held at creation time.
                holder.setItems(bannerAdConfigs);
                return holder;
            } else if (viewType == 2) {
                itemView = inflater.inflate(R.layout.v2_item_home_tag, parent, false);
                return new TagFlowViewHolder(itemView);
            } else if (viewType == 3) {
                itemView = inflater.inflate(R.layout.v2_item_home_classify, parent, false);
                ClassifyViewHolder holder = new ClassifyViewHolder(itemView);
                holder.setShowIntroduce(true);
                return holder;
            }

            // empty view for any other view type
            View dummy = new View(parent.getContext());
            // Type 0 rows get an empty placeholder view, and onBindViewHolder binds nothing to
            // them.
            return new SimpleViewHolder(dummy);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The casts below hold because getItemViewType applies the same checks in the same
            // order to choose the holder type.
            if (isBannerPosition(position)) {
                BannerListBean data = (BannerListBean) items.get(position);
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                bannerViewHolder.bind(data, eventListener);
            } else if (isTagPosition(position)) {
                TagListBean data = (TagListBean) items.get(position);
                TagFlowViewHolder tagHolder = ((TagFlowViewHolder) holder);
                tagHolder.bindTags(data, eventListener);
            } else if (isClassifyPosition(position)) {
                ClassifyBean data = (ClassifyBean) items.get(position);
                ClassifyViewHolder classifyViewHolder = (ClassifyViewHolder) holder;
                classifyViewHolder.bind(data, eventListener);

                // Only the final row hides its bottom divider; when any classify entries exist,
                // the last row is one of them.
                if (position == items.size() - 1) {
                    classifyViewHolder.hideBottomLine();
                }

                // Maps the row to its index among the classify entries and takes the ad at slot
                // index + 1, so the first entry (index 0) gets the ad with position 1. An entry
                // not found gives -1 and looks up key 0, and a missing layout passes null to the
                // holder.
                int index = HomeListViewN.this.classifyList.indexOf(data);
                classifyViewHolder.setAdvertView(adLayouts.get(index + 1));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

}
