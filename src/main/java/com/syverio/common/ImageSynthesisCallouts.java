/*
 * Draws wrapped text onto a mutable copy of a bitmap, in its right half and centred vertically.
 * The text size is set so that a reference string from resources spans 9% of the bitmap width. The
 * text is then broken character by character into lines that fit the wrap width. At most four
 * lines are drawn, and the fourth ends in dots when the limit is reached. left_top_y places the
 * block around the middle height, and any exception makes the whole call return null.
 */
package com.syverio.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;

import java.util.ArrayList;

public class ImageSynthesisCallouts {
	/**
	 * Pixel constants: the gap between lines, the x offset from the centre, a margin taken off the
	 * wrap width, and an upward shift of the block; TEXT_LINES caps the lines drawn and
	 * CALLOUT_WIDTH_FACTOR is a percentage.
	 */
	private static final int MARGIN_LINE_SPACE = 16;
	private static final int MARGIN_X_LEFT = 0;
	private static final int MARGIN_X_RIGHT = 45;
	private static final int MARGIN_Y = 15;
	private static final int TEXT_LINES = 4;
	private static final int CALLOUT_WIDTH_FACTOR = 90;

	public ImageSynthesisCallouts() {
	}

	/**
	 * result true draws dark gray text and false draws white; text size comes from getTextSize
	 * with a target of width / 10 * 90 / 100, so a 1000 px wide bitmap makes the reference string
	 * 90 px wide.
	 */
	public Bitmap drawTextToBitmap(Bitmap bitmap, String mText, boolean result) {
		Bitmap resultBitmap;
		try {
			Bitmap.Config bitmapConfig = bitmap.getConfig();
			// set default bitmap config if none
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}
			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			resultBitmap = bitmap.copy(bitmapConfig, true);
			Canvas canvas = new Canvas(resultBitmap);
			canvas.drawBitmap(resultBitmap, 0, 0, null);

			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			if (result == true)
				paint.setColor(Color.rgb(69, 68, 68)); // 결과 font
			else
				paint.setColor(Color.rgb(255, 255, 255)); // text
															// color
															// -
															// white

			// text size in pixels
			paint.setTextSize(getTextSize(paint, resultBitmap.getWidth() / 10f
					* CALLOUT_WIDTH_FACTOR / 100f, BaseApplication
					.getGlobalInstanceContext().getResources()
					.getString(R.string.fontsizereference)));

			// drawing bounds
			Rect bounds = new Rect();

			// Integer arithmetic gives, for a 1000 px bitmap, 500 * 90 / 100 = 450, and wrapping
			// then triggers past 450 - 45 = 405 px.
			int drawingWidth = (resultBitmap.getWidth() / 2) * CALLOUT_WIDTH_FACTOR / 100;

			ArrayList<String> output = new ArrayList<String>();

			int prevCharIdx = 0;
			// Line breaks in the input become spaces, so line breaks come only from the width
			// check below.
			String s = mText.replace(System.getProperty("line.separator"), " ");

			// split the text into lines that fit the drawing width
			for (int idx = 0; idx < s.length(); idx++) {

				// The candidate line runs from prevCharIdx through idx inclusive, so it grows by
				// one character per step.
				String tempOutput = utf8nextChar(s, prevCharIdx, idx);

				paint.getTextBounds(tempOutput, 0, tempOutput.length(), bounds);

				// The candidate is added together with the character that pushed it over the
				// limit, so a line can run slightly past the threshold and words can be split; the
				// next line starts after idx.
				if (bounds.width() > drawingWidth - MARGIN_X_RIGHT) {
					output.add(tempOutput);
					prevCharIdx = idx + 1;
				}

				else {
					// the remaining text becomes the last line
					if (idx == s.length() - 1) {
						// The unfinished tail is added only when the last character is reached
						// without overflowing; an empty string yields no lines and draws nothing.
						output.add(tempOutput);
					}

				}
			}

			// Lines after the fourth are never drawn because of the limit below; the fourth has
			// its last three characters turned into dots.
			if (output.size() >= TEXT_LINES) {
				output.set(TEXT_LINES - 1,
						utf8replaceDotDotDot(output.get(TEXT_LINES - 1)));
			}

			// The line height is the bounds height of the last candidate measured in the wrapping
			// loop.
			int HEIGHT_LETTER = bounds.height();
			int text_draw_y;
			int limit;

			if (output.size() >= TEXT_LINES) {
				limit = TEXT_LINES;
			} else {
				limit = output.size();
			}

			// This y lies above the first line, because the loop adds the line height before each
			// drawText call and drawText treats y as the baseline.
			text_draw_y = left_top_y(limit, HEIGHT_LETTER, resultBitmap);

			// Lines start at the horizontal centre, so the text fills the right half of the
			// bitmap.
			int text_draw_x = (resultBitmap.getWidth() / 2) + MARGIN_X_LEFT;

			for (int i = 0; i < limit; i++) {
				text_draw_y += HEIGHT_LETTER;
				paint.getTextBounds(output.get(i), 0, output.get(i).length(),
						bounds);

				canvas.drawText(output.get(i), text_draw_x, text_draw_y, paint);
				text_draw_y += MARGIN_LINE_SPACE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return resultBitmap;
	}

	/**
	 * Measures the reference text at 48 px and scales linearly; if it is 240 px wide at 48 and 90
	 * px is wanted, the result is 48 * 90 / 240 = 18.
	 */
	private float getTextSize(Paint paint, float desiredWidth, String text) {

		final float testTextSize = 48f;
		paint.setTextSize(testTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		float desiredTextSize = testTextSize * desiredWidth / bounds.width();
		return desiredTextSize;
	}

	/**
	 * Returns the characters from startIdx through currntCharIdx inclusive, built one char at a
	 * time.
	 */
	private String utf8nextChar(CharSequence sequence, int startIdx,
			int currntCharIdx) {
		String output = "";
		for (int i = startIdx; i <= currntCharIdx; i++) {
			char ch = sequence.charAt(i);
			output += ch;
		}
		return output;
	}

	/**
	 * Swaps every character at an index above length - 4 for a dot, keeping the length: "abcdef"
	 * becomes "abc...", and strings of three or fewer characters become all dots.
	 */
	private String utf8replaceDotDotDot(CharSequence sequence) {

		String ret = "";

		for (int i = 0; i < sequence.length(); i++) {
			char ch = sequence.charAt(i);

			if (i > sequence.length() - 4) {
				ret += ".";
				continue;
			}

			ret += ch;
		}
		return ret;
	}

	/**
	 * Even line counts put half the lines above the middle, less another 8 px; odd counts also
	 * take off half a line so the middle line straddles the centre. With 4 lines of height 30 on a
	 * 400 px bitmap: 200 - 8 - 60 - 16 - 15 = 101, so baselines fall at 131, 177, 223 and 269.
	 */
	private int left_top_y(int _lines, int _lineHeight, Bitmap bitmap) {
		int upperLowerNumSymmetry;
		int ret;

		if ((_lines % 2) == 0) {

			upperLowerNumSymmetry = (_lines / 2);

			ret = (bitmap.getHeight() / 2) - 8
					- (_lineHeight * upperLowerNumSymmetry)
					- ((upperLowerNumSymmetry - 1) * MARGIN_LINE_SPACE)
					- MARGIN_Y;
		}

		else {
			upperLowerNumSymmetry = (_lines / 2);

			ret = (bitmap.getHeight() / 2)
					- (_lineHeight / 2)
					- (_lineHeight * upperLowerNumSymmetry)
					- ((upperLowerNumSymmetry - 1) * MARGIN_LINE_SPACE)
					- MARGIN_Y;
		}
		return ret;
	}

}
