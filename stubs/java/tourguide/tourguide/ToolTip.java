/* Stand-in for the TourGuide library's ToolTip: title, description, colours, gravity and shadow
 * of the tooltip view that TourGuide.playOn shows. */
package tourguide.tourguide;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ToolTip {

	private String title = "", description = "";
	private int backgroundColor = Color.DKGRAY, textColor = Color.WHITE;
	private int gravity = Gravity.CENTER;
	private boolean shadow;

	public ToolTip setTitle(String title) {
		this.title = title;
		return this;
	}

	public ToolTip setDescription(String description) {
		this.description = description;
		return this;
	}

	public ToolTip setBackgroundColor(int color) {
		backgroundColor = color;
		return this;
	}

	public ToolTip setTextColor(int color) {
		textColor = color;
		return this;
	}

	public ToolTip setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public ToolTip setShadow(boolean shadow) {
		this.shadow = shadow;
		return this;
	}

	View createView(Context context) {
		TextView v = new TextView(context);
		v.setText(title + "\n" + description);
		v.setTextColor(textColor);
		v.setBackgroundColor(backgroundColor);
		v.setPadding(24, 16, 24, 16);
		if (shadow)
			v.setElevation(8);
		return v;
	}

	/** Left and top of a w x h tooltip for a target at (x, y) of size tw x th; below it when there is no room above. */
	int[] place(int x, int y, int tw, int th, int w, int h) {
		int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK, vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		int left = hg == Gravity.RIGHT ? x + tw : hg == Gravity.LEFT ? x - w : x + (tw - w) / 2;
		int top = vg == Gravity.TOP && y >= h ? y - h : vg == Gravity.TOP || vg == Gravity.BOTTOM ? y + th : y + (th - h) / 2;
		return new int[] { left, top };
	}
}
