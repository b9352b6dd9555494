/*
 * Each roll cancels any running animation, shows 0, and animates an int from 0 to steps; every
 * update shows that value modulo 10, so the digit wraps from 9 to 0 as it counts.
 */
package com.syverio.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * One digit of a slot-machine style counter: roll(n) counts through n steps, slowing down, and
 * stops on the digit n % 10.
 */
public class RollingItem extends TextView {
	private static final long STEP_DURATION = 60L;

	private ValueAnimator animator;

	public RollingItem(Context context) {
		super(context);
	}

	public RollingItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void roll(int steps) {
		if (animator != null)
			animator.cancel();
		setText(String.valueOf(0));
		animator = ValueAnimator.ofInt(0, steps);
		// 60 ms per step, e.g. roll(23) runs 1380 ms and stops on 3; zero steps still gets one
		// step's time.
		animator.setDuration(STEP_DURATION * Math.max(1, steps));
		// Decelerating means early updates skip through digits quickly and the last ones change
		// slowly.
		animator.setInterpolator(new DecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(String.valueOf((Integer) animation.getAnimatedValue() % 10));
			}
		});
		animator.start();
	}
}
