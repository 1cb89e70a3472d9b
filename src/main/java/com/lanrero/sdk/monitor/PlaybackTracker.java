/*
 * Turns player state changes into DataMonitor reports and times how long the player stays loading
 * or playing. onStateChanged is the only entry point. It keeps the current state and the time that
 * state began, and reports a start on the first change after idle. When a loading or playing state
 * is left, it reports how long that state lasted. On paused, end or error it sends a final report
 * and returns to idle. Report values are read from the PlayerPresenter at the moment each report
 * is made.
 */
package com.lanrero.sdk.monitor;

import com.lanrero.sdk.player.PlayerControl.PlayerState;
import com.lanrero.sdk.player.PlayerPresenter;

/**
 * 监听播放状态，并上报数据
 */
public class PlaybackTracker
{

    private PlayerState state = PlayerState.init;
    private long stateChangedAt = 0;
    private DataMonitor monitor;
    private PlayerPresenter player;

    public PlaybackTracker(PlayerPresenter player)
    {
        this.monitor = DataMonitor.getInstance();
        this.player = player;
    }

    /**
     * Idle means no session is open: init state with no start time, as after construction or
     * reset.
     */
    private boolean isIdle()
    {
        return state == PlayerState.init && stateChangedAt == 0;
    }

    private void reset()
    {
        state = PlayerState.init;
        stateChangedAt = 0;
    }

    public void onStateChanged(PlayerState newState)
    {
        // The first state of a session is adopted whatever it is, and no duration is reported for
        // it.
        if (isIdle())
        {
            stateChangedAt = System.currentTimeMillis();
            this.state = newState;
            reportStart();
            return;
        }

        if (state == newState)
        {
            return;
        }

        long oldStateBeginTime = stateChangedAt;
        if (state == PlayerState.loading)
        {
            // Example: loading entered at 1000 ms and left at 3500 ms reports a loading time of
            // 2500 ms.
            reportLoadingTime(oldStateBeginTime);
        }
        else if (state == PlayerState.playing)
        {
            reportPlayingTime(oldStateBeginTime);
        }

        // Paused, end and error close the session without storing the new state, so the next
        // change opens a new session and reports a start again.
        if (newState == PlayerState.paused)
        {
            reportEnd();
            reset();
            return;
        }
        else if (newState == PlayerState.end)
        {
            reportEnd();
            reset();
            return;
        }
        else if (newState == PlayerState.error)
        {
            reportError();
            reset();
            return;
        }

        this.state = newState;
        this.stateChangedAt = System.currentTimeMillis();
    }

    //===============================================================================
    //===============================private methods=================================
    //===============================================================================

    // 获得当前播放视频类型
    private String getCloudType()
    {
        return player.getCurrentVideo().getCloudtype();
    }

    private void reportLoadingTime(long startTime)
    {
        monitor.reportLoadingTime(player.getCurrentStreamSize(), player.getBufferedPosition(),
                player.getCurrentResolution(), System.currentTimeMillis() - startTime, getCloudType());
    }

    private void reportPlayingTime(long startTime)
    {
        monitor.reportPlayingTime(player.getCurrentStreamSize(), player.getBufferedPosition(),
                player.getCurrentResolution(), System.currentTimeMillis() - startTime, getCloudType());
    }

    private void reportStart()
    {
        monitor.reportStart(player.getCurrentStreamSize(), player.getBufferedPosition(), player.getCurrentResolution(),
                getCloudType());
    }

    private void reportEnd()
    {
        // Extra playing time is sent only when the current position is past the duration;
        // otherwise only the end report goes out.
        long count = player.getCurrentPosition() - player.getDuration();
        if (count > 0)
        {
            monitor.reportPlayingTime(player.getCurrentStreamSize(), player.getBufferedPosition(),
                    player.getCurrentResolution(), count, getCloudType());
        }
        monitor.reportEnd(player.getCurrentStreamSize(), player.getBufferedPosition(), player.getCurrentResolution(),
                getCloudType());
    }

    private void reportError()
    {
        monitor.reportError(player.getCurrentStreamSize(), player.getBufferedPosition(), player.getCurrentResolution(),
                getCloudType());
    }

}
