/*
 * Runs the settings screen. It shows the app version and cache size, opens web pages for
 * complaints, disclaimer and privacy, and handles cache clearing, logout and an account-deletion
 * notice. The nested LogSender uploads error logs on a background executor. It zips the SDK log,
 * SDK database and p2p log directories into the external cache dir, fetches upload credentials
 * from the server, then uploads the archive with the Alibaba OSS client. Send progress is kept two
 * ways: a status int in preferences and a static in-process flag. onCreate reads both to restore
 * the status label, and worker-thread label updates go through setSendInfo.
 */
package com.lanrero.phone.mine.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.network.NetworkUtil;
import com.lanrero.framework.util.FileUtil;
import com.lanrero.framework.util.PreferenceUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.util.VersionUtil;
import com.lanrero.framework.util.ZipUtil;
import com.lanrero.framework.widget.CommonDialog;
import com.lanrero.framework.widget.CustomDialog;
import com.lanrero.phone.App;
import com.lanrero.phone.AppKeys;
import com.lanrero.phone.R;
import com.lanrero.phone.config.FeedbackUrls;
import com.lanrero.phone.dialog.LoadingDialog;
import com.lanrero.phone.login.api.LoginRequests;
import com.lanrero.phone.model.OssConfig;
import com.lanrero.phone.util.DelayUtils;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.login.LoginManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SettingActivity extends BaseActivity {

	private TextView versionText;
	private TextView cacheText;
	private TextView sendInfoText;

	/**
	 * Created in onCreate; it holds only a weak reference to this activity, so an upload still
	 * running does not keep a closed screen alive.
	 */
	private LogSender logSender;

	public static void start(Activity context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentContentView(R.layout.activity_mine_setting);
		initTopBar("设置");
		bindViews();
		setupListeners();
		// Account deletion can also be hidden in setupListeners when AppState.labelEnabled is
		// false, so either condition removes it.
		if (!LoginManager.getInstance().isLoggedIn()) {
			findViewById(R.id.tv_setting_logout).setVisibility(View.GONE);
			findViewById(R.id.tv_setting_del_account).setVisibility(View.GONE);
			findViewById(R.id.del_account_line).setVisibility(View.GONE);
		}
		logSender = new LogSender(this);
		// The static flag is checked first because it reflects a worker running in this process. A
		// persisted status of 1 with the flag false, as in a fresh process, matches no branch and
		// clears the label.
		if (LogSender.sending) {
			setSendInfo("正在发送");
		} else if (logSender.getSendStatus() == 3) {
			setSendInfo("发送失败");
		} else if (logSender.getSendStatus() == 2) {
			setSendInfo("已发送，日志ID：" + logSender.getLogId());
		} else {
			setSendInfo("");
		}
	}

	private void bindViews() {
		versionText = findViewById(R.id.tv_version);
		cacheText = findViewById(R.id.tv_cache);
		sendInfoText = findViewById(R.id.tv_send_info);
		sendInfoText.setText("");

		// Computed synchronously when the screen is created, and recomputed only after a confirmed
		// clear.
		String string = FileUtil.getTotalCacheSize();
		cacheText.setText(string);

		versionText.setText(VersionUtil.getVersionText(this));
	}

	private void setupListeners() {
		findViewById(R.id.view_setting_complaint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String complaintUrl = FeedbackUrls.complaintUrl;
				CommonH5Activity.start(SettingActivity.this, "投诉", complaintUrl);
			}
		});

		findViewById(R.id.view_setting_statement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String declareUrl = FeedbackUrls.declareUrl;
				CommonH5Activity.start(SettingActivity.this, "免责声明", declareUrl);
			}
		});

		findViewById(R.id.view_setting_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host comes from the api.host system property, with a built-in default when
				// the property is unset.
				String privacy = System.getProperty("api.host", "https://site.example") + "/privacy.html";
				CommonH5Activity.start(SettingActivity.this, "隐私协议", privacy);
			}
		});

		findViewById(R.id.view_setting_version).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingUpdateActivity.start(SettingActivity.this);
			}
		});

		findViewById(R.id.view_setting_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setMessage("是否清除缓存");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The size is re-read after clearing so the label shows what remains
						// rather than a guessed zero.
						FileUtil.clearCache();
						String string = FileUtil.getTotalCacheSize();
						cacheText.setText(string);
					}
				});
				builder.setNegativeButton("取消", null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		findViewById(R.id.view_setting_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSendLog();
			}
		});

		findViewById(R.id.tv_setting_logout).setOnClickListener(view -> {
			new CustomDialog(SettingActivity.this)
					.setTitle("提示")
					.setMessage("是否退出登录")
					.setLeftButton("取消", null)
					.setRightButton("确定", view1 -> {
						// Logout and finish run in the callback, so they happen only after the
						// loading dialog has shown for 800 ms and closed.
						LoadingDialog.showLoading(SettingActivity.this);
						LoadingDialog.closeLoadingAfterThen(800, new DelayUtils.Callback() {
							@Override
							public void onFinished() {
								LoginRequests.logout();
								finish();
							}
						});
					}).show();
		});

		if (!AppState.labelEnabled) {
			findViewById(R.id.tv_setting_del_account).setVisibility(View.GONE);
			findViewById(R.id.del_account_line).setVisibility(View.GONE);
		}
		findViewById(R.id.tv_setting_del_account).setOnClickListener(this::showDeleteAccountDialog);
	}

	private void showDeleteAccountDialog(View view) {
		String deleteMsg = "注销账户会清理您账户绑定的所有相关资源与信息，如您确认需要注销账户请联系客服" +
				"QQ123456789，或邮箱留言service@mail.example，我们收到后会在第一时间与您联系。";
		new CustomDialog(this)
				.setTitle("提示")
				.setMessage(deleteMsg)
				.hideCloseButton()
				.useSingleButton()
				.setLeftButton("确定", null)
				.show();
	}

	/**
	 * Posts to the main thread because LogSender calls this from its executor thread.
	 */
	private void setSendInfo(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendInfoText.setText(text);
			}
		});
	}

	private void confirmSendLog() {
		String title = "";
		String msg = "是否发送错误日志";
		String btnText = "发送";
		CommonDialog.showConfirmDialog(this, title, msg, btnText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logSender.sendLog();
			}
		});
	}

	/**
	 * Status codes are 0 for nothing stored, 1 for sending, 2 for sent and 3 for failed. The code
	 * and the last log ID are stored in the "prefer_common_name" preferences.
	 */
	private static class LogSender {

		/**
		 * Static, so it is shared by every LogSender. A send started from an earlier instance of
		 * the screen still blocks a new one while its worker runs.
		 */
		private static boolean sending = false;
		private final WeakReference<SettingActivity> activityRef;

		private LogSender(SettingActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * Does nothing once the activity has been garbage-collected; the status is still persisted
		 * by the caller.
		 */
		private void showStatus(String text) {
			SettingActivity activity = activityRef.get();
			if (activity != null) {
				activity.setSendInfo(text);
			}
		}

		/**
		 * The flag is first reset, then set again only for status 1, so statuses 2 and 3 both end
		 * a send.
		 */
		private void updateStatus(int status) {
			PreferenceUtil.putInt2("prefer_common_name", "log_send_status", status);
			sending = false;
			if (status == 1) {
				sending = true;
				showStatus("正在发送");
			} else if (status == 3) {
				showStatus("发送失败");
			} else if (status == 2) {
				showStatus("已发送，日志ID：" + getLogId());
			}
		}

		private void saveLogId(String id) {
			PreferenceUtil.putString2("prefer_common_name", "key_log_id", id);
		}

		private int getSendStatus() {
			return PreferenceUtil.getInt2("prefer_common_name", "log_send_status", 0);
		}

		private String getLogId() {
			return PreferenceUtil.getString2("prefer_common_name", "key_log_id", "");
		}

		/**
		 * The network and busy checks run on the caller's thread. updateStatus(1) sets the flag
		 * before the task is queued, so a second tap is rejected even before the worker starts.
		 */
		private void sendLog() {
			if (!NetworkUtil.isNetworkAvailable()) {
				ToastUtil.showToast("网络不可用，请稍后再试");
				return;
			}
			if (sending) {
				ToastUtil.showToast("日志正在发送中，请不要频繁点击");
				return;
			}
			updateStatus(1);
			AppExecutor.execute(new Runnable() {
				@Override
				public void run() {

					Log.d("SettingActivity", "1.获取公网ip完成：" + "noIP");

					// All three directories go into one archive.
					String logPath = FileUtil.getExternalFilesDir2() + "/sdk/" + AppKeys.getAppKey() + "/logs";
					String dbPath = FileUtil.getExternalFilesDir2() + "/sdk/" + AppKeys.getAppKey() + "/database";
					String p2pLogPath = FileUtil.getExternalFilesDir2() + "/melmera/p2plogs";
					List<String> paths = new ArrayList<>();
					paths.add(logPath);
					paths.add(dbPath);
					paths.add(p2pLogPath);

					String logID = generateRandomId();

					//文件名 = 4位id + _noIP
					String fileName = logID + "_noIP";
					String zipFile = FileUtil.getExternalCacheDir2() + "/" + fileName + ".zip";

					//打包日志
					try {
						ZipUtil.zipFiles(paths, zipFile);
						// The ID is saved only after zipping succeeds, so the "sent" label shows
						// the ID of this run.
						saveLogId(logID);
					} catch (Exception e) {
						Log.d("SettingActivity", "压缩文件失败，e = " + e);
						ToastUtil.showToast("压缩日志文件失败");
						updateStatus(3);
						return;
					}
					Log.d("SettingActivity", "2.压缩文件完成：" + zipFile);

					//获取OSS上传连接
					OssConfig ossConfig = new OssConfig();

					HttpResponse response = LoginRequests.getUploadAuth();
					// The response data is parsed before the success check; it is used only when
					// the check passes.
					ossConfig.parseJson(response.getData());
					Log.d("SettingActivity", "3.获取oss授权结束：" + "isSuccess=" + response.isSuccess() + " code=" + response.getCode() + " msg=" + response.getErrorMessage());
					if (!response.isSuccess()) {
						updateStatus(3);
						ToastUtil.showToast("获取oss授权失败");
						return;
					}

					//通过oss上传文件
					OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(), "");
					OSS oss = new OSSClient(App.getAppContext(), ossConfig.getEndpoint(), credentialProvider);
					// The object key is the server-given prefix plus the archive's file name, so
					// the saved ID identifies the upload.
					PutObjectRequest put = new PutObjectRequest(ossConfig.getBucketName(), ossConfig.getObjectKeyPrefix() + fileName + ".zip", zipFile);
					try {
						oss.putObject(put);
						// Status 2 reads the saved ID back from preferences for the label.
						updateStatus(2);
						Log.d("SettingActivity", "上传成功");
					} catch (Exception e) {
						updateStatus(3);
						ToastUtil.showToast("上传日志失败");
						if (e instanceof ServiceException) {
							ServiceException e1 = (ServiceException) e;
							// 服务异常。
							Log.e("SettingActivity", "上传日志失败, RequestId=" + e1.getRequestId()
									+ "\n ErrorCode=" + e1.getErrorCode()
									+ "\n HostId=" + e1.getHostId()
									+ "\n RawMessage=" + e1.getRawMessage());
						} else {
							// 本地异常。
							Log.e("SettingActivity", "上传日志失败，exception = " + e);
						}
					}
					Log.d("SettingActivity", "4.上传文件结束");
					// This covers both upload outcomes. The earlier failure paths return after
					// updateStatus(3), which has already cleared the flag.
					sending = false;
				}
			});
		}

		/**
		 * The first digit comes from nextInt(9), which gives 0–8; the % 9 leaves it unchanged and
		 * + 1 makes it 1–9. Three more digits of 0–9 follow. The result is always four characters
		 * from 1000 to 9999 with no leading zero; for example, draws 6, 0, 4, 2 give "7042".
		 */
		private String generateRandomId() {
			StringBuilder id = new StringBuilder();
			for (int i = 0; i < 1; i++) {
				int num = new Random().nextInt(9) % 9 + 1;
				id.append(num);
			}
			for (int i = 0; i < 3; i++) {
				int num = new Random().nextInt(10) % 10 + 0;
				id.append(num);
			}
			return id.toString();
		}
	}
}
