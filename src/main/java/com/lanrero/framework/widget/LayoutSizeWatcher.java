/*
 * Inflates a layout and reports its size once it has been laid out. inflateLayout inflates without
 * a parent and registers a global-layout listener, and the caller then attaches the view
 * somewhere. On the first layout pass with a callback set, the listener reports width and height,
 * clears the callback and unregisters itself.
 */
package com.lanrero.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 获取布局大小
 */
public class LayoutSizeWatcher {
    public boolean enabled = true;
    public Context context;
    public View view;

    private SizeCallback callback;
    public int layoutId;

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // While no callback is set, the listener stays registered and does nothing, so a
            // callback set later still receives the size on a later layout pass.
            if (callback != null) {
                callback.onSizeReady(LayoutSizeWatcher.this, getView().getWidth(), getView().getHeight());
                callback = null;
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    };

    public LayoutSizeWatcher(Context context) {
        this.context = context;
    }

    public View findView(int id) {
        return view.findViewById(id);
    }

    public void inflateLayout(int layoutId) {
        this.layoutId = layoutId;
        this.view = inflateView(layoutId);
        watchLayout();
    }

    public void watchLayout() {
        getView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public View getView() {
        return view;
    }

    public void setCallback(SizeCallback callback) {
        this.callback = callback;
    }

    public View inflateView(int layoutId) {
        LayoutInflater mInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return mInflate.inflate(layoutId, null);
    }

    public interface SizeCallback {
        void onSizeReady(LayoutSizeWatcher layout, int width, int height);
    }
}
