/*
 * Wraps a SimpleExoPlayer behind the PlayerControl interface and reports its events to a
 * PlayerListener as PlayerState changes. The constructor inflates a PlayerView without controls
 * and builds a first player. setMediaSource and setVideoName each release that player, build a new
 * one and load a URL whose media type picks the matching ExoPlayer source factory. exoListener
 * turns ExoPlayer callbacks into loading, playing, paused, end and error states. On every state
 * change it also rebuilds the list of selectable video resolutions, which setMediaItem later turns
 * into a track-selector override. Most control methods depend on exoPlayer being non-null, so
 * resume(), which releases and nulls it, must be followed by a new load before playback calls are
 * made.
 */
package com.lanrero.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.sdk.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class ExoPlayerWrapper implements PlayerControl{
    /**
     * Receives every state, error, completion and end event; supplied once in the constructor.
     */
    private PlayerControl.PlayerListener callback;
    private SimpleExoPlayer exoPlayer;
    private MediaSource mediaSource;
    /**
     * Replaced with each new player in initPlayer and nulled on release; updateTracks and
     * setMediaItem read it, so they need a built player.
     */
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackParameters;
    /**
     * Written by updateTracks and read by setMediaItem, so quality selection sees the groups found
     * at the last state change.
     */
    private TrackGroupArray trackGroups;
    private DefaultTrackSelector.SelectionOverride selectionOverride;
    /**
     * Holds a renderer index, not a group index: updateTracks stores the video renderer's position
     * and setMediaItem passes it as the renderer index to the selector parameters.
     */
    private int selectedGroupIndex = C.INDEX_UNSET;
    /**
     * Set when tracks change and cleared at the next READY state, where it restores playWhenReady
     * and fires onCompletion once.
     */
    private boolean needsPlayRestore = false;
    private String userAgent;
    private List<MediaItem> tracks;
    private PlayerView playerView;
    private Context context;
    /**
     * loadUrl seeks here after prepare whenever the value is positive, so with 1000 every load
     * starts one second in.
     */
    private long startPositionMs = 1000;//播放从第几秒开始
    private DefaultHttpDataSourceFactory dataSourceFactory;
    private String url;
    /**
     * -1 marks "not yet known"; it is reset for each new player and filled from the first video
     * size report.
     */
    private float videoAspectRatio = -1;

    public ExoPlayerWrapper(Context context, PlayerControl.PlayerListener callback) {
        this.callback = callback;
        this.context = context;
        tracks = new ArrayList<>();
        // Inflated without a parent, so the PlayerView is free for the caller to attach via
        // getVideoView.
        @SuppressLint("InflateParams") View playView =
                LayoutInflater.from(context).inflate(R.layout.custom_play_view, null);
        playerView = playView.findViewById(R.id.player_view);
        playerView.setUseController(false);
        playerView.setControllerVisibilityListener(null);
        playerView.setErrorMessageProvider(null);
        playerView.requestFocus();
        userAgent = Util.getUserAgent(context, "mediasdk");
        // Passing null selects a DefaultLoadControl inside initPlayer.
        initPlayer((LoadControl)null);
        // Reported before any URL is loaded, so the listener shows loading from construction on.
        callback.onStateChange(PlayerState.loading);
    }

    /**
     * 初始化播放器，关联播放view
     */
    private void initPlayer(LoadControl extractorsFactory) {
        // Does nothing while a player exists, which is why setMediaSource and setVideoName release
        // first: otherwise a new LoadControl would never take effect.
        if (exoPlayer == null) {
            trackParameters = new DefaultTrackSelector.ParametersBuilder().build();
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // The second argument is DefaultRenderersFactory's extension-renderer mode.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, 2);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            trackSelector.setParameters(trackParameters);
            trackGroups = null;

            if(extractorsFactory!=null) {
                exoPlayer =
                        new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(extractorsFactory).build();
            } else {
                exoPlayer =
                        new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).build();
            }
            // Only the first onVideoSizeChanged sets the ratio, so later size reports from quality
            // switches leave it unchanged; for example 1920x1080 stores 1920/1080 ≈ 1.78 for
            // restoreVideoSize.
            videoAspectRatio = -1;
            exoPlayer.addListener(exoListener);
            exoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
            exoPlayer.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    if (videoAspectRatio == -1) {
                        videoAspectRatio = (float) width / height;
                    }
                }
            });
            // Binds the new player to the same PlayerView, so the view returned earlier by
            // getVideoView shows the rebuilt player.
            playerView.setPlayer(exoPlayer);
        }
    }

    /**
     * A BaseActivity context reports its own paused flag; any other context counts as foreground,
     * so playback then starts automatically.
     */
    private boolean isInBackground() {

        if (context instanceof BaseActivity) {
            return ((BaseActivity)context).isPaused();
        } else {
            return false;
        }

    }

    @Override
    public void play() {
        exoPlayer.stop(false);
    }

    @Override
    public void pause() {
        exoPlayer.stop();
    }

    /**
     * Runs on every player state change: it finds the first renderer whose type is video and that
     * has track groups, then lists one MediaItem per format in that renderer's groups.
     */
    private void updateTracks() {
        if (exoPlayer == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
             int trackType = exoPlayer.getRendererType(i);
                if (trackType == C.TRACK_TYPE_VIDEO) {
                    selectedGroupIndex = i;
                    break;
                }
            }
        }
        tracks.clear();
        // Each MediaItem stores width in index and height in count, the same pair setMediaItem
        // matches on; for example a 1280x720 format becomes the item titled "720P", and height
        // 2160 becomes "4K".
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);

            for (int j = 0; j < trackGroup.length; j++) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setIndex(trackGroup.getFormat(j).width);
                mediaItem.setCount(trackGroup.getFormat(j).height);
                if (trackGroup.getFormat(j).height == 2160) {
                    mediaItem.setTitle("4K");
                } else {
                    mediaItem.setTitle(String.valueOf(trackGroup.getFormat(j).height)+"P");
                }

                tracks.add(mediaItem);
            }
        }
    }

    @Override
    public void setMediaSource(String videoUrl, LoadControl extractorsFactory) {
        releasePlayer();
        initPlayer(extractorsFactory);
        loadUrl(videoUrl);

    }

    @Override
    public String getVideoName(){
        return url;
    }

    /**
     * A null URL becomes an empty string, so url is never null and Uri.parse always gets a value.
     */
    private void loadUrl(String videoUrl) {
        if (videoUrl == null) {
            videoUrl = "";
        }
        url = videoUrl;
        // Loading is reported even when no player exists, before the null check.
        callback.onStateChange(PlayerState.loading);
        if (exoPlayer != null) {
            Uri uri = Uri.parse(videoUrl);
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            // A new factory per load, carrying a fixed Referer header on every HTTP request this
            // source makes.
            dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);

            //这里就可以设置需要的http-header了
            dataSourceFactory.getDefaultRequestProperties().set("Referer","http://player.media.example");
            // inferMediaType picks the source: HLS gets HlsMediaSource, DASH and SmoothStreaming
            // go through DefaultMediaSourceFactory, and other content types use
            // ProgressiveMediaSource.
            int inferType = inferMediaType(uri);
                Log.d("CTMediaConverter", "setUrl: url = " + videoUrl);
                Log.d("CTMediaConverter", "setUrl: type = " + inferType);
                switch (inferType) {
                    case C.TYPE_DASH:
                        mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));

                        break;
                    case C.TYPE_HLS:
                        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

                        break;
                    case C.TYPE_SS:
                        mediaSource = new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
                        break;
                    case C.TYPE_OTHER:
                        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                        break;
                }
                exoPlayer.prepare(mediaSource);
                // Playback starts only when the hosting activity is not paused; otherwise the
                // player prepares and waits.
                exoPlayer.setPlayWhenReady(!isInBackground());
                if(startPositionMs>0){
                    exoPlayer.seekTo(startPositionMs);

                }


        }
    }

    @Override
    public void setVideoName(String videoName){
        releasePlayer();
        initPlayer((LoadControl)null);
        loadUrl(videoName);
    }

    @Override
    public void setSpeed(Float speed){
        if(exoPlayer!=null) {
            // The second argument is pitch, kept at 1 so speed changes leave pitch unchanged.
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1);
            exoPlayer.setPlaybackParameters(playbackParameters);
        }
    }

    /**推测媒体文件类型*/
    public int inferMediaType(Uri uri) {
        // The path is lowercased first, so any capitalisation of ".m3u8" is treated as HLS; all
        // other URLs are typed by ExoPlayer's Util.inferContentType from their extension.
        String path = uri.toString().toLowerCase(java.util.Locale.US);
        int inferType;
        if(path.endsWith(".m3u8")||path.endsWith(".M3u8")||path.endsWith(".m3U8")||path.endsWith(".M3U8") ){
            inferType = C.TYPE_HLS;
        }else{
            inferType = Util.inferContentType(uri);
        }
        return inferType;
    }

    /**
     * Sets playWhenReady to true; PlayerPresenter.play() reaches playback through this method.
     */
    @Override
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Sets playWhenReady to false; PlayerPresenter.pause() calls this.
     */
    @Override
    public void stop() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Reports playWhenReady, meaning the request to play, so it is also true while buffering.
     */
    @Override
    public boolean isPlaying() {
        if (exoPlayer != null) {
            return exoPlayer.getPlayWhenReady();
        }

        return false;
    }

    /**
     * Reports paused to the tracker when playing, then stop(true) resets the player's position and
     * media; PlayerPresenter.resume() calls this.
     */
    @Override
    public void prepare() {
        if (isPlaying()) {
            callback.onStateReset(PlayerState.paused);
        }
        exoPlayer.stop(true);


    }

    @Override
    public void seekTo(long time) {
        exoPlayer.seekTo(time);
        // Reported right after the seek is issued; onSeekProcessed later reports loading, and the
        // following READY reports playing or paused.
        callback.onStateChange(PlayerState.seeking);
    }

    /**
     * Seeks without reporting the seeking state.
     */
    @Override
    public void setLastPosition(long time) {
        exoPlayer.seekTo(time);
    }

    /**
     * 选择清晰度
     * @param mediaItem
     */
    @Override
    public void setMediaItem(MediaItem mediaItem) {
        int selectedGroupIndex = -1;
        int selectedTrackIndex = -1;
        // These locals shadow the fields. After the loops they hold the group and the index of the
        // last format whose width and height match, or -1 if none match; then no override is set.
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                if (trackGroup.getFormat(j).width == mediaItem.getIndex() &&
                        trackGroup.getFormat(j).height == mediaItem.getCount()) {
                    selectedGroupIndex = i;
                    selectedTrackIndex = j;
                }
            }
        }
        selectionOverride = selectedTrackIndex == -1 ? null : new DefaultTrackSelector.SelectionOverride(selectedGroupIndex,
                selectedTrackIndex);

        // The video renderer found by updateTracks is enabled, then either the chosen override is
        // set or all overrides for it are cleared, which returns selection to the adaptive
        // default.
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
        parameters.setRendererDisabled(this.selectedGroupIndex, false);
        if (selectionOverride != null) {
            parameters.setSelectionOverride(this.selectedGroupIndex, trackGroups, selectionOverride);
        } else {
            parameters.clearSelectionOverrides(this.selectedGroupIndex);
        }
        trackSelector.setParameters(parameters);

    }

    @Override
    public long getDuration() {
        // Returns the current playback position in milliseconds, or 0 until playback has moved
        // past the start; PlayerPresenter.selectStream uses this value to resume at the same
        // place.
        if (exoPlayer != null && exoPlayer.getCurrentPosition() > 0L) {
            return exoPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 当前播放进度（毫秒）
     */
    @Override
    public long getPosition() {
        // Returns ExoPlayer's buffered position.
        return exoPlayer.getBufferedPosition();
    }

    /**
     * 当前缓冲进度
     */
    @Override
    public long getBufferedPosition() {
        // Returns ExoPlayer's duration, which is C.TIME_UNSET (negative) while unknown;
        // PlayerPresenter.getBufferedPosition clamps such values to 0.
        if (exoPlayer != null) {
            return exoPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public List<MediaItem> getPlaylist() {
        // Returns the live list that updateTracks clears and refills, not a copy.
        return tracks;
    }

    @Override
    public MediaItem getCurrentItem() {
        // With no video format yet, an empty MediaItem with unset title and size is returned
        // rather than null.
        MediaItem mediaItem = new MediaItem();
        if (exoPlayer.getVideoFormat() != null) {
            mediaItem.setIndex(exoPlayer.getVideoFormat().width);
            mediaItem.setCount(exoPlayer.getVideoFormat().height);
            if (exoPlayer.getVideoFormat().height == 2160) {
                mediaItem.setTitle("4K");
            } else {
                mediaItem.setTitle(String.valueOf(exoPlayer.getVideoFormat().height)+"P");
            }
        }
        return mediaItem;
    }

    @Override
    public View getVideoView() {
        return playerView;
    }

    /**
     * 截图
     * 只能是TextureView方式播放视频，才可以进行截屏操作
     */
    @Override
    public Bitmap captureFrame() {
        // The cast requires a TextureView surface in the layout.
        TextureView textureView = (TextureView) playerView.getVideoSurfaceView();
        return textureView.getBitmap();
    }

    @Override
    public void resume() {
        // Fully releases the player and clears overlay views; playerView stays, and a later
        // setMediaSource or setVideoName builds a new player into it.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            mediaSource = null;
            trackSelector = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * 对外监听
     */
    private Player.EventListener exoListener =  new Player.EventListener() {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Flags the next READY state to restore playWhenReady and fire onCompletion once.
            needsPlayRestore = true;
            callback.onStateChange(PlayerState.loading);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Loading is reported only while the player is not READY, so background loading during
            // playback does not interrupt the shown state.
            if (isLoading && exoPlayer.getPlaybackState() != Player.STATE_READY) {
                callback.onStateChange(PlayerState.loading);
                callback.onStateReset(PlayerState.loading);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d("CTMediaConverter", "onPlayerStateChanged" + playbackState);
            // The resolution list is rebuilt on every state change, so it follows whatever tracks
            // the current media exposes.
            updateTracks();
            switch (playbackState) {
                case Player.STATE_IDLE:

                    break;
                case Player.STATE_BUFFERING:
                    //缓冲状态，等待开始
                    callback.onStateChange(PlayerState.loading);
                    callback.onStateReset(PlayerState.loading);
                    break;
                case Player.STATE_READY:

                        // READY maps to playing or paused by playWhenReady, and each state goes to
                        // both onStateChange and onStateReset.
                        if (playWhenReady) {

                            callback.onStateChange(PlayerState.playing);
                            callback.onStateReset(PlayerState.playing);
                        } else {

                            callback.onStateChange(PlayerState.paused);
                            callback.onStateReset(PlayerState.paused);

                        }
                        if (needsPlayRestore) {
                            // Playback resumes only when the host is in the foreground, matching
                            // the rule used in loadUrl.
                            exoPlayer.setPlayWhenReady(!isInBackground());
                            needsPlayRestore = false;
                            callback.onCompletion();
                        }

                    break;
                case Player.STATE_ENDED:
                    Log.d("CTMediaConverter", "onPlayerStateChanged: STATE_ENDED");
                    // The end of playback is reported through onPrepared, which PlayerPresenter
                    // uses to advance to the next episode, then end goes to onStateReset.
                    callback.onPrepared();
                    callback.onStateReset(PlayerState.end);
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d("CTMediaConverter", "onRepeatModeChanged" + repeatMode);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Default message for error types the switch does not list; the known types replace
            // it, and the listener always receives code -1.
            String msg = "播放出错，请重试。";
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    msg = "数据源有问题";
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    msg = "播放器出错";
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    msg = "未知错误";
                    break;
            }

            callback.onError(-1,msg);
            callback.onStateChange(PlayerState.error);
            callback.onStateReset(PlayerState.error);
        }

        @Override
        public void onSeekProcessed() {
            callback.onStateChange(PlayerState.loading);
        }
    };

    /**
     * Reports paused to the tracker when playback was requested, then drops the player, source and
     * selector so initPlayer will build new ones.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            if (isPlaying()) {
                callback.onStateReset(PlayerState.paused);
            }

            exoPlayer.release();
            exoPlayer = null;
            mediaSource = null;
            trackSelector = null;
        }
    }


    /**
     * Uses the first recorded aspect ratio when one is known; otherwise falls back to fitting the
     * video in the view.
     */
    public void restoreVideoSize(){
        if (videoAspectRatio > 0) {
            setAspectRatio2(videoAspectRatio);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    public void setFillScreen(){
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }

    public void setAspectRatio2(float aspectRatio) {
        // The ratio is applied only when a surface exists and its parent is an
        // AspectRatioFrameLayout; otherwise the call does nothing.
        View surfaceView = playerView.getVideoSurfaceView();
        if (surfaceView == null) {
            return;
        }
        ViewParent parent = surfaceView.getParent();
        if (parent instanceof AspectRatioFrameLayout) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            ((AspectRatioFrameLayout) parent).setAspectRatio(aspectRatio);
        }
    }
}
