/*
 * Stand-in for the GDT ad SDK (com.qq.e). The ad SDK is a host service that is not rebuilt
 * here: this class only keeps the members the app calls.
 */
package com.qq.e.ads.nativ;

/**
 * Requested size of an express ad, in dp, or one of the two special values.
 */
public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
