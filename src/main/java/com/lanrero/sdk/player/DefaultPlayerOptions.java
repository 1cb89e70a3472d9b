package com.lanrero.sdk.player;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * Load control used for plain URLs (videos without a vcode): ExoPlayer's default buffering.
 * PlayerPresenter.loadVideoWithOptions hands it to PlayerControl.setMediaSource, which rebuilds
 * the player with it.
 */
public class DefaultPlayerOptions extends DefaultLoadControl {
}
