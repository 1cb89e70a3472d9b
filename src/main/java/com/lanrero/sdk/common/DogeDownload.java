/*
 * Sends download lifecycle events to DataMonitor. addDownloadTask reports a start only when the
 * manager accepts the task. The single registered listener parses status updates and reports each
 * terminated task with its size.
 */
package com.lanrero.sdk.common;

import android.text.TextUtils;

import com.lanrero.sdk.monitor.DataMonitor;
import com.elvetro.support.DogeInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DogeDownload {
    private static  DogeInfoManager.DownloadListener downloadListener;

    /**
     * 注册任务监听
     */
    public static void registerDownloadListener() {
        // Removing the old listener first means repeated registration leaves exactly one listener
        // attached, so completions are not reported twice.
        if(downloadListener != null) {
            DogeInfoManager.removeDownloadListener(downloadListener);
        }

        downloadListener = v -> handleDownloadStatus(v);
        DogeInfoManager.addDownloadListener(downloadListener);
    }

    /**
     * 解析下载状态，上报已结束的下载
     */
    private static void handleDownloadStatus(String status) {
        try {
            // The status string must be a JSON array of task objects. One malformed entry throws
            // into the catch below and skips every entry after it.
            JSONArray jsonArray = new JSONArray(status);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String taskStatus = jsonObject.getString("status");

                if(TextUtils.equals(taskStatus,"Terminated")) {//下载完成
                    long size = jsonObject.getLong("size");
                    DataMonitor.getInstance().reportDownloadCompleted(size,"elvetro");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加下载任务
     */
    public static void addDownloadTask(int taskid,String url,int idx,long size) {
        int result = DogeInfoManager.addDownloadTask(taskid,url,idx);

        // A start is reported only when the result is 1; any other result is not reported.
        if(result == 1) {
            //开始下载
            DataMonitor.getInstance().reportDownloadStart(size,"elvetro");
        }

    }
}
