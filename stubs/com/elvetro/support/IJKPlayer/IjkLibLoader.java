// Stand-in for ijkplayer-java's IjkLibLoader (tv.danmaku.ijk.media.player), which the app uses under
// com.elvetro.support.IJKPlayer. The stand-in player loads no native library, so nothing calls it.
package com.elvetro.support.IJKPlayer;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
