package com.lanrero.sdk.monitor;

import android.util.Log;

/**
 * Singleton front for play, fling and download reports. Each method passes a fixed code to
 * ReportHelper, and the upload runs later on a background thread.
 */
public class DataMonitor
{

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static DataMonitor instance = new DataMonitor();

    private DataMonitor()
    {

    }

    public static DataMonitor getInstance()
    {
        return instance;
    }

    /**
     * 上传缓冲时长数据
     *
     * @param videoSize       视频大小，单位：byte
     * @param videoBufferTime 已缓冲的位置
     * @param dpi             视频分辨率
     * @param loadingTime     此次缓冲的总时长，单位：ms
     * @param cloudType       视频类型
     */
    public void reportLoadingTime(final long videoSize, final long videoBufferTime, final String dpi, long loadingTime,
                                  String cloudType)
    {
        // Status 3 is buffering in ReportHelper's code table. loadingTime goes out as "length" in
        // ms.
        ReportHelper.sendStatusReport(videoSize, videoBufferTime, dpi, 3, loadingTime, cloudType);
    }

    /**
     * 上传视频开始播放数据
     *
     * @param videoSize         视频大小，单位：byte
     * @param videoStartPostion 已缓冲的位置
     * @param dpi               视频分辨率
     * @param cloudType         视频类型
     */
    public void reportStart(final long videoSize, final long videoStartPostion, final String dpi, String cloudType)
    {
        // Status 1 is playback start. There is no elapsed time yet, so length is 0.
        ReportHelper.sendStatusReport(videoSize, videoStartPostion, dpi, 1, 0, cloudType);
    }

    /**
     * 上传播放时长数据
     *
     * @param videoSize       视频大小，单位：byte
     * @param videoTotalTime  已缓冲的位置
     * @param dpi             视频分辨率
     * @param playbackTime    此次播放的总时长，单位：ms
     * @param cloudType       视频类型
     */
    public void reportPlayingTime(final long videoSize, final long videoTotalTime, final String dpi,
                                  final long playbackTime, String cloudType)
    {
        // A playback-time report carries no status code. It is sent with tp 1 instead.
        ReportHelper.sendPlaybackReport(videoSize, videoTotalTime, dpi, playbackTime, cloudType);
    }

    /**
     * 上传视频停止播放数据
     *
     * @param totalVideoSize    视频大小，单位：byte
     * @param videoStartPostion 已缓冲的位置
     * @param dpi               视频分辨率
     * @param cloudType         视频类型
     */
    public void reportEnd(long totalVideoSize, long videoStartPostion, String dpi, String cloudType)
    {
        // Status 2 is playback stopped.
        ReportHelper.sendStatusReport(totalVideoSize, videoStartPostion, dpi, 2, 0, cloudType);
    }

    /**
     * 视频播放出错时，上传数据
     *
     * @param videoSize       视频大小，单位：byte
     * @param videoBufferTime 已缓冲的位置
     * @param dpi             视频分辨率
     * @param cloudType       视频类型
     */
    public void reportError(final long videoSize, final long videoBufferTime, final String dpi, String cloudType)
    {
        // Status 4 is playback error.
        ReportHelper.sendStatusReport(videoSize, videoBufferTime, dpi, 4, 0, cloudType);
    }

    /**
     * 在投屏过程中上传数据
     *
     * @param videoSize      视频大小，单位：byte
     * @param videoTotalTime 视频时长
     * @param dpi            视频分辨率
     * @param cloudType      视频类型
     */
    public void reportFlingInfo(final long videoSize, final long videoTotalTime, final String dpi, String cloudType)
    {
        Log.d("DataMonitor", "reportFlingInfo: videoSize=" + videoSize + "  videoTotalTime=" + videoTotalTime + "  dpi="
                + dpi);
        ReportHelper.sendFlingReport(videoSize, videoTotalTime, dpi, cloudType);
    }

    /**
     * 在视频下载之前上传数据
     *
     * @param startSize 下载开始的大小，单位：byte
     * @param cloudType 视频类型
     */
    public void reportDownloadStart(long startSize, String cloudType)
    {
        Log.d("DataMonitor", "reportDownloadStart: startSize=" + startSize);
        // The start report sends 0 as the completed length.
        ReportHelper.sendDownloadReport(startSize, 0, cloudType);
    }

    /**
     * 在视频下载完成之后上传数据
     *
     * @param completedSize 下载完成的字节数
     * @param cloudType     视频类型
     */
    public void reportDownloadCompleted(long completedSize, String cloudType)
    {
        Log.d("DataMonitor", "reportDownloadCompleted: completedSize=" + completedSize);
        // Size and length are the same byte count, both turned into KB. For example, 2048000 bytes
        // gives 2000 and 2000.
        ReportHelper.sendDownloadReport(completedSize, completedSize, cloudType);
    }
}
