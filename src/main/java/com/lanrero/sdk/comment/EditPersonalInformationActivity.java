/*
 * Screen for editing profile details: tapping the avatar opens a bottom dialog offering camera or
 * gallery, each reached only after EasyPermissions confirms the needed permissions, and tapping
 * the birthday opens a date picker that writes the chosen date into the field. Camera and gallery
 * launches both create a fresh f helper in imagePicker and start an activity for a request code
 * read from it; onActivityResult passes every result, with that helper, to e.a. The activity
 * implements d_2 through a(Uri), e(), f() and a(Intent); a(Uri) shows the picked image, saves a
 * copy under the app's files directory and records its path.
 */
package com.lanrero.sdk.comment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.b.a.d_2;
import com.b.a.e;
import com.b.a.f;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.util.BitmapSaver2;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.SdkConfig;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 编辑个人信息
 */
public class EditPersonalInformationActivity extends BaseActivity implements d_2, EasyPermissions.PermissionCallbacks {
	private static final String TAG = EditPersonalInformationActivity.class.getSimpleName();

	@BindView(R.id.nickname_tv)
	TextView nickname_tv;
	@BindView(R.id.city_tv)
	TextView city_tv;
	@BindView(R.id.birthday_tv)
	TextView birthday_tv;
	@BindView(R.id.iv_photo)
	RoundedImageView iv_photo;
	/**
	 * Internal files directory, set in onCreate; saved avatars go under its onegold subdirectory.
	 */
	private String photoDir;
	private Dialog dialog;
	private TextView takePictureTv;
	private TextView cameraTv;
	private TextView cancelTv;


	/**
	 * Path of the last successfully saved avatar; left unchanged when a save fails.
	 */
	private String photoPath;
	/**
	 * Replaced on each camera or gallery launch; a(Intent) reads its c code, so a launch must come
	 * first.
	 */
	private f imagePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置透明状态栏
		setTransparentContentView(R.layout.activity_edit_persona_information);

		LinearLayout topBar = findViewById(R.id.ys_record_top_bar);
		topBar.addView(createStatusBarView(), 0);
		topBar.setBackgroundResource(R.drawable.ys_bg_common_top);

		ButterKnife.bind(this);
		photoDir = getFilesDir().getAbsolutePath();
		initOnClick();
	}

	private void initOnClick() {
		//选择头像
		iv_photo.setOnClickListener(this::onPhotoClick);
		birthday_tv.setOnClickListener(this::onBirthdayClick);
	}

	private void onBirthdayClick(View view) {
		showBirthdayPicker();
	}

	/**
	 * 点击头像
	 */
	private void onPhotoClick(View view) {
		showPhotoDialog();
	}

	/**
	 * 从相机或者相册获取
	 */
	private void showPhotoDialog() {
		// A new Dialog is built on every tap and replaces the field, so the click handlers below
		// dismiss the one most recently shown.
		dialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pupop_photo, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		takePictureTv = view.findViewById(R.id.tv_takepictures);
		cameraTv = view.findViewById(R.id.tv_camera);
		cancelTv = view.findViewById(R.id.tv_cancle);
		takePictureTv.setOnClickListener(this::onTakePictureClick);
		cameraTv.setOnClickListener(this::onCameraClick);
		cancelTv.setOnClickListener(this::onCancelClick);
	}

	//拍摄
	private void onTakePictureClick(View view) {
		// The dialog is dismissed straight after the request, whether the camera opens now or only
		// after the permission prompt.
		methodRequiresCameraPermission();
		dialog.dismiss();
	}

	//从相册选择
	private void onCameraClick(View view) {
		// Leads to the gallery path, which needs only storage permission.
		methodRequiresSDPermission();
		dialog.dismiss();
	}

	private void onCancelClick(View view) {
		dialog.dismiss();
	}

	/**
	 * EasyPermissions reruns this method once request code 200 is fully granted, so the code here
	 * and in requestPermissions must match.
	 */
	@AfterPermissionGranted(200)
	private void methodRequiresSDPermission() {
		// Create a array is composed of permission, if just apply to only one permission, array has only one element
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Check whether a particular permissions have been granted
		if (EasyPermissions.hasPermissions(this, perms)) {
            /*
               Have permission, do the thing!
             */
			try {
				launchGallery();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Request one permission
			EasyPermissions.requestPermissions(this, "为访问您的相机及存储，以备您使用拍照、选择相册图片等功能，需要在设置中添加相机及存储权限", 200, perms);
		}
	}

	/**
	 * 用相机拍摄，需要相机和sd卡权限
	 */
	@AfterPermissionGranted(100)
	private void methodRequiresCameraPermission() {
		// Create a array is composed of permission, if just apply to only one permission, array has only one element
		String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Check whether a particular permissions have been granted
		if (EasyPermissions.hasPermissions(this, perms)) {
            /*
               Have permission, do the thing!
             */
			try {
				// Any exception from launching is printed and otherwise ignored, so the user sees
				// nothing.
				launchCamera();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Request permissions
			EasyPermissions.requestPermissions(this, "为访问您的相机及存储，以备您使用拍照、选择相册图片等功能，需要在设置中添加相机及存储权限", 100, perms);
		}
	}

	/**
	 * 系统权限返回值
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Some permissions have been granted
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Some permissions have been denied

		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this)
					.setRationale("为访问您的相机及存储，以备您使用拍照、选择相册图片等功能，需要在设置中添加相机及存储权限")
					.setTitle("必需权限")
					.build()
					.show();
		}
	}


	/**
	 * 激活相册操作
	 */
	public void launchGallery() {
		imagePicker = new f(this);
		startActivityForResult(e.a(), imagePicker.b);
	}

	/**
	 * 激活相机操作
	 */
	public void launchCamera() {
		imagePicker = new f(this);
		startActivityForResult(e.a(imagePicker), imagePicker.a);
	}


	private String saveCroppedImage(Uri uri) {
		String path = uri.getPath();
		Bitmap bitmap = BitmapSaver2.a(path);
		int degree = BitmapSaver2.a(this, uri);
		Bitmap rotatedBitmap = BitmapSaver2.a(bitmap, degree);
		// Names are a 14-digit timestamp down to the second, so two saves in the same second
		// produce the same path.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		fileName = "onegold" + File.separator + fileName + ".jpg";
		String filePath = photoDir + File.separator + fileName;
		BitmapSaver2.saveJpeg(this, filePath, rotatedBitmap, 100);
		return filePath;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including ones for other request codes or cancelled ones, is handed over
		// together with the current helper.
		e.a(this, imagePicker, requestCode, resultCode, data);
	}

	@Override
	public void a(Uri uri) {
		// Any failure in showing or saving is reported, and photoPath then keeps its previous
		// value.
		try {
			//更新图片
			iv_photo.setImageURI(uri);
			photoPath = saveCroppedImage(uri);
		} catch (Exception e) {
			f();
		}
	}

	@Override
	public void e() {

	}

	@Override
	public void f() {
		Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void a(Intent photoPickerIntent) {
		// Uses the c request code of the helper created by the last launch, so imagePicker must
		// not be null here.
		startActivityForResult(photoPickerIntent, imagePicker.c);
	}

	/*编辑生日*/
	public void showBirthdayPicker() {
		new TimePickerBuilder(this, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {/*选中事件回调*/
				// The chosen date goes to the field and a toast as Date.toLocaleString text, in
				// the device locale's format.
				birthday_tv.setText(date.toLocaleString());
				Toast.makeText(EditPersonalInformationActivity.this, date.toLocaleString(), Toast.LENGTH_SHORT).show();
			}
		}).a(Color.parseColor("#FF62A5")).b(SdkConfig.getInstance().loadingColor).build()
				.c();
	}

}
