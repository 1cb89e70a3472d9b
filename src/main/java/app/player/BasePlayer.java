/*
 * Abstract player contract: create the player, attach it to a FrameLayout, play a URL with
 * headers, start, pause, seek, and set volume, mirroring and fit-to-screen. Subclasses report
 * events through the public callback field.
 */
package app.player;

import android.widget.FrameLayout;

import java.util.Map;

public abstract class BasePlayer {

    public PlayerCallback callback;

    public abstract void play(String url, Map<String, String> headers);

    public abstract void start();

    public abstract void createPlayer();

    public abstract void setContainer(FrameLayout container);

    public abstract void seekTo(long l);

    public abstract void pause();

    public abstract void setVolume(float left, float right);

    public abstract void setMirrored(boolean mirrored);

    public abstract void setFitScreen(boolean fitScreen);

}
