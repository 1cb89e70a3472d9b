/*
 * Runs an image-selection flow through startActivityForResult: pick from the gallery (request
 * 7011) or shoot with the camera (7012), then pass the image to the system crop activity (7013).
 * The path of the cropped file goes to the stored callback. The host activity must forward its
 * onActivityResult calls to this object, because that method drives every step after the first.
 * Working files live in an ImagePicker folder under the first external media directory, which is
 * emptied when a picker is constructed. The camera's temporary file is deleted after a successful
 * crop.
 */
package com.lanrero.framework.media2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.util.ToastUtil;

import java.io.File;

/**
 * 实现图片的拍摄/选择，并裁切功能
 * 从相册选择图片 => 启动裁切
 * 相机拍摄照片 => 启动裁切
 */
public class ImagePicker {
    private Uri cameraUri;

    private final String cacheDir;
    private Activity activity;

    private String cameraPath;
    private String cropPath;

    private int aspectX, aspectY;

    private ResultCallback callback;

    public ImagePicker(Activity activity) {
        this.activity = activity;
        // Uses the first external media directory. When the folder already exists, files left by
        // earlier pickers are deleted, so paths from earlier flows stop being valid.
        File cacheDirFile = activity.getExternalMediaDirs()[0];
        cacheDir = cacheDirFile.getAbsolutePath() + "/ImagePicker";
        File target = new File(cacheDir);
        if (!target.exists()) {
            target.mkdirs();
        } else {
            // 清除缓存的图片
            File[] files = target.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    /**
     * The same two values are sent to the crop activity as both the aspect extras and the
     * outputX/outputY extras. Both are 0 until this is called.
     */
    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void pickImage(ResultCallback callback) {
        this.callback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 7011 is matched in onActivityResult, which starts the crop with the returned image URI.
        activity.startActivityForResult(intent, 7011);
    }

    public void takePhoto(ResultCallback callback) {
        this.callback = callback;
        // 先裁切的文件，用于在onActivityResult中删除
        cameraPath = cacheDir + "/" + System.currentTimeMillis() + "_camera.jpeg";

        // Kept in a field because onActivityResult for 7012 crops from this URI; it does not read
        // the returned intent.
        cameraUri = toUri(cameraPath);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(intent, 7012);
    }

    private void cropImage(Uri imageUri) {
        // Set before launch, because onActivityResult hands this path to the callback when the
        // crop succeeds.
        cropPath = cacheDir + "/" + System.currentTimeMillis() + "_header.jpeg";
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", aspectX);
        intent.putExtra("outputY", aspectY);
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        Uri cropUri = toUri(cropPath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The flag grants read access to the input image. The loop then grants write access on the
        // output URI to every activity that can handle the crop intent, because the output is a
        // FileProvider URI on API 24 and above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            activity.grantUriPermission(info.activityInfo.packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, 7013);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is ignored silently and other failures show a toast. An OK result with
        // null data fails the first test and falls into the toast branch.
        if (requestCode == 7011) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                if (imageUri == null) {
                    ToastUtil.showToast("无法获取图片");
                    return;
                }
                cropImage(imageUri);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                ToastUtil.showToast("无法获取图片");
            }
        } else if (requestCode == 7012) {
            if (resultCode == Activity.RESULT_OK) {
                cropImage(cameraUri);
            } else if (resultCode != Activity.RESULT_CANCELED) {
                ToastUtil.showToast("拍照失败");
            }

        } else if (requestCode == 7013) {
            if (resultCode == Activity.RESULT_OK) {
                // 裁切相关资源释放
                if (callback != null) {
                    // The callback is the one passed to the most recent pickImage or takePhoto
                    // call.
                    callback.onResult(cropPath);
                }

                // cameraPath stays null until takePhoto has run.
                if (!TextUtils.isEmpty(cameraPath)) {
                    File f = new File(cameraPath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } else if (resultCode != Activity.RESULT_CANCELED) {
                ToastUtil.showToast("裁剪图片失败");
            }
        }
    }

    /**
     * intent 中使用文件路径
     */
    private Uri toUri(String filePath) {
        File f = new File(filePath);
        Uri uri;
        // Below API 24, plain file URIs are used. On 24 and above, FileProvider builds a content
        // URI with authority packageName + ".fileprovider", which must match a provider the app
        // declares with access to this folder.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(f);
        } else {
            Context context = AppContext.getContext();
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
        }
        return uri;
    }

    public interface ResultCallback {
        void onResult(String path);
    }
}
