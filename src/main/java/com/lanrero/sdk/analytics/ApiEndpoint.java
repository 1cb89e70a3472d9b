/*
 * Each enum constant names one server endpoint and holds a request template built once from its
 * path, along with any method, multipart, cache or header settings. The RequestHandler hooks work
 * together: getRequestData returns a request made from the template, requestBeforeController fills
 * in the host and, for cacheable requests, the cookie, identity and signature headers, and
 * responseHandler reacts to the reply. The host is chosen from AppState.loggedIn each time a
 * request is prepared, not once at startup. A 401 reply received while logged in clears the login.
 */
package com.lanrero.sdk.analytics;

import android.text.TextUtils;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.http.RequestHandler;
import com.lanrero.framework.request.HttpRequest;
import com.lanrero.framework.request.HttpRequest.HttpMethod;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.AppUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.login.LoginManager;

/**
 * Constants that need GET set it explicitly with setMethod; all the others keep whatever method
 * HttpRequest uses by default. A few constants, such as GetUserInfo and GetLevelTask, also turn on
 * multipart.
 */
public enum ApiEndpoint implements RequestHandler {
    CodeLogin(new HttpRequest("/client/user/phoneLogin")),//验证码登陆
    ThirdLogin(new HttpRequest("/client/user/thirdLogin")),//第三方登陆
    SendCode(new HttpRequest("/client/common/sendCode")),//发送验证码
    GetUserInfo(new HttpRequest("/client/user/userInfo").setMultipart(true)),//获取用户信息
    UpdateUserInfo(new HttpRequest("/client/user/updateUserInfo")),//修改用户信息
    BindPhone(new HttpRequest("/client/user/bindingPhone")),//绑定手机号
    SetBBSName(new HttpRequest("/client/user/setBbsName")),//给社区设置昵称
    CheckVersion(new HttpRequest("/client/version/newVersion")),//检查版本更新
    GetUploadAuth(new HttpRequest("/client/log/getAuth")),//获取日志上传权限
    GetStoreConfig(new HttpRequest("/client/version/config")),//获取应用市场配置
    GetAdConfig(new HttpRequest("/client/video/adconf")),//获取广告配置
    GetAdNew(new HttpRequest("/client/advert/getAds")),//获取广告
    GetVideoInfo(new HttpRequest("/client/video/info")),//获取单视频信息
    GetVideoInfo_new(new HttpRequest("/client/video/getVideoInfo")),//[新]获取单视频信息
    CollectVideo(new HttpRequest("/client/video/follow")),//收藏视频
    DelCollectVideo(new HttpRequest("/client/video/delFollowVideo")),//删除收藏视频
    GetCollectVideo(new HttpRequest("/client/video/followVideoList")),//获取收藏视频列表
    IsVideoUpdate(new HttpRequest("/client/video/videoIsUpdate").setMethod(HttpRequest.HttpMethod.GET)),//判断有无更新的视频
    GetVideoAdConfig(new HttpRequest("/client/video/getVideoAd")),//获取视频广告配置
    GetCategoryConfig(new HttpRequest("/client/video/settings")),//分类配置
    GetRecommendList(new HttpRequest("/client/video/recommendList")),//获取推荐视频列表
    GetRecommendList_new(new HttpRequest("/client/video/recommendListNew")),//【新】获取推荐视频列表
    GetCatList(new HttpRequest("/client/video/catList")),//获取分类数据
    /**
     * This uses the same path as GetVideoInfo, so both constants reach one endpoint and differ
     * only in which name callers use.
     */
    GetVideoDetail(new HttpRequest("/client/video/info")),//获取视频详情
    GetRelatedVideos(new HttpRequest("/client/video/relatedVideos")),//获取相关视频
    GetSearchKeyFileInfo(new HttpRequest("/client/video/videokeywordversion")),//获取搜索关键字版本
    GetSmallSearchKeyFileInfo(new HttpRequest("/client/video/minivideokeywordversion")),//获取小视频搜索关键字版本
    SearchVideo(new HttpRequest("/client/video/search")),//搜索视频
    ReportPlayRecord(new HttpRequest("/client/video/record/report")),//上传播放记录
    SyncPlayRecord(new HttpRequest("/client/video/record/sync")),//同步播放记录
    DeletePlayRecord(new HttpRequest("/client/video/record/del")),//删除播放记录
    SearchAll(new HttpRequest("/client/union/search")),//联合搜索
    GetVideoModule(new HttpRequest("/client/video/module")),//获取视频模块
    GetVideoSearchVideo(new HttpRequest("/client/video/searchVideo")),//视频搜索
    GetHighlightsVideo(new HttpRequest("/client/video/getHighlights")),//获取精彩镜头
    GetUserLevels(new HttpRequest("/client/user/getUserLevels").setMethod(HttpMethod.GET)),//用户中心等级
    ViewingTime(new HttpRequest("/client/user/viewingTime")),//观看时长统计接口
    UserCredit(new HttpRequest("/client/user/userCredit")),//用户积分信息
    GetLevelTask(new HttpRequest("/client/user/tasks").setMultipart(true)),//任务列表
    GetCatList_new(new HttpRequest("/client/video/catListNew")),//获取一级分类数据
    GetSubCat(new HttpRequest("/client/video/subCat")),//获取二级标签信息
    GetSubCatList(new HttpRequest("/client/video/subCatList")),//获取二级分类视频列表
    ChangeVideoList(new HttpRequest("/client/video/changeVideoList")),//获取换一批视频列表
    SearchVideo_new(new HttpRequest("/client/video/searchNew")),//[新]搜索视频
    GetTags(new HttpRequest("/client/video/tags")),//获取推荐标签
    GetBanner(new HttpRequest("/client/video/banner")),//获取推荐视频轮播图
    GetHomeBanner(new HttpRequest("/client/video/homeBannerNew")),//获取首页轮播图
    GetHomeTags(new HttpRequest("/client/video/homeTags")),//获取首页推荐标签
    GetHomeTagsNew(new HttpRequest("/client/video/homeTagsNewest2")),//获取首页推荐标签
    GetTagsNew(new HttpRequest("/client/video/tagsNewest")),//获取推荐标签
    GetSVideoCatList(new HttpRequest("/client/video/svideoCatList")),//获取短视频分类数据
    AddVideoCount(new HttpRequest("/client/video/addVideoCounts")),//视频次数统计
    GetDaySchedule(new HttpRequest("/client/video/dayschedule")),//获取一天的添加视频日程表
    GetMonthSchedule(new HttpRequest("/client/video/monthschedule")),//获取指定月份下的日程表
    WonderfulVideoList(new HttpRequest("/client/video/wonderfulVideoList")),//获取精彩视频列表
    HotSearch(new HttpRequest("/client/video/hotSearch")),//热门搜索词条
    CatListByParent(new HttpRequest("/client/video/catListByParent")),//获取对应分类视频列表
    SmallVideoLike(new HttpRequest("/client/video/like")),//短视频点赞
    UpUserFollow(new HttpRequest("/client/user/userFollow")),//关注/取关UP主
    GetUpUserInfo(new HttpRequest("/client/user/upUser")),//获取UP主用户信息
    GetUpUserVideoList(new HttpRequest("/client/user/upUserShortVideos")),//获取UP主短视频列表
    GetVideosByLabels(new HttpRequest("/client/video/shortVideosByLabels")),//根据标签获取短视频

    //星球接口
    GetCommunityBanner(new HttpRequest("/client/community/banners")),//获取社区轮播图
    GetActivities(new HttpRequest("/client/community/activities")),//获取活动列表
    GetStarNews(new HttpRequest("/client/community/starNews")),//获取艺人新闻内容
    GetEntNews(new HttpRequest("/client/community/entNews")),//获取娱乐新闻列表
    GetHomeData(new HttpRequest("/client/community/firstPage")),//获取星球首页数据
    LikesEntNews(new HttpRequest("/client/community/entNewsLikes")),//点赞娱乐新闻
    GetHotSearchKey(new HttpRequest("/client/community/communityKeywords")),//获取热搜关键字
    SearchCommunity(new HttpRequest("/client/community/search")),//社区模块搜索
    GetStarList(new HttpRequest("/client/community/starList")),//获取艺人列表
    GetDonutsTask(new HttpRequest("/client/community/donutsTask").setMethod(HttpMethod.GET)),//获取甜甜圈任务列表
    GetStarRankRule(new HttpRequest("/client/community/rule")),//艺人榜单规则说明
    GetStarInfo(new HttpRequest("/client/community/starInfo").setMethod(HttpMethod.GET)),//艺人基本信息
    GetWorkList(new HttpRequest("/client/community/worksList")),//艺人作品列表
    GetVideoList(new HttpRequest("/client/video/starShortVideos")),//获取艺人短视频列表
    FollowStarStatus(new HttpRequest("/client/community/followStatus")),//关注艺人
    SendDonuts(new HttpRequest("/client/community/donuts")),//给艺人投喂甜甜圈
    HandleDonutsTask(new HttpRequest("/client/community/handleTask")),// 任务处理
    StarRelatedVideos(new HttpRequest("/client/video/starRelatedVideos")),//获取艺人相关短视频

    //upload接口
    GetUploadRequire(new HttpRequest("/client/user/video/require")),//获取视频上传要求
    GetCategory(new HttpRequest("/client/user/category/list")),//获取分类
    GetHistoryLabel(new HttpRequest("/client/user/label/history")),//获取历史标签
    GetHotLabel(new HttpRequest("/client/user/label/hot")),//获取热门标签
    SearchStar(new HttpRequest("/client/community/starSearch")),//关键词搜索艺人
    GetLabelId(new HttpRequest("/client/video/genLabel")),//生成标签id
    GetImageUploadToken(new HttpRequest("/client/user/image/token")),//获取图片token
    GetVideoUploadToken(new HttpRequest("/client/user/video/token")),//获取视频token
    ReportVideoInfo(new HttpRequest("/client/user/video/add")),//上传成功上报信息
    GetWorksList(new HttpRequest("/client/user/video/list")),//我的作品列表
    ReportShareVideo(new HttpRequest("/client/video/share/add")),//记录分享短视频的记录
    DelWorks(new HttpRequest("/client/user/video/del")),//删除视频
    GetWorksEditInfo(new HttpRequest("/client/user/video/info")),//获取视频编辑详情
    UpdateWorksInfo(new HttpRequest("/client/user/video/update")),//修改视频信息

    //弹幕
    SendDanmu(new HttpRequest("/client/video/publishDanmaku")),//发送弹幕
    /**
     * Turning caching off means requestBeforeController adds no Cookie, Authorization, Date,
     * User-Agent or Uid header here. The only extra header this request carries is its own
     * Connection: close.
     */
    GetDanmuList(new HttpRequest("/client/video/getWordsList")
            .setMethod(HttpMethod.GET).setCacheable(false)
            .addHeader("Connection", "close")),//获取词库列表
    GetDanmu(new HttpRequest("/client/video/getVideoDanmaku")),//获取弹幕信息
    LikeDanmu(new HttpRequest("/client/video/likeVideoDanmaku")),//点赞某条弹幕
    ReportDanmaku(new HttpRequest("/client/video/reportVideoDanmaku")),//举报弹幕

    //评论接口
    GetCommentVideoAllcount(new HttpRequest("/client/comment/video/allcount")),//获取视频评论总数
    GetCommentVideoSublist(new HttpRequest("/client/comment/video/sublist")),//获取子评论列表
    GetCommentVideoComments(new HttpRequest("/client/comment/video/getcomments")),//获取某一集视频下的全部评论列表
    GetCommentVideoAllComment(new HttpRequest("/client/comment/video/user/allcomment")),//获取某个用户所有评论
    CommentVideoNew(new HttpRequest("/client/comment/video/new")),//发表评论
    CommentVideoLike(new HttpRequest("/client/comment/video/like")),//点赞/取消点赞
    CommentVideoCommentliked(new HttpRequest("/client/comment/video/user/commentliked")),//查看用户是否点赞某个评论
    GetCommentVideoDetail(new HttpRequest("/client/comment/video/getcomment")),//获取评论详情
    CommentStarNew(new HttpRequest("/client/comment/star/new")),//发表艺人新闻评论
    GetCommentStarComments(new HttpRequest("/client/comment/star/getcomments")),//获取艺人评论列表
    CommentComplain(new HttpRequest("/client/comment/complain")),//提交举报

    //追剧接口
    VideoCatCollect(new HttpRequest("/client/video/cat/collect")),//添加追剧
    VideoCatCollectList(new HttpRequest("/client/video/cat/collectList")),//获取追剧视频列表
    VideoCatCollectDel(new HttpRequest("/client/video/cat/collectDel")),//取消追剧

    //权限检测
    CheckUserAuth(new HttpRequest("/client/common/save/auth")),

    //流量上报
    ReportFlow(new HttpRequest("/client/common/report")),
    CheckReportFlow(new HttpRequest("/client/common/checkReport"));

    /**
     * Each constant creates this template in its constructor, and it lives as long as the enum
     * does. Because there is only one instance of each constant, whatever setUrlParam writes here
     * is shared by every caller of that endpoint.
     */
    private HttpRequest requestData;

    ApiEndpoint(HttpRequest requestData) {
        this.requestData = requestData;
    }

    /**
     * This changes the template itself, not one request, so the suffix stays set for every later
     * use of this constant until another call replaces it.
     */
    public void setUrlParam(String param) {
        requestData.setSuffix(param);
    }

    @Override
    public HttpRequest getRequestData() {
        // The other two hooks act on the request passed to them, never on requestData. Only
        // setUrlParam writes the template itself.
        return requestData.copy();
    }

    /**
     * Read on every request, so the host follows the login state at send time rather than at
     * startup. The system property "api.host" points every host at another server.
     */
    private static String getServiceHost() {
        // A guest with no api.host property is sent to the test service host, and a logged-in user
        // to the production one. The flag is read on every call, so a login or logout changes the
        // host of the very next request.
        if (AppState.loggedIn) {
            return System.getProperty("api.host", "https://service.videoportal.example");
        } else {
            return System.getProperty("api.host", "https://admin-test.videoportal.example");
        }
    }

    /**
     * This makes the same login-based choice as getServiceHost and reads the same api.host
     * property. Setting that property therefore sends CMS and service requests to one server.
     */
    private static String getCmsHost() {
        if (AppState.loggedIn) {
            return System.getProperty("api.host", "https://cms.videoportal.example");
        } else {
            return System.getProperty("api.host", "https://test.cms.videoportal.example");
        }
    }

    @Override
    public void requestBeforeController(HttpRequest requestData) {
        // A request whose cancelled flag is set always goes to the CMS host, and any host already
        // on it is replaced. Other requests keep a host set before this point, and get the service
        // host only when theirs is null or empty, since TextUtils.isEmpty treats both as empty.
        if (requestData.getCancelled()) {
            requestData.setHost(getCmsHost());
        } else if (TextUtils.isEmpty(requestData.getHost())) {
            requestData.setHost(getServiceHost());
        }

        // Only cacheable requests get the identity cookie and the signed header set. A
        // non-cacheable request leaves this method with nothing but its host filled in.
        if (requestData.getCacheable()) {
            RequestParams cookieDatas = requestData.getCookies();
            // An app_key cookie the caller already placed is kept as it is. When AppState.userId
            // is null or empty, no app_key cookie is added at this step.
            if (!cookieDatas.containsKey("app_key") && !TextUtils.isEmpty(AppState.userId)) {
                cookieDatas.add("app_key", AppState.userId);
            }
            // The order matters for signing: signRequest runs after the app_key cookie, the Cookie
            // header and the User-Agent header are already on the request, while the Date header
            // is added afterwards from a separate call. Uid is sent as the same guest value on
            // every cacheable request, whatever the login state.
            requestData.addHeader("Cookie", LoginManager.getInstance().getCookie())
                    .addHeader("User-Agent", "QuanFen:" + AppUtil.getVersionName() + ";Device:android")
                    .addHeader("Authorization", RequestSigner.signRequest(requestData))
                    .addHeader("Date", RequestSigner.getGmtDate())
                    .addHeader("Uid", "UID_DEFAULT:GUEST");
        }
    }

    @Override
    public void responseHandler(HttpResponse httpResponse) {
        // Both conditions must hold. A 401 on a request made while LoginManager reports no login
        // shows no notice and clears nothing, and replies with any other code pass through this
        // hook untouched.
        if (httpResponse.getCode() == 401 && LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("登陆已失效，请重新登陆");
            LoginManager.getInstance().clearLogin();
        }
    }
}
