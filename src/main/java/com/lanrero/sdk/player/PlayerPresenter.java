/*
 * Connects the player UI, through PlayerCallback, to an ExoPlayerWrapper and to the ResourceBean
 * that describes the current video, its streams, episodes and ad slots. UI commands are forwarded
 * to PlayerControl methods; the names do not match, for example play() calls release() and
 * release() calls resume(). In the other direction it acts as the wrapper's PlayerListener: it
 * forwards states to the UI and passes reset states to a lazily created PlaybackTracker. When
 * playback ends it loads the next episode for series-style resources. Stream lists and the current
 * stream come from the resource's stream beans when the current video has a vcode, and otherwise
 * from the wrapper's resolution tracks.
 */
package com.lanrero.sdk.player;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.lanrero.sdk.advert.AdSlotBean;
import com.lanrero.sdk.monitor.PlaybackTracker;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;
import com.lanrero.sdk.resource.bean.VideoStreamBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * description：视频播放器</p>
 */

public class PlayerPresenter implements PlayerControl.PlayerListener {

    private PlayerControl controller;
    private ResourceBean resource;
    private PlayerCallback player;
    /**
     * Shown until onError replaces it with the wrapper's message.
     */
    private String errorMessage = "播放出现问题";
    private int errorCode;
    /**
     * Last state received through onStateChange.
     */
    private PlayerControl.PlayerState state;
    private PlaybackTracker reporter;

    interface PlayerCallback{

        void onStateChanged(PlayerControl.PlayerState state);

        void onVideoChanged(VideoInfoBean video);

        void onNext();

        void onCompleted();
    }

    /**
     * 获取前贴广告
     */
    private AdSlotBean prerollAd;
    /**
     * 获取暂停广告
     */
    private AdSlotBean pauseAd;
    private AdSlotBean patchAd;
    /**
     * 获取叠层广告
     */
    private AdSlotBean overlayAd;
    /**
     * 播放完成广告
     */
    private AdSlotBean endAd;

    public AdSlotBean getPauseAd() {
        return pauseAd;
    }

    /**
     * A slot without an AdvertisingBean is hidden as null; a missing slot also returns null.
     */
    public AdSlotBean getOverlayAd() {

        if(overlayAd!=null&&overlayAd.getAdvertisingBean()==null){
            return null;
        }
        return overlayAd;
    }

    public AdSlotBean getPrerollAd() {

        if(prerollAd!=null&&prerollAd.getAdvertisingBean()==null){
            return null;
        }
        return prerollAd;
    }

    public AdSlotBean getEndAd() {

        if(endAd==null||endAd.getAdvertisingBean()==null){
            return null;
        }
        return endAd;
    }

    /**
     * getCurrentVideo never returns null, so the result depends on a resource being set with a
     * non-empty stream list.
     */
    public boolean hasStreams(){
        return resource!=null
                && getCurrentVideo() !=null
                && resource.getVideoStreamBeanList() != null
                && resource.getVideoStreamBeanList().size() > 0;
    }

    public PlayerPresenter(Activity context, PlayerCallback callback) {
        player = callback;
        // The wrapper receives this presenter as its listener, so its events come back through the
        // callbacks at the end of this class.
        controller = new ExoPlayerWrapper(context, this);
    }

    public void play() {
        controller.release();
    }

    public void pause() {
        controller.stop();
    }


    public void resume() {
        controller.prepare();
    }

    public void release(){
        controller.resume();
    }


    public void loadVideo(String url) {
        controller.setVideoName(url);
    }

    public void loadVideoWithOptions(String url) {
        controller.setMediaSource(url, new DefaultPlayerOptions());
    }

    /**
     * Each slot is stored by its ad type code, a later slot with the same code replaces an earlier
     * one, and unknown codes are ignored; slots are never cleared, so ones from an earlier
     * resource stay when the new one lacks that code.
     */
    public void setResource(ResourceBean resource) {
        this.resource = resource;
        for (AdSlotBean adSlotBean : resource.getVideoAds()) {
            switch (adSlotBean.getAdType()) {
                case 4:
                    prerollAd = adSlotBean;
                    break;
                case 5:
                    overlayAd = adSlotBean;
                    break;
                case 6:
                    patchAd = adSlotBean;
                    break;
                case 8:
                    endAd = adSlotBean;
                    break;
                case 7:
                    pauseAd = adSlotBean;
                    break;
            }
        }
    }

    public void setPlaybackSpeed(Float speed) {
        controller.setSpeed(speed);
    }

    public List<VideoInfoBean> getVideoList() {
        return resource.getVideoList();
    }

    /**
     * Falls back to a placeholder with an empty name and id -1, so callers never get null.
     */
    public VideoInfoBean getCurrentVideo() {
        if (resource != null && resource.getCurrentVideo() != null) {
            return resource.getCurrentVideo();
        } else {
            VideoInfoBean videoInfoBean = new VideoInfoBean();
            videoInfoBean.setName("");
            videoInfoBean.setId(-1L);
            return videoInfoBean;
        }
    }

    public ResourceBean getResource() {
        return resource;
    }

    public void updateEpisode(VideoInfoBean videoInfoBean) {
        resource.setEpisode(videoInfoBean.getEpisode());
    }

    /**
     * The UI sees loading before the seek is issued; the wrapper then reports seeking itself.
     */
    public void seekTo(long offset) {
        player.onStateChanged(PlayerControl.PlayerState.loading);
        controller.seekTo(offset);
    }

    public Bitmap getSnapshot() {
        return controller.captureFrame();
    }


    /**
     * For a video with a vcode and stream beans, all default flags are cleared and the bean whose
     * name equals the item title is marked and loaded at the same position; when no name matches,
     * or the lists do not apply, the item goes to the wrapper's track override instead.
     */
    public void selectStream(PlayerControl.MediaItem item) {
        if (!TextUtils.isEmpty(resource.getCurrentVideo().getVcode())) {
            if (resource.getVideoStreamBeanList().size() > 0) {
                for (VideoStreamBean ctLinkBean : resource.getVideoStreamBeanList()) {
                    ctLinkBean.setDefault_play(false);
                }

                for (VideoStreamBean ctLinkBean : resource.getVideoStreamBeanList()) {
                    if (ctLinkBean.getName().equals(item.getTitle())) {
                        ctLinkBean.setDefault_play(true);

                        // Read before loadVideo rebuilds the player: switching from "720P" at 42 s
                        // reads 42000, loads the new URL and seeks back to 42000.
                        long mLastPosition = controller.getDuration();
                        loadVideo(ctLinkBean.getUrl());
                        controller.seekTo(mLastPosition);
                        return;
                    }
                }
            }
        }
        controller.setMediaItem(item);
    }



    public PlayerControl getPlayer() {
        return controller;
    }


    /**
     * The cast holds because the constructor always creates an ExoPlayerWrapper.
     */
    public ExoPlayerWrapper getWrapper() {
        return (ExoPlayerWrapper)getPlayer();

    }


    public long getDuration() {

        if (controller.getDuration() > -1) {
            return controller.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Clamps negative values such as an unknown duration to 0.
     */
    public long getBufferedPosition() {
        if (controller.getBufferedPosition() > 0) {
            return controller.getBufferedPosition();
        } else {
            return 0;
        }

    }

    public long getCurrentPosition() {

        return controller.getPosition();
    }

    public boolean isPlaying() {
        return controller.isPlaying();
    }

    /**
     * Three outcomes: stream beans mapped to items with width in index and height in count; the
     * wrapper's track list when the video has a vcode but no beans; or an empty list when there is
     * no vcode.
     */
    public List<PlayerControl.MediaItem> getStreamOptions() {
        if(resource != null
                && resource.getCurrentVideo() != null
                && !TextUtils.isEmpty(resource.getCurrentVideo().getVcode())){
            List<PlayerControl.MediaItem> playItems = new ArrayList<>();
            if (resource.getVideoStreamBeanList().size() > 0) {
                for (VideoStreamBean ctLinkBean : resource.getVideoStreamBeanList()) {
                    PlayerControl.MediaItem mediaItem = new PlayerControl.MediaItem();
                    mediaItem.setTitle(ctLinkBean.getName());
                    mediaItem.setIndex(ctLinkBean.getWidth());
                    mediaItem.setCount(ctLinkBean.getHeight());
                    mediaItem.setBitrate(ctLinkBean.getBr());
                    playItems.add(mediaItem);
                }
            } else {
                return controller.getPlaylist();
            }
            return playItems;
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Returns the bean flagged default_play, so it reflects the last selectStream match; otherwise
     * the wrapper's current video format.
     */
    public PlayerControl.MediaItem getCurrentStream() {
        if(resource != null
                && resource.getCurrentVideo() != null
                && !TextUtils.isEmpty(resource.getCurrentVideo().getVcode())) {

            if (resource.getVideoStreamBeanList().size() > 0) {
                for (VideoStreamBean ctLinkBean : resource.getVideoStreamBeanList()) {
                    if(ctLinkBean.isDefault_play()){
                        PlayerControl.MediaItem mediaItem = new PlayerControl.MediaItem();
                        mediaItem.setTitle(ctLinkBean.getName());
                        mediaItem.setIndex(ctLinkBean.getWidth());
                        mediaItem.setCount(ctLinkBean.getHeight());
                        mediaItem.setBitrate(ctLinkBean.getBr());
                        return mediaItem;
                    }
                }

            }
        }
        return controller.getCurrentItem();



    }

    public String getErrorMessage() {
        return errorMessage;
    }


    public View getView() {
        return controller.getVideoView();
    }

    @Override
    public void onStateChange(PlayerControl.PlayerState newState) {
        state = newState;
        player.onStateChanged(state);
    }

    /**
     * Matches the current stream by title first, then by width; for example a "720P" item matches
     * the bean named "720P", or else one whose width equals the item's index. Returns 0 when there
     * are no beans or no match.
     */
    public long getCurrentStreamSize() {
        PlayerControl.MediaItem currentStream = getCurrentStream();
        List<VideoStreamBean> videoStreamBeanList = getResource().getVideoStreamBeanList();
        if (videoStreamBeanList==null){
            return 0;
        }
        for (VideoStreamBean videoStreamBean : videoStreamBeanList) {
            if (videoStreamBean.getName().equals(currentStream.getTitle())) {
                return videoStreamBean.getSize();
            }
        }

        for (VideoStreamBean videoStreamBean : videoStreamBeanList) {
            if (videoStreamBean.getWidth()==currentStream.getIndex()) {
                return videoStreamBean.getSize();
            }
        }
        return 0;
    }

    /**
     * Uses the same title-then-width matching and formats the bean's height, so height 1080 gives
     * "1080P"; it returns an empty string on no match.
     */
    public String getCurrentResolution(){
        PlayerControl.MediaItem currentStream = getCurrentStream();
        List<VideoStreamBean> videoStreamBeanList = getResource().getVideoStreamBeanList();

        for (VideoStreamBean videoStreamBean : videoStreamBeanList) {
            if (videoStreamBean.getName().equals(currentStream.getTitle())) {
                return videoStreamBean.getHeight() + "P";
            }
        }

        for (VideoStreamBean videoStreamBean : videoStreamBeanList) {
            if (videoStreamBean.getWidth()==currentStream.getIndex() ) {
                return videoStreamBean.getHeight() + "P";
            }
        }

        return "";
    }

    @Override
    public void onError(int code, String message) {
        errorCode = code;
        errorMessage = message;

        player.onStateChanged(PlayerControl.PlayerState.error);
    }

    /**
     * The wrapper calls this when playback ends. For TV- or arts-style resources with a following
     * entry, the next video loads in place; for example with three entries and the current at
     * index 1, index 2 loads, but at index 2 onNext is called. indexOf returns -1 for a video not
     * in the list, which selects entry 0.
     */
    @Override
    public void onPrepared() {
        int indexOfVideo = getVideoList().indexOf(getCurrentVideo());
        if ((resource.isTVStyle() || resource.isArtsStyle()) && getVideoList().size() > indexOfVideo + 1){

            VideoInfoBean videoInfoBean = getVideoList().get(indexOfVideo + 1);
            // Loads the next entry's real URL, then records its episode on the resource before the
            // UI is told about the change.
            controller.setVideoName(videoInfoBean.getRealVideoUrl());
            updateEpisode(videoInfoBean);
            player.onVideoChanged(videoInfoBean);
            return;
        }
        player.onNext();
    }

    /**
     * Fired by the wrapper at the first READY after tracks change.
     */
    @Override
    public void onCompletion() {
        player.onCompleted();
    }


    @Override
    public void onStateReset(PlayerControl.PlayerState newState) {
        // Reset states are tracked only after a resource is set and the wrapper reports a non-zero
        // position; the tracker is created once and reused.
        if(resource!=null&&getDuration()!=0){
            if(reporter==null){
                reporter = new PlaybackTracker(this);
            }
            reporter.onStateChanged(newState);
        }
    }


}
