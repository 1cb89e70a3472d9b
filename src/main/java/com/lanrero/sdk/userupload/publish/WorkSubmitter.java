/*
 * Validates an edit-works form, then either uploads a new local video to Qiniu or updates the
 * metadata of an existing work. submit takes a snapshot of the form from EditWorksView and hands
 * the rest to a background executor, where validation and label-id lookups run before the branch.
 * For a new video the cover is uploaded first, its completion starts the video upload, and the
 * video's completion reports the work to the server; the progress dialog, cover URL and cancel
 * flag are fields shared across these callbacks. On success either branch removes the draft,
 * broadcasts a works-count message and finishes EditWorksActivity on the main thread.
 */
package com.lanrero.sdk.userupload.publish;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.crypto.Md5Util;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.media.VideoFileUtil;
import com.lanrero.framework.message.MessageCenter;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.util.FileUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CommonDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.userupload.EditWorksActivity;
import com.lanrero.sdk.userupload.bean.UploadDraft;
import com.lanrero.sdk.userupload.data.UploadRepository;
import com.lanrero.sdk.userupload.widget.EditWorksView;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 1.验证输入内容
 * 2.用户没有新选择视频时，可以直接修改已上传视频的信息（加分类标签、Tag等）
 * 3.用户新选择了视频，上传到七牛
 */
public class WorkSubmitter {

    /**
     * Supplies the form snapshot, the Context for dialogs and finishing, and is the target of the
     * async star and video searches started by validate.
     */
    private EditWorksView view;
    /**
     * Snapshot taken in submit; validate may write resolved star and custom label ids back into
     * it, so later steps see those ids.
     */
    private UploadDraft params;
    private CommonDialog progressDialog; // 上传进度框
    /**
     * Rebuilt from scratch by buildLabelIds on every submission, so ids from an earlier attempt
     * never leak into the next request.
     */
    private List<Integer> labelIds = new ArrayList<>();
    /**
     * Empty until the cover upload succeeds; submitWorkInfo sends it as all three cover fields, so
     * it must be set before the video upload finishes.
     */
    private String coverUrl = "";
    /**
     * Set by the dialog's cancel button and polled by both uploads' cancellation signals; it also
     * hides the failure toast. It is reset only just before the cover upload starts.
     */
    private boolean cancelled = false;

    public WorkSubmitter(EditWorksView view) {
        this.view = view;
    }

    /**
     * Reads the form on the calling thread, then runs everything else off it, because validation
     * and label lookups make blocking repository calls.
     */
    public void submit() {
        params = view.buildUploadParams();
        AppExecutor.execute(this::submitInBackground);
    }

    private void submitInBackground() {
        // A failed check has already shown its own toast, so the submission just stops here.
        if (!validate()) {
            return;
        }

        buildLabelIds();// 构建labels, 提交内容

        // isAgreed selects the path: true uploads the local video and cover files, false only
        // sends an update for an existing work.
        if (params.isAgreed()) {
            submitLocalVideo();
        } else {
            updateWork();
        }
    }

    // 验证输入内容
    private boolean validate() {
        // 同意创作协议
        if (!view.isProtocolChecked()) {
            ToastUtil.showToast("需要同意圈粉创作协议才能上传");
            return false;
        }

        // 视频文件存在
        if (params.isAgreed()) {
            // getTitle supplies the local video path and getSummary the local cover path; both are
            // used the same way by the upload steps.
            String videoPath = params.getTitle();
            String coverPath = params.getSummary();
            if (!FileUtil.isFileExists(videoPath)) {
                ToastUtil.showToast("视频文件不存在");
                return false;
            }
            if (!FileUtil.isFileExists(coverPath)) {
                ToastUtil.showToast("视频封面不存在");
                return false;
            }
        }

        // 标题存在
        if (TextUtils.isEmpty(params.getCover())) {
            ToastUtil.showToast("请输入标题");
            return false;
        }

        // Privacy数据合理
        if (params.getPrivacy() == 0) {
            ToastUtil.showToast("请选择类型");
            return false;
        }

        // 影视选项选择完整
        if (params.getLabelVideoId() <= 0 || TextUtils.isEmpty(params.getLabelVideoName())) {
            ToastUtil.showToast("请选择分类");
            return false;
        }

        // 检查是否存在该明星 或选择
        if (!TextUtils.isEmpty(params.getLabelStarName()) && params.getLabelStarId() <= 0) {
            String name = params.getLabelStarName();
            List<StarBean> stars = UploadRepository.searchStars(name);
            List<StarBean> matchStars = new ArrayList<>();
            for (StarBean star : stars) {
                if (TextUtils.equals(name, star.getName())) {
                    matchStars.add(star);
                }
            }
            if (matchStars.size() == 0) {
                ToastUtil.showToast("您输入的明星暂未入库，可以联系客服添加您的idol哟～");
                EditWorksView.searchStarsAsync(view, name, false);
                return false;
            } else if (matchStars.size() == 1) {
                StarBean star = matchStars.get(0);
                params.setLabelStarId(star.getId());
            } else {
                ToastUtil.showToast("请选择您要添加的明星");
                EditWorksView.searchStarsAsync(view, name, false);
                return false;
            }
        }

        // 检查是否存在该影视标签 或选择
        if (!TextUtils.isEmpty(params.getLabelCustomNameA()) && params.getLabelCustomId() <= 0) {
            String name = params.getLabelCustomNameA();
            List<ResourceBean> videos = UploadRepository.searchVideos(name);
            List<ResourceBean> matchVideos = new ArrayList<>();
            for (ResourceBean video : videos) {
                if (TextUtils.equals(name, video.getName())) {
                    matchVideos.add(video);
                }
            }
            if (matchVideos.size() == 0) {
                ToastUtil.showToast("您输入的影视暂未入库，请选择您要添加的影视标签");
                EditWorksView.searchVideosAsync(view, name, false);
                return false;
            } else if (matchVideos.size() == 1) {
                ResourceBean video = matchVideos.get(0);
                params.setLabelCustomId(video.getId());
            } else {
                ToastUtil.showToast("请选择您要添加的影视标签");
                EditWorksView.searchVideosAsync(view, name, false);
                return false;
            }
        }

        return true;
    }

    /**
     * Collects up to four label ids in a fixed order (star, video, sub video, episode). Each
     * lookup result is kept only if positive, so a failed lookup silently drops that label.
     */
    private void buildLabelIds() {
        labelIds = new ArrayList<>();
        // 添加或获取明星标签id
        if (params.getLabelStarId() > 0) {
            int labelId = UploadRepository.getStarLabelId(params.getLabelStarId(), params.getLabelStarName());
            if (labelId > 0) {
                labelIds.add(labelId);
            }
            // Pauses 200 ms after each of the first three lookups; there is no pause after the
            // episode lookup.
            sleep(200);
        }
        // 获取影视标签id
        if (params.getLabelCustomId() > 0) {
            int labelId = UploadRepository.getVideoLabelId(params.getLabelCustomId(), params.getLabelCustomNameA());
            if (labelId > 0) {
                labelIds.add(labelId);
            }
            sleep(200);
        }
        // 获取子影视标签id
        if (!TextUtils.isEmpty(params.getLabelCustomNameB())) {
            int labelId = UploadRepository.getLabelIdByName(params.getLabelCustomNameB());
            if (labelId > 0) {
                labelIds.add(labelId);
            }
            sleep(200);
        }
        // 获取分集标签id
        if (!TextUtils.isEmpty(params.getEpisode())) {
            int labelId = UploadRepository.getLabelIdByName(params.getEpisode());
            if (labelId > 0) {
                labelIds.add(labelId);
            }
        }
    }

    /**
     * An interrupt ends the wait early and is only printed; the caller goes on as normal.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void submitLocalVideo() {
        uploadCover();
    }

    // 上传封面图
    private void uploadCover() {
        String coverPath = params.getSummary();  // 本地封面
        String coverExt = FileUtil.getFileExtension(coverPath);
        // Key is the uid, an underscore and the current millis plus the cover's extension, e.g.
        // uid 42 and a .jpg cover gives "user/image/42_<millis>.jpg".
        String coverKey = "user/image/" + LoginManager.getInstance().getUid() + "_" + System.currentTimeMillis() + "." + coverExt;  // 上传到七牛的封面
        String token = UploadRepository.getImageUploadToken(coverKey);
        // This failure returns before the progress dialog is shown, so there is nothing to
        // dismiss.
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast("上传封面图失败，请重试");
            return;
        }

        Configuration config = new Configuration.Builder()
                .useHttps(System.getProperty("api.host") == null)
                .zone(System.getProperty("api.host") == null ? FixedZone.zone0 : new FixedZone(new String[]{System.getProperty("api.host").replaceFirst("^https?://", "")}))
                .build();
        UploadManager uploadManager = new UploadManager(config, 3);
        UpCompletionHandler handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The URL of the uploaded cover comes from the upload response and must be
                    // stored before the video upload begins.
                    coverUrl = response.optString("qiniu_url");
                    // The video step is moved onto the executor because it may export a file and
                    // fetch a token, both blocking work.
                    AppExecutor.execute(this::onCoverUploaded);
                } else {
                    dismissProgress();
                    if (!cancelled) {
                        ToastUtil.showToast("上传图片失败，info=" + info);
                    }
                }
            }

            private void onCoverUploaded() {
                uploadVideo();
            }
        };
        // The dialog is posted to the main thread, so it may appear slightly after the upload has
        // started.
        showProgressDialog();
        cancelled = false;
        // The cover upload passes no progress handler, so the bar only moves during the video
        // upload; the cancel signal polls the shared flag.
        uploadManager.put(coverPath, coverKey, token, handler,
                new UploadOptions(null, null, false,
                        null, () -> isCoverCancelled()));
    }

    private boolean isCoverCancelled() {
        return cancelled;
    }

    /**
     * On Android Q and later the source is exported into the app's external files directory under
     * upload/video, named by a hash of the source path plus its extension; older versions upload
     * the source path as is. Returns null when the export produced no file.
     */
    private String resolveVideoPath() {
        String videoPath = params.getTitle(); // 本地视频
        String videoExt = FileUtil.getFileExtension(videoPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String dir = FileUtil.getExternalFilesDir2() + "/upload/video";
            String filename = Md5Util.hashLong(videoPath) + "." + videoExt;
            String targetPath = dir + "/" + filename;
            File dirFile = new File(dir);
            // Every file already in the directory is deleted first, so earlier exported copies do
            // not pile up.
            if (dirFile.exists() && dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }
            if (!FileUtil.isFileExists(targetPath)) {
                VideoFileUtil.exportVideo(videoPath, targetPath);
            }
            // If the export did not produce a file, progress is dismissed and null is returned so
            // the upload does not start.
            if (!FileUtil.isFileExists(targetPath)) {
                ToastUtil.showToast("无法读取视频");
                dismissProgress();
                return null;
            }
            videoPath = targetPath;
        }
        return videoPath;
    }

    // 上传本地视频文件
    private void uploadVideo() {
        log("uploadFile: start uploadFile");
        // A null path means the export failed; that step has already shown a toast and dismissed
        // the dialog.
        String videoPath = resolveVideoPath();
        if (videoPath == null) {
            return;
        }
        String videoExt = FileUtil.getFileExtension(videoPath);
        // Built like the cover key but under "user/video/", using the extension of the resolved
        // path.
        String videoKey = "user/video/" + LoginManager.getInstance().getUid() + "_" + System.currentTimeMillis() + "." + videoExt;
        String token = UploadRepository.getVideoUploadToken(videoKey);
        if (TextUtils.isEmpty(token)) {
            log("uploadFile: get token failed.");
            ToastUtil.showToast("上传失败，请重试");
            dismissProgress();
            return;
        }
        log("uploadFile: localPath=" + videoPath);
        log("uploadFile: key=" + videoKey);
        log("uploadFile: token received.");

        Configuration config = new Configuration.Builder()
                .useHttps(System.getProperty("api.host") == null)
                .zone(System.getProperty("api.host") == null ? FixedZone.zone0 : new FixedZone(new String[]{System.getProperty("api.host").replaceFirst("^https?://", "")}))
                .build();
        UploadManager uploadManager = new UploadManager(config, 3);
        UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // The dialog is dismissed on every result, success or failure.
                dismissProgress();
                log("complete: json=" + response);
                if (info.isOK()) {
                    log("complete: upload success.");
                    // The server report makes blocking calls, so it runs on the executor instead
                    // of the upload callback's thread.
                    AppExecutor.execute(() -> submitWork(response));
                } else {
                    if (!cancelled) {
                        ToastUtil.showToast("上传失败，info=" + info);
                        log("complete: failed=" + info);
                    }
                }
                // Only the exported copy inside the app's external files directory is deleted,
                // never the user's source file; this runs whether the upload succeeded or not.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && videoPath.startsWith(FileUtil.getExternalFilesDir2() + "")) {
                    // 删除复制到专属目录的视频文件
                    AppExecutor.execute(() -> deleteLocalFile(videoPath));
                }
            }

            private void submitWork(JSONObject info) {
                submitWorkInfo(info);
            }

            private void deleteLocalFile(String videoPath) {
                FileUtil.deleteFile(videoPath);
            }
        };
        UpProgressHandler progressHandler = new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Qiniu reports a fraction, scaled to the bar's 0..100 range, e.g. 0.42 becomes
                // 42.
                postProgress((int) (percent * 100));
                log("progress: " + percent);
            }
        };
        uploadManager.put(videoPath, videoKey, token, completionHandler,
                new UploadOptions(null, null,
                        false, progressHandler, () -> isVideoCancelled()));
    }

    private boolean isVideoCancelled() {
        return cancelled;
    }

    /**
     * Merges fields from the Qiniu upload response with the form snapshot; missing response fields
     * become 0 or "" through optInt and optString.
     */
    private void submitWorkInfo(JSONObject json) {
        RequestParams params = new RequestParams();
        params.add("category_id", this.params.getLabelVideoId());
        params.add("upload_file_id", json.optInt("upload_file_id"));
        params.add("height", json.optInt("height"));
        params.add("width", json.optInt("width"));
        params.add("size", json.optInt("size"));
        params.add("qiniu_key", json.optString("qiniu_key"));
        params.add("qiniu_url", json.optString("qiniu_url"));

        params.add("name", this.params.getCover());
        params.add("detail_desc", this.params.getVideoPath());
        params.add("detail_type", this.params.getPrivacy());
        params.add("distinct", "");
        // Integer division by 1000, e.g. 65300 becomes 65.
        params.add("duration", this.params.getDuration() / 1000L);
        // label_ids is sent only when at least one label id was found; otherwise the field is left
        // out.
        if (labelIds.size() > 0) {
            int[] ids = new int[labelIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = labelIds.get(i);
            }
            params.add("label_ids", ids);
        }
        params.add("language", "");
        params.add("platform", "qiniu");
        params.add("cloudtype", "qiniu");
        params.add("h_cover", coverUrl);
        params.add("s_cover", coverUrl);
        params.add("v_cover", coverUrl);

        // The report is tried at most twice before failure is shown.
        boolean success = UploadRepository.reportVideoInfo(params);
        if (!success) {
            success = UploadRepository.reportVideoInfo(params);
        }
        if (success) {
            ToastUtil.showToast("提交成功");
            // getState is the value passed to identify the draft that is removed.
            UploadRepository.removeDraft(this.params.getState());
            MessageCenter.getInstance().send("msg_user_works_num_change");
            // Finishing the activity touches the UI, so it is posted to the main thread.
            AppContext.runOnMain(this::finishActivityAfterWork);
        } else {
            ToastUtil.showToast("提交失败");
        }
    }

    private void finishActivityAfterWork() {
        // Nothing is finished when the view is not hosted directly by EditWorksActivity.
        Context ctx = view.getContext();
        if (ctx instanceof EditWorksActivity) {
            ((EditWorksActivity) ctx).finishAfterSubmit();
        }
    }

    /**
     * Used when no new video was chosen: sends only metadata for the existing work, with
     * getCategoryId as the video_id.
     */
    private void updateWork() {
        RequestParams params = new RequestParams();
        params.add("video_id", this.params.getCategoryId());
        int starId  = this.params.getStarId();
        // ori_category_id is sent only when the previous value is positive and differs from the
        // newly chosen category.
        if (starId > 0 && starId != this.params.getLabelVideoId()) {
            params.add("ori_category_id", starId);
        }
        params.add("category_id", this.params.getLabelVideoId());
        params.add("name", this.params.getCover());
        params.add("detail_type", this.params.getPrivacy());
        params.add("detail_desc", this.params.getVideoPath());

        if (labelIds.size() > 0) {
            int[] ids = new int[labelIds.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = labelIds.get(i);
            }
            params.add("label_ids", ids);
        }

        // Same two-attempt rule as the new-work report.
        boolean success = UploadRepository.updateWorksInfo(params);
        if (!success) {
            success = UploadRepository.updateWorksInfo(params);
        }
        if (success) {
            ToastUtil.showToast("提交成功");
            UploadRepository.removeDraft(this.params.getState());
            MessageCenter.getInstance().send("msg_user_works_num_change");
            AppContext.runOnMain(this::finishActivityAfterUpdate);
        } else {
            ToastUtil.showToast("更新视频信息失败");
        }
    }

    private void finishActivityAfterUpdate() {
        Context ctx = view.getContext();
        if (ctx instanceof EditWorksActivity) {
            ((EditWorksActivity) ctx).finishAfterSubmit();
        }
    }

    ///////////////////////////////////////
    // 进度框
    ///////////////////////////////////////

    private void showProgressDialog() {
        AppContext.runOnMain(this::createProgressDialog);
    }

    /**
     * Any earlier dialog is dismissed before a new one replaces it, so repeated submissions never
     * stack dialogs.
     */
    private void createProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new CommonDialog(view.getContext());
        progressDialog.setTitle("上传视频中");
        View content = View.inflate(view.getContext(), R.layout.dialog_progress, null);
        ProgressBarDeterminate progressBar = content.findViewById(R.id.progress_bar);
        progressDialog.setContentView(content);
        progressDialog.useSingleButton();
        progressDialog.lockDismiss();
        // The cancel handler is wired to the left button even though useSingleButton is set.
        progressDialog.setLeftClickListener(this::onCancelClick);
        progressDialog.show();

        // A maximum of 100 matches the percent scaling in the video progress handler.
        progressBar.setMax(100);
    }

    private void onCancelClick(View v) {
        // The flag is set before dismissing, so the upload's cancel signal and its failure
        // callback both see the cancellation.
        cancelled = true;
        progressDialog.dismiss();
    }

    // 进度更新
    private void postProgress(int progress) {
        // Upload progress arrives off the main thread, so each update is posted there.
        AppContext.runOnMain(() -> updateProgress(progress));
    }

    private void updateProgress(int progress) {
        if (progressDialog != null) {
            // The bar is looked up in the dialog's content on every update rather than kept in a
            // field.
            View content = progressDialog.getContentLayout();
            ProgressBarDeterminate progressBar = content.findViewById(R.id.progress_bar);
            progressBar.setProgress(progress);
        }
    }

    private void dismissProgress() {
        // Safe to call from any thread; the null check in dismissProgressDialog covers the case
        // where no dialog was ever created.
        AppContext.runOnMain(this::dismissProgressDialog);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void log(String text) {
        // Every upload log line uses the "UploadHelper" tag.
        Log.d("UploadHelper", text);
    }

}
