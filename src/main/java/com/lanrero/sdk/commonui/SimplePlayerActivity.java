/*
 * Plays one video with ExoPlayer and closes on back or as soon as it is paused. onCreate builds
 * the player and attaches it to the PlayerView. It then prepares a progressive source from the
 * "url" extra, read as a local file or over HTTP according to "is_local". onDestroy releases the
 * player. launchLocal and launchRemote set these extras.
 */
package com.lanrero.sdk.commonui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.sdk.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;

/**
 * 只有一个播放器和返回按钮
 */
public class SimplePlayerActivity extends BaseActivity {
    /**
     * Built in onCreate and released in onDestroy; the null check there guards release when
     * onCreate never reached the builder.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_simple_player);
        // 1. 创建播放器对象
        player = new SimpleExoPlayer.Builder(AppContext.getContext(),
                new DefaultRenderersFactory(AppContext.getContext()))
                .setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        // With this set, playback starts by itself once prepare has loaded enough media, with no
        // separate play call.
        player.setPlayWhenReady(true);
        // 2. 找到PlayView组件, 将播放器对象设置给它
        final PlayerView videoView = findViewById(R.id.video_view);
        videoView.setPlayer(player);
        // 3. 构建视频数据源, 可以是远程网络数据源, 也可以是本地文件数据源
        Uri uri = Uri.parse(getIntent().getStringExtra("url"));
        // Defaults to false, so an Intent without the flag is treated as a network URL.
        boolean isLocal = getIntent().getBooleanExtra("is_local", false);
        DataSource.Factory f;
        if (isLocal) {
            f = new FileDataSourceFactory();
        } else {
            f = new DefaultHttpDataSourceFactory("exoplayer-codelab");
        }
        // ProgressiveMediaSource reads a single media file as a stream; it does not handle
        // adaptive formats such as DASH or HLS.
        ProgressiveMediaSource m = new ProgressiveMediaSource.Factory(f).createMediaSource(uri);
        // 4. 设置视频数据源, 开始播放
        player.prepare(m);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means any interruption, such as leaving the app, closes the player
        // instead of resuming later; onDestroy then releases it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    public static void launchLocal(Activity context, String title, String url) {
        Intent intent = new Intent(context, SimplePlayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("is_local", true);
        context.startActivity(intent);
    }

    /**
     * Same as launchLocal except that is_local is false.
     */
    public static void launchRemote(Activity context, String title, String url) {
        Intent intent = new Intent(context, SimplePlayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("is_local", false);
        context.startActivity(intent);
    }
}
