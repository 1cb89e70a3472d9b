/*
 * Shows a small video's detail page as a vertical list: a header row for detailResource at adapter
 * position 0, then one row per related resource. Because the header takes position 0, every
 * related item sits at its list index plus one. The header binds the uploader, title, like and
 * favourite state, share button and labels. Its actions call ResourceApi, flip the bean's state
 * when the response succeeds, and rebind only the affected part. Tapping a related item finishes
 * the current Activity and opens that item in SmallDetailActivity, in short-video or normal mode
 * depending on timingVideo.
 */
package com.lanrero.sdk.smallvideonew.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.api.CommunityApi;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallLabelsBean;
import com.lanrero.sdk.upuser.UpUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class SmallSummaryView extends RecyclerView {
    private ResourceBean detailResource;
    /**
     * Held by reference; getRelatedResourceList returns this same list, and setRelatedResourceList
     * swaps it without copying.
     */
    private List<ResourceBean> relatedResources = new ArrayList<>();
    /**
     * Chooses which SmallDetailActivity starter a related-item tap uses.
     */
    private boolean timingVideo = false;
    private SummaryAdapter adapter;

    public SmallSummaryView(Context context) {
        this(context, null);
    }

    public SmallSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallSummaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new SummaryAdapter();
        setAdapter(adapter);
    }

    public void setTimingVideo(boolean enable) {
        timingVideo = enable;
    }

    /**
     * Only row 0 is refreshed, since the detail bean feeds only the header.
     */
    public void setDetailResourceBean(ResourceBean detailResource) {
        this.detailResource = detailResource;
        if(adapter != null){
            adapter.notifyItemChanged(0);
        }
    }

    public List<ResourceBean> getRelatedResourceList() {
        return relatedResources;
    }

    public void setRelatedResourceList(List<ResourceBean> relatedResources) {
        this.relatedResources = relatedResources;
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    private boolean isHeaderPosition(int position) {
        return 0 == position;
    }

    /**
     * Several handlers cast getContext() to Activity, so the view must be created with an Activity
     * context.
     */
    private class HeaderViewHolder extends ViewHolder {
        private ImageView upAvatar;
        private TextView upName;
        private TextView followButton;
        private TextView summaryText;
        private ImageView likeIcon;
        private TextView likeCountText;
        private ImageView followedIcon;
        private TextView followedCountText;

        private View likeLayout;
        private View followedLayout;
        private View shareIcon;
        private SmallLabelFlowView labelsView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            upAvatar = itemView.findViewById(R.id.up_avatar);
            upName = itemView.findViewById(R.id.up_name);
            followButton = itemView.findViewById(R.id.star_follow_bt);
            summaryText = itemView.findViewById(R.id.summary_tv);
            likeIcon = itemView.findViewById(R.id.like_num_iv);
            likeCountText = itemView.findViewById(R.id.like_num_tv);
            followedIcon = itemView.findViewById(R.id.followed_num_iv);
            followedCountText = itemView.findViewById(R.id.followed_num_tv);
            likeLayout = itemView.findViewById(R.id.like_num_layout);
            followedLayout = itemView.findViewById(R.id.followed_num_layout);
            shareIcon = itemView.findViewById(R.id.share_iv);
            labelsView = itemView.findViewById(R.id.labels_view);
        }

        /**
         * With a null bean the header keeps whatever it showed before. Click listeners are set
         * again on each bind so they always act on the current bean.
         */
        void bind(ResourceBean resourceBean) {
            if (null == resourceBean) {
                return;
            }
            bindUpUser(resourceBean);
            bindSummary(resourceBean);
            bindLikes(resourceBean);
            bindFollowed(resourceBean);
            shareIcon.setOnClickListener(v -> onShareClick(resourceBean, v));

            List<SmallLabelsBean> smallLabels = resourceBean.getSmallLabelList();
            labelsView.setLabelsData(smallLabels);
            labelsView.setOnLabelClickListener(this::onLabelClick);
            // The empty view sits inside the header; because the header is row 0, it is shown
            // alone when there are no related items.
            if(relatedResources.size() == 0){
                itemView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.empty_view).setVisibility(View.GONE);
            }
        }

        private void onShareClick(ResourceBean bean, View view) {
            JumpHelper.shareResource((Activity) getContext(), bean);
        }


        private void onLabelClick(SmallLabelsBean labelsBean) {
            JumpHelper.openSmallLabel((Activity) getContext(), labelsBean);
        }

        private void bindUpUser(ResourceBean resourceBean) {
            if (!resourceBean.hasUpUser()) {
                itemView.findViewById(R.id.up_user_info_layout).setVisibility(GONE);
                return;
            }
            itemView.findViewById(R.id.up_user_info_layout).setVisibility(VISIBLE);
            ImageLoader.load(upAvatar, resourceBean.getUpUserAvatar(), R.mipmap.mine_icon_head);
            upName.setText(resourceBean.getUpUserName());
            if (resourceBean.isUpFollowed()) {
                followButton.setText("已关注");
            } else {
                followButton.setText("+关注");
            }
            // The follow button is hidden when the uploader's id, as a string, equals the
            // logged-in uid.
            if (TextUtils.equals(String.valueOf(resourceBean.getUpUserId()), LoginManager.getInstance().getUid())) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
            }
            View.OnClickListener upUserListener = v -> onUpUserClick(resourceBean, v);
            upAvatar.setOnClickListener(upUserListener);
            upName.setOnClickListener(upUserListener);
            followButton.setOnClickListener(v -> onFollowClick(resourceBean, v));
        }

        private void onUpUserClick(ResourceBean bean, View v) {
            UpUserInfoActivity.start((Activity) getContext(), bean.getUpUserId());
        }

        private void onFollowClick(ResourceBean resourceBean, View v) {
            // The current followed state is passed so the request can act on it; the bean is
            // changed only in onFollowResult.
            ResourceApi.followUpUser(resourceBean.getUpUserId(), resourceBean.isUpFollowed(), response -> onFollowResult(resourceBean, response));
        }

        private void onFollowResult(ResourceBean resourceBean, HttpResponse response) {
            if(response.isSuccess()){
                // On success the flag is flipped, storing 1 when the bean was not followed before
                // and 0 otherwise, and the uploader section is redrawn.
                resourceBean.setUpFollowed(!resourceBean.isUpFollowed() ? 1 : 0);
                bindUpUser(resourceBean);
            }
        }

        private void bindSummary(ResourceBean resourceBean) {
            summaryText.setText(resourceBean.getName());
        }

        private void bindLikes(ResourceBean resourceBean) {
            if (resourceBean.isLiked()) {
                likeIcon.setImageResource(R.mipmap.icon_small_like);
            } else {
                likeIcon.setImageResource(R.mipmap.icon_small_like_grey);
            }
            likeCountText.setText(String.valueOf(resourceBean.getLikedCount()));
            likeLayout.setOnClickListener(v -> onLikeClick(resourceBean, v));
        }

        private void onLikeClick(ResourceBean resourceBean, View v) {
            ResourceApi.likeSmallVideo(resourceBean, response -> onLikeResult(resourceBean, response));
        }

        /**
         * On success the like flag and count are toggled, with the count never going below 0. A
         * new like made inside a playlist-type SmallDetailActivity also reports a video task. The
         * like row is redrawn whether or not the request succeeded.
         */
        private void onLikeResult(ResourceBean resourceBean, HttpResponse response) {
            if(response.isSuccess()){
                if(resourceBean.isLiked()){
                    resourceBean.setLiked(2);
                    resourceBean.setLikedCount(Math.max(resourceBean.getLikedCount() - 1, 0));
                } else {
                    resourceBean.setLiked(1);
                    resourceBean.setLikedCount(resourceBean.getLikedCount() + 1);
                    if (getContext() instanceof SmallDetailActivity && ((SmallDetailActivity) getContext()).isPlaylistType()) {
                        CommunityApi.handleVideoTask(4, resourceBean.getId());
                    }
                }
            }
            bindLikes(resourceBean);
        }

        private void bindFollowed(ResourceBean resourceBean) {
            if (resourceBean.isFollowed()) {
                followedIcon.setImageResource(R.mipmap.icon_small_followed);
            } else {
                followedIcon.setImageResource(R.mipmap.icon_small_followed_grey);
            }
            // The favourite count is kept on the bean but always shown as empty text.
            followedCountText.setText("");
            followedLayout.setOnClickListener(v -> onFollowedClick(resourceBean, v));
        }

        private void onFollowedClick(ResourceBean resourceBean, View v) {
            ResourceApi.toggleFollowWithCallback(resourceBean, response -> onFollowedResult(resourceBean, response));
        }

        /**
         * Same pattern as likes: on success the favourite flag and count are flipped, with the
         * count floored at 0, and the row is always redrawn.
         */
        private void onFollowedResult(ResourceBean resourceBean, HttpResponse response) {
            if(response.isSuccess()){
                if(resourceBean.isFollowed()){
                    resourceBean.setFollowed(false);
                    resourceBean.setFollowedCount(Math.max(resourceBean.getFollowedCount() - 1, 0));
                } else {
                    resourceBean.setFollowed(true);
                    resourceBean.setFollowedCount(resourceBean.getFollowedCount() + 1);
                }
            }
            bindFollowed(resourceBean);
        }
    }

    private class ItemViewHolder extends ViewHolder {

        ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The child views are looked up on every bind, since this holder keeps no fields.
         */
        void bindItem(ResourceBean resourceBean) {
            ImageView coverView = itemView.findViewById(R.id.cover_view);
            TextView nameView = itemView.findViewById(R.id.video_name);
            TextView countView = itemView.findViewById(R.id.view_count_tv);

            ImageLoader.load(coverView, resourceBean.getCoverUrlH());
            nameView.setText(resourceBean.getName());
            countView.setText("");
            itemView.setOnClickListener(v -> onItemClick(resourceBean, v));
        }

        private void onItemClick(ResourceBean bean, View v) {
            // The current Activity is finished before the next detail screen starts, so moving
            // between related videos replaces the screen rather than stacking new ones.
            Activity activity = (Activity) getContext();
            activity.finish();
            if (timingVideo) {
                SmallDetailActivity.startShortVideo(activity, bean);
            } else{
                 SmallDetailActivity.startNormal(activity, bean);
            }
        }
    }

    private class SummaryAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type equals the position, so only type 0 builds a header, and each related
            // row gets a type of its own.
            if (isHeaderPosition(viewType)) {
                View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_small_summary_header, parent, false);
                return new HeaderViewHolder(headerView);
            } else {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_small_summary_item, parent, false);
                return new ItemViewHolder(itemView);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Item rows read relatedResources at position - 1 to skip the header; for example,
            // position 1 shows the first related item.
            if (isHeaderPosition(position)) {
                ((HeaderViewHolder) holder).bind(detailResource);
            } else {
                ((ItemViewHolder) holder).bindItem(relatedResources.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // The count is always at least 1, because the header is shown even when the related
            // list is empty.
            return relatedResources.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
}
