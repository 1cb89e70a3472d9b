package com.lanrero.framework.listener;

import android.animation.Animator;

/**
 * Empty callbacks, so subclasses override only the ones they need (usually onAnimationEnd).
 */
public abstract class AnimatorEndListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {

	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
}
