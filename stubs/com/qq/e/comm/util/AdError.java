/*
 * Stand-in for the GDT ad SDK (com.qq.e). The ad SDK is a host service that is not rebuilt
 * here: this class only keeps the members the app calls.
 */
package com.qq.e.comm.util;

/**
 * The reason an ad request gave no ad.
 */
public class AdError {

    /**
     * No ad to fill the slot. The stand-in answers every request with it.
     */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * The answer of a request made to the stand-in: there is no ad service in this build.
     */
    public static AdError noAd() {
        return new AdError(NO_AD, "no ad: the ad service is not available");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
