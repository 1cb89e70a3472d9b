/*
 * Splash-type advert that shows the bean's image as a full-width, height-capped ImageView
 * stretched to its bounds, and opens the jump URL on tap. show() clears the container and reports
 * "no advert." when the bean or its image URL is missing. Otherwise it adds the image view and
 * loads the image into it. Load success or failure reaches the listener as onShow, or as onError
 * with code -1.
 */
package com.lanrero.sdk.ads.advert.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.DensityUtils;
import com.lanrero.sdk.R;
import com.lanrero.sdk.ads.AdOpenUrl;
import com.lanrero.sdk.ads.advert.Advert;
import com.lanrero.sdk.ads.advert.SplashAdvert;
import com.lanrero.sdk.advert.AdvertisingBean;

public class FitImageAdvertView implements SplashAdvert {

    private AdvertisingBean bean;
    private Advert.AdListener listener;

    /**
     * Only the bean is kept; at click time the Activity comes from the container's context.
     */
    public FitImageAdvertView(Activity activity, AdvertisingBean bean) {
        this.bean = bean;
    }

    @Override
    public void show(ViewGroup container) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // Checked after clearing, so a bean without an image URL leaves the container empty.
        if (bean == null || TextUtils.isEmpty(bean.getImageUrl())) {
            if (listener != null) {
                listener.onError(-1, "no advert.");
            }
            return;
        }
        String imageUrl = bean.getImageUrl();

        // image area
        ImageView imageView = new ImageView(container.getContext());
        // The view matches the parent's width, and its height follows the content up to a 200 dp
        // cap; adjustViewBounds lets the bounds follow the image's aspect ratio.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setMaxHeight(DensityUtils.dpToPx(200.0F));
        imageView.setAdjustViewBounds(true);
        // FIT_XY scales the drawable on each axis on its own to fill the view bounds.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);

        ImageLoader.load(imageView, imageUrl, R.color.transparent, false, false, new ImageLoader.ImageLoadListener() {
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
            onClick(container, view);
        });
    }

    /**
     * The container must sit in an Activity for this cast; a tap is ignored unless jumping is
     * enabled and the URL is non-empty.
     */
    private void onClick(ViewGroup container, View view) {
        // 执行图片点击响应
        if (bean.isJump() && !TextUtils.isEmpty(bean.getJumpUrl())) {
            AdOpenUrl.start((Activity) container.getContext(), bean.getShowText(), bean.getJumpUrl());
        }
    }

    @Override
    public void setOnAdListener(Advert.AdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty, because the image is only requested in show(); the default destroy() calls this and
     * so does nothing.
     */
    @Override
    public void load() {}
}
