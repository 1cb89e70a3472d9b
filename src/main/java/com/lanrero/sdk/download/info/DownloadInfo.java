/*
 * Holds the state of one download, with its status kept as the name of a DownloadStatus constant
 * so it can be stored as text. getDownloadStatus turns that name back into the enum, and
 * isFinished combines it with the separate finished flag. copyFrom refreshes an existing record
 * from another one while keeping its own url.
 */
package com.lanrero.sdk.download.info;

public class DownloadInfo
{
    public enum DownloadStatus
    {
        Default,                //初始默认
        Terminated,             //下载完成
        Pausing,                //暂停
        Waiting,                //等待下载
        Downloading;            //下载中
    }
    private boolean  finished;      //下载完成
    private String url;
    private int    progress;        //下载进度
    private String title;           //片名
    private String quality;         //清晰度
    private int    segmentCount;    //片段数
    /**
     * Expected to hold a DownloadStatus name such as Downloading; getDownloadStatus and isFinished
     * dereference it, so it must be set before either is called.
     */
    private String status;          //下载状态 DownloadStatus
    private long downloaded;     //已下载长度
    private long totalSize;      //总长度

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    public void setProgress(int progress)
    {
        this.progress = progress;
    }
    public void setQuality(String quality)
    {
        this.quality = quality;
    }
    public void setSegmentCount(int segmentCount)
    {
        this.segmentCount = segmentCount;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public void setDownloaded(long downloaded)
    {
        this.downloaded = downloaded;
    }
    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }


    public long getTotalSize()
    {
        return totalSize;
    }
    public long getDownloaded()
    {
        return downloaded;
    }
    public String getStatus()
    {
        return status;
    }
    public int getSegmentCount()
    {
        return segmentCount;
    }
    public String getQuality()
    {
        return quality;
    }
    public int getProgress()
    {
        return progress;
    }
    public String getUrl()
    {
        return url;
    }

    public DownloadStatus getDownloadStatus()
    {
        // Names are compared exactly, case included; any other text, such as a stored Default,
        // falls through to Default.
        if(status.equals(DownloadStatus.Downloading.toString()))
            return DownloadStatus.Downloading;
        else  if(status.equals(DownloadStatus.Terminated.toString()))
            return DownloadStatus.Terminated;
        else  if(status.equals(DownloadStatus.Pausing.toString()))
            return DownloadStatus.Pausing;
        else  if(status.equals(DownloadStatus.Waiting.toString()))
            return DownloadStatus.Waiting;

        return DownloadStatus.Default;
    }
    public boolean isFinished()
    {
        // A download counts as finished when either the flag is set or the status is Terminated,
        // so the two need not be kept in step.
        return finished||status.equals(DownloadStatus.Terminated.toString());
    }

    // 复制除url以外的所有字段
    public void copyFrom(DownloadInfo info)
    {
        finished = info.finished;
        progress = info.progress;
        title = info.title;
        quality = info.quality;
        segmentCount = info.segmentCount;
        status = info.status;
        downloaded = info.downloaded;
        totalSize = info.totalSize;
    }

}
