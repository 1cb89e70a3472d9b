/*
 * Keeps the local search-key table in step with two server CSV files: a full one (type 0, stored
 * as pinyin.csv) and a small one (type 1, stored as pinyin_small.csv). loadPinyinFiles starts two
 * asynchronous info requests. Each callback reads the remote version and download URL, and
 * downloads only when that version is above the highest version the resource manager already holds
 * for that type. A finished download is parsed row by row into insertSearchKey under the new
 * version, and then deleteOldSearchKeys is called with that version and type. The two types run
 * independently and share only the cache directory.
 */
package com.lanrero.sdk.resource.api;

import static com.lanrero.sdk.analytics.ApiEndpoint.GetSearchKeyFileInfo;
import static com.lanrero.sdk.analytics.ApiEndpoint.GetSmallSearchKeyFileInfo;

import android.text.TextUtils;

import com.lanrero.framework.media2.FileDownloader;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.FileUtil;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.common.ResourceProvider;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class PinyinLoader extends HttpExecutor {
    /**
     * Built once at class load and given a trailing slash, so file names are simply appended to it
     * below.
     */
    private static final String pinyinDir = FileUtil.getExternalCacheDir2() + "/";

    public static void loadPinyinFiles() {
        // Both requests are asynchronous and unordered, so either type may be refreshed first.
        execute(GetSearchKeyFileInfo, null, PinyinLoader::onSearchKeyInfo, null);
        execute(GetSmallSearchKeyFileInfo, null, PinyinLoader::onSmallSearchKeyInfo, null);
    }

    private static void onSearchKeyInfo(HttpResponse response) {
        if (!response.isSuccess()) {
            return;
        }
        String data = response.getData();
        int version = JsonUtil.getIntFromJson("version", data);
        // Only a strictly newer version triggers a download: remote 5 against a stored 4
        // downloads, while remote 4 against a stored 4 does nothing.
        if (version > ResourceProvider.getResourceManager().getMaxKeyVersion(0)) {
            String url = JsonUtil.getStringFromJson("oss_url", data);
            downloadPinyin(version, url, 0);
        }
    }

    private static void onSmallSearchKeyInfo(HttpResponse response) {
        if (!response.isSuccess()) {
            return;
        }
        String data = response.getData();
        int version = JsonUtil.getIntFromJson("version", data);
        if (version > ResourceProvider.getResourceManager().getMaxKeyVersion(1)) {
            String url = JsonUtil.getStringFromJson("oss_url", data);
            downloadPinyin(version, url, 1);
        }
    }

    /**
     * An empty URL stops here. Type 1 selects the small file name, and any other type value falls
     * back to the full one.
     */
    private static void downloadPinyin(int version, String url, int type) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String fileName;
        if (type == 1) {
            fileName = "pinyin_small.csv";
        } else {
            fileName = "pinyin.csv";
        }
        File file = new File(pinyinDir + fileName);
        // The old file is removed before the download, so the downloader writes a fresh file
        // rather than meeting a stale one of the same name.
        if (file.exists()) {
            file.delete();
        }
        FileDownloader.DownloadTask task = new FileDownloader.DownloadTask(url, pinyinDir, fileName);
        task.setListener(new FileDownloader.DownloadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(String path) {
                // The version and type captured from the info response travel with the download,
                // so the rows are tagged with the version that justified it.
                importPinyin(version, path, type);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        task.start();
    }

    private static void importPinyin(int version, String filePath, int type) {
        try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8)
             );
             CSVParser parser = new CSVParser(reader,
                    CSVFormat.DEFAULT.withFirstRecordAsHeader().withIgnoreHeaderCase().withTrim())) {
            // getRecords reads the whole file into memory before any insert happens.
            Iterator<CSVRecord> iterator = parser.getRecords().iterator();
            while (iterator.hasNext()) {
                CSVRecord record = iterator.next();
                // Columns are looked up by header name, with header case ignored and values
                // trimmed. A missing column throws, which lands in the catch below.
                ResourceProvider.getResourceManager().insertSearchKey(
                        record.get("name"),
                        record.get("pinyin"),
                        record.get("short_pinyin"),
                        version,
                        type
                );
            }
            // Runs only after every row has been inserted. If any row throws, this call is
            // skipped, and the rows already inserted stay next to the older keys.
            ResourceProvider.getResourceManager().deleteOldSearchKeys(version, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
