/*
 * Banner advert that puts the bean's image into an inflated layout capped at 100 dp tall, with a
 * close button the bean can turn on. show() clears the container and reports "no advert." to the
 * listener when the bean or its image URL is missing. Otherwise it inflates the layout, starts the
 * image load and wires the tap and close handlers. Closing notifies the listener, then empties and
 * hides the container; show() never makes the container visible again, so the host must do that
 * before reuse.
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
import com.lanrero.sdk.ads.advert.BannerAdvert;
import com.lanrero.sdk.advert.AdvertisingBean;

public class CloseableBannerView implements BannerAdvert {

    private AdvertisingBean bean;
    private AdListener listener;

    public CloseableBannerView(AdvertisingBean bean) {
        this.bean = bean;
    }

    @Override
    public void show(ViewGroup container) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // This check runs after the clear, so a missing advert still leaves the container empty;
        // the error code is -1.
        if (bean == null || TextUtils.isEmpty(bean.getImageUrl())) {
            if (listener != null) {
                listener.onError(-1, "no advert.");
            }
            return;
        }
        String imageUrl = bean.getImageUrl();

        View root = View.inflate(container.getContext(), R.layout.view_image_advert, null);

        // image area
        ImageView imageView = (ImageView) root.findViewById(R.id.image_view);
        // Limits the image view's height to 100 dp, converted to pixels.
        imageView.setMaxHeight(DensityUtils.dpToPx(100.0F));
        container.addView(root);

        // Uses a transparent placeholder; success raises onShow and failure raises onError(-1,
        // ...) with the exception text, each only when a listener is set at that moment.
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
            onImageClick(container, view);
        });

        // close button area
        View closeView = root.findViewById(R.id.close_bt);
        // The close button is shown and clickable only when the bean allows closing; otherwise
        // GONE keeps it from taking space.
        if (bean.isClose()) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener((view) -> {
                onCloseClick(container, view);
            });
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    /**
     * The cast needs the container's context to be an Activity; a tap is ignored unless jumping is
     * enabled and the URL is non-empty.
     */
    private void onImageClick(ViewGroup container, View view) {
        // 执行图片点击响应
        if (bean.isJump() && !TextUtils.isEmpty(bean.getJumpUrl())) {
            AdOpenUrl.start((Activity) container.getContext(), bean.getShowText(), bean.getJumpUrl());
        }
    }

    /**
     * Notifies the listener first, so onClose runs while the views are still attached.
     */
    private void onCloseClick(ViewGroup container, View view) {
        if (listener != null) {
            listener.onClose();
        }
        container.removeAllViews();
        // Hides the whole container, not just this advert's views.
        container.setVisibility(View.GONE);
    }

    @Override
    public void setOnAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Empty; the default destroy() calls this, so destroying leaves the views in place.
     */
    @Override
    public void load() {}
}
