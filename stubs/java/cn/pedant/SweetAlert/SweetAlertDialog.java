/* Stand-in for the SweetAlert dialog library (cn.pedant.SweetAlert.SweetAlertDialog): a plain
 * Dialog built in code with a type mark or custom image, title, content, and confirm and cancel
 * buttons that call their listeners (or dismiss when there is none). The colour is the panel's
 * background. */
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	public static final int CUSTOM_IMAGE_TYPE = 4;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private final TextView mark, title, content;
	private final ImageView customImage;
	private final Button confirm, cancel;
	private OnSweetClickListener confirmListener, cancelListener;

	public SweetAlertDialog(Context context, int alertType, String colour) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setPadding(32, 32, 32, 32);
		panel.setBackgroundColor(Color.parseColor(colour));
		mark = new TextView(context);
		mark.setTextSize(36);
		customImage = new ImageView(context);
		title = new TextView(context);
		title.setTextSize(20);
		title.setTextColor(Color.DKGRAY);
		content = new TextView(context);
		content.setTextColor(Color.GRAY);
		LinearLayout buttons = new LinearLayout(context);
		cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setVisibility(View.GONE);
		cancel.setOnClickListener(this);
		confirm = new Button(context);
		confirm.setText("OK");
		confirm.setOnClickListener(this);
		buttons.addView(cancel);
		buttons.addView(confirm);
		panel.addView(mark);
		panel.addView(customImage);
		panel.addView(title);
		panel.addView(content);
		panel.addView(buttons);
		setContentView(panel);
		changeAlertType(alertType);
	}

	public SweetAlertDialog setTitleText(String text) {
		title.setText(text);
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		content.setText(text);
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		confirm.setText(text);
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		cancel.setText(text);
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean show) {
		cancel.setVisibility(show ? View.VISIBLE : View.GONE);
		return this;
	}

	/** Shown only while the type is CUSTOM_IMAGE_TYPE. */
	public SweetAlertDialog setCustomImage(int drawableResId) {
		customImage.setImageResource(drawableResId);
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		cancelListener = listener;
		return this;
	}

	/** Switches the mark (or custom image) to the given type; the texts stay. */
	public void changeAlertType(int alertType) {
		// Marks are plain text symbols with one colour per type, not the library's animated icon
		// views.
		String[] marks = { "", "\u2716", "\u2714", "!", "" };
		int[] colours = { Color.GRAY, Color.RED, Color.rgb(0x5c, 0xb8, 0x5c), Color.rgb(0xf0, 0xad, 0x4e), Color.GRAY };
		int i = alertType >= 0 && alertType < marks.length ? alertType : NORMAL_TYPE;
		mark.setText(marks[i]);
		mark.setTextColor(colours[i]);
		mark.setVisibility(marks[i].length() > 0 ? View.VISIBLE : View.GONE);
		customImage.setVisibility(alertType == CUSTOM_IMAGE_TYPE ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		OnSweetClickListener listener = v == confirm ? confirmListener : cancelListener;
		// Without a listener the dialog closes at once through dismiss, where the library plays a
		// closing animation first.
		if (listener != null)
			listener.onClick(this);
		else
			dismiss();
	}
}
