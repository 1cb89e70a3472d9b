/*
 * Gathers the data calls for the user upload flow: local video listing from MediaStore, draft
 * storage through DraftStore, and server requests for categories, labels, searches, upload tokens
 * and the user's works. Network calls use HttpExecutor's executeSync, which hands back an
 * HttpResponse while the caller waits, or execute, which reports through an HttpCallback. The
 * synchronous readers turn a failed response into an empty list, an empty string, -1, an empty
 * WorkPage or false instead of throwing. Callers therefore cannot tell failure from an empty
 * result except where a boolean is returned. Draft helpers either call DraftStore directly or hand
 * the work to AppExecutor.
 */
package com.lanrero.sdk.userupload.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.media.VideoFileUtil;
import com.lanrero.framework.media.VideoThumbnailUtil;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.util.BitmapSaver;
import com.lanrero.framework.util.FileUtil;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.userupload.bean.CategoryInfo;
import com.lanrero.sdk.userupload.bean.LabelInfo;
import com.lanrero.sdk.userupload.bean.LocalVideo;
import com.lanrero.sdk.userupload.bean.UploadDraft;
import com.lanrero.sdk.userupload.bean.WorkItem;
import com.lanrero.sdk.userupload.bean.WorkPage;

import java.util.ArrayList;
import java.util.List;

/**
 * All methods are static; the network ones use the inherited execute and executeSync.
 */
public class UploadRepository extends HttpExecutor {

    /**
     * 载入本地视频列表
     *
     * @return 本地视频列表
     */
    public static List<LocalVideo> loadLocalVideos() {
        List<LocalVideo> list = new ArrayList<>();

        // Queries every video with no selection, newest DATE_ADDED first; a null cursor yields an
        // empty list.
        Cursor cursor = VideoThumbnailUtil.VideoMediaQuery.queryVideos(null,
                null,
                null,
                MediaStore.Video.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LocalVideo video = new LocalVideo();
                video.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
                video.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                video.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                video.setId(id);
                // From Android Q the thumbnail is a PNG cached in the app's external files dir,
                // named from title and MediaStore id, so title clip with id 42 becomes
                // .../upload/cover/clip_42.png; older versions use the path from
                // VideoThumbnailUtil.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String coverPath = FileUtil.getExternalFilesDir2() + "/upload/cover/" + video.getTitle() + "_" + id + ".png";
                    // The file's existence is the cache check, so a thumbnail is decoded once per
                    // title and id and later listings skip that work.
                    if (!FileUtil.isFileExists(coverPath)) {
                        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                        Bitmap bitmap = VideoFileUtil.getVideoThumbnail(video.getPath(), width, height);
                        BitmapSaver.saveBitmap(coverPath, bitmap);
                        // The bitmap is recycled only after saveBitmap has written it; a null
                        // thumbnail is still passed to saveBitmap.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                    }
                    // Checked again because generation can fail; in that case thumbPath stays
                    // unset instead of pointing at a missing file.
                    if (FileUtil.isFileExists(coverPath)) {
                        video.setThumbPath(coverPath);
                    }
                } else {
                    video.setThumbPath(VideoThumbnailUtil.getVideoThumbnailPath(id));
                }

                list.add(video);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * 获取投稿要求
     *
     * @param callback http回调
     */
    public static void fetchUploadRequire(HttpCallback callback) {
        // Asynchronous: the result arrives in callback.
        execute(ApiEndpoint.GetUploadRequire, null, callback);
    }

    /**
     * 请求分类列表
     *
     * @return 分类列表
     */
    public static List<CategoryInfo> fetchCategories() {
        HttpResponse response = executeSync(ApiEndpoint.GetCategory, null);
        List<CategoryInfo> categories = new ArrayList<>();
        if (response.isSuccess()) {
            categories = JsonUtil.parseJsonList(response.getData(), CategoryInfo.class);
        } else {
            // This is the only fetch here that shows a toast on failure, with the server code and
            // message; the returned list is still empty.
            ToastUtil.showToast("获取分类失败，code=" + response.getCode() + "，msg=" + response.getErrorMessage());
        }
        return categories;
    }

    /**
     * 请求历史标签列表
     *
     * @return 历史标签列表
     */
    public static List<LabelInfo> fetchHistoryLabels() {
        List<LabelInfo> labels = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.add("tp", 1);
        params.add("rank_tp", 0);
        // On failure the empty list is returned without any message.
        HttpResponse response = executeSync(ApiEndpoint.GetHistoryLabel, params);
        if (response.isSuccess()) {
            labels = JsonUtil.parseJsonList(response.getData(), LabelInfo.class);
        }
        return labels;
    }

    /**
     * 请求热门标签列表
     *
     * @return 热门标签列表
     */
    public static List<LabelInfo> fetchHotLabels() {
        List<LabelInfo> labels = new ArrayList<>();
        HttpResponse response = executeSync(ApiEndpoint.GetHotLabel, null);
        if (response.isSuccess()) {
            labels = JsonUtil.parseJsonList(response.getData(), LabelInfo.class);
        }
        return labels;
    }

    /**
     * 搜索演员
     *
     * @param keyword 搜索关键字
     * @return 演员列表
     */
    public static List<StarBean> searchStars(String keyword) {
        List<StarBean> stars = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.add("keyword", keyword);
        HttpResponse response = executeSync(ApiEndpoint.SearchStar, params);
        if (response.isSuccess()) {
            // The star array sits under a "stars" key inside data, whereas the other lists here
            // parse data itself.
            stars = JsonUtil.parseJsonList(JsonUtil.getStringFromJson("stars", response.getData()), StarBean.class);
        }
        return stars;
    }

    /**
     * 搜索视频
     *
     * @param keyword 搜索关键字
     * @return 视频列表
     */
    public static List<ResourceBean> searchVideos(String keyword) {
        List<ResourceBean> videos = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        HttpResponse response = executeSync(ApiEndpoint.SearchVideo, params);
        if (response.isSuccess()) {
            List<ResourceBean> list = JsonUtil.parseJsonList(response.getData(), ResourceBean.class);
            // Keeps at most the first five results: 12 results give 5, and 3 give 3.
            int count = Math.min(list.size(), 5);
            for (int i = 0; i < count; i++) {
                videos.add(list.get(i));
            }
        }
        return videos;
    }

    /**
     * 获取演员标签id
     *
     * @param starId   演员id
     * @param labelStr 演员标签文本
     * @return 演员标签id
     */
    public static int getStarLabelId(int starId, String labelStr) {
        return requestLabelId(3, labelStr, starId);
    }

    /**
     * 获取视频标签id
     *
     * @param videoId  视频id
     * @param labelStr 视频标签文本
     * @return 视频标签id
     */
    public static int getVideoLabelId(int videoId, String labelStr) {
        return requestLabelId(2, labelStr, videoId);
    }

    /**
     * 获取标签id
     *
     * @param labelStr 标签文本
     * @return 标签id
     */
    public static int getLabelIdByName(String labelStr) {
        return requestLabelId(1, labelStr, 0);
    }

    /**
     * Shared by the three label lookups above, which fix the type: 1 sends only the name, 2 adds
     * video_id, 3 adds star_id. For example, getVideoLabelId(7, "x") sends tp=2, name=x,
     * video_id=7.
     */
    private static int requestLabelId(int labelType, String labelStr, int id) {
        RequestParams params = new RequestParams();
        params.add("tp", labelType);
        params.add("name", labelStr);
        if (labelType == 2) {
            params.add("video_id", id);
        } else if (labelType == 3) {
            params.add("star_id", id);
        }
        HttpResponse response = executeSync(ApiEndpoint.GetLabelId, params);
        if (response.isSuccess()) {
            // The id sits in a nested label object within data; -1 is returned when the request
            // failed.
            return JsonUtil.getIntFromJson("id", JsonUtil.getStringFromJson("label", response.getData()));
        }
        return -1;
    }

    /**
     * 获取图片上传令牌
     *
     * @param key 图片名
     * @return 图片上传令牌
     */
    public static String getImageUploadToken(String key) {
        RequestParams params = new RequestParams();
        params.add("key", key);
        HttpResponse response = executeSync(ApiEndpoint.GetImageUploadToken, params);
        if (response.isSuccess()) {
            return JsonUtil.getStringFromJson("token", response.getData());
        }
        // An empty string marks failure, so callers must check it before using it as a token.
        return "";
    }

    /**
     * 获取视频上传令牌
     *
     * @param key 视频名
     * @return 视频上传令牌
     */
    public static String getVideoUploadToken(String key) {
        RequestParams params = new RequestParams();
        params.add("key", key);
        HttpResponse response = executeSync(ApiEndpoint.GetVideoUploadToken, params);
        if (response.isSuccess()) {
            return JsonUtil.getStringFromJson("token", response.getData());
        }
        // Same failure rule as the image token: empty string when the response is not a success.
        return "";
    }

    /**
     * 通报服务器视频信息
     */
    public static boolean reportVideoInfo(RequestParams params) {
        // True only on a successful response.
        HttpResponse response = executeSync(ApiEndpoint.ReportVideoInfo, params);
        return response.isSuccess();
    }

    /**
     * 通报分享视频信息
     */
    public static void reportShareVideo(int videoId) {
        RequestParams params = new RequestParams();
        params.add("video_id", videoId);
        // No callback is given, so the outcome is not reported to anyone.
        execute(ApiEndpoint.ReportShareVideo, params, null);
    }

    /**
     * 获取作品列表
     *
     * @param type     类型
     * @param newStart 分页起始标记
     * @param size     一次请求的数量
     * @return 作品列表
     */
    public static WorkPage getWorksList(int type, String newStart, int size) {
        // A null start marker is sent as an empty string, so the new_start parameter is always
        // present.
        if (newStart == null) {
            newStart = "";
        }
        RequestParams params = new RequestParams();
        params.add("tp", type);
        params.add("new_start", newStart);
        params.add("size", size);
        HttpResponse response = executeSync(ApiEndpoint.GetWorksList, params);
        // On failure the page comes back as newly constructed, without parsing.
        WorkPage page = new WorkPage();
        if (response.isSuccess()) {
            page.parseJson(response.getData());
        }
        return page;
    }

    /**
     * 保存草稿
     *
     * @param draft 草稿
     */
    public static void saveDraftInBackground(final UploadDraft draft) {
        // Runs off the calling thread; the message is sent after saveDraft returns, even when the
        // login or title and cover checks meant nothing was stored.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DraftStore.saveDraft(draft);
                MessageCenter.getInstance().send("msg_user_works_num_change");
            }
        });
    }

    /**
     * 获取草稿箱列表
     */
    public static List<WorkItem> getDrafts() {
        // Runs the database query on the calling thread.
        return DraftStore.loadDrafts();
    }

    /**
     * 删除指定的草稿
     *
     * @param id 草稿id
     */
    public static void removeDraft(int id) {
        // Deletes on the calling thread; removeDraftInBackground is the off-thread variant.
        DraftStore.deleteDraft(id);
    }

    /**
     * 在后台删除指定的草稿
     *
     * @param id 草稿id
     */
    public static void removeDraftInBackground(final int id) {
        // Deletes on AppExecutor and, unlike saveDraftInBackground, sends no works-count message.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DraftStore.deleteDraft(id);
            }
        });
    }

    /**
     * 删除作品
     *
     * @param videoId  要删除的视频id
     * @param callback 删除作品的回调
     */
    public static void deleteWorks(int videoId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("video_id", videoId);
        // The result is reported only through callback.
        execute(ApiEndpoint.DelWorks, params, callback);
    }

    /**
     * 获取作品的编辑信息
     *
     * @param videoId  待编辑作品的视频id
     * @param callback 获取作品编辑信息的callback
     */
    public static void getWorksEditInfo(int videoId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.add("video_id", videoId);
        // The edit info arrives only through callback.
        execute(ApiEndpoint.GetWorksEditInfo, params, callback);
    }

    /**
     * 上传修改作品的接口
     *
     * @param params 修改作品的内容
     */
    public static boolean updateWorksInfo(RequestParams params) {
        // Waits for the response and returns whether the update succeeded.
        HttpResponse response = executeSync(ApiEndpoint.UpdateWorksInfo, params);
        return response.isSuccess();
    }
}
