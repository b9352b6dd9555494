/*
 * Tints the given ImageView on press and clears the tint on release or cancel, clicking the
 * touched view itself only when the release falls inside it.
 */
package com.syverio.common;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Darkens an image while it is pressed. The touch is consumed, so a release inside the view
 * performs its click.
 */
public class ButtonHighlighterOnTouchListener implements View.OnTouchListener {
	/**
	 * Black at alpha 100 of 255, drawn SRC_ATOP, so only the image's opaque pixels are darkened.
	 */
	private static final int HIGHLIGHT_COLOR = Color.argb(100, 0, 0, 0);

	private final ImageView imageView;

	public ButtonHighlighterOnTouchListener(ImageView _imageView) {
		imageView = _imageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			imageView.setColorFilter(HIGHLIGHT_COLOR, PorterDuff.Mode.SRC_ATOP);
			break;
		case MotionEvent.ACTION_UP:
			imageView.clearColorFilter();
			// Touch coordinates are view-relative, so a release inside means 0 <= x < width and 0
			// <= y < height; a release outside only clears the tint.
			if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < v.getWidth() && event.getY() < v.getHeight())
				v.performClick();
			break;
		case MotionEvent.ACTION_CANCEL:
			imageView.clearColorFilter();
			break;
		}
		// Returning true for every event keeps the UP event coming; it also bypasses the view's
		// own click handling, so performClick above is what fires the click.
		return true;
	}
}
