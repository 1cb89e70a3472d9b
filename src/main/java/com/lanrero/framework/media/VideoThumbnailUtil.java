/*
 * Reads video data from the external media store: the stored thumbnail file path for a video id,
 * and a raw cursor query over videos.
 */
package com.lanrero.framework.media;

import android.database.Cursor;
import android.provider.MediaStore;

import com.lanrero.framework.AppContext;

public class VideoThumbnailUtil {


    public static String getVideoThumbnailPath(int videoId){

        // Only the first matching row is read; an empty string comes back when there is none or no
        // cursor is returned.
        Cursor cursor = AppContext.getContext().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, "video_id=" + videoId, null, null);
        String bitmapPath = "";
        if (cursor != null){
            if (cursor.moveToFirst()){
                bitmapPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }
            cursor.close();
        }
        return bitmapPath;
    }



    public static class VideoMediaQuery{

        /**
         * Callers own the returned cursor, which may be null, and must close it.
         */
        public static Cursor queryVideos(String[] projection, String selection, String[] selectionArgs, String sortOrder){
            return AppContext.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,selection , selectionArgs, sortOrder);
        }
    }
}
