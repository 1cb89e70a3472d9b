/*
 * Binds a module of type 7 to a card made of a title, a "more" button and a flow layout of
 * resource tiles. The adapter calls isForViewType to choose this delegate. Then convert reloads
 * the three views from the holder into fields, and bindModule rebuilds every tile from the
 * module's resource list. The view fields are shared by all holders this one delegate serves, so
 * they always point at the holder bound most recently. Clicks on the button, a tile or a favourite
 * icon go to openCategory, openDetail or toggleFavor.
 */
package com.lanrero.sdk.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.commonui.ResourceListActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoModuleBean;
import com.lanrero.sdk.widget.ResourceFlowLayout;
import com.lanrero.sdk.widget.ResourceInfoView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ClassifyItemDelegate implements ItemViewDelegate<VideoModuleBean> {

    //分类标题 分类更多按钮 分类下的影片
    private TextView title;
    private View moreButton;
    private ResourceFlowLayout resourceLayout;
    private Context context;
    //是否显示影片简介
    private boolean showIntroduce = true;

    /**
     * The context inflates each new tile and is cast to Activity when a click opens another
     * screen, so it must be an Activity or those clicks throw ClassCastException.
     */
    public ClassifyItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void initView(ViewHolder holder, View view) {
        // Spacing and items per line are set only here, not in convert, so these layout settings
        // stay on the flow layout across later binds.
        title = (TextView) holder.getView( R.id.v2_classify_title );
        moreButton = holder.getView( R.id.v2_classify_more_button );
        resourceLayout = (ResourceFlowLayout) holder.getView( R.id.v2_classify_resource_layout );
        resourceLayout.setLineSpacing( DensityUtils.dp( moreButton.getContext(), 12 ) );
        resourceLayout.setItemSpacing( DensityUtils.dp( moreButton.getContext(), 8 ) );

        if (AppState.labelEnabled) {
            resourceLayout.setLineItemCount( 2 );
        } else {
            resourceLayout.setLineItemCount( 2 );
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycle_item7;
    }

    @Override
    public boolean isForViewType(VideoModuleBean item, int position) {
        //adapter里面有多个样式, 这个方法返回true, convert方法才会被调用
        return item.getType() == 7;
    }

    @Override
    public void convert(ViewHolder holder, VideoModuleBean videoModuleBean, int position) {
        // Views are fetched again on every bind because one delegate instance serves many recycled
        // holders; without this, bindModule would write into whichever holder was bound last.
        title = (TextView) holder.getView( R.id.v2_classify_title );
        moreButton = holder.getView( R.id.v2_classify_more_button );
        resourceLayout = (ResourceFlowLayout) holder.getView( R.id.v2_classify_resource_layout );
        bindModule( videoModuleBean );
    }

    /**
     * 给卡片设置影片值
     */
    private void bindModule(VideoModuleBean videoModuleBean) {
        //分类标题
        title.setText( videoModuleBean.getNickname() );
        //分类更多按钮
        moreButton.setVisibility( View.VISIBLE );
        // The lambda captures this module, so each rebind replaces the listener with one for the
        // newly bound module.
        moreButton.setOnClickListener( view -> openCategory( videoModuleBean, view ) );
        //分类下的影片
        resourceLayout.removeAllViews();
        // The old tiles must be removed first, because a recycled holder still holds the previous
        // module's tiles and they would pile up. The tiles are then rebuilt one per resource, in
        // list order; a null list throws NullPointerException in the for-each.
        List<ResourceBean> resourceBeans = videoModuleBean.getResourceBeanList();
        for (ResourceBean resourceBean : resourceBeans) {
            ResourceInfoView infoView = new ResourceInfoView( context );
            // The score is shown divided by 10, so a raw score of 85 is displayed as 8.5.
            infoView.setName( resourceBean.getName() );
            //评分除以10显示
            infoView.setScore( resourceBean.getScore() / 10.0f );
            //设置影片播放集数信息
            infoView.setEpisodeInfo( resourceBean.getEpisodeNowFormat() );
            //设置影片简介
            if (showIntroduce) {
                infoView.setIntroduce( resourceBean.getIntroduce() );
            }
            //设置影片图片的样式 宽高比
            if (AppState.labelEnabled) {
                infoView.setAspectRatio( 16, 9 );
                infoView.setCoverImg( resourceBean.getCoverUrlH() );
            } else {
                infoView.setAspectRatio( 16, 9 );
                infoView.setCoverImg( resourceBean.getCoverUrlH() );
            }
            //给infoview 设置点击事件
            infoView.setOnClickListener( view -> openDetail( resourceBean, videoModuleBean, view ) );

            // The favourite icon and its background are shown on every tile, and the red or white
            // icon is chosen from isFollowed at bind time.
            ImageView favorImg = infoView.getFavorImg();
            favorImg.setVisibility( View.VISIBLE );
            infoView.getFavorBg().setVisibility( View.VISIBLE );
            if (resourceBean.isFollowed()) {
                favorImg.setImageResource( R.mipmap.icon_favor_red_full );
            } else {
                favorImg.setImageResource( R.mipmap.icon_favor_white );
            }
            // The icon here is set only from isFollowed during bind; toggleFavor does not change
            // it, so it is redrawn only when the card is bound again.
            favorImg.setOnClickListener( view -> toggleFavor( resourceBean, view ) );

            resourceLayout.addView( infoView );
        }
    }

    /**
     * 点击按钮 显示更多 跳转到影片列表
     */
    private void openCategory(VideoModuleBean videoModuleBean, View view) {
        // Opens the resource list for the module's category id, using the nickname as the title.
        ResourceListActivity.launch( (Activity) context, videoModuleBean.getCategoryId(), videoModuleBean.getNickname() );
    }

    /**
     * 跳转到影片详情
     */
    private void openDetail(ResourceBean resourceBean, VideoModuleBean videoModuleBean, View view) {
        // Passes the module's category id with the resource, so the detail screen receives the
        // category the tile was shown under.
        YSDetailActivityN.startDetailWithCategory( (Activity) context, resourceBean, videoModuleBean.getCategoryId() );
    }

    /**
     * 切换影片收藏状态
     */
    private static void toggleFavor(ResourceBean resourceBean, View view) {
        // Sends the toggle to ResourceApi without a callback, unlike VideoModulePagerAdapter,
        // which waits for a response before flipping the local flag.
        ResourceApi.toggleFollow( resourceBean );
    }
}
