/*
 * Writes a Bitmap as a PNG to a given path, first creating any missing parent folders, and reports
 * the outcome as a boolean. If compression or writing fails, the partly written file is deleted.
 */
package com.lanrero.framework.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap图片保存工具
 */
public class BitmapSaver {
    /**
     * 保存图片为PNG
     */
    public static boolean saveBitmap(String imagePath, Bitmap bitmap) {
        File file = new File(imagePath);

        // The path must contain a '/', or substring throws; the text before the last slash is the
        // folder, e.g. "/a/b/c.png" gives "/a/b".
        String basePath = imagePath.substring(0, imagePath.lastIndexOf("/"));

        //判断文件夹是否存在,如果不存在则创建文件夹
        if (!FileUtil.isFileExists(basePath)) {
            File pDir = new File(basePath);
            pDir.mkdirs();
        }
        try {
            // createNewFile returns false when the file already exists, so an existing file at the
            // path is left untouched and the method returns false.
            boolean isSuccess = file.createNewFile();
            if (!isSuccess) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                file.delete();
                return false;
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            file.delete();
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
        return true;
    }
}
