/* Stand-in for the SimpleHUD library (info.qualetro.simplehud.SimpleHUD): one shared Dialog on the
 * library's layouts (simplehud, simplehudheart) with an image and a message; the heart message
 * closes itself after a short delay. */
package info.qualetro.simplehud;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

public class SimpleHUD {

	private static final long HEART_DELAY_MS = 1500;
	private static Dialog dialog;

	public static void showLoadingMessage(Context context, String msg, boolean isCancelable) {
		show(context, msg, isCancelable, R.style.SimpleHUD, R.layout.simplehud, R.drawable.simplehud_spinner);
	}

	public static void showHeartMessage(Context context, String msg) {
		final Dialog heart = show(context, msg, true, R.style.SimpleHUDHeart, R.layout.simplehudheart,
				R.drawable.simplehud_hearts);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (dialog == heart)
					dismiss();
			}
		}, HEART_DELAY_MS);
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone
			}
		}
		dialog = null;
	}

	private static Dialog show(Context context, String msg, boolean isCancelable, int style, int layout,
			int image) {
		dismiss();
		dialog = new Dialog(context, style);
		dialog.setContentView(layout);
		((ImageView) dialog.findViewById(R.id.simplehud_image)).setImageResource(image);
		((TextView) dialog.findViewById(R.id.simplehud_message)).setText(msg);
		dialog.setCancelable(isCancelable);
		dialog.show();
		return dialog;
	}
}
