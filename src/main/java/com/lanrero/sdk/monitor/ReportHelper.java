/*
 * Sends playback, fling and download statistics to the ReportFlow endpoint on a background
 * executor, but only after the server has said reporting is allowed. Each send method starts from
 * buildBaseParams, adds its own fields with a tp category, and hands the parameters to
 * sendRequest. sendIfEnabled then checks or fetches the shared reportEnabled flag before posting.
 * The flag is a static field, so one answer applies to every report in the process.
 */
package com.lanrero.sdk.monitor;

import android.text.TextUtils;
import android.util.Log;

import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.AppUtil;
import com.lanrero.framework.util.DeviceIdUtil;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.analytics.ApiEndpoint;
import com.lanrero.sdk.login.LoginManager;

/**
 * 上传数据到服务器
 */
class ReportHelper extends HttpExecutor
{

    private static int reportEnabled = -1;  // -1：尚未查询，0：不可以上传，1：可以上传

    /**
     * 向服务器发送播放状态，tp为4
     */
    static void sendStatusReport(final long size, final long videoTotalTime, final String dpi, final int status,
                                 final long loadTime, final String cloudType)
    {
        RequestParams params = buildBaseParams();
        params.add("dpi", dpi);
        // Bytes become whole kilobytes by integer division, e.g. 5,242,880 bytes gives 5120, and
        // anything under 1024 gives 0.
        params.add("size", size / 1024);
        params.add("duration", videoTotalTime);
        params.add("tp", 4);
        params.add("length", loadTime);
        params.add("status", status); // 1、开始播放；2、播放停止；3、缓冲；4、播放异常
        params.add("cloud_type", cloudType);
        sendRequest(params);
    }

    /**
     * 向服务器发送播放时长，tp为1
     */
    static void sendPlaybackReport(long size, long videoTotalTime, String dpi, long duration,
                                   String cloudType)
    {
        RequestParams params = buildBaseParams();
        params.add("dpi", dpi);
        params.add("size", size / 1024);                            // 视频大小，单位：KB
        params.add("duration", videoTotalTime);
        params.add("tp", 1);
        params.add("length", duration);
        params.add("cloud_type", cloudType);
        sendRequest(params);
    }

    /**
     * 向服务器发送投屏状态 tp分类，1：播放，2：下载，3：投屏
     */
    static void sendFlingReport(long size, long videoTotalTime, String dpi, String cloudType)
    {
        RequestParams params = buildBaseParams();
        params.add("dpi", dpi);
        params.add("size", size / 1024);
        params.add("duration", videoTotalTime);
        params.add("tp", 3);
        params.add("length", 0);
        params.add("cloud_type", cloudType);
        sendRequest(params);
    }

    /**
     * 向服务器发送下载状态 tp分类，1：播放，2：下载，3：投屏
     */
    static void sendDownloadReport(long size, long duration, String cloudType)
    {
        RequestParams params = buildBaseParams();
        params.add("dpi", "");
        params.add("size", size / 1024);
        params.add("duration", 0);
        params.add("tp", 2);
        // Length is also in kilobytes here; a start report passes 0 and a completion report passes
        // the same byte count as size.
        params.add("length", duration / 1024);
        params.add("cloud_type", cloudType);
        sendRequest(params);
    }

    private static void sendRequest(final RequestParams params)
    {
        // The network calls in sendIfEnabled are synchronous, so they run on the executor instead
        // of the caller's thread.
        AppExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                sendIfEnabled(params);
            }
        });
    }

    private static void sendIfEnabled(RequestParams params)
    {
        // 查询后台设置，是否可以上传数据
        if (reportEnabled == -1)
        {
            HttpResponse response = executeSync(ApiEndpoint.CheckReportFlow, new RequestParams().add("app_channel",
                    2));
            // If the check fails, the flag stays -1 and the next report asks again; once it is 0
            // or 1 it is never queried again.
            if (response.isSuccess())
            {
                // Only a data value of exactly "1" enables reporting; any other value disables it.
                reportEnabled = TextUtils.equals("1", JsonUtil.getStringFromJson("data", response.getRawJson()))
                        ? 1 : 0;
            }
        }
        if (reportEnabled != 1)
        {
            return;
        }
        HttpResponse response = executeSync(ApiEndpoint.ReportFlow, params);
        Log.d("DataMonitor", "report: param=" + params.toString());
        Log.d("DataMonitor", "report: response=" + response.getRawJson());
    }

    private static RequestParams buildBaseParams()
    {
        RequestParams params = new RequestParams();
        params.add("user_id", getUserId());
        params.add("imei", getImei());
        params.add("version", AppUtil.getVersionName());
        // The timestamp is sent in seconds, not milliseconds.
        params.add("report_tm", System.currentTimeMillis() / 1000);
        return params;
    }

    private static int getUserId()
    {
        String uid = "0";
        // Users who are not logged in report uid 0.
        if (LoginManager.getInstance().isLoggedIn())
        {
            uid = LoginManager.getInstance().getUid();
        }

        int returnValue = 0;
        try
        {
            // A uid that is not a decimal int, or that overflows int, is logged and reported as 0.
            returnValue = Integer.parseInt(uid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return returnValue;
    }

    private static String getImei()
    {
        return DeviceIdUtil.getDeviceId2();
    }
}
