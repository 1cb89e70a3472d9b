package cece.com.bannerlib.config;

import cece.com.bannerlib.IndicatorGravity;

/**
 * 指示器的配置
 */
public class BannerLoopConfig {

    /**
     * Defaults are indicators on, centred, 12 px dots, white for the current page and half-white
     * for the others. Sizes are in pixels: Banner uses them as given.
     */
    private boolean enabled = true;
    /**
     * 位置
     */
    private IndicatorGravity indicatorAlign = IndicatorGravity.middle;
    /**
     * 宽高
     */
    private int indicatorSize = 12;
    /**
     * 颜色
     */
    private int normalColor = 0x80FFFFFF;
    private int selectedColor = 0xFFFFFFFF;

    /**
     * false hides the indicator row.
     */
    public BannerLoopConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isShowIndicator() {
        return enabled;
    }

    public IndicatorGravity getIndicatorAlign() {
        return indicatorAlign;
    }

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}
