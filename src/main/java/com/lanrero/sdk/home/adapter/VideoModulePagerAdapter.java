/*
 * Supplies ViewPager pages, one for each sub-module of a VideoModuleBean; each page holds a
 * horizontal RecyclerView of resource cards. setModule fills the list, and instantiateItem builds
 * the page, caps its cards at 20 and adds a "more" footer when it caps. The favourite icon is
 * toggled through a server callback and redrawn only on success. A cover click opens the detail
 * screen with the parent type's category id, and a footer click opens the category list; both cast
 * the context to Activity.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.comment.widget.MoreDataFooter;
import com.lanrero.sdk.commonui.ResourceListActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动
 */
public class VideoModulePagerAdapter extends PagerAdapter {

    /**
     * Starts empty, so getCount is 0 until setModule runs. setModule may store null from
     * module.getList(), which is why getCount checks for null.
     */
    private List<VideoModuleBean.SubVideoModuleBean> subModules = new ArrayList<>();
    private final LayoutInflater inflater;
    private Context context;
    private VideoModuleBean module;

    public VideoModulePagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from( context );
    }

    /**
     * Must run before pages are clicked, because openDetail reads module.getParentTypeBean().
     * notifyDataSetChanged makes the pager ask getCount again.
     */
    public void setModule(VideoModuleBean module) {
        this.module = module;
        this.subModules = module.getList();
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = inflater.inflate( R.layout.item_recycle_new, container, false );
        // The page adds itself to the container and returns that same view, so isViewFromObject
        // can compare by identity and destroyItem can remove it.
        container.addView( itemView );

        RecyclerView recyclerView = itemView.findViewById( R.id.item1_recyclerview );

        recyclerView.setLayoutManager( new LinearLayoutManager( recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false ) );
        recyclerView.setHasFixedSize( true );

        // The guard keeps the spacing decoration to one, even if the same RecyclerView were set up
        // again.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration( new SpacingItemDecoration( DensityUtils.dp( context, 3f ) ) );
        }

        VideoModuleBean.SubVideoModuleBean moduleBean = subModules.get( position );

        List<ResourceBean> resourceBeanList = moduleBean.getResourceBeanList();
        int size = resourceBeanList.size();
        boolean needMoreFooter;
        // For example, 35 resources show the first 20 plus the footer, while exactly 20 show all
        // of them with no footer.
        if (size > 20) {
            resourceBeanList = resourceBeanList.subList( 0, 20 );
            needMoreFooter = true;
        } else {
            needMoreFooter = false;
        }


        com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper wrapper;
        final CommonAdapter<ResourceBean> adapter = new CommonAdapter<ResourceBean>( recyclerView.getContext(),
                R.layout.item_recycle_new_child, resourceBeanList ) {

            // Each card's fields are set on every bind, and the episode text is cleared when empty
            // so a recycled holder does not keep the previous card's text. The score uses the same
            // tenfold scaling as the delegate, so 85 becomes "8.5".
            @Override
            protected void convert(ViewHolder holder, final ResourceBean resourceBean, int position) {
                //为展示框设置值
                holder.setText( R.id.ys_resource_score_num, resourceBean.getScore() / 10.0f + "" );

                String episodeNowFormat = resourceBean.getEpisodeNowFormat();
                TextView episodeTextView = (TextView) holder.getView( R.id.ys_resource_episode_text );
                if (!TextUtils.isEmpty( episodeNowFormat )) {
                    episodeTextView.setText( episodeNowFormat );
                } else {
                    episodeTextView.setText( "" );
                }

                ImageView imageView = (ImageView) holder.getView( R.id.ys_resource_favor_img );

                if (resourceBean.isFollowed()) {
                    imageView.setImageResource( R.mipmap.icon_favor_red_full );
                } else {
                    imageView.setImageResource( R.mipmap.icon_favor_white );
                }
                imageView.setVisibility( View.VISIBLE );
                // The lambda captures this holder's ImageView so the async response can redraw the
                // same icon.
                imageView.setOnClickListener( view -> toggleFavor( resourceBean, imageView, view ) );

                holder.setText( R.id.ys_resource_name_text, resourceBean.getName() );

                holder.setText( R.id.ys_resource_introduce, resourceBean.getIntroduce() );

                final ImageView coverImg = (ImageView) holder.getView( R.id.ys_resource_cover_img );
                // Loads getCoverUrlV here, whereas ClassifyItemDelegate uses getCoverUrlH.
                Glide.with( coverImg.getContext() )
                        .load( resourceBean.getCoverUrlV() )
                        .into( coverImg );


                holder.setOnClickListener( R.id.ys_resource_cover_img, view -> openDetail( resourceBean, view ) );
            }

            private void toggleFavor(ResourceBean resourceBean, ImageView imageView, View view) {
                // A click does not change the icon by itself; only applyFavorState redraws it once
                // the response arrives.
                ResourceApi.toggleFollowWithCallback( resourceBean, response -> applyFavorState( resourceBean, imageView, response ) );
            }

            private void applyFavorState(ResourceBean resourceBean, ImageView imageView, HttpResponse response) {
                // On failure nothing changes. On success the local flag is flipped and the icon is
                // chosen from the new value, so false becomes true and shows the red full icon.
                if (response.isSuccess()) {
                    resourceBean.setFollowed( !resourceBean.isFollowed() );
                    if (resourceBean.isFollowed()) {
                        imageView.setImageResource( R.mipmap.icon_favor_red_full );
                    } else {
                        imageView.setImageResource( R.mipmap.icon_favor_white );
                    }
                }
            }

            private void openDetail(ResourceBean resourceBean, View view) {
                // Depends on setModule having been called with a module whose parent type is set,
                // which HomeModel.loadVideoModules does for every module it returns.
                YSDetailActivityN.startDetailWithCategory( (Activity) context, resourceBean, module.getParentTypeBean().getCategoryId() );
            }
        };

        // The footer is built for every page but only added when the list was capped. The wrapper
        // is installed either way, so the RecyclerView always uses it.
        MoreDataFooter layout = new MoreDataFooter( context );
        layout.setLayoutParams( new ViewGroup.LayoutParams( DensityUtils.dp( context, 100 ), DensityUtils.dp( context, 143f ) ) );
        layout.setOnClickListener( view -> openCategory( moduleBean, view ) );
        wrapper = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper<>( adapter );
        if (needMoreFooter) {
            wrapper.addFootView( layout );
        }
        recyclerView.setAdapter( wrapper );

        return itemView;
    }

    private void openCategory(VideoModuleBean.SubVideoModuleBean moduleBean, View view) {
        // Uses the sub-module's own category id and category name, not the parent module's.
        ResourceListActivity.launch( (Activity) context, moduleBean.getCategory_id(), moduleBean.getCategoryName() );
    }

    @Override
    public int getCount() {
        return subModules == null ? 0 : subModules.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView( (View) object );
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Falls back to "未设置" when the sub-module has no nickname.
        return subModules.get( position ).getNickname() != null ? subModules.get( position ).getNickname() : "未设置";
    }
}
