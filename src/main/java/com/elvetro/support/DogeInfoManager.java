/*
 * Tracks video metadata requests and runs a download queue on top of a native bridge, all reached
 * through a lazily created singleton and static shared maps. An info request first places a fresh
 * InfoData in infoCache on a new thread, then records an InfoRequest under a new id and asks the
 * bridge; the bridge answers through InfoRequestCallBack, and codes 200 and 304 reach the
 * listener. queueDownload flags a uniqueId, stores a DownloadTask, and requests info; once the
 * matching file entry arrives, it registers format and URL, saves state and starts the next
 * waiting task. Native callbacks then report progress, finished segments and completion, which
 * persist records and advance the queue. startNextDownload starts a task only when no task has
 * status 1, so downloads run one after another.
 */
package com.elvetro.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elvetro.support.PlayerUtil.DogeLib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DogeInfoManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile DogeInfoManager instance = null;
    /**
     * Progress per uniqueId, written by storeProgress and read by readProgress. A missing key
     * reads as 0. This map is separate from DownloadTask.progress, which the native progress
     * callback updates.
     */
    public static final Map<String, Long> progressMap = new HashMap<String,Long>();//存储下载进度
    /**
     * Keyed by vCode alone, so all users and vtypes of one code share an entry. Each
     * startInfoRequest replaces the entry with a new InfoData, which drops any lists cached in the
     * old one.
     */
    public static final Map<String, InfoData> infoCache = new HashMap<String, InfoData>();
    /**
     * Assigned in getInstance. InfoData getters and every bridge call read it, so getInstance must
     * have run before any of them.
     */
    public static Context appContext;

    /**
     * Receives the vtype stored with the request and the cached InfoData. It is called on
     * whichever thread runs dispatchInfoResult.
     */
    public interface infoListener{
        public void onInfoUpdate(int vtype,InfoData info);
    }
    /**
     * Common read view of a video's metadata. InfoData fetches the values from the native side,
     * while JsonInfoData reads them from a saved JSON string.
     */
    interface InfoSource{
        public String getVideoName();
        public LinkedHashMap<Integer,VideoInfo> getVideos();
        public int getDefaultVtype();
        public String getPlaycfg();
        public long getVideoDuration();
    }
    /**
     * Only the name and duration come from the JSON; the other getters return an empty map, 0 or
     * null whatever the string holds.
     */
    static class JsonInfoData implements InfoSource{
        public String json;
        public JsonInfoData(String json,Bitmap thumb){
            this.json = json;
        }
        @Override
        public String getVideoName() {
            // An empty string is returned as is without parsing. A parse error or a missing
            // "videoname" key also yields an empty string.
            if(json.isEmpty()){
                return json;
            }else{
                try{
                    JSONObject obj = new JSONObject(json);
                    String name = obj.getString("videoname");
                    return name;
                }catch(Exception e){
                    return "";
                }
            }
        }

        @Override
        public LinkedHashMap<Integer,VideoInfo> getVideos() {
            return new LinkedHashMap<Integer,VideoInfo>();
        }

        @Override
        public int getDefaultVtype() {
            return 0;
        }

        @Override
        public String getPlaycfg() {
            return null;
        }

        @Override
        public long getVideoDuration() {
            // Returns 0 for an empty string, unparseable JSON or a missing "duration" key. The
            // string is parsed again on every call, and nothing is cached.
            if(json.isEmpty()){
                return 0;
            }else{
                try{
                    JSONObject obj = new JSONObject(json);
                    long duration = obj.getLong("duration");
                    return duration;
                }catch(Exception e){
                    return 0;
                }
            }
        }
    }
    /*
     * 视频信息数据
     */
    public static class InfoData implements InfoSource{
        /**
         * Selector codes passed as the info-kind argument to the DogeLib getters and NativeBridge
         * calls; the native side decides what each one returns.
         */
        public static final int INFO_VIDEONAME = 1;
        public static final int  INFO_VIDEODURATION = 2;
        public static final int  INFO_VIDEOINFO = 3;
        public static final int  INFO_SBINTERVAL = 4;
        public static final int  INFO_STORYBOARD = 5;
        public static final int  INFO_SBCOUNT = 5;
        public static final int  INFO_SBDURATION = 6;
        public static final int  INFO_PLAYERCFG = 7;
        public static final int  INFO_DEFAULTVTYPE = 8;
        public static final int  INFO_THUMB = 9;
        public String vCode;
        public int userId;
        /**
         * Boxed so that null can mean not fetched yet; getVideoDuration fills it on first use.
         */
        public Long Duration;
        /**
         * Built lazily by getVideos, where null means build on next read; saveFinishedTask sets it
         * back to null so the next read picks up local directories.
         */
        public LinkedHashMap<Integer,VideoInfo> Videos;
        public InfoData(int userId,String vCode){
            this.userId = userId;
            this.vCode = vCode;
        }
        @Override
        public String getVideoName() {
            // Fetched from the native side on every call, not cached.
            return DogeLib.getStringInfo(appContext, userId,vCode, INFO_VIDEONAME);
        }

        @Override
        public LinkedHashMap<Integer,VideoInfo> getVideos() {
            // The list is built only once per InfoData until something resets Videos to null.
            if(Videos == null){
                Videos = new LinkedHashMap<Integer, VideoInfo>();
                // INFO_VIDEOINFO returns a JSON array with one object per available file, each
                // carrying name, format, size, url, vcode and vtype.
                String json = DogeLib.getStringInfo(appContext, userId, vCode, INFO_VIDEOINFO);
                try{
                    JSONArray _videoInfo = new JSONArray(json);
                    for(int i=0;i<_videoInfo.length();i++){
                        JSONObject info = _videoInfo.getJSONObject(i);
                        VideoInfo video = new VideoInfo();
                        video.name = info.getString("definationName");
                        video.format = info.getString("format");
                        video.size = info.getLong("size");
                        video.url = info.getString("url");
                        video.vcode = info.getString("vcode");
                        video.vtype = info.getInt("vtype");
                        // Same derivation as DownloadTask and queueDownload use (vcode plus vtype
                        // as a string), so the saved download record for this file is found under
                        // the same key.
                        video.uniqueId = DogeLib.getUniqueId(appContext, video.vcode,String.valueOf(video.vtype));
                        String downloadInfo = DogeManager.readVideoInfo(appContext, video.uniqueId);
                        // When a saved record carries a "dir" value, the entry switches to that
                        // local directory and is marked local, so playback can use the downloaded
                        // copy.
                        if(downloadInfo != null && !downloadInfo.isEmpty()) {//如果本地文件已经缓存完成
                            JSONObject downloadInfoJson = new JSONObject(downloadInfo);
                            String dir = null;
                            if(downloadInfoJson.has("dir")){
                                dir = downloadInfoJson.getString("dir");
                            }
                            if(dir!=null){
                                video.url = dir;//替换为本地文件夹
                                video.isLocal = true;
                            }
                        }
                        // Keys are array positions, not vtypes. For an array [vtype 1, vtype 3],
                        // the keys are 0 and 1, and findVideoIndex(videos, 3) returns 1.
                        Videos.put(i,video);
                    }
                }catch (Exception e){
                    // On any parse or key error the map filled so far is returned. It stays cached
                    // because Videos is no longer null, so later calls do not retry.
                    return Videos;
                }
            }
            return Videos;
        }

        @Override
        public int getDefaultVtype() {
            return DogeLib.getIntInfo(appContext, userId,vCode, INFO_DEFAULTVTYPE);
        }
        @Override
        public String getPlaycfg(){
            return DogeLib.getStringInfo(appContext, userId,vCode,INFO_PLAYERCFG);
        }
        @Override
        public long getVideoDuration() {
            // Cached after the first native fetch; later calls skip the bridge.
            if(Duration!=null){
                return Duration;
            }
            // Each direct NativeBridge call in this file is preceded by setting DogeLib.context to
            // the application context.
            DogeLib.context = appContext.getApplicationContext();
            Duration =  DogeLib.NativeBridge.instance._GetLongInfo(userId,vCode, INFO_VIDEODURATION);
            return Duration;
        }
        public Bitmap getThumb(){
            /*
			创建缩略图
			 */
            DogeLib.context = appContext.getApplicationContext();
            // The final argument is the image index; for the thumbnail it is 0.
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image, so
            // callers check for null.
            byte[] byts = DogeLib.NativeBridge.instance._GetByteArrayInfo(userId, vCode, INFO_THUMB,0);
            ByteArrayInputStream ins = new ByteArrayInputStream(byts);
            Bitmap thumb = BitmapFactory.decodeStream(ins);
            return thumb;
        }

        public int getStoryboardInterval(){
            return DogeLib.getIntInfo(appContext,userId,vCode,INFO_SBINTERVAL);
        }
        public int getStoryboradDuration(){
            return DogeLib.getIntInfo(appContext, userId, vCode, INFO_SBDURATION);
        }
        public int getStoryboradCount(){
            return DogeLib.getIntInfo(appContext, userId, vCode, INFO_SBCOUNT);
        }
        /**
         * Makes one native call per index from 0 to count-1, and undecodable images become null
         * list items. A count of 0 or less gives an empty list.
         */
        public List<Bitmap> getStoryboradImg(){
			List<Bitmap> storyboardImgList = new LinkedList<Bitmap>();
			int count = getStoryboradCount();
			for(int i=0;i<count;i++){
				DogeLib.context = appContext.getApplicationContext();
				byte[] byts = DogeLib.NativeBridge.instance._GetByteArrayInfo(userId, vCode, INFO_STORYBOARD,i);
				ByteArrayInputStream ins = new ByteArrayInputStream(byts);
				Bitmap bit = BitmapFactory.decodeStream(ins);
				storyboardImgList.add(bit);
			}
			return storyboardImgList;
        }




    }
    /**
     * Receives the JSON array text built by notifyDownloadProgress, with one object per active
     * task.
     */
    public interface DownloadListener{
        public void onDownloadingProgressUpdate(String json);
    }
    /**
     * One pending info request, keyed by id in infoRequests. code is filled by
     * completeInfoRequest, and cancelInfoListener clears listener.
     */
    private class InfoRequest{
        public String vcode;
        public int code;
        public int vtype;
        public infoListener listener;
        public InfoRequest(int userId,String vcode,int vtype,infoListener listener){
            this.vcode = vcode;
            this.vtype = vtype;
            this.listener = listener;
        }
    }
    /**
     * One queued video file, keyed by uniqueId in downloadTasks; status follows the codes in the
     * comment above the constructor.
     */
    private class DownloadTask{
        public int userId;
        public String vcode;
        public int vtype;
        public String uniqueId;
        public String localDir;
        public String format;
        public String definition;
        /**
         * Bytes downloaded so far, set by updateProgress from the native progress callback.
         */
        public long progress;
        public long size;
        public int status;
        /**
         * Stays null until the info callback in queueDownload finds a matching file, and
         * notifyDownloadProgress skips tasks whose info is null.
         */
        public InfoData info;
        public String url;
        /*
		false 未下载
		 true 已下载完成
		 */
        public LinkedHashMap<Integer,Boolean> tsFinished;
        /*
		0 等待
		1 下载中
		2 暂停
		3 完成/终止
		 */
        public DownloadTask(int userId,String vcode,int vtype){
            this.userId = userId;
            this.vcode = vcode;
            this.vtype = vtype;
            this.uniqueId = DogeLib.getUniqueId(appContext, this.vcode,String.valueOf(this.vtype));
            tsFinished = new LinkedHashMap<Integer, Boolean>();
            // Status 0 makes the task eligible to be picked by startNextDownload.
            status =0;
        }
    }
    /**
     * Pending info requests keyed by the id from nextId. Each entry is removed when dispatched or
     * when its listener is cancelled.
     */
    public static final Map<Integer,InfoRequest> infoRequests = new HashMap<Integer,InfoRequest>();
    /**
     * Insertion order sets the queue order: startNextDownload picks the first waiting task.
     * Putting an existing key again replaces the task but keeps its original position.
     */
    public static final LinkedHashMap<String,DownloadTask> downloadTasks = new LinkedHashMap<String,DownloadTask>();
    /**
     * True from queueDownload until the task finishes or is cancelled. It gates pauseTask,
     * resumeTask and cancelTask, and filters which tasks notifyDownloadProgress reports.
     */
    public static final Map<String, Boolean> downloadingFlags = new HashMap<String, Boolean>();
    public static final ArrayList<DownloadListener> downloadListeners = new ArrayList<DownloadListener>();
    /**
     * Source of request ids. nextId hands out 10000 first, then 10001, and so on.
     */
    public int globalId = 10000;
    public static String packageName = "";

    public static void requestInfo(DogeInfoManager manager,final int id,int userId,String vCode,int vtype,infoListener listener){
        manager.sendInfoRequest(id, userId,vCode, vtype,listener);
    }
    public static long getProgress(Context c,String uniqueId){
        DogeInfoManager m = DogeInfoManager.getInstance(c);
        return m.readProgress(uniqueId);
    }
    public static  void saveProgress(Context c,String uniqueId, long progress){
        DogeInfoManager.getInstance(c).storeProgress(uniqueId, progress);
    }

    public static void doStartNext(DogeInfoManager manager){
        manager.startNextDownload();
    }
    /**
     * Double-checked locking means only the first callers pay for the lock. appContext is set from
     * the caller's application context while instance is still null, so it is not tied to an
     * activity's lifecycle.
     */
    public static DogeInfoManager getInstance(Context c){
        if(instance == null){
            appContext = c.getApplicationContext();
            synchronized (DogeInfoManager.class){
                if(instance == null){
                    instance = new DogeInfoManager(appContext);
                }
            }
        }
        return instance;
    }
    /**
     * Native progress callback. For a known uniqueId it stores progress, persists the task record
     * and pushes a full progress snapshot to listeners on each call; unknown ids are ignored.
     */
    public static void DownloadProgressCallback(Context c,String uniqueId,long progress){
        DogeInfoManager manager = DogeInfoManager.getInstance(c);
        manager.updateProgress(uniqueId, progress);
    }
    public final void updateProgress(String uniqueId,long progress){
        DownloadTask task = downloadTasks.get(uniqueId);
        if(task!=null){
            task.progress = progress;
            saveTaskState(task.uniqueId);
            notifyDownloadProgress();
        }
    }
    /**
     * Native callback for one finished segment; it only updates memory, and the next saveTaskState
     * writes the segment into the record.
     */
    public static void DownloadedTsCallback(Context c,String uniqueId,final int ts){
        DogeInfoManager manager = DogeInfoManager.getInstance(c);
        manager.markTsFinished(uniqueId, ts);
    }
    /*
	下载全部ts以后会调用
	 */
    public static void DownloadedCallback(Context c,String uniqueId,String dir){
        DogeInfoManager manager = DogeInfoManager.getInstance(c);
        manager.onDownloadFinished(uniqueId, dir);
    }
    /**
     * Native reply to an info request, where code is the result status for that request id.
     */
    public static void InfoRequestCallBack(Context c,int id,int code){
        DogeInfoManager manager = DogeInfoManager.getInstance(c);
        manager.completeInfoRequest(id, code);
    }
    /**
     * Unknown ids, or ids whose listener was cancelled and removed, are ignored.
     */
    public final void completeInfoRequest(int id,int code){
        InfoRequest request = infoRequests.get(id);
        if(request!=null){
            request.code = code;
            dispatchInfoResult(id);
        }
    }
    public final void markTsFinished(String uniqueId,int ts){
        DownloadTask task = downloadTasks.get(uniqueId);
        if(task!=null){
            task.tsFinished.put(ts, true);
        }
    }
    /**
     * Order matters here. Setting status 3 first stops saveTaskState from overwriting the finished
     * record, and notifying before clearing the flag lets listeners see this task once as
     * "Terminated". The queue advances even when the id is unknown.
     */
    public final void onDownloadFinished(String uniqueId,String localDir){
        DownloadTask task;
        synchronized (downloadTasks) {
            task = downloadTasks.get(uniqueId);
        }
        if(task!=null){
            task.status = 3;
            task.localDir = localDir;
            saveFinishedTask(uniqueId);
            notifyDownloadProgress();
            synchronized (downloadingFlags) {
                downloadingFlags.put(uniqueId,false);
            }
        }

        doStartNext(this);
    }
    /*
	保存已完成任务的信息、故事板图片和缩略图
	 */
    public final void saveFinishedTask(String uniqueId){
        DownloadTask task = null;
        for(Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()){
            DownloadTask value = entry.getValue();
            if(value.uniqueId.equals(uniqueId)){
                task = value;
            }
        }
        if(task == null){
            return;
        }
        //hls格式的下载地址本身就是目录，其他格式取文件所在目录
        String parent;
        // For formats other than hls and m3u8, localDir is a file, so its parent is used:
        // "/a/v/x.mp4" gives "/a/v". For hls and m3u8, localDir is already the directory.
        if(!task.format.equals("hls") && !task.format.equals("m3u8")){
            parent = new File(task.localDir).getParent();
        }else{
            parent = task.localDir;
        }
        JSONObject obj = new JSONObject();
        try{
            obj.put("downloaded", true);
            obj.put("userid", task.userId);
            obj.put("vcode", task.vcode);
            obj.put("vtype", task.vtype);
            obj.put("videoname", task.info.getVideoName());
            // A finished download reports its full size as progress.
            obj.put("progress", task.size);
            obj.put("size", task.size);
            obj.put("duration", task.info.getVideoDuration());
            obj.put("format", task.format);
            obj.put("dir", task.localDir);
            // Images are written as index.jpg. A null bitmap is skipped, but the index still
            // advances, so [img, null, img] yields 0.jpg and 2.jpg and the names match storyboard
            // positions.
            Iterator<Bitmap> images = task.info.getStoryboradImg().iterator();
            int index = 0;
            while(images.hasNext()){
                Bitmap bitmap = images.next();
                if(bitmap != null){
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    byte[] bytes = bos.toByteArray();
                    // Opened with append false, so a rerun overwrites earlier images.
                    FileOutputStream fos = new FileOutputStream(parent + "/" + index + ".jpg", false);
                    try {
                        fos.write(bytes);
                    } finally {
                        fos.close();
                    }
                }
                index++;
            }
            obj.put("storyboardInterval", task.info.getStoryboardInterval());
            obj.put("storyboardDuration", task.info.getStoryboradDuration());
            obj.put("storyboradCount", task.info.getStoryboradCount());
            obj.put("playcfg", task.info.getPlaycfg());
            Bitmap thumb = task.info.getThumb();
            if(thumb != null){
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bytes = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(parent + "/thumb.jpg", false);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
            }
            // An empty .nomedia file tells the Android media scanner not to index this directory,
            // which keeps the images out of galleries.
            new File(parent + "/.nomedia").createNewFile();
        }catch(Exception e){
            e.printStackTrace();
        }
        // queueDownload returns -1 for this record, and InfoData.getVideos uses its "dir" as the
        // file location.
        DogeManager.saveVideoInfo(appContext, uniqueId, obj.toString());
        //清空视频列表缓存，下次读取时使用本地目录
        synchronized (infoCache) {
            InfoData info = infoCache.get(task.info.vCode);
            if(info != null){
                info.Videos = null;
            }
        }
    }
    /**
     * Returns the map key of the first entry whose vtype matches, or -1 when none matches or the
     * map is empty.
     */
    public static int findVideoIndex(LinkedHashMap<Integer,VideoInfo> videos,int vtype){
        int defaultIndex = -1;
        for(int i : videos.keySet()){
            VideoInfo info = videos.get(i);
            if(info != null && info.vtype == vtype){
                defaultIndex =i;
                break;
            }
        }
        return defaultIndex;
    }

    public DogeInfoManager(Context appContext){
        // Only the package name is taken here; the static appContext is assigned by getInstance,
        // not by this constructor.
        packageName = appContext.getPackageName();
    }

    /**
     * Synchronized so concurrent threads never receive the same id; the post-increment returns the
     * current value and then advances it.
     */
    public final int nextId(){
        synchronized (this) {
            return globalId++;
        }
    }

    /**
     * Runs on a new thread each call. The InfoData is cached before the request is sent so the
     * later callback finds it in infoCache. An earlier pending request for the same vCode will
     * then be dispatched with this newer InfoData.
     */
    public final void startInfoRequest(final int userId,final String vCode,final int vtype,final infoListener listener){
        new Thread("DogeInfo"){
            @Override
            public void run(){
                //为这个视频创建新的信息缓存
                synchronized (infoCache) {
                    infoCache.put(vCode, new InfoData(userId,vCode));
                }

                int id = DogeInfoManager.allocateRequestId(DogeInfoManager.this);
                DogeInfoManager.requestInfo(DogeInfoManager.this,id,userId,vCode, vtype,listener);
            }
        }.start();
    }
    /**
     * Removes the request before calling back, so each id is delivered at most once.
     */
    public final void dispatchInfoResult(int id){
        InfoRequest request = infoRequests.get(id);
        if(request == null){
            return;
        }
        synchronized (infoRequests) {
            infoRequests.remove(id);
        }

        InfoData info = infoCache.get(request.vcode);
        if(info == null){
            return;
        }

        // Only codes 200 and 304 reach the listener. Any other code is logged and dropped, and
        // because the request was already removed it is not retried.
        switch (request.code) {
            case 200://正常
            case 304://本地数据与服务器端一致
                if(request.listener!=null){
                    request.listener.onInfoUpdate(request.vtype,info);
                }
                break;
            default:
                Log.e("ElveTroPlayer", "Error ret:"+request.code);
        }
    }

    /**
     * Under the downloadTasks lock, this returns if any task is downloading; otherwise it takes
     * the first status 0 task in insertion order and marks it 1. For tasks A(3), B(2) and C(0), C
     * starts, and paused B waits until resumeTask sets it back to 0. Marking inside the lock stops
     * two callers from starting two tasks.
     */
    public final void startNextDownload(){
        final DownloadTask target;
        synchronized (downloadTasks) {
        if(downloadTasks.isEmpty()){//如果下载列表为空则返回
            return;
        }else{
            int count = 0;
            for(Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()){
                if(entry.getValue().status != 3){//统计未下载完成的个数
                    count++;
                }
            }
            Log.e("ElveTroPlayer","Exist Download Task:"+count);
        }
        //如果队列中正在下载，直接返回
        boolean isDownloading = false;
        for(Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()){
            if(entry.getValue().status ==1){
                isDownloading = true;
                break;
            }
        }
        if(isDownloading){
            return;
        }
        //找出第一个等待状态得任务
        DownloadTask firstTask = null;
        for(Map.Entry<String, DownloadTask> entry : downloadTasks.entrySet()){
            if(entry.getValue().status ==0){
                firstTask = entry.getValue();
                break;
            }
        }
        if(firstTask == null){
            return;
        }
        target = firstTask;
        target.status = 1;
        }
        //开始下载
        DogeLib.context = appContext.getApplicationContext();
        // Called outside the lock. It starts the transfer for the format and URL that
        // queueDownload's info callback registered through DogeLib.setDownloadInfo.
        DogeLib.NativeBridge.instance._DownLoadByUniqueId(target.uniqueId);
        notifyDownloadProgress();
        return;
    }

    public static void doSaveTaskState(DogeInfoManager manager,String uniqueId){
        manager.saveTaskState(uniqueId);
    }

    /**
     * Returns 0 when no progress was ever stored for this id.
     */
    public final long readProgress(String uniqueId){
        Long progress = progressMap.get(uniqueId);
        return progress != null ? progress : 0;
    }

    /**
     * Builds a snapshot of active tasks and sends it on the caller's thread. The listener list is
     * copied under its lock, so listeners may register or unregister from inside the callback
     * without breaking the loop.
     */
    public final void notifyDownloadProgress(){
        JSONArray arr = new JSONArray();
        try {
            synchronized (downloadTasks) {
                for (Map.Entry<String,DownloadTask> entry : downloadTasks.entrySet()) {
                    DownloadTask task = entry.getValue();
                    Boolean flag = downloadingFlags.get(task.uniqueId);
                    // Tasks whose flag is missing or false, meaning finished or cancelled, are
                    // left out; so are tasks whose info has not arrived yet.
                    if(flag == null || !flag){//过滤掉已经完成的任务
                        continue;
                    }
                    InfoData info = task.info;
                    if(info == null){
                        continue;
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("videoname", info.getVideoName());
                    obj.put("userid", task.userId);
                    obj.put("definition", task.definition);
                    obj.put("vcode", task.vcode);
                    obj.put("vtype", task.vtype);
                    if (task.status == 0) {
                        obj.put("status", "Waiting");
                    } else if (task.status == 1) {
                        obj.put("status", "Downloading");
                    } else if (task.status == 2) {
                        obj.put("status", "Pausing");
                    } else if (task.status == 3) {
                        obj.put("status", "Terminated");
                    }
                    obj.put("progress", task.progress);
                    obj.put("size", task.size);
                    arr.put(obj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String progressJson = arr.toString();
        List<DownloadListener> listeners;
        synchronized (downloadListeners) {
            listeners = new ArrayList<DownloadListener>(downloadListeners);
        }
        for(DownloadListener listener : listeners){
            if(listener!=null){
                listener.onDownloadingProgressUpdate(progressJson);
            }
        }
    }

    /**
     * The request is registered before the native call so a quick callback finds its entry.
     */
    public final void sendInfoRequest(int id,int userId,String vCode, int vtype,infoListener listener){
        synchronized (infoRequests) {
            infoRequests.put(id, new InfoRequest(userId,vCode,vtype,listener));
        }
        DogeLib.context = appContext.getApplicationContext();
        DogeLib.NativeBridge.instance._InfoRequest(userId, vCode, vtype, id);
    }

    /**
     * Persists an unfinished record, including the finished segment list, for later resume. It
     * writes nothing for status 3, so a finished record stays. Any exception, such as info still
     * being null, skips the save silently.
     */
    public final void saveTaskState(String uniqueId){
        DownloadTask task = downloadTasks.get(uniqueId);
        if(task!=null){
            try{
                JSONObject obj = new JSONObject();
                obj.put("downloaded", false);
                obj.put("userid", task.userId);
                obj.put("vcode", task.vcode);
                obj.put("vtype", task.vtype);
                obj.put("videoname", task.info.getVideoName());
                obj.put("progress", task.progress);
                obj.put("size", task.size);
                obj.put("duration", task.info.getVideoDuration());
                obj.put("format", task.format);
                obj.put("dir", task.localDir);
                JSONArray tsList = new JSONArray();
                for(Map.Entry<Integer, Boolean> entry : task.tsFinished.entrySet()){
                    if(entry.getValue()){
                        tsList.put(entry.getKey());
                    }
                }
                obj.put("tsList", tsList);
                if(task.status !=3){
                    DogeManager.saveVideoInfo(appContext, uniqueId, obj.toString());
                }
            }catch(Exception e){}
        }
    }
    /**
     * Handles two cases. For a flagged task in memory, it cancels the native download, reports the
     * task once as Terminated, clears the flag, replaces the saved record with null and advances
     * the queue. Otherwise it looks for a saved entry with the same vcode and vtype and clears its
     * download info and record.
     */
    public final void cancelTask(int userId,String vCode,int vtype){
        String uniqueId = DogeLib.getUniqueId(appContext, vCode,String.valueOf(vtype));
        Boolean isDownloading = downloadingFlags.get(uniqueId);
        if(isDownloading!=null && isDownloading){//如果正在下载
            DownloadTask task ;
            synchronized (downloadTasks) {
                task = downloadTasks.get(uniqueId);
            }
            if(task!=null){
                DogeLib.context = appContext.getApplicationContext();
                DogeLib.NativeBridge.instance._SetDownloadCancel(uniqueId);
                task.status = 3;
                notifyDownloadProgress();
                synchronized (downloadingFlags) {
                    downloadingFlags.put(task.uniqueId, false);
                }
                // The task stays in downloadTasks with status 3, so startNextDownload never picks
                // it again.
                DogeManager.saveVideoInfo(appContext, uniqueId, null);
                doStartNext(this);
            }
        }else{//如果未下载，可能在缓存列表中
            // Entries must carry "vcode" and "vtype". A parse error or a missing key ends the
            // search silently, and only the first match is cancelled.
            String json = DogeManager.readDownloadList(appContext);
            try {
                JSONArray arr =new JSONArray(json);
                for(int i =0;i<arr.length();i++){
                    JSONObject obj = arr.getJSONObject(i);
                    if(obj.getString("vcode").equals(vCode) && obj.getInt("vtype") == vtype){
                        DogeLib.setDownloadInfo(appContext,uniqueId, "", "");
                        DogeLib.context = appContext.getApplicationContext();
                        DogeLib.NativeBridge.instance._SetDownloadCancel(uniqueId);
                        DogeManager.saveVideoInfo(appContext, uniqueId, null);
                        notifyDownloadProgress();
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /***************             DownloadManager           *******************/
    public final int queueDownload(int userId,String vCode,int vtype){
        if(vtype<=0){//视频类型错误
            return -5;
        }

        String uniqueId = DogeLib.getUniqueId(appContext, vCode,String.valueOf(vtype));
        boolean isDownloaded = false;
        String downloadInfo = DogeManager.readVideoInfo(appContext, uniqueId);
        if(downloadInfo != null && !downloadInfo.isEmpty()) {//如果文件已经缓存
            try {
                JSONObject downloadInfoJson = new JSONObject(downloadInfo);
                if (downloadInfoJson.has("downloaded")) {
                    if (downloadInfoJson.getBoolean("downloaded")) {//并且已经完成下载
                        return -1;
                    } else {
                        isDownloaded = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -5;
            }
        }
        Boolean isDownloading = downloadingFlags.get(uniqueId);

        if(isDownloading!=null && isDownloading){
            return -2;
        }

        // The flag is set before the task is stored, so a second call for the same file returns
        // -2.
        synchronized (downloadingFlags) {
            //添加任务视为开始下载
            downloadingFlags.put(uniqueId,true);
        }

        // A task queued again after finishing or cancelling replaces the old entry but keeps its
        // queue position.
        final DownloadTask task = new DownloadTask(userId,vCode, vtype);
        synchronized (downloadTasks) {
            downloadTasks.put(uniqueId,task);
        }
        // The task gets its size, format and URL only inside this callback. If no file matches
        // task.vtype, the task keeps null info and stays out of progress reports.
        addDogeInfoRequest(task.userId, task.vcode, 3, new infoListener() {

            @Override
            public void onInfoUpdate(int vtype, InfoData info) {
                // Each of these requests puts a new InfoData into infoCache for the vCode;
                // task.info keeps the instance delivered here.
                addDogeInfoRequest(task.userId, task.vcode, 1, null);
                //更新时长
                addDogeInfoRequest(task.userId, task.vcode, 2, null);
                // The search uses task.vtype, not the callback's vtype argument.
                int index = findVideoIndex(info.getVideos(),task.vtype);
                if(index != -1){
                    VideoInfo fileInfo = info.getVideos().get(index);
                    if(fileInfo!=null){
                        task.size = fileInfo.size;
                        task.info = info;
                        task.definition = fileInfo.name;
                        task.format = fileInfo.format;
                        task.url = fileInfo.url;
                        //连接文件地址并创建下载队列
                        DogeLib.setDownloadInfo(appContext, task.uniqueId, task.format,task.url);
                        doSaveTaskState(DogeInfoManager.this,uniqueId);
                        doStartNext(DogeInfoManager.this);
                    }
                }
            }
        });
        if(isDownloaded){
            return 2;
        }else{
            return 1;//添加到下载队列
        }
    }
    /**
     * Acts only on flagged tasks that are in memory. Status 2 makes startNextDownload skip the
     * task, and the queue then moves on to the next waiting one.
     */
    public final void pauseTask(String vCode,int vtype){
        String uniqueId = DogeLib.getUniqueId(appContext, vCode,String.valueOf(vtype));
        Boolean isDownloading = downloadingFlags.get(uniqueId);
        if(isDownloading!=null && isDownloading){
            //如果是正在下载的视频
            DownloadTask task;
            synchronized(downloadTasks) {
                task = downloadTasks.get(uniqueId);
            }
            if(task!=null){
                DogeLib.context = appContext.getApplicationContext();
                DogeLib.NativeBridge.instance._SetDownloadPause(uniqueId);
                task.status = 2;
                notifyDownloadProgress();
                doStartNext(DogeInfoManager.this);
            }
        }

    }
    /**
     * A flagged task in memory goes back to status 0 and starts only if nothing else is
     * downloading; otherwise it waits in queue order. An unflagged file is re-queued through
     * addDownloadTask, but only if the saved list holds an unfinished entry for it.
     */
    public final void resumeTask(int userId,String vCode,int vtype){
        String uniqueId = DogeLib.getUniqueId(appContext, vCode,String.valueOf(vtype));
        Boolean isDownloading = downloadingFlags.get(uniqueId);
        if(isDownloading!=null && isDownloading  ){//如果本来正在下载
            //如果是已经存在downloadTasks里面的视频
            DownloadTask task;
            synchronized (downloadTasks) {
                task = downloadTasks.get(uniqueId);
            }
            if(task!=null){
                task.status = 0;
                doStartNext(DogeInfoManager.this);
            }
        }else{//如果本来没有在下载
            String json = DogeManager.readDownloadList(appContext);
            try {
                JSONArray arr =new JSONArray(json);
                for(int i =0;i<arr.length();i++){
                    JSONObject obj = arr.getJSONObject(i);
                    if(obj.getString("vcode").equals(vCode) && obj.getInt("vtype") == vtype
                            && !obj.getBoolean("downloaded")){
                        addDownloadTask(userId,vCode, vtype);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Compares by identity and removes every occurrence of the listener.
     */
    public final void unregisterDownloadListener(DownloadListener listener){
        synchronized (downloadListeners) {
            try{
                Iterator<DownloadListener> i_listener =  downloadListeners.iterator();
                while(i_listener.hasNext()){
                    DownloadListener item = i_listener.next();
                    if(item ==listener){
                        i_listener.remove();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Duplicates are allowed, so a listener added twice is called twice on each notification.
     */
    public final void registerDownloadListener(DownloadListener listener){
        synchronized (downloadListeners) {
            downloadListeners.add(listener);
        }
    }
    /**
     * Runs on a new thread, so it returns before removal is done. All pending requests with this
     * listener are dropped, so their later callbacks find no entry and are ignored.
     */
    public final void cancelInfoListener(final infoListener listener){
        Thread cancel = new Thread("DogeInfo"){
            @Override
            public void run(){
                synchronized (infoRequests) {
                    try{
                        Iterator<Map.Entry<Integer, InfoRequest>> i = infoRequests.entrySet().iterator();
                        while(i.hasNext()){
                            Map.Entry<Integer, InfoRequest> entry = i.next();
                            InfoRequest info = entry.getValue();
                            if(info.listener == listener){
                                info.listener = null;
                                i.remove();
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }
        };
        cancel.start();
    }
    public final void storeProgress(String uniqueId,long progress){
        progressMap.put(uniqueId, progress);
    }

    /**************************Interface****************************/
    public static void addDogeInfoRequest(int userId,String vCode, int vtype,infoListener listener){
        instance.startInfoRequest(userId,vCode,vtype,listener);
    }
    public static void addDownloadListener(DownloadListener listener){
        instance.registerDownloadListener(listener);
    }
    public static void removeDownloadListener(DownloadListener listener){
        instance.unregisterDownloadListener(listener);
    }
    public static void clearAllInfoListener(infoListener listener){
        instance.cancelInfoListener(listener);
    }
    /**
     * Returns queueDownload's status code unchanged, one of -5, -2, -1, 1 or 2.
     */
    public static int addDownloadTask(int userId,String vCode,int vtype){
        return instance.queueDownload(userId,vCode, vtype);
    }
    /**
     * Pushes the current snapshot to all registered listeners without any state change.
     */
    public static void requestDownloadProgress(){
        instance.notifyDownloadProgress();
    }
    public static void pauseDownloadTask(int userId,String vCode,int vtype){
        instance.pauseTask(vCode, vtype);
    }
    public static void resumeDownloadTask(int userId,String vCode,int vtype){
        instance.resumeTask(userId,vCode, vtype);
    }
    public static void cancelDownloadTask(int userId,String vCode,int vtype){
        instance.cancelTask(userId,vCode,vtype);
    }

    /**
     * Ids come from the shared counter, so ids across all requests are unique for the process
     * lifetime.
     */
    public static int allocateRequestId(DogeInfoManager m){
        return m.nextId();
    }


}
