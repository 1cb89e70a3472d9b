package cece.com.bannerlib.view;

import android.graphics.drawable.GradientDrawable;

/**
 * 指示器的小圆点: a filled oval of one colour. Its size comes from the view it is the background
 * of.
 */
public class IndicatorDrawable extends GradientDrawable {

    public IndicatorDrawable(int color) {
        setShape(OVAL);
        setColor(color);
    }
}
