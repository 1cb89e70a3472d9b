/*
 * Storage helpers for the app. They return the app-specific external directories, total the
 * internal cache and the external cache (when storage is mounted) into a readable size string, and
 * recursively delete those same two directories. getTotalCacheSize and clearCache walk the folders
 * through getFolderSize and deleteDir, and formatFileSize turns the byte count into a
 * B/KB/MB/GB/TB string. Small helpers check whether a path exists, delete a single file and pull
 * out an extension.
 */
package com.lanrero.framework.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

import com.lanrero.framework.AppContext;

public class FileUtil {
    /**
     * 获取外部私有缓存目录
     */
    public static File getExternalCacheDir2() {
        return AppContext.getContext().getExternalCacheDir();
    }

    /**
     * 获取外部永久存储路径
     */
    public static File getExternalFilesDir2() {
        // An empty type string gives the root of the app-specific external files folder; Android
        // returns null when shared storage is unavailable.
        File externalRoot = AppContext.getContext().getExternalFilesDir("");
        return externalRoot;
    }

    /**
     * 获取所有的缓存文件大小
     */
    public static String getTotalCacheSize() {
        String cacheSize = "";
        try {
            // The internal cache is always counted; the external cache is added only when the
            // storage state is MEDIA_MOUNTED.
            long fileSize = getFolderSize(AppContext.getContext().getCacheDir());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                fileSize = fileSize
                        + getFolderSize(AppContext.getContext().getExternalCacheDir());
            }
            cacheSize = formatFileSize(fileSize);
        } catch (Exception e) {
            // Any exception leaves the result as "".
            Log.d("FileUtil", "FileUtil.getTotalCacheSize, exception=" + e);
        }
        return cacheSize;
    }

    /**
     * 删除缓存文件夹
     */
    public static void clearCache() {
        deleteDir(AppContext.getContext().getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(AppContext.getContext().getExternalCacheDir());
        }
    }

    /**
     * Sums file lengths recursively, so directories count only by their contents. A null listing
     * (not a directory, or a read error) ends in the catch and returns what has been summed so
     * far.
     */
    private static long getFolderSize(File f) {
        long size = 0;
        try {
            File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 将字节转化为可读的字符串形式
     */
    public static String formatFileSize(long fileS) {
        String fileSizeString;
        // Each level divides by 1024 and stops at the first value below 1. E.g. 500 gives "500B";
        // 1536 gives 1.5 KB, so bSize*1024 = 1.5 → "1.50KB".
        double bSize = fileS / 1024.0;
        if (bSize < 1) {
            fileSizeString = fileS + "B";
        } else {
            bSize = bSize / 1024.0;
            if (bSize < 1) {
                // Going through Double.toString keeps the short decimal form before rounding
                // HALF_UP to two places.
                BigDecimal bd = new BigDecimal(Double.toString(bSize * 1024.0));
                fileSizeString = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                bSize = bSize / 1024.0;
                if (bSize < 1) {
                    BigDecimal bd = new BigDecimal(Double.toString(bSize * 1024.0));
                    fileSizeString = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    bSize = bSize / 1024.0;
                    if (bSize < 1) {
                        BigDecimal bd = new BigDecimal(Double.toString(bSize * 1024.0));
                        fileSizeString = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        // Sizes of 1024 TB or more stay in TB, e.g. 2048 TB gives "2048.00TB".
                        BigDecimal bd = new BigDecimal(bSize);
                        fileSizeString = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return fileSizeString;
    }

    /**
     * 删除缓存
     */
    private static boolean deleteDir(File dir) {
        // Depth-first: children are removed before their directory, because File.delete fails on a
        // non-empty directory. The first failure stops the walk and returns false, leaving the
        // remaining entries in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        if (dir != null) {
            // Removes the now-empty directory itself, or a plain file passed in directly; for the
            // cache folders this deletes the folder too.
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * The result of delete is ignored, so callers get no signal that deletion failed.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean isFileExists(String imagePath) {
        // A null or empty path counts as not existing.
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        } else {
            File file = new File(imagePath);
            return file.exists();
        }
    }

    public static String getFileExtension(String path) {
        String ext = path;
        if (path != null && path.length() > 0) {
            int i = path.lastIndexOf('.');

            // Only the last dot counts, and it must not be the final character; otherwise the
            // whole path comes back, e.g. "a/b.png" gives "png" while "a/b" and "a." are returned
            // unchanged.
            if (i > -1 && i < (path.length() - 1)) {
                ext = path.substring(i + 1);
            }
        }
        return ext;
    }
}
