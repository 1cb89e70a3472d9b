/*
 * Fetches danmaku from the server in 20-second windows and hands each parsed batch to the
 * listener. The offset field records the second at which the next window should start. Callers
 * call loadDanmaku repeatedly with the playback position. release detaches the listener, so
 * responses that arrive later are dropped.
 */
package com.lanrero.sdk.player.danmaku;

import com.lanrero.framework.http.HttpCallback;
import com.lanrero.framework.http.HttpExecutor;
import com.lanrero.framework.request.RequestParams;
import com.lanrero.framework.response.HttpResponse;
import com.lanrero.framework.util.JsonUtil;
import com.lanrero.sdk.analytics.ApiEndpoint;

import java.util.List;

public class DanmakuLoader extends HttpExecutor {

    /**
     * Kept in seconds. An anchored load sets it from startSecond, and each successful response
     * sets it from end_offset.
     */
    private int offset;
    private DanmakuListener listener;

    public DanmakuLoader() {
        offset = 0;
    }

    public void setListener(DanmakuListener listener) {
        this.listener = listener;
    }

    // 加载从 startSecond 开始的弹幕信息
    public void loadDanmaku(final long videoEpisodeId, long startSecond, boolean anchor) {
        if (listener == null) {
            return;
        }
        if (anchor) {
            this.offset = (int) startSecond;
        }
        // A fetch happens only on an anchored load or when playback is within 10 seconds of the
        // loaded end. With offset 40 and startSecond 32 the gap is 8, so it loads from 40. With
        // startSecond 25 the gap is 15, so it skips.
        if (anchor || this.offset - startSecond <= 10) {
            RequestParams params = new RequestParams();
            params.add("video_episode_id", videoEpisodeId);
            params.add("offset", this.offset);
            params.add("duration", 20);
            params.add("limit", 500);
            execute(ApiEndpoint.GetDanmu, params, new HttpCallback() {
                @Override
                public void onResult(HttpResponse response) {
                    if (response.isSuccess()) {
                        // Offset is advanced before the listener is notified, so the next
                        // loadDanmaku call compares against the end of this batch.
                        offset = JsonUtil.getIntFromJson("end_offset", response.getData());
                        String arrayStr = JsonUtil.getStringFromJson("list", response.getData());
                        List<Danmaku> danmakuList = JsonUtil.parseJsonList(arrayStr, Danmaku.class);
                        if (listener != null) {
                            listener.addDanmaku(videoEpisodeId, danmakuList);
                        }
                    }
                }
            });
        }
    }

    public void release() {
        listener = null;
        offset = 0;
    }

    public interface DanmakuListener {
        void addDanmaku(long episodeId, List<Danmaku> danmakuList);
    }
}
