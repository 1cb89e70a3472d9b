/*
 * Animates a view's left-to-right gradient background from one colour pair to another over a
 * duration. Two ValueAnimators interpolate the left and right colours with ArgbEvaluator and share
 * a two-element array. The left animator only stores its value, while the right one stores its
 * value and then rebuilds the background, so the view changes only on right-animator updates. The
 * optional listener is attached only to the right animator.
 */
package com.lanrero.framework.util;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 视图渐变动画工具类
 */
public class ViewGradientAnimator {

    public static void animateGradient(View targetView, int currentLeftColor, int currentRightColor, int destLeftColor, int destRightColor, long duration) {
        // Same animation with no listener.
        animateGradientWithListener(targetView, currentLeftColor, currentRightColor, destLeftColor, destRightColor, duration, null);
    }

    /**
     * 渐变背景色儿
     */
    public static void animateGradientWithListener(View targetView, int currentLeftColor, int currentRightColor, int destLeftColor, int destRightColor, long duration, Animator.AnimatorListener listener) {
        // Both entries start at 0. Each background rebuild uses whatever left value was last
        // stored when the right animator updates.
        int[] colors = new int[2];

        ValueAnimator leftColorAnimator = ValueAnimator.ofInt(currentLeftColor, destLeftColor);
        leftColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                colors[0] = value;
            }
        });
        leftColorAnimator.setDuration(duration);
        // ArgbEvaluator blends each alpha, red, green and blue channel separately; blending the
        // raw int would pass through unrelated colours.
        leftColorAnimator.setEvaluator(new ArgbEvaluator());
        leftColorAnimator.start();

        ValueAnimator rightColorAnimator = ValueAnimator.ofInt(currentRightColor, destRightColor);
        rightColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                colors[1] = value;
                targetView.setBackground(GradientUtil.createGradientDrawable(colors[0], colors[1], GradientDrawable.Orientation.LEFT_RIGHT));
            }
        });
        if (listener != null) {
            // Attached to the right animator because its updates are the ones that set the
            // background, so its end matches the last redraw.
            rightColorAnimator.addListener(listener);
        }
        rightColorAnimator.setDuration(duration);
        rightColorAnimator.setEvaluator(new ArgbEvaluator());
        rightColorAnimator.start();
    }

}
