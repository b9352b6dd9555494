/*
 * The bar animates through onDraw itself: each draw paints the background, the fill and the
 * optional label, then moves currentPercentage up and schedules the next draw. It stops scheduling
 * once the fill reaches maximumPercentage. Every setter except setSpeed redraws at once, and
 * setMaximumPercentage restarts the fill from zero.
 */
package com.syverio.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar that fills from the left up to its maximum percentage, a little more on
 * every frame, optionally showing the percentage reached.
 */
public class CustomProgress extends View {
	/**
	 * About 60 frames per second; the fill's time is frames times this delay.
	 */
	private static final long FRAME_DELAY = 16L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	/* 0..1 */
	private float maximumPercentage = 0;
	private float currentPercentage = 0;
	private float cornerRadius = 0;
	private int progressColor = Color.GREEN;
	private int progressBackgroundColor = Color.LTGRAY;
	/* thousandths of the width added per frame */
	private int speed = 1;
	private boolean showingPercentage = false;

	public CustomProgress(Context context) {
		super(context);
	}

	public CustomProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts the fill again from zero towards percentage (0..1).
	 */
	public void setMaximumPercentage(float percentage) {
		// Out-of-range values are clamped, e.g. 1.3 becomes 1 and -0.2 becomes 0.
		maximumPercentage = Math.max(0F, Math.min(1F, percentage));
		currentPercentage = 0;
		invalidate();
	}

	public void useRoundedRectangleShape(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public void setProgressBackgroundColor(int color) {
		progressBackgroundColor = color;
		invalidate();
	}

	public void setSpeed(int _speed) {
		// At least 1, so every frame moves the fill and the redraw loop always ends.
		speed = Math.max(1, _speed);
	}

	public void setShowingPercentage(boolean showing) {
		showingPercentage = showing;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();

		paint.setColor(progressBackgroundColor);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

		paint.setColor(progressColor);
		// Reuses the background rectangle with only its right edge moved in, so the fill keeps the
		// same height and corners.
		rect.right = width * currentPercentage;
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

		if (showingPercentage) {
			paint.setColor(0xFF212121); // dark: readable on the fill and on its background
			paint.setTextSize(height / 2);
			paint.setTextAlign(Paint.Align.CENTER);
			// Moving the baseline by half of descent plus ascent centres the digits vertically;
			// the value is rounded, e.g. 0.456 shows "46%".
			canvas.drawText(Math.round(currentPercentage * 100) + "%", width / 2,
					height / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}

		if (currentPercentage < maximumPercentage) {
			// min stops the last step at the maximum, e.g. speed 5 toward 0.6 takes 120 frames,
			// about 1.9 s, with no overshoot.
			currentPercentage = Math.min(maximumPercentage, currentPercentage + speed / 1000F);
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
