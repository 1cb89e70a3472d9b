/*
 * Stand-in for the GDT ad SDK (com.qq.e). The ad SDK is a host service that is not rebuilt
 * here: this type only keeps the members the app calls.
 */
package com.qq.e.comm.pi;

/**
 * Data bound to a loaded ad. Pattern type 2 is a video ad.
 */
public interface AdData {

    String getTitle();

    String getDesc();

    int getAdPatternType();

    /**
     * Returns the ad's part of the given type, e.g. its VideoPlayer, or null when it has none.
     */
    <T> T getProperty(Class<T> type);

    interface VideoPlayer {

        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
