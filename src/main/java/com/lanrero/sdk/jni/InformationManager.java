/*
 * Exposes the native information library to Java through one shared instance. Loading the class
 * loads the library, and each public method passes its arguments unchanged to a matching private
 * native method and returns that method's result as-is. The calls cover category configs,
 * recommendations, paged category lists, video details, keyword suggestions and search, play
 * records and search history. Only init and clear synchronize, both on the instance, so they
 * cannot overlap each other; the remaining calls take no Java lock.
 */
package com.lanrero.sdk.jni;

import com.lanrero.sdk.jni.InformationStruct.CategoryConfig;
import com.lanrero.sdk.jni.InformationStruct.CategoryVideos;
import com.lanrero.sdk.jni.InformationStruct.ListResult;
import com.lanrero.sdk.jni.InformationStruct.VideoDetail;
import com.lanrero.sdk.jni.InformationStruct.VideoSummary;

public class InformationManager {

    static {
        // A missing or incompatible library makes the first use of this class fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("jni_sdk_information");
    }

    /**
     * Created lazily by getInstance and never reset.
     */
    private static InformationManager instance = null;

    private InformationManager() {
    }

    public static InformationManager getInstance() {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from creating two instances.
        if (instance == null) {
            synchronized (InformationManager.class) {
                if (instance == null) {
                    instance = new InformationManager();
                }
            }
        }
        return instance;
    }

    /**
     * InformationDefine declares int constants named for the env and key types this takes.
     */
    public synchronized boolean init(String appkey, String appsecret, String uid, int envType, String cacheDir, String version, int keyType) {
        return jniInit(appkey, appsecret, uid, envType, cacheDir, version, keyType);
    }

    public synchronized boolean clear() {
        return jniClear();
    }

    public CategoryConfig[] getCategoryConfigs() {
        return jniGetCategoryConfigs();
    }

    public CategoryVideos[] getRecommendList(int[] catIds) {
        return jniGetRecommendList(catIds);
    }

    public ListResult getCatList(int catId, String sortBy, int page, int pageSize) {
        return jniGetCatList(catId, sortBy, page, pageSize);
    }

    public VideoDetail getVideoDetail(long videoId, String loginKey) {
        return jniGetVideoDetail(videoId, loginKey);
    }

    public String[] getKeywordList(String input) {
        return jniGetKeywordList(input);
    }

    public VideoSummary[] getSearchResult(String keyword) {
        return jniGetSearchResult(keyword);
    }

    public void reportPlayRecord(VideoSummary[] info) {
        jniReportPlayRecord(info);
    }

    public VideoSummary[] getPlayRecordList() {
        return jniGetPlayRecordList();
    }

    public VideoSummary getPlayRecordById(long videoId) {
        return jniGetPlayRecordById(videoId);
    }

    public VideoSummary[] getRelatedVideos(int catId, long videoId, int size) {
        return jniGetRelatedVideos(catId, videoId, size);
    }

    public void deletePlayRecords(long[] ids) {
        jniDeletePlayRecords(ids);
    }

    public void deleteUserPlayRecords() {
        jniDeleteUserPlayRecords();
    }

    /**
     * Takes how many of the latest search records to return.
     */
    public String[] getLimitLatestSearchRecord(int limit) {
        return jniGetLimitLatestSearchRecord(limit);
    }

    public void deleteSearchRecord(String keyword) {
        jniDeleteSearchRecord(keyword);
    }

    public void deleteUserSearchRecords() {
        jniDeleteUserSearchRecords();
    }

    /**
     * Implemented in the library loaded by the static block; the signatures mirror the public
     * wrappers one for one.
     */
    private native boolean jniInit(String appkey, String appsecret, String uid, int envType, String cacheDir, String version, int keyType);

    private native boolean jniClear();

    private native CategoryConfig[] jniGetCategoryConfigs();

    private native CategoryVideos[] jniGetRecommendList(int[] catIds);

    private native ListResult jniGetCatList(int catId, String sortBy, int page, int pageSize);

    private native VideoDetail jniGetVideoDetail(long videoId, String loginKey);

    private native String[] jniGetKeywordList(String input);

    private native VideoSummary[] jniGetSearchResult(String keyword);

    private native void jniReportPlayRecord(VideoSummary[] info);

    private native VideoSummary[] jniGetPlayRecordList();

    private native VideoSummary jniGetPlayRecordById(long videoId);

    private native VideoSummary[] jniGetRelatedVideos(int catId, long videoId, int size);

    private native void jniDeletePlayRecords(long[] ids);

    private native void jniDeleteUserPlayRecords();

    private native String[] jniGetLimitLatestSearchRecord(int limit);

    private native void jniDeleteSearchRecord(String keyword);

    private native void jniDeleteUserSearchRecords();

}
