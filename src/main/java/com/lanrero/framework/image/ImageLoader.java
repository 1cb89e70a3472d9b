/*
 * Loads an image source into an ImageView through Glide, with optional placeholder, circular crop,
 * cross-fade, extra bitmap transform and load listener. The shorter overloads fill in defaults and
 * all end in the seven-argument load, which builds the request, applies the options and starts it
 * on the view.
 */
package com.lanrero.framework.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.Transformation;
import com.lanrero.framework.R;

public class ImageLoader {

    public static void load(ImageView imageView, Object source) {
        // Defaults to a gray color placeholder.
        ImageLoader.load(imageView,source, R.color.gray);
    }


    public static void load(ImageView imageView, Object source, int placeholderResId) {
        // No fade, square center crop, no listener and no extra transform.
        ImageLoader.load(imageView, source, placeholderResId, false, false,null, null);
    }


    public static void load(ImageView imageView, Object source, int placeholderResId,
                            boolean fade, boolean circle, ImageLoadListener listener, Transformation<Bitmap> transform) {

        RequestBuilder<Drawable> builder;
        if (source instanceof String) {
            String url = (String)source;
            // Any string containing http, including https urls, takes this branch; other strings
            // such as file paths are loaded as plain models.
            if (url.contains("http")) {
                // remote images are requested with a Referer header
                GlideUrl glideUrl = new GlideUrl(url,
                        new LazyHeaders.Builder()
                                .addHeader("Referer", "http://referer.example").build());
                builder = Glide.with(imageView.getContext()).load(glideUrl);
            } else {
                builder = Glide.with(imageView.getContext()).load(source);
            }

        } else {
            builder = Glide.with(imageView.getContext()).load(source);
        }

        RequestOptions options = new RequestOptions();
        // Caches both the original data and the transformed result on disk.
        options.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
        if (circle) {
            options.circleCrop();
        } else {
            options.centerCrop();
        }

        // Pass -1 to show no placeholder.
        if (placeholderResId != -1) {
            options.placeholder(placeholderResId);
        }

        if (!fade) {
            options.dontAnimate();
        } else {
            // A 200 ms cross-fade; without fade, animations are turned off entirely.
            builder.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade(200));
        }

        if (transform != null) {
            options.transform(transform);
        }

        // Both callbacks return false, so Glide still does its normal handling of showing the
        // image or the error state; the listener only observes.
        builder.listener(new RequestListener<Drawable>(){

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onFailed(e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoaded(resource);
                }
                return false;
            }
        });

        // Options are applied after the listener and before into(), which starts the load for this
        // view.
        builder.apply(options);
        builder.into(imageView);
    }


    public interface ImageLoadListener {

        void onLoaded(Drawable drawable);

        void onFailed(Exception e);
    }
}
