/*
 * Checks the server's version and walks the user through updating. checkUpdateWithFlag gets a
 * VersionInfo from LoginRequests.checkVersion. When its version code is higher than the installed
 * one, it opens a forced or an optional update dialog. Installing goes through startDownload,
 * which fetches the APK with FileDownloader behind a progress dialog and then opens an install
 * prompt. Static fields carry the "don't remind" tick and the cancel state between a dialog and
 * its listeners. A flag separates automatic checks, which honour a stored opt-out and show no
 * loader or "latest" toast, from user-started ones.
 */
package com.lanrero.phone.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.media2.FileDownloader;
import com.lanrero.framework.util.AppUtil;
import com.lanrero.framework.util.FileUtil;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.CommonDialog;
import com.lanrero.phone.R;
import com.lanrero.phone.dialog.LoadingDialog;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.phone.model.VersionInfo;
import com.gc.materialdesign.views.ProgressBarDeterminate;

import java.io.File;
import java.util.List;

/**
 * 负责检查和更新
 */
public class UpdateChecker {

    public static void checkUpdate(final Activity activity) {
        // An automatic check: no loader and no "already latest" toast.
        checkUpdateWithFlag(activity, true);
    }


    /**
     * 负责版本更新检测
     *
     * @param flag 是否为自动通知
     */
    public static void checkUpdateWithFlag(final Activity activity, final boolean flag) {

        // Only a manual check shows the loading dialog, and only a manual check closes it in the
        // callback.
        if (!flag) {
            LoadingDialog.showLoading(activity);
        }

        LoginRequests.checkVersion(new HttpCallback() {
            @Override
            public void onResult(HttpResponse resp) {
                if(!flag){
                    LoadingDialog.closeLoading();
                }
                // A failed response does nothing beyond closing the loader.
                if (resp.isSuccess()) {
                    VersionInfo info = new VersionInfo();
                    info.parseJson(resp.getData());

                    // A required update is offered in both modes whenever it is newer. A required
                    // version that is not newer shows nothing.
                    if (info.isRequired()) {
                        //强制更新
                        if (info.getVersion() > AppUtil.getVersionCode()) {
                            // The comparison is strict: server 12 over installed 11 prompts, but
                            // 12 over 12 does not.
                            showForceUpdateDialog(activity, info);
                        }
                    } else {

                        //非强制更新
                        if (!flag) {
                            //主动检测版本更新
                            if (info.getVersion() > AppUtil.getVersionCode()) {
                                // The remind chooser is hidden here because flag is false.
                                showOptionalUpdateDialog(activity, info,flag);
                            } else {
                               ToastUtil.showToast("当前已是最新版本");
                            }
                        } else {
                            //非主动版本检测,不阻塞功能
                            if(PreferenceUtil.getBoolean2("prefer_common_name","key_check_version",true)){
                                // Automatic optional prompts appear only while key_check_version
                                // is true. It defaults to true until the user opts out from the
                                // optional dialog.
                                if (info.getVersion() > AppUtil.getVersionCode()) {
                                    showOptionalUpdateDialog(activity, info,flag);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Tick state of the optional dialog's "don't remind" box. It is reset to false each time that
     * dialog is built.
     */
    private static boolean forceUpdateChecked = false;

    private static void showForceUpdateDialog(final Activity activity, final VersionInfo info) {
        // Each summary line gets a trailing newline. For example, summary ["A","B"] yields the
        // title-and-size line, a blank line, then "A\nB\n".
        String size = FileUtil.formatFileSize(info.getSize());

        List<String> summary = info.getSummary();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < summary.size(); i++) {
            sb.append(summary.get(i));
            sb.append("\n");
        }

        final String content = "新版本" + info.getTitle() + "，软件大小" + size + "\n\n" + sb.toString();

        final CommonDialog dialog = new CommonDialog(activity);
        dialog.lockDismiss();
        dialog.setTitle("强制更新版本");

        dialog.setContentGravity(Gravity.START);
        dialog.setContentMaxLines(10);
        dialog.setContent(content);
        dialog.setRightButton("立即安装", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload(activity, info);
                dialog.dismiss();
            }
        });
        dialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining a forced update finishes the calling activity.
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * 自定义弹出框
     *
     * @param showChooser 是否展示下一次是否还提醒我
     */
    private static void showOptionalUpdateDialog(final Activity activity, final VersionInfo info, final boolean showChooser) {
        String size = FileUtil.formatFileSize(info.getSize());

        List<String> summary = info.getSummary();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < summary.size(); i++) {
            sb.append(summary.get(i));
            sb.append("\n");
        }

        final String content = "新版本" + info.getTitle() + "，软件大小" + size + "\n\n" + sb.toString();

        CommonDialog dialog = new CommonDialog(activity);
        dialog.lockDismiss();
        dialog.setTitle("更新");
        // The optional dialog uses a custom content view holding the message and the remind
        // chooser.
        View view = View.inflate(activity, R.layout.dialog_normal_new_version, null);
        TextView tv_content = view.findViewById(R.id.tv_version_msg);
        tv_content.setText(content);
        final View view_chooser = view.findViewById(R.id.view_chooser);
        final ImageView iv_chooser = view.findViewById(R.id.iv_chooser);
        dialog.setContentView(view);
        forceUpdateChecked = false;
        iv_chooser.setImageResource(R.mipmap.ic_delete_unchecked);
        iv_chooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forceUpdateChecked) {
                    forceUpdateChecked = false;
                    iv_chooser.setImageResource(R.mipmap.ic_delete_unchecked);
                } else {
                    forceUpdateChecked = true;
                    iv_chooser.setImageResource(R.mipmap.ic_deleted_checked);
                }
            }
        });

        // The chooser is visible only on automatic checks, because showChooser receives the flag.
        if (!showChooser) {
            view_chooser.setVisibility(View.GONE);
        }

        dialog.setRightButton("立即安装", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDownload(activity, info);
                dialog.dismiss();
            }
        });
        dialog.setLeftButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opt-out is stored only when the user cancels with the box ticked. Installing
                // ignores the box.
                dialog.dismiss();
                //当用户点击取消后，如果已勾选就选择不提醒我
                if (forceUpdateChecked) {
                    PreferenceUtil.putBoolean2("prefer_common_name", "key_check_version", false);
                }

            }
        });
        dialog.show();
    }


    /**
     * Set by the cancel button so onError can tell a user cancel from a real failure. It is reset
     * at the start of each download.
     */
    private static boolean downloadCancelled;

    private static void startDownload(final Activity activity, final VersionInfo info) {
        downloadCancelled = false;

        String url = info.getUrl();
        // The APK goes into the apk folder under the external cache. File.getName keeps only the
        // last path segment of the title, so "v2/beta" yields "beta.apk".
        final String dir = FileUtil.getExternalCacheDir2() + "/apk/";
        final String fileName = new File(info.getTitle() + ".apk").getName();

        final FileDownloader.DownloadTask task = new FileDownloader.DownloadTask(url, dir, fileName,
                null);

        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle("更新升级包");
        View progressView = View.inflate(activity, R.layout.view_dialog_progress_content, null);
        final ProgressBarDeterminate progressBar = (ProgressBarDeterminate) progressView.findViewById(R.id
                .update_progress_bar);
        dialog.setContentView(progressView);
        dialog.useSingleButton();
        dialog.lockDismiss();

        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the task is cancelled, so a later onError reports
                // cancellation rather than failure. Cancelling a required update also finishes the
                // activity.
                downloadCancelled = true;
                task.cancel();

                dialog.dismiss();
                //强制更新，如果点击取消的话，直接退出应用
                if (info.isRequired()) {
                    activity.finish();
                }
            }
        });
        dialog.show();

        // Progress values are drawn against a maximum of 100.
        progressBar.setMax(100);
        task.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(String path) {
                // UI changes are wrapped in AppContext.runOnMain. The install prompt uses dir +
                // fileName rather than the path passed to onSuccess.
                AppContext.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showStoreUpdateDialog(activity, dir + fileName, info);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                if (downloadCancelled) {
                    ToastUtil.showToast("下载已取消");
                } else {
                    ToastUtil.showToast("下载失败");
                }
                AppContext.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                AppContext.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }
        });
        task.start();
    }

    private static void showStoreUpdateDialog(final Activity activity, final String apkPath, final
    VersionInfo info) {
        // The message joins the app name, the package name from AppUtil and the new version title.
        String msg = "将" + activity.getResources().getString(R.string.app_name) + AppUtil.getPackageName2() + "升级为" + info.getTitle();
        CommonDialog dialog = new CommonDialog(activity);
        dialog.lockDismiss();
        dialog.setContent(msg);
        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The install button leaves this prompt open.
                AppUtil.installApk(activity, apkPath);
            }
        });
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a required update, declining finishes the activity; otherwise it only closes
                // the prompt.
                if (info.isRequired()) {
                    activity.finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}
