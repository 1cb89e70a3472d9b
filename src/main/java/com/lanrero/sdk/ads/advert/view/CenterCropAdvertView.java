/*
 * Shows one image advert that fills its container with center-crop scaling, and opens the advert's
 * jump URL when the image is tapped. show() replaces whatever the container holds with a new
 * ImageView and loads the bean's image into it over a gray placeholder. The load callbacks read
 * the listener field when they run, so a listener set after a callback has fired gets nothing from
 * it.
 */
package com.lanrero.sdk.ads.advert.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdOpenUrl;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.FloatAdvert;
import com.lanrero.sdk.advert.AdvertisingBean;

public class CenterCropAdvertView implements FloatAdvert {

    private AdvertisingBean bean;
    private Advert.AdListener listener;
    private Activity activity;

    public CenterCropAdvertView(Activity activity, AdvertisingBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void show(ViewGroup container) {
        // Clears earlier content so that repeated show() calls leave a single image.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView);

        // On success this raises onShow; on failure it raises onError with code -1 and the
        // exception text.
        ImageLoader.load(imageView, bean.getImageUrl(), R.color.gray, false, false, new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(Drawable d) {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (listener != null) {
                    listener.onError(-1, "load image failed, e=" + e);
                }
            }
        }, null);

        imageView.setOnClickListener(view -> {
            onClick(view);
        });
    }

    /**
     * Opens the jump URL, titled with the show text, only when jumping is enabled and the URL is
     * non-empty; otherwise a tap does nothing.
     */
    private void onClick(View view) {
        // 执行图片点击响应
        if (bean.isJump() && !TextUtils.isEmpty(bean.getJumpUrl())) {
            AdOpenUrl.start(activity, bean.getShowText(), bean.getJumpUrl());
        }
    }

    @Override
    public void setOnAdListener(Advert.AdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty, because the image is requested in show(); the default destroy() calls this, so
     * destroying does nothing either.
     */
    @Override
    public void load() {}
}
