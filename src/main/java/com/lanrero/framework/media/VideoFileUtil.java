/*
 * Works with videos through the Android media store: copying a video out to a file, resolving or
 * registering a file path as a media store entry, and producing a sized thumbnail. Copying and the
 * Android Q thumbnail path both start from getVideoUri, which may insert a new media store row as
 * a side effect. Failures are caught and reported as an empty string or a null result.
 */
package com.lanrero.framework.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.util.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFileUtil {

    /**
     * folderPath is used as the full destination file path, not a directory; returns its absolute
     * path, or an empty string if the video cannot be found or copied.
     */
    public static String exportVideo(String videoPath, String folderPath){
        Uri videoUri = getVideoUri(videoPath);
        if (videoUri == null){
            return "";
        }

        try {
            ContentResolver resolver = AppContext.getContext().getContentResolver();
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(videoUri, "r");
            File result;
            try {
                result = writeToFile(pfd, folderPath);
            } finally {
                // The descriptor is closed whether the copy succeeds or throws.
                closeQuietly(pfd);
            }
            if (result == null){
                return "";
            }
            return result.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Uri getVideoUri(String videoPath) {

        Context context = AppContext.getContext();

        // Looks the path up by the DATA column, which holds each entry's file path; only the first
        // matching row is used.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{videoPath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            // Builds the entry's content uri, e.g. id 42 gives the external video uri with /42
            // appended.
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
        }else {
            if (cursor != null){
                cursor.close();
            }
            // not in the media store yet: insert it if the file exists
            File file = new File(videoPath);
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, videoPath);
                // Insert returns the new entry's uri, or null if the provider rejects it.
                return context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }


    private static File writeToFile( ParcelFileDescriptor pfd, String folderPath){
        // The parent directory is everything before the last slash, e.g. /sdcard/out/v.mp4 gives
        // /sdcard/out; a path with no slash throws here, which exportVideo turns into an empty
        // result.
        String parentPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
        if (!FileUtil.isFileExists(parentPath)) {
            File dirs = new File(parentPath);
            dirs.mkdirs();
        }
        File file = new File(folderPath);
        FileOutputStream outputStream = null;
        FileInputStream fis = null;
        try {
            outputStream = new FileOutputStream(file);
            fis = new FileInputStream(pfd.getFileDescriptor());

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int len = 0;
            while (-1 != (len = fis.read(buffer))) {
                outputStream.write(buffer, 0, len);
            }
            fis.close();
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(fis);
            closeQuietly(outputStream);
            // Null tells exportVideo the copy failed.
            return null;
        }
        return file;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getVideoThumbnail(String thumbnailPath, int width, int height){

        Bitmap thumbnail = null;
        // A zero width or height means no size was given, and 1080x600 is used instead.
        if (width == 0 || height == 0){
            width = 1080;
            height = 600;
        }
        Context context = AppContext.getContext();
        // From Android Q on, thumbnails come from the content resolver via the media store uri;
        // older versions decode a small frame from the file and scale-crop it to the requested
        // size, recycling the intermediate bitmap.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = getVideoUri(thumbnailPath);
            // 本地文件的uri
        if (uri != null) {
            try {
                thumbnail = context.getContentResolver().loadThumbnail(
                        uri, new Size(width, height), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        }else{
            thumbnail = ThumbnailUtils.createVideoThumbnail(thumbnailPath,
                    MediaStore.Video.Thumbnails.MICRO_KIND);
            thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return thumbnail;
    }
}
