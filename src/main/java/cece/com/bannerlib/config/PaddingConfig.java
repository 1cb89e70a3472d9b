/*
 * Side-padding switch and width read by Banner. Enabling it also rounds the default pages'
 * corners, and a width of 0 becomes 15dp.
 */
package cece.com.bannerlib.config;

/**
 * padding
 */
public class PaddingConfig {

    private int padding;
    private boolean enablePadding;

    public PaddingConfig setEnablePadding(boolean enablePadding) {
        this.enablePadding = enablePadding;
        return this;
    }


    public int getPadding() {
        return padding;
    }

    public boolean isEnablePadding() {
        return enablePadding;
    }
}
