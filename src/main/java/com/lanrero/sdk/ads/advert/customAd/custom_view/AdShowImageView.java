/*
 * Inflates a layout holding one ImageView, loads an ad image into it from a URL through
 * ImageLoader, and tells an optional ImageAdListener whether the load worked.
 */
package com.lanrero.sdk.ads.advert.customAd.custom_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;

public class AdShowImageView extends RelativeLayout implements ImageAdView {

    private ImageView imageView;
    private ImageAdListener listener;

    public AdShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdShowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public AdShowImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_ad_image_view, this, true);
        imageView = findViewById(R.id.iv_ad);
    }

    @Override
    public void setImageUrl(String imageUrl) {
        // The listener field is read when loading ends, not when it starts, so a listener set
        // after this call still hears the result. With no listener set, the result is dropped.
        ImageLoader.load(imageView, imageUrl, R.color.white, false, false, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(Drawable drawable) {
                if (listener != null) {
                    listener.onImageLoaded();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (listener != null) {
                    listener.onImageLoadFailed();
                }
            }
        },null);
    }

    @Override
    public void setAdShowImageViewListener(ImageAdListener listener) {
        this.listener = listener;
    }
}
