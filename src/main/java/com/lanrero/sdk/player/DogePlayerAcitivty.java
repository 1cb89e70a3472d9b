/*
 * Opens a full-screen landscape player for one downloaded item, driving the third-party DogePlayer
 * view rather than the ExoPlayer wrapper. launch packs four DownloadInfo values into intent
 * extras, and onCreate reads them back under the same keys to configure and start the view's media
 * player. A listener closes the activity when playback completes or full screen is left, and
 * switches to full screen when playback starts. The lifecycle and back-key callbacks are forwarded
 * to DogeManager so the library can track this activity.
 */
package com.lanrero.sdk.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.download.info.DownloadInfo;
import com.elvetro.support.DogeManager;
import com.elvetro.support.DogeMediaPlayer;
import com.elvetro.support.DogePlayer;
import com.elvetro.support.MediaPlayerListener;

import java.util.List;

public class DogePlayerAcitivty extends TopBarActivity {

    private DogePlayer player;

    /**
     * Taken from the view in onCreate and used by the anonymous listener, so it is only valid
     * after onCreate has run.
     */
    DogeMediaPlayer mediaPlayer;

    /**
     * Shared by launch and onCreate; an extra written under one key must be read back under the
     * same key.
     */
    private static String userIdKey = "user_id";
    private static String videoCodeKey = "video_code";
    private static String videoNameKey = "video_name";
    private static String videoTypeKey = "video_type";

    /**
     * The intent carries only these four values, so a caller with only a DownloadInfo can start
     * playback without building an intent itself.
     */
    public static void launch(Activity activity, DownloadInfo downloadInfo) {
        Intent intent = new Intent(activity, DogePlayerAcitivty.class);
        intent.putExtra(userIdKey, downloadInfo.getProgress());
        intent.putExtra(videoCodeKey, downloadInfo.getQuality());
        intent.putExtra(videoNameKey, downloadInfo.getUrl());
        intent.putExtra(videoTypeKey, downloadInfo.getSegmentCount());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.qf_video_player_activity);
        player = findViewById(R.id.dp_video_player);
        // Falls back to -1 when the extra is missing, and the video type falls back to 1, so a
        // bare intent still reaches setSources and setConfig.
        int userId = getIntent().getIntExtra(userIdKey, -1);
        String videoCode = getIntent().getStringExtra(videoCodeKey);
        String videoName = getIntent().getStringExtra(videoNameKey);
        int videoType = getIntent().getIntExtra(videoTypeKey,1);
        mediaPlayer = player.getMediaPlayer();
        // Sources and every setConfig call are applied before Init(), so the player starts with
        // this whole configuration.
        mediaPlayer.setSources(userId, videoCode);
        mediaPlayer.setConfig(5,String.valueOf(videoType));
        mediaPlayer.setConfig(7, true);
        mediaPlayer.setConfig(4, true);
        mediaPlayer.setConfig(3, videoName);

        mediaPlayer.Init();
        // Landscape is requested after Init, so playback is laid out sideways from the first
        // frame.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mediaPlayer.addOnVideoViewStateChangeListener(new MediaPlayerListener() {
            @Override
            public void onCompletion() {
                // The activity lives only as long as one playback and closes itself when it ends.
                DogePlayerAcitivty.this.finish();
            }

            @Override
            public void onStart() {
                // Full screen is entered as soon as playback starts, so the activity itself never
                // shows a windowed player.
                mediaPlayer.startFullScreen();
            }

            @Override
            public void onBuffered() {

            }

            @Override
            public void onSetConfig(int Key, String value) {

            }

            @Override
            public void onSetConfig(int Key, boolean value) {

            }

            @Override
            public void onStoryboard(List<Bitmap> bitmaps, int a, int b) {

            }

            @Override
            public void onThumb(Bitmap bitmap) {

            }

            @Override
            public void onPlayercfg(String cfg) {

            }

            @Override
            public void onScreenShot(Bitmap bitmap) {

            }

            @Override
            public void onError(int what) {

            }

            @Override
            public void onFullScreen(boolean fullScreenStartOrExit) {
                // Only exit from full screen is handled: the view is hidden first, then the
                // activity closes, so leaving full screen counts as leaving the player.
                if(!fullScreenStartOrExit){
                    player.setVisibility(View.GONE);
                    DogePlayerAcitivty.this.finish();
                }
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPreparing() {

            }

            @Override
            public void onPlayerInfo(int what, String arg1) {

            }

            @Override
            public void onVideoInfo(int what, String arg1) {

            }

            @Override
            public void onPlayerSizeChanged(int[] size) {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onBuffering() {

            }
        });
    }

    /**
     * Only delegates to super; all setup is done in the single-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle step is forwarded to DogeManager after the framework's own handling, with
        // this activity as the argument.
        DogeManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DogeManager.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DogeManager.onDestroy(this);
    }

    @Override
    public void onBackPressed() {
        // DogeManager gets the back key first; when it returns true the key is consumed, for
        // example to leave full screen, and the activity stays open.
        if(DogeManager.onBackPressed(this)){
            return;
        }
        super.onBackPressed();
    }
}
