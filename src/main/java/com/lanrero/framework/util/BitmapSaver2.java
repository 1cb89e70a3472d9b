package com.lanrero.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;

import com.lanrero.framework.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * bitmap图片保存与上传编码工具
 */
public class BitmapSaver2 {

    /**
     * 保存图片到相册
     * The bitmap is written as name + ".jpg" into the public Pictures folder and handed to the
     * media scanner, so the gallery lists it. Returns false when nothing could be written.
     */
    public static boolean save(Bitmap bitmap, String name) {
        return saveBitmap(bitmap, name).length() > 0;
    }

    /**
     * Same as save, returning the saved file's path, or "" on failure.
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return "";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String filePath = new File(dir, name + ".jpg").getAbsolutePath();
        Context context = AppContext.getContext();
        if (!saveJpeg(context, filePath, bitmap, 100)) {
            return "";
        }
        if (context != null) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"image/jpeg"}, null);
        }
        return filePath;
    }

    /**
     * 保存图片为JPEG
     * Missing parent folders are created and an existing file is overwritten. quality is the
     * JPEG quality, 0 to 100.
     */
    public static boolean saveJpeg(Context context, String filePath, Bitmap bitmap, int quality) {
        if (bitmap == null || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 图片文件转为Base64文本，用于上传
     * Returns "" when the file cannot be read.
     */
    public static String encodeFile(String path) {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
