/* Stand-in for the lock pattern library's LockPatternActivity (group.pals.android.lib.ui.lockpattern):
 * a 3x3 pattern screen built in code. A pattern is the sequence of dot indices 0..8 as chars, e.g.
 * "0146". ACTION_CREATE_PATTERN: drawn twice (at least 4 dots, both the same), then stored through
 * the encrypter class when auto-save is on; RESULT_OK. ACTION_COMPARE_PATTERN: RESULT_OK on the
 * stored pattern, RESULT_FAILED after MAX_RETRIES wrong ones. Back answers RESULT_CANCELED. */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;
import group.pals.android.lib.ui.lockpattern.util.IEncrypter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockPatternActivity extends Activity {

	private static final String PREFIX = "group.pals.android.lib.ui.lockpattern.LockPatternActivity.";
	public static final String ACTION_CREATE_PATTERN = PREFIX + "create_pattern";
	public static final String ACTION_COMPARE_PATTERN = PREFIX + "compare_pattern";
	/** Theme resource id applied before the content is built. */
	public static final String EXTRA_THEME = PREFIX + "theme";
	/** Result of ACTION_COMPARE_PATTERN after MAX_RETRIES wrong patterns. */
	public static final int RESULT_FAILED = RESULT_FIRST_USER + 1;

	public static final int MIN_DOTS = 4;
	/**
	 * These are fixed here; the library reads the minimum dots and the retry limit from its
	 * display settings.
	 */
	public static final int MAX_RETRIES = 5;

	private boolean creating;
	private char[] firstPattern;
	private int retries;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
		if (theme != 0)
			setTheme(theme);
		super.onCreate(savedInstanceState);
		creating = ACTION_CREATE_PATTERN.equals(getIntent().getAction());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(24, 24, 24, 24);
		message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setTextSize(18);
		message.setPadding(0, 0, 0, 24);
		message.setText(creating ? "Draw an unlock pattern" : "Draw your unlock pattern");
		root.addView(message);
		root.addView(new PatternView(this), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Takes a finished pattern: the pattern view calls this when the finger lifts. */
	public void onPatternDrawn(List<Integer> dots) {
		if (isFinishing())
			return;
		char[] pattern = new char[dots.size()];
		for (int i = 0; i < pattern.length; i++)
			pattern[i] = (char) ('0' + dots.get(i));

		if (creating) {
			if (firstPattern == null) {
				if (pattern.length < MIN_DOTS) {
					message.setText("Connect at least " + MIN_DOTS + " dots. Try again.");
				} else {
					firstPattern = pattern;
					message.setText("Draw the pattern again to confirm");
				}
			} else if (Arrays.equals(firstPattern, pattern)) {
				if (SecurityPrefs.isAutoSavePattern(this)) {
					IEncrypter encrypter = getEncrypter();
					// With auto-save off nothing is stored, and the caller still gets RESULT_OK.
					SecurityPrefs.setPattern(this, encrypter == null ? pattern : encrypter.encrypt(this, pattern));
				}
				// Only the result code is returned; the library's result also carries the pattern
				// in its EXTRA_PATTERN extra.
				setResult(RESULT_OK);
				finish();
			} else {
				firstPattern = null;
				message.setText("The patterns differ. Draw a new pattern.");
			}
		} else {
			// This always checks the stored pattern; the library compares against an EXTRA_PATTERN
			// from the intent when one is given.
			char[] stored = SecurityPrefs.getPattern(this);
			IEncrypter encrypter = getEncrypter();
			if (stored != null && encrypter != null)
				stored = encrypter.decrypt(this, stored);
			if (Arrays.equals(stored, pattern)) {
				setResult(RESULT_OK);
				finish();
			} else if (++retries >= MAX_RETRIES) {
				// No retry count is returned here, unlike the library, which adds
				// EXTRA_RETRY_COUNT to the result.
				setResult(RESULT_FAILED);
				finish();
			} else {
				message.setText("Wrong pattern. " + (MAX_RETRIES - retries) + " tries left.");
			}
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/** A new instance of the encrypter class set in SecurityPrefs, or null when none is set. */
	private IEncrypter getEncrypter() {
		Class<?> c = SecurityPrefs.getEncrypterClass(this);
		if (c == null)
			return null;
		try {
			return (IEncrypter) c.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create encrypter " + c.getName(), e);
		}
	}

	/** The 3x3 dots; a touch connects the dots it passes over. */
	private class PatternView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final List<Integer> dots = new ArrayList<Integer>();
		private float fingerX, fingerY;

		PatternView(Context context) {
			super(context);
			paint.setStrokeWidth(12);
		}

		@Override
		protected void onMeasure(int widthSpec, int heightSpec) {
			int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
			int size = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
			setMeasuredDimension(size, size);
		}

		private float cx(int dot) {
			return (dot % 3 * 2 + 1) * getWidth() / 6f;
		}

		private float cy(int dot) {
			return (dot / 3 * 2 + 1) * getHeight() / 6f;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			paint.setColor(Color.rgb(0x29, 0x80, 0xb9));
			for (int i = 1; i < dots.size(); i++)
				canvas.drawLine(cx(dots.get(i - 1)), cy(dots.get(i - 1)), cx(dots.get(i)), cy(dots.get(i)), paint);
			if (!dots.isEmpty())
				canvas.drawLine(cx(dots.get(dots.size() - 1)), cy(dots.get(dots.size() - 1)), fingerX, fingerY, paint);
			for (int i = 0; i < 9; i++) {
				paint.setColor(dots.contains(i) ? Color.rgb(0x29, 0x80, 0xb9) : Color.GRAY);
				canvas.drawCircle(cx(i), cy(i), getWidth() / 24f, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dots.clear();
				// fall through
			case MotionEvent.ACTION_MOVE:
				fingerX = event.getX();
				fingerY = event.getY();
				for (int i = 0; i < 9; i++) {
					// A dot joins only when the finger comes within an eighth of the view's width
					// of its centre, so a dot skipped between two others is not added, unlike the
					// library's view, which fills it in.
					if (!dots.contains(i) && Math.hypot(fingerX - cx(i), fingerY - cy(i)) < getWidth() / 8f)
						dots.add(i);
				}
				break;
			case MotionEvent.ACTION_UP:
				List<Integer> drawn = new ArrayList<Integer>(dots);
				dots.clear();
				if (!drawn.isEmpty())
					onPatternDrawn(drawn);
				break;
			case MotionEvent.ACTION_CANCEL:
				dots.clear();
				break;
			}
			invalidate();
			return true;
		}
	}
}
