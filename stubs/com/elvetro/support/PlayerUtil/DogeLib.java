// Stand-in for the Java facade of the "dogeplayer" native SDK (libdogeplayer.so), which cannot be had.
// The native side kept video info fetched from its service, served the streams it was given and
// downloaded them, calling back into DogeInfoManager. This stand-in does the same in plain Java:
// - info: one HTTP GET of <api.host>/client/video/dogeInfo?userid=<userId>&vcode=<vcode>, api.host being
//   the app's one backend setting (the system property ApiEndpoint reads). The reply is the
//   backend's envelope {"code":200,"msg":"","data":{...}} whose data holds
//   videoname, duration (ms), default_vtype, streams [{definationName,format,size,url,vcode,vtype}],
//   and optionally playcfg (object), thumb (image url), storyboard {interval,duration,images:[urls]};
// - playback: the url registered with addStream, or the downloaded file/folder;
// - downloads: plain HTTP GETs of the url registered with setDownloadInfo (one file, or an HLS playlist
//   and its segments), resumed with a Range request, reported through DogeInfoManager's
//   DownloadProgressCallback, DownloadedTsCallback and DownloadedCallback.
package com.elvetro.support.PlayerUtil;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.elvetro.support.DogeInfoManager;
import com.elvetro.support.DogeManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DogeLib {
    private static final String TAG = "DogeLib";
    private static final String PLAYLIST_NAME = "index.m3u8";
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Set by the app before each native call; the callbacks are made with it.
     */
    public static Context context;

    /**
     * Path of the video info on the backend that the system property "api.host" names.
     */
    private static final String INFO_PATH = "/client/video/dogeInfo";

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    // userId:vcode -> last info fetched
    private static final Map<String, Info> infos = new HashMap<>();
    // uniqueId -> stream to play
    private static final Map<String, Source> streams = new HashMap<>();
    // uniqueId -> stream to download
    private static final Map<String, Source> downloadSources = new HashMap<>();
    // uniqueId -> running download
    private static final Map<String, DownloadWorker> workers = new HashMap<>();

    private static class Source {
        final String format;
        final String url;

        Source(String format, String url) {
            this.format = format;
            this.url = url;
        }

        boolean isHls() {
            return "hls".equals(format) || "m3u8".equals(format);
        }
    }

    private static class Info {
        String name = "";
        long duration;
        int defaultVtype;
        String streams = "[]";
        String playcfg = "{}";
        String thumbUrl;
        byte[] thumb;
        int storyboardInterval;
        int storyboardDuration;
        List<String> storyboardUrls = new ArrayList<>();
        List<byte[]> storyboard = new ArrayList<>();
    }

    private static String infoKey(int userId, String vcode) {
        return userId + ":" + vcode;
    }

    private static Info getInfo(int userId, String vcode) {
        synchronized (infos) {
            return infos.get(infoKey(userId, vcode));
        }
    }

    public static void addStream(Context context, String uniqueId, String format, String url) {
        synchronized (streams) {
            streams.put(uniqueId, new Source(format, url));
        }
    }

    /**
     * The registered url itself, or for a local copy a file: url of the media file (the playlist
     * inside the folder for HLS). "" for an unknown id.
     */
    public static String getPlayUrl(Context context, String uniqueId) {
        Source source;
        synchronized (streams) {
            source = streams.get(uniqueId);
        }
        if (source == null || source.url == null) {
            return "";
        }
        if (Uri.parse(source.url).getScheme() != null) {
            return source.url;
        }
        File file = new File(source.url);
        if (file.isDirectory()) {
            file = new File(file, PLAYLIST_NAME);
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * The key of one stream of one video: the download record's id and the folder name of its
     * files.
     */
    public static String getUniqueId(Context context, String vcode, String vtype) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((vcode + "_" + vtype).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return vcode + "_" + vtype;
        }
    }

    /**
     * Keys of DogeInfoManager.InfoData: 1 name, 3 streams JSON, 7 player config JSON. "" when
     * nothing is known.
     */
    public static String getStringInfo(Context context, int userId, String vcode, int key) {
        Info info = getInfo(userId, vcode);
        switch (key) {
            case 1:
                return info != null ? info.name : "";
            case 3:
                return info != null ? info.streams : "";
            case 7:
                return info != null ? info.playcfg : "";
            default:
                return "";
        }
    }

    /**
     * Keys 4 storyboard interval, 5 storyboard count, 6 storyboard duration, 8 default vtype; 0
     * when nothing is known.
     */
    public static int getIntInfo(Context context, int userId, String vcode, int key) {
        Info info = getInfo(userId, vcode);
        if (info == null) {
            return 0;
        }
        switch (key) {
            case 4:
                return info.storyboardInterval;
            case 5:
                return info.storyboard.size();
            case 6:
                return info.storyboardDuration;
            case 8:
                return info.defaultVtype;
            default:
                return 0;
        }
    }

    /**
     * Registers where uniqueId downloads from; an empty url forgets it.
     */
    public static void setDownloadInfo(Context context, String uniqueId, String format, String url) {
        synchronized (downloadSources) {
            if (url == null || url.isEmpty()) {
                downloadSources.remove(uniqueId);
            } else {
                downloadSources.put(uniqueId, new Source(format, url));
            }
        }
    }

    static File getDownloadFolder(String uniqueId) {
        return new File(DogeManager.getElveTroDirectory(context), uniqueId);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Body of a GET, or null for any failure.
     */
    private static byte[] get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            if (connection.getResponseCode() / 100 != 2) {
                Log.e(TAG, "GET " + url + " answered " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetches the info of one video and keeps it. Returns 200, the failing status, or -1 when
     * the backend could not be reached.
     */
    private static int fetchInfo(int userId, String vcode) {
        String host = System.getProperty("api.host", "");
        if (host.isEmpty()) {
            Log.e(TAG, "no api.host set");
            return -1;
        }
        HttpURLConnection connection = null;
        try {
            String url = host + INFO_PATH
                    + "?userid=" + userId + "&vcode=" + URLEncoder.encode(vcode, "UTF-8");
            connection = open(url);
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return status;
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(readAll(in), StandardCharsets.UTF_8);
            }
            JSONObject reply = new JSONObject(body);
            int code = reply.optInt("code", 200);
            if (code != 200) {
                return code;
            }
            JSONObject data = reply.has("data") ? new JSONObject(reply.optString("data")) : reply;
            Info info = new Info();
            info.name = data.optString("videoname");
            info.duration = data.optLong("duration");
            JSONArray streamList = data.optJSONArray("streams");
            if (streamList != null) {
                info.streams = streamList.toString();
            }
            if (data.has("default_vtype")) {
                info.defaultVtype = data.getInt("default_vtype");
            } else if (streamList != null && streamList.length() > 0) {
                info.defaultVtype = streamList.getJSONObject(0).optInt("vtype");
            }
            if (data.has("playcfg") && !data.isNull("playcfg")) {
                info.playcfg = data.optString("playcfg");
            }
            info.thumbUrl = data.optString("thumb", null);
            JSONObject storyboard = data.optJSONObject("storyboard");
            if (storyboard != null) {
                info.storyboardInterval = storyboard.optInt("interval");
                info.storyboardDuration = storyboard.optInt("duration");
                JSONArray images = storyboard.optJSONArray("images");
                for (int i = 0; images != null && i < images.length(); i++) {
                    info.storyboardUrls.add(images.getString(i));
                }
            }
            synchronized (infos) {
                Info old = infos.get(infoKey(userId, vcode));
                // images already fetched stay until a request for them runs again
                if (old != null) {
                    info.thumb = old.thumb;
                    info.storyboard = old.storyboard;
                }
                infos.put(infoKey(userId, vcode), info);
            }
            return 200;
        } catch (Exception e) {
            Log.e(TAG, "info request for " + vcode + " failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Request kinds as DmpStd reads them: 0 base info (and 3, the same for a download), 1 the
     * thumb, 2 the storyboard.
     */
    private static int requestInfo(int userId, String vcode, int kind) {
        Info info = getInfo(userId, vcode);
        if (info == null || kind == 0 || kind == 3) {
            int code = fetchInfo(userId, vcode);
            if (code != 200) {
                return code;
            }
            info = getInfo(userId, vcode);
        }
        if (kind == 1) {
            byte[] thumb = info.thumbUrl != null && !info.thumbUrl.isEmpty() ? get(info.thumbUrl) : null;
            info.thumb = thumb != null ? thumb : new byte[0];
        } else if (kind == 2) {
            List<byte[]> images = new ArrayList<>();
            for (String url : info.storyboardUrls) {
                byte[] image = get(url);
                // an image that failed keeps its position
                images.add(image != null ? image : new byte[0]);
            }
            info.storyboard = images;
        }
        return 200;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Downloads one stream into its folder. A new worker for the same id waits for the one before
     * it, so two never write the same files.
     */
    private static class DownloadWorker implements Runnable {
        final String uniqueId;
        final DownloadWorker previous;
        volatile boolean stopped;
        volatile HttpURLConnection connection;
        volatile boolean finished;
        long downloaded;
        long lastReport;

        DownloadWorker(String uniqueId, DownloadWorker previous) {
            this.uniqueId = uniqueId;
            this.previous = previous;
        }

        void stop() {
            stopped = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        void awaitPrevious() {
            if (previous == null) {
                return;
            }
            synchronized (previous) {
                while (!previous.finished) {
                    try {
                        previous.wait(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                awaitPrevious();
                Source source;
                synchronized (downloadSources) {
                    source = downloadSources.get(uniqueId);
                }
                if (source == null || stopped) {
                    return;
                }
                File folder = getDownloadFolder(uniqueId);
                folder.mkdirs();
                String result;
                if (source.isHls()) {
                    result = downloadHls(source.url, folder) ? folder.getAbsolutePath() : null;
                } else {
                    String ext = source.format == null || source.format.isEmpty() ? "mp4" : source.format;
                    File file = new File(folder, "video." + ext);
                    result = downloadFile(source.url, file, true) ? file.getAbsolutePath() : null;
                }
                if (result != null && !stopped) {
                    DogeInfoManager.DownloadProgressCallback(context, uniqueId, downloaded);
                    synchronized (workers) {
                        if (workers.get(uniqueId) == this) {
                            workers.remove(uniqueId);
                        }
                    }
                    DogeInfoManager.DownloadedCallback(context, uniqueId, result);
                }
            } catch (IOException e) {
                if (!stopped) {
                    Log.e(TAG, "download " + uniqueId + " failed: " + e);
                }
            } finally {
                synchronized (this) {
                    finished = true;
                    notifyAll();
                }
            }
        }

        private void reportProgress() {
            long now = System.currentTimeMillis();
            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                lastReport = now;
                DogeInfoManager.DownloadProgressCallback(context, uniqueId, downloaded);
            }
        }

        /**
         * Appends to what an earlier run left in file. Returns false when stopped.
         */
        private boolean downloadFile(String url, File file, boolean report) throws IOException {
            long have = file.exists() ? file.length() : 0;
            HttpURLConnection c = open(url);
            connection = c;
            try {
                if (have > 0) {
                    c.setRequestProperty("Range", "bytes=" + have + "-");
                }
                int status = c.getResponseCode();
                boolean append;
                if (status == HttpURLConnection.HTTP_PARTIAL) {
                    append = true;
                } else if (status == 416 && have > 0) {
                    // nothing left to fetch
                    downloaded += have;
                    return !stopped;
                } else if (status / 100 == 2) {
                    append = false;
                    have = 0;
                } else {
                    throw new IOException("GET " + url + " answered " + status);
                }
                downloaded += have;
                try (InputStream in = c.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while (!stopped && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        downloaded += n;
                        if (report) {
                            reportProgress();
                        }
                    }
                }
                return !stopped;
            } finally {
                connection = null;
                c.disconnect();
            }
        }

        /**
         * Fetches a media playlist and its segments into folder and writes a playlist that names
         * the local segments. A master playlist is followed to its first variant.
         */
        private boolean downloadHls(String url, File folder) throws IOException {
            byte[] body = get(url);
            if (body == null) {
                throw new IOException("GET " + url + " failed");
            }
            String playlist = new String(body, StandardCharsets.UTF_8);
            if (playlist.contains("#EXT-X-STREAM-INF")) {
                for (String line : playlist.split("\r?\n")) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        return downloadHls(new URL(new URL(url), line).toString(), folder);
                    }
                }
                throw new IOException("no variant in " + url);
            }
            StringBuilder local = new StringBuilder();
            int index = 0;
            for (String line : playlist.split("\r?\n")) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                    local.append(line).append('\n');
                    continue;
                }
                String name = index + ".ts";
                File segment = new File(folder, name);
                if (segment.exists()) {
                    downloaded += segment.length();
                } else {
                    File part = new File(folder, name + ".part");
                    if (!downloadFile(new URL(new URL(url), trimmed).toString(), part, false)) {
                        return false;
                    }
                    if (!part.renameTo(segment)) {
                        throw new IOException("cannot keep " + segment);
                    }
                    reportProgress();
                }
                DogeInfoManager.DownloadedTsCallback(context, uniqueId, index);
                local.append(name).append('\n');
                index++;
            }
            try (OutputStream out = new FileOutputStream(new File(folder, PLAYLIST_NAME))) {
                out.write(local.toString().getBytes(StandardCharsets.UTF_8));
            }
            return !stopped;
        }
    }

    /**
     * The native entry points that DogeInfoManager and DmpStd call.
     */
    public static class NativeBridge {
        public static final NativeBridge instance = new NativeBridge();

        /**
         * Answers through DogeInfoManager.InfoRequestCallBack from another thread.
         */
        public void _InfoRequest(final int userId, final String vcode, final int kind, final int id) {
            final Context callbackContext = context;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    int code = requestInfo(userId, vcode, kind);
                    DogeInfoManager.InfoRequestCallBack(callbackContext, id, code);
                }
            });
        }

        /**
         * Key 2: the duration in ms.
         */
        public long _GetLongInfo(int userId, String vcode, int key) {
            Info info = getInfo(userId, vcode);
            if (info == null || key != 2) {
                return 0;
            }
            return info.duration;
        }

        /**
         * Key 9 the thumb, key 5 storyboard image index. Never null: empty when not fetched.
         */
        public byte[] _GetByteArrayInfo(int userId, String vcode, int key, int index) {
            Info info = getInfo(userId, vcode);
            if (info == null) {
                return new byte[0];
            }
            if (key == 9 && info.thumb != null) {
                return info.thumb;
            }
            if (key == 5 && index >= 0 && index < info.storyboard.size()) {
                return info.storyboard.get(index);
            }
            return new byte[0];
        }

        public void _DownLoadByUniqueId(String uniqueId) {
            synchronized (workers) {
                DownloadWorker running = workers.get(uniqueId);
                if (running != null && !running.stopped && !running.finished) {
                    return;
                }
                DownloadWorker worker = new DownloadWorker(uniqueId, running);
                workers.put(uniqueId, worker);
                executor.execute(worker);
            }
        }

        /**
         * Stops the download and keeps what it fetched, for a later resume.
         */
        public void _SetDownloadPause(String uniqueId) {
            synchronized (workers) {
                DownloadWorker worker = workers.get(uniqueId);
                if (worker != null) {
                    worker.stop();
                }
            }
        }

        /**
         * Stops the download and deletes its files.
         */
        public void _SetDownloadCancel(final String uniqueId) {
            final DownloadWorker worker;
            synchronized (workers) {
                worker = workers.remove(uniqueId);
            }
            if (worker != null) {
                worker.stop();
            }
            final File folder = getDownloadFolder(uniqueId);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (worker != null) {
                        synchronized (worker) {
                            while (!worker.finished) {
                                try {
                                    worker.wait(200);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }
                    }
                    deleteRecursively(folder);
                }
            });
        }

        public void _RemoveTaskStream(String uniqueId) {
            synchronized (streams) {
                streams.remove(uniqueId);
            }
        }
    }
}
