package com.lanrero.phone.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 圆角/圆形头像控件，尺寸参数均为像素
 */
public class PhotoRoundImageView extends RoundedImageView {

    /**
     * 圆角矩形
     */
    public static final int SHAPE_ROUND_RECT = 0;
    /**
     * 圆形
     */
    public static final int SHAPE_CIRCLE = 1;

    public PhotoRoundImageView(Context context) {
        super(context);
    }

    public PhotoRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRadius(int radiusPx) {
        setCornerRadius(radiusPx);
    }

    /**
     * The width is in pixels here, not a dimension resource id as in RoundedImageView.
     */
    @Override
    public void setBorderWidth(int widthPx) {
        setBorderWidth((float) widthPx);
    }

    /**
     * 1 draws a circle, any other value a rounded rectangle with the radius set by setRadius.
     */
    public void setShapeType(int shapeType) {
        setOval(shapeType == SHAPE_CIRCLE);
    }
}
