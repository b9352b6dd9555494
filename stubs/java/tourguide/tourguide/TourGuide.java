/* Stand-in for the TourGuide library (tourguide.tourguide.TourGuide): playOn puts a small tooltip
 * view (the ToolTip's title and description on its background colour) into the activity's content
 * frame beside the target view once it is laid out; cleanUp removes it. Technique, Pointer and
 * Overlay are kept as given. */
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class TourGuide {

	public enum Technique {
		Click
	}

	private final Activity activity;
	private Technique technique;
	private Pointer pointer;
	private ToolTip toolTip;
	private Overlay overlay;
	private View toolTipView;

	private TourGuide(Activity activity) {
		this.activity = activity;
	}

	public static TourGuide init(Activity activity) {
		return new TourGuide(activity);
	}

	public TourGuide with(Technique technique) {
		this.technique = technique;
		return this;
	}

	public TourGuide setPointer(Pointer pointer) {
		this.pointer = pointer;
		return this;
	}

	public TourGuide setToolTip(ToolTip toolTip) {
		this.toolTip = toolTip;
		return this;
	}

	public TourGuide setOverlay(Overlay overlay) {
		this.overlay = overlay;
		return this;
	}

	/** Shows the tooltip at the target, placed by the ToolTip's gravity once the target is laid out. */
	public TourGuide playOn(final View target) {
		cleanUp();
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (toolTip == null || content == null)
			return this;
		final View view = toolTip.createView(activity);
		toolTipView = view;
		if (target.getWidth() > 0) {
			show(content, target, view);
			return this;
		}
		target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (toolTipView == view) // not cleaned up meanwhile
					show(content, target, view);
			}
		});
		return this;
	}

	private void show(ViewGroup content, View target, View view) {
		view.measure(
				View.MeasureSpec.makeMeasureSpec(content.getWidth() > 0 ? content.getWidth() : 600, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int[] at = new int[2], base = new int[2];
		target.getLocationInWindow(at);
		content.getLocationInWindow(base);
		int[] pos = toolTip.place(at[0] - base[0], at[1] - base[1], target.getWidth(), target.getHeight(),
				view.getMeasuredWidth(), view.getMeasuredHeight());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Math.max(0, pos[0]);
		lp.topMargin = Math.max(0, pos[1]);
		content.addView(view, lp);
	}

	public void cleanUp() {
		if (toolTipView != null && toolTipView.getParent() != null)
			((ViewGroup) toolTipView.getParent()).removeView(toolTipView);
		toolTipView = null;
	}
}
