/*
 * Shows a list of ActivitiesBean texts one at a time in a stacked container and rotates them
 * automatically with a vertical slide. setData builds one TextView per item and starts a timer on
 * a main-thread Handler. Each tick calls showNextItem, which slides the current view up and out,
 * slides the next one in from below, and advances currentIndex. A click on the whole view reports
 * the bean at currentIndex, so it follows the rotation. The timer stops on detach and restarts on
 * attach only when item views exist.
 */
package com.lanrero.sdk.community.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrero.framework.listener.AnimationEndListener;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.community.ActivitiesBean;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesView extends FrameLayout {

    /**
     * setData stores the caller's list here directly, and clicks index into it with currentIndex.
     */
    private List<ActivitiesBean> items = new ArrayList<>();
    /**
     * Holds one inflated view per item, in the same order as items, so one index is valid for both
     * lists.
     */
    private List<View> itemViews = new ArrayList<>();
    private int currentIndex = 0;
    private OnItemClickListener onItemClickListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The runnable reposts itself, so after its first run it fires every 3000 ms until its
     * callbacks are removed.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            showNextItem();
            handler.postDelayed(this, 3000L);
        }
    };

    public ActivitiesView(Context context) {
        this(context, null, 0);
    }

    public ActivitiesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivitiesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_community_activities, this);
        // The listener is set on this whole view rather than on each item, so a tap anywhere
        // reports the item currently shown.
        setOnClickListener(this::onItemClicked);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the rotation that onDetachedFromWindow removed, but only once setData has built
        // item views.
        if (!itemViews.isEmpty()) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this removal the self-reposting runnable would keep running after the view
        // leaves the window.
        handler.removeCallbacks(autoScrollRunnable);
        super.onDetachedFromWindow();
    }


    private void onItemClicked(View v) {
        // The bounds check also covers an empty list, where currentIndex is 0 and items.size() is
        // 0.
        if (this.onItemClickListener != null && currentIndex >=0 && currentIndex < items.size()) {
            onItemClickListener.onClick(items.get(currentIndex));
        }
    }

    public void setData(List<ActivitiesBean> items) {
        FrameLayout itemContainer = (FrameLayout) findViewById(R.id.item_container);
        itemContainer.removeAllViews();
        itemViews.clear();
        currentIndex = 0;
        this.items = items;
        for (ActivitiesBean item : items) {
            TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_activities_item, itemContainer, false);
            itemView.setText(item.getText());
            itemViews.add(itemView);
            itemContainer.addView(itemView);
            itemView.setVisibility(View.GONE);
        }
        //显示第一项
        for (int i = 0; i < itemViews.size(); i++) {
            // Only index 0 becomes VISIBLE. The rest are INVISIBLE rather than GONE, so they keep
            // their layout in the FrameLayout while hidden.
            if (i == currentIndex) {
                itemViews.get(i).setVisibility(View.VISIBLE);
            } else {
                itemViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // The first switch comes after 2000 ms, and later ones every 3000 ms from the runnable
        // itself.
        scheduleNext();
    }

    private void scheduleNext() {
        // Removing before posting keeps at most one pending runnable, so repeated setData or
        // attach calls don't stack timers.
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, 2000L);

    }


    private void showNextItem() {
        // With zero or one item there is nothing to rotate. The runnable still reposts and checks
        // again on each tick.
        if (itemViews.size() <= 1)
            return;
        int nextIndex = currentIndex + 1;
        // The index wraps around: with 3 items, index 2 gives nextIndex 3, which equals the size
        // and becomes 0.
        if (nextIndex == itemViews.size()) {
            nextIndex = 0;
        }
        //做动画
        final View currentView = itemViews.get(currentIndex);
        final View nextView = itemViews.get(nextIndex);


        // Minus this view's height moves the current item from its place to just above the top
        // edge.
        float toY = -getHeight();
        //隐藏当前页面
        TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, toY);
        anim1.setDuration(500);
        anim1.setFillEnabled(false);
        // Without fill, the view snaps back to its layout position when the animation ends. The
        // end listener hides it at that point so it doesn't reappear.
        anim1.setFillAfter(false);
        anim1.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                currentView.setVisibility(INVISIBLE);
            }
        });
        currentView.startAnimation(anim1);

        float fromY = getHeight();
        toY = 0;
        TranslateAnimation anim2 = new TranslateAnimation(0, 0, fromY, toY);
        anim2.setDuration(500);
        anim2.setFillEnabled(false);
        anim2.setFillAfter(false);
        anim2.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                nextView.setVisibility(VISIBLE);
            }
        });
        // The view is made visible before starting, so the slide-in from one view height below is
        // drawn.
        nextView.setVisibility(VISIBLE);
        nextView.startAnimation(anim2);
        // currentIndex is updated at once, before the 500 ms animations finish, so a click during
        // the slide reports the incoming item.
        currentIndex = nextIndex;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(ActivitiesBean activitiesBean);
    }

}
