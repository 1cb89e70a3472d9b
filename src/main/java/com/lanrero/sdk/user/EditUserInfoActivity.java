/*
 * Lets a logged-in user edit and submit their profile: onCreate fills the form from LoginManager's
 * current UserInfo, the pickers write their choices into the avatarUrl, gender, city and birthday
 * fields, and name and sign are read from the edit boxes at save time. saveUserInfo compares these
 * values with the stored UserInfo and sends a single update through UserInfoUpdater only when
 * something differs, closing the page on success. The avatar sheet offers the camera behind a
 * runtime permission, the gallery through ImagePicker (fed by onActivityResult), or a background
 * download that saves the current avatar to the gallery.
 */
package com.lanrero.sdk.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.media2.ImagePicker;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.BitmapSaver2;
import com.lanrero.framework.util.DateFormatUtil;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.login.LoginManager;
import com.lanrero.sdk.login.UserInfo;
import com.lanrero.sdk.resource.api.UserInfoUpdater;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * 可编辑的用户信息页面
 */
public class EditUserInfoActivity extends TopBarActivity {

    private ImageView headView;
    private EditText nameEdit;
    private RadioGroup genderGroup;
    private RadioButton maleButton, femaleButton;
    private View cityView;
    private TextView cityText;
    private View birthdayView;
    private TextView birthdayText;
    private EditText signEdit;

    /**
     * Built with the activity, but cityPicker.init(this) in onCreate must run before
     * showCityPicker uses it.
     */
    private CityPickerView cityPicker = new CityPickerView();

    private ImagePicker imagePicker;

    /**
     * Values gathered for saving: city, birthday and avatarUrl stay null until their picker
     * returns, and gender stays 0 until a radio button is chosen, which saveUserInfo treats as no
     * change.
     */
    private String name;
    private int gender;
    private String city;
    private String birthday;
    private String avatarUrl;
    private String sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 初始化 top bar */
        initTopBar(R.layout.activity_edit_user_info, "编辑个人资料", "保存", this::onSaveClicked);

        /* 控件获取 */
        headView = findViewById(R.id.head_view);
        nameEdit = findViewById(R.id.name_edit);
        genderGroup = findViewById(R.id.gender_rg);
        maleButton = findViewById(R.id.male);
        femaleButton = findViewById(R.id.female);
        cityView = findViewById(R.id.city_view);
        cityText = findViewById(R.id.city_tv);
        birthdayView = findViewById(R.id.birthday_view);
        birthdayText = findViewById(R.id.birthday_tv);
        signEdit = findViewById(R.id.sign);

        /* 数据赋值 */
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        // start() opens this page only when LoginManager reports a login, so the stored UserInfo
        // is the one being edited.
        ImageLoader.load(headView, userInfo.getAvatar());
        nameEdit.setText(userInfo.getUserName());
        // When the stored gender is neither male nor female, neither button is checked.
        if (userInfo.isMale()) {
            maleButton.setChecked(true);
        } else if (userInfo.isFemale()) {
            femaleButton.setChecked(true);
        }
        cityText.setText(userInfo.getCity());
        birthdayText.setText(userInfo.getBirthday());
        signEdit.setText(userInfo.getSign());

        /* 功能监听设置 */
        bindListeners();

        /* 图片选择工具 init */
        imagePicker = new ImagePicker(this);
        // Width and height are the same converted value, so picked images use a square aspect.
        imagePicker.setAspectRatio(DensityUtils.dp2px(this, 100.0F), DensityUtils.dp2px(this, 100.0F));

        /* 城市选择器 init */
        cityPicker.init(this);
    }

    private void onSaveClicked(View view) {
        /* 保存数据 */
        saveUserInfo();
    }

    /**
     * 头像点击
     */
    private void onAvatarClicked(View v) {
        showAvatarDialog();
    }

    /**
     * 各项功能监听
     */
    private void bindListeners() {
        /* 头像点击事件 */
        headView.setOnClickListener(this::onAvatarClicked);

        /* 性别选择事件 */
        genderGroup.setOnCheckedChangeListener(this::onGenderChanged);

        /* 城市选择事件 */
        cityView.setOnClickListener(this::onCityClicked);

        /* 生日选择事件 */
        birthdayView.setOnClickListener(this::onBackClicked);
    }

    /**
     * 性别选择事件
     */
    private void onGenderChanged(RadioGroup radioGroup, int checkedId) {
        // Any other checked id leaves gender as it was.
        if (checkedId == R.id.male) {
            gender = 1;
        } else if (checkedId == R.id.female) {
            gender = 2;
        }
    }

    /**
     * 城市选择事件
     */
    private void onCityClicked(View view) {
        showCityPicker();
    }

    /**
     * 生日点击
     */
    private void onBackClicked(View view) {
        showBirthdayPicker();
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo() {
        /* 获取控件的状态信息 */
        name = nameEdit.getText().toString();
        sign = signEdit.getText().toString();

        /* 数据校验 */
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            ToastUtil.showToast("请输入用户名");
            return;
        }

        /* 判断字段是否有更改 */
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        boolean modified = false;
        // Picker-backed fields count as changed only when set and different from the stored value,
        // because null means the picker was never used; name and sign are always compared since
        // they always hold the edit text.
        if (!TextUtils.isEmpty(avatarUrl) && !TextUtils.equals(avatarUrl, userInfo.getAvatar())) {
            modified = true;
        }
        if (!TextUtils.equals(name, userInfo.getUserName())) {
            modified = true;
        }
        // A gender of 0 never counts as a change, even when it differs from the stored gender.
        if (gender != userInfo.getGender() && (gender == 1 || gender == 2)) {
            modified = true;
        }
        if (!TextUtils.isEmpty(city) && !TextUtils.equals(city, userInfo.getCity())) {
            modified = true;
        }
        if (!TextUtils.isEmpty(birthday) && !TextUtils.equals(birthday, userInfo.getBirthday())) {
            modified = true;
        }
        if (!TextUtils.equals(sign, userInfo.getSign())) {
            modified = true;
        }

        if (!modified) {
            ToastUtil.showToast("您未修改任何信息");
            return;
        }

        // Every field is sent, changed or not: city, birthday and avatarUrl go as null when their
        // pickers were never used, and the sixth argument is an empty string.
        UserInfoUpdater.updateUserInfo(name, gender, birthday, city, avatarUrl, "", sign, this::onSaveResult);
    }

    private void onSaveResult(HttpResponse response) {
        if (response.isSuccess()) {
            ToastUtil.showToast("保存成功");
            // The page closes only on success; on failure the form stays open with the user's
            // edits, so saving can be retried.
            finish();
        } else {
            ToastUtil.showToast("保存失败，code=" + response.getCode() + ", msg=" + response.getErrorMessage());
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Focus is cleared first so the name box gives up input before the keyboard is hidden.
        nameEdit.clearFocus();
        // The window token of nameEdit is used to hide the keyboard whichever field has it open.
        InputMethodManager manager = (InputMethodManager) nameEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        }
    }

    /**
     * 头像选择框
     */
    private void showAvatarDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View rootView = View.inflate(this, R.layout.dialog_picture_choose, null);
        dialog.setContentView(rootView);
        dialog.show();

        // Each button runs its action and then dismisses the sheet; the camera path may still be
        // waiting on a permission answer when the sheet closes.
        rootView.findViewById(R.id.camera_bt).setOnClickListener(v -> onTakePhotoClicked(dialog, v));
        rootView.findViewById(R.id.gallery_bt).setOnClickListener(v -> onGalleryClicked(dialog, v));
        rootView.findViewById(R.id.save_bt).setOnClickListener(v -> onSaveImageClicked(dialog, v));
        rootView.findViewById(R.id.cancel_bt).setOnClickListener(v -> onCancelClicked(dialog, v));
    }

    /**
     * 拍照点击
     */
    private void onTakePhotoClicked(BottomSheetDialog dialog, View v) {
        requestCameraPermission();
        dialog.dismiss();
    }

    /**
     * 相册点击
     */
    private void onGalleryClicked(BottomSheetDialog dialog, View v) {
        openGallery();
        dialog.dismiss();
    }

    /**
     * 图片保存
     */
    private void onSaveImageClicked(BottomSheetDialog dialog, View v) {
        saveAvatarToGallery(this);
        dialog.dismiss();
    }

    /**
     * 取消
     */
    private static void onCancelClicked(BottomSheetDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 头像保存
     */
    private static void saveAvatarToGallery(EditUserInfoActivity activity) {
        // The stored avatar is read on the calling thread before the worker starts, so the saved
        // image is the profile's current avatar, not one picked but not yet saved.
        final String avatar = LoginManager.getInstance().getUserInfo().getAvatar();
        LoadingDialog.show(activity);
        // The download runs on an executor because Android does not allow network access on the
        // main thread.
        AppExecutor.execute(() -> {
            downloadAndSaveImage(avatar);
        });
    }

    /**
     * 头像下载并且保存
     */
    private static void downloadAndSaveImage(String avatar) {
        // Both start as null so the finally block releases only what was actually opened.
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(avatar);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
            // The current time in milliseconds is appended so each save gets a different file
            // name.
            boolean result = BitmapSaver2.save(myBitmap, "acmeapp_" + System.currentTimeMillis());
            if (result) {
                ToastUtil.showToast("保存成功");
            } else {
                ToastUtil.showToast("保存失败");
            }
            myBitmap.recycle();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("保存失败");
        } finally {
            // Runs whether the download succeeded or threw, closing the stream and disconnecting.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Closes the loading dialog that saveAvatarToGallery opened, whatever the outcome of the
        // download.
        LoadingDialog.dismiss();
    }

    /**
     * 打开相机
     */
    private void launchCamera() {
        // ImagePicker hands the result to setCameraImage; this activity forwards onActivityResult
        // to it for that.
        imagePicker.takePhoto(this::setCameraImage);
    }

    /**
     * 添加拍照获取的图片
     */
    private void setCameraImage(String url) {
        // The new avatar is only shown and kept here; it reaches the server when saveUserInfo
        // sends avatarUrl.
        avatarUrl = url;
        ImageLoader.load(headView, avatarUrl);
    }

    /**
     * 打开相册
     */
    private void openGallery() {
        imagePicker.pickImage(this::setGalleryImage);
    }

    /**
     * 添加选择相册获取的图片
     */
    private void setGalleryImage(String url) {
        avatarUrl = url;
        ImageLoader.load(headView, avatarUrl);
    }

    /**
     * 显示城市选择框
     */
    private void showCityPicker() {
        /* 隐藏键盘 */
        hideKeyboard();

        /* 城市选择 */
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")
                .visibleItemsCount(5)
                .province("北京市")
                .city("北京市")
                .provinceCyclic(true)
                .cityCyclic(false)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)
                .setCustomItemLayout(R.layout.item_city)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .setShowGAT(true)
                .confirTextColor("#FF62A5")
                .cancelTextColor("#999999")
                .setLineHeigh(1)
                .build();
        // Only province and city wheels are configured (PRO_CITY), so the district passed to
        // onSelected is not read.
        cityPicker.setConfig(cityConfig);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Only the city name is kept, and the province is dropped.
                EditUserInfoActivity.this.city = city.getName();
                cityText.setText(EditUserInfoActivity.this.city);
            }

            // Cancelling leaves the previous city and its text unchanged.
            @Override
            public void onCancel() {

            }
        });
        cityPicker.showCityPicker();
    }

    /**
     * 显示生日选择框
     */
    private void showBirthdayPicker() {
        /* 隐藏键盘 */
        hideKeyboard();

        /* 生日选择 */
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(this, this::onBirthdaySelected);
        timePickerBuilder.setSubmitColor(Color.parseColor("#FF62A5"));
        timePickerBuilder.setCancelColor(Color.parseColor("#999999"));

        // The range runs from the Unix epoch to the current moment, so future dates can't be
        // picked.
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date(0));
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date(System.currentTimeMillis()));
        timePickerBuilder.setRangDate(startDate, endDate);

        timePickerBuilder.build().show();
    }

    /**
     * 生日选择回调
     */
    private void onBirthdaySelected(Date date, View v) {
        /* 对时间进行处理 */
        birthday = DateFormatUtil.formatFullDate(date.getTime());
        // The same string is both shown and kept in birthday for saveUserInfo.
        birthdayText.setText(birthday);
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        // Below Android 6.0 permissions are granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{Manifest.permission.CAMERA};
            boolean needRequest = ContextCompat.checkSelfPermission(this, mPermissionList[0]) != PackageManager.PERMISSION_GRANTED;
            if (needRequest) {
                // Request code 0 is the value onRequestPermissionsResult checks; the camera opens
                // from there once the permission is granted.
                ActivityCompat.requestPermissions(this, mPermissionList, 0);
            } else {
                launchCamera();
            }
        } else {
            launchCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as when the request is interrupted, does nothing.
        if (requestCode == 0 && grantResults.length > 0) {
            String text = null;
            // Only the first result is checked because only the camera permission was requested.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                text = "为访问您的相机及存储，以备您使用拍照、选择相册图片等功能，需要在设置中添加相机及存储权限";
            }
            if (TextUtils.isEmpty(text)) {
                launchCamera();
            } else {
                showPermissionDialog(text);
            }
        }
    }

    /**
     * 显示权限对话框
     */
    private void showPermissionDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(text);
        // Not cancelable, so the user has to choose one of the two buttons.
        builder.setCancelable(false);

        builder.setNegativeButton("取消", EditUserInfoActivity::onPermissionDialogCancel);
        builder.setPositiveButton("去设置", this::onPermissionDialogConfirm);
        builder.create().show();
    }

    /**
     * 权限对话框 取消
     */
    private static void onPermissionDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 权限对话框 确定
     */
    private void onPermissionDialogConfirm(DialogInterface dialog, int which) {
        openAppSettings();
        dialog.dismiss();
    }

    /**
     * 打开app设置界面
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI makes the settings screen open this app's details page.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so ImagePicker can deliver camera and gallery results to setCameraImage and
        // setGalleryImage.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 启动编辑用户信息界面
     */
    public static void start(Activity activity) {
        // Not logged in: a toast is shown and the page is not opened, so onCreate can assume a
        // current user.
        if (!LoginManager.getInstance().isLoggedIn()) {
            ToastUtil.showToast("当前处于未登录状态");
            return;
        }

        Intent intent = new Intent(activity, EditUserInfoActivity.class);
        activity.startActivity(intent);
    }

}
