/*
 * Routes taps on banners, tags, labels and community or search items to the matching screen, and
 * builds share parameters for a resource or for the app itself. Most routing branches on the
 * item's type checks or its JumpType, in a fixed order, and falls back to a toast for unsupported
 * tags. Resource sharing is posted to the main thread before the share dialog opens, while app
 * sharing shows its dialog directly from the caller's thread.
 */
package com.lanrero.sdk.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lanrero.dependency.SdkManager;
import com.lanrero.dependency.ShareUtil;
import com.lanrero.framework.AppContext;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdOpenUrl;
import com.lanrero.sdk.analytics.ShareUrls;
import com.lanrero.sdk.commonui.HighScoreResourceActivity;
import com.lanrero.sdk.commonui.PlayListActivity;
import com.lanrero.sdk.commonui.ResourceListActivity;
import com.lanrero.sdk.community.CommunityH5Activity;
import com.lanrero.sdk.community.star.StarInfoActivity;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.favor.FavorActivity;
import com.lanrero.sdk.resource.bean.BannerBean;
import com.lanrero.sdk.resource.bean.JumpType;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.TagBean;
import com.lanrero.sdk.resource.bean.community.ActivitiesBean;
import com.lanrero.sdk.resource.bean.community.CommunityBannerBean;
import com.lanrero.sdk.resource.bean.community.CommunityVideoBean;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallLabelsBean;
import com.lanrero.sdk.schedule.ScheduleActivity;
import com.lanrero.sdk.searchnew.model.ActivityItem;
import com.lanrero.sdk.widget.VideoTimingDialog;

public class JumpHelper {
    /**
     * Checks are tried in order: resource, then ad, then theme. A banner that matches none of them
     * does nothing.
     */
    public static void openBanner(Activity activity, BannerBean banner) {
        if (banner.isResourceBanner()) {
            YSDetailActivityN.startDetailById(activity, banner.getResourceId(), "", banner.getCategoryId());
        } else if (banner.isAdBanner()) {
            BannerBean.BannerAdBean adBean = banner.getAdBean();
            // An ad banner is ignored unless it is marked as jumpable and has a non-empty URL.
            if (adBean.isJump() && !TextUtils.isEmpty(adBean.getJumpUrl())) {
                AdOpenUrl.start(activity, adBean.getName(), adBean.getJumpUrl());
            }
        } else if(banner.isThemeBanner()){
            long currentTime = System.currentTimeMillis();
            int cfVideoId = banner.getCfVideoId();
            int categoryId = banner.getCategoryId();
            // A theme banner behaves by time window. With begin 1000 and end 2000, time 500 opens
            // the video detail directly, time 1500 shows the timing dialog whose callback opens
            // the same video, and time 2500 opens the category playlist.
            if(currentTime<banner.getCfBeginTime()){
                YSDetailActivityN.startDetailById(activity, cfVideoId,"", categoryId);
            }else if(currentTime>=banner.getCfBeginTime()&&currentTime<=banner.getCfEndTime()){
                //弹框弹出框  跳转到对应的影片
                VideoTimingDialog.showVideoTimingDialog(activity,v -> openThemeVideo(activity,cfVideoId,categoryId,v));

            }else{
                //跳转到对应的主题页面
                PlayListActivity.startByCategory(activity,banner.getCategoryId(),banner.getName(),banner.getCategoryId());
            }
        }
    }

    /**
     * The View parameter is unused; it is there so the method fits the dialog's click callback.
     */
    private static void openThemeVideo(Activity activity,int cfVideoId,int categoryId,View v){
        YSDetailActivityN.startDetailById(activity, cfVideoId,"", categoryId);
    }

    public static void openTag(Activity activity, TagBean tag) {
        openTagWithType(activity, tag, null);
    }

    /**
     * The resourceType argument matters only for AllResource; when it is null, that case falls
     * back to the tag-based list, the same as AllTagResource and Ranking.
     */
    public static void openTagWithType(Activity activity, TagBean tag, ResourceTypeBean resourceType) {
        if (tag.getJumpType() == JumpType.Favor) {
            FavorActivity.start(activity);
        } else if (tag.getJumpType() == JumpType.AllResource) {
            if (resourceType == null) {
                ResourceListActivity.launchByTag(activity, tag);
            } else {
                ResourceListActivity.launchByType(activity, resourceType, tag.getTitle());
            }
        } else if (tag.getJumpType() == JumpType.AllTagResource) {
            ResourceListActivity.launchByTag(activity, tag);
        } else if (tag.getJumpType() == JumpType.ALLTAG) {
            // ALLTAG is not routed here; the user only sees a toast.
            ToastUtil.showToast("标签类型不在此处理");
        } else if (tag.getJumpType() == JumpType.Ranking) {
            ResourceListActivity.launchByTag(activity, tag);
        } else if(tag.getJumpType() == JumpType.Topic){
            PlayListActivity.start(activity,tag);
        }else if(tag.getJumpType() == JumpType.HighScoreN){
            HighScoreResourceActivity.start(activity,tag);
        }else if(tag.getJumpType() == JumpType.HotChoose){
            PlayListActivity.start(activity, tag);
        }else if(tag.getJumpType() == JumpType.Schedule){
            ScheduleActivity.start(activity);
        }else {
            // The toast shows the enum name and showTp, so an unknown type can be identified from
            // the screen.
            ToastUtil.showToast("不支持的标签类型" + tag.getJumpType().name() + " showTp=" + tag.getShowTp());
        }
    }

    public static void openSmallLabel(Activity activity, SmallLabelsBean label) {
        // While labelEnabled is true, resource labels return here, so the resource branch below
        // runs only when the flag is false.
        if (label.isResourceLabel() && AppState.labelEnabled) {
            return;
        }
        if (label.isResourceLabel()) {
            YSDetailActivityN.startDetailById(activity, label.getVideoId(), "", 0);
        } else if (label.isStarLabel()) {
            // The star screen receives a bean that carries only the id taken from the label.
            StarBean star = new StarBean();
            star.setId(label.getStarId());
            StarInfoActivity.start(activity, star);
        } else {
            //查看小视频
            PlayListActivity.startFromLabel(activity,label);
        }
    }

    public static void shareResource(Activity activity, ResourceBean resource) {
        // Posting to the main thread lets callers on any thread trigger the share dialog.
        AppContext.runOnMain(() -> {
            shareResourceMessage(resource, activity);
        });
    }

    private static void shareResourceMessage(ResourceBean resource, Activity activity) {
        SdkManager.ShareParams shareInfo = new SdkManager.ShareParams();
        shareInfo.title = "我在看《"+resource.getName()+"》，最新日韩剧综尽在圈粉TV";
        shareInfo.summary = "韩星粉丝集中地，追踪韩星们的最新动态";
        shareInfo.imageUrl = shareInfo.title;
        // The resource must have a current video, because its id goes into the target URL along
        // with the resource id.
        shareInfo.targetUrl = ShareUrls.buildShareUrl(resource.getId(), resource.getCurrentVideo().getId());
        shareInfo.shareType = 100002;
        shareInfo.videoId = resource.getId();
        ShareUtil.showShareDialog2(activity, shareInfo);
    }


    public static void shareApp(Activity activity) {
        ShareUtil.showShareDialog(activity, buildAppShareInfo(activity));
    }

    /**
     * Apart from the app name, which is read from string resources of the given activity, every
     * field is a fixed text.
     */
    private static SdkManager.ShareParams buildAppShareInfo(Activity activity) {
        SdkManager.ShareParams shareInfo = new SdkManager.ShareParams();
        shareInfo.title = "圈粉TV-最新韩剧等你来看";
        shareInfo.summary = "韩星粉丝集中地，追踪韩星们的最新动态";
        shareInfo.imageUrl = "最新韩剧等你来看！韩星粉丝集中地，追踪韩星们的最新动态!\n分享自圈粉TV\n";
        shareInfo.targetUrl = "https://download.example/app/down";
        shareInfo.appName = activity.getString(R.string.app_name);
        return shareInfo;
    }


    public static void openCommunityBanner(Activity activity, CommunityBannerBean banner) {
        CommunityH5Activity.openBanner(activity, banner);
    }

    public static void openActivity(Activity activity, ActivitiesBean activityBean){
        CommunityH5Activity.openActivity(activity,activityBean);
    }

    /**
     * The search item is turned into a minimal ActivitiesBean with id, title and jump type 2, then
     * goes through the same path as openActivity.
     */
    public static void openSearchResult(Activity activity, ActivityItem item) {
        ActivitiesBean activityBean = new ActivitiesBean();
        activityBean.setId(item.getActivityId());
        activityBean.setTitle(item.getTitle());
        activityBean.setJumpTp(2);
        openActivity(activity,activityBean);
    }

    public static void openCommunityVideo(Activity activity, CommunityVideoBean video) {
        // Community videos are converted to a ResourceBean so the playlist detail screen can play
        // them.
        SmallDetailActivity.startPlaylist(activity,video.toResourceBean());
    }

    public static void openEntNews(Activity activity, EntNewsBean news) {
        CommunityH5Activity.openNews(activity, news);
    }
}
