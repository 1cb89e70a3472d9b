package cece.com.bannerlib.callback;

import android.widget.LinearLayout;

/**
 * Called each time the indicator row is set up, before any dots are added.
 */
public interface OnIndicatorLayoutListener {

    /**
     * 允许用户自定义设置指示器容器的属性
     * 在其中可以设置容器的背景色，透明度参数
     * @param layout 生成的指示器容器
     */
    void onLayoutReady(LinearLayout layout);
}
