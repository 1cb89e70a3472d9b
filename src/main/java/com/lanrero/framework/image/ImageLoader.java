package com.lanrero.framework.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.a.h;
import com.bumptech.glide.f.e;
import com.bumptech.glide.f.f;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b.q;
import com.bumptech.glide.load.c.g;
import com.bumptech.glide.load.c.j;
import com.bumptech.glide.load.l;
import com.lanrero.framework.R;

public class ImageLoader {

    /**
     * Defaults to R.color.gray as placeholder, with no fade, no circle crop, no listener and no
     * transform.
     */
    public static void load(ImageView imageView, Object source) {
        ImageLoader.load(imageView,source, R.color.gray);
    }


    public static void load(ImageView imageView, Object source, int placeholderResId) {
        ImageLoader.load(imageView, source, placeholderResId, false, false,null, null);
    }


    /**
     * A placeholderResId of -1 means no placeholder. listener and transform may be null and are
     * then skipped.
     */
    public static void load(ImageView imageView, Object source, int placeholderResId,
                            boolean fade, boolean circle, ImageLoadListener listener, l<Bitmap> transform) {

        i<Drawable> builder;
        if (source instanceof String) {
            String url = (String)source;
            // Any string containing "http" anywhere takes the header path, not only strings that
            // start with it.
            if (url.contains("http")) {
                // remote images are requested with a Referer header
                g glideUrl = new g(url,
                        new j.a_2()
                                .a("Referer", "http://referer.example").a());
                builder = c_2.b(imageView.getContext()).a(glideUrl);
            } else {
                // Other strings are passed to the loader unchanged.
                builder = c_2.b(imageView.getContext()).a(source);
            }

        } else {
            // Non-string sources are passed to the loader unchanged.
            builder = c_2.b(imageView.getContext()).a(source);
        }

        f options = new f();
        options.a(com.bumptech.glide.load.b.j.a);
        if (circle) {
            options.f();
        } else {
            options.h();
        }

        if (placeholderResId != -1) {
            options.a(placeholderResId);
        }

        if (!fade) {
            options.j();
        } else {
            builder.a(new com.bumptech.glide.load.d.c.c_2().a(200));
        }

        if (transform != null) {
            options.a(transform);
        }

        // Both callbacks forward to the optional listener and return false.
        builder.a(new e<Drawable>(){

            @Override
            public boolean a(q e, Object model, h<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onFailed(e);
                }
                return false;
            }

            @Override
            public boolean a(Drawable resource, Object model, h<Drawable> target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoaded(resource);
                }
                return false;
            }
        });

        builder.a(options);
        builder.a(imageView);
    }


    public interface ImageLoadListener {

        void onLoaded(Drawable drawable);

        void onFailed(Exception e);
    }
}
