package com.lanrero.framework.listener;

import android.view.animation.Animation;

/**
 * Empty callbacks, so subclasses override only the ones they need (usually onAnimationEnd).
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
