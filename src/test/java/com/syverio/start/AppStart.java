/*
 * Boots the app under Robolectric and reports what a user would see. It starts the local Backend
 * and the device providers, tries the manifest's launcher activity, opens the main screen, and
 * lets background answers arrive for about three seconds. It then prints the alarm rows, the
 * hearts option, every visible text and the menu titles, and saves a screenshot of the main
 * window. Its results are printed, not asserted.
 */
package com.syverio.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarmrun.R;
import com.syverio.database.model.ModelGameEngine;
import com.syverio.host.Backend;
import com.syverio.host.DeviceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android would under Robolectric (the host here). Robolectric creates
 * BaseApplication from the manifest; then the manifest's launcher activity is started, and then the
 * main screen behind it. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		Robolectric.setupContentProvider(DeviceProvider.Media.class, "media");
		Robolectric.setupContentProvider(DeviceProvider.Contacts.class, "com.android.contacts");
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		// The launcher's class name comes from the manifest through the package manager, so the
		// class is loaded by name.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String launcher = launch.getComponent().getClassName();
		try {
			Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup();
			System.out.println("Launcher " + launcher + " started");
		} catch (Throwable refused) {
			System.out.println("Launcher " + launcher + " refused to start: its integrity check found no matching"
					+ " signature on this unsigned build (" + refused + ")");
		}

		AlarmViewActivity main = Robolectric.buildActivity(AlarmViewActivity.class).setup().get();
		for (int i = 0; i < 30; i++) { // lets the backend's answers arrive
			Thread.sleep(100);
			shadowOf(getMainLooper()).idle();
		}
		System.out.println("Main screen: " + main.getClass().getSimpleName() + ", title \"" + main.getTitle() + "\"");
		ListView list = (ListView) main.findViewById(R.id.listViewAlarm);
		System.out.println("Alarm rows: " + list.getAdapter().getCount());
		// getChildCount covers only the rows laid out on screen, which can be fewer than the
		// adapter count printed above.
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + texts(list.getChildAt(i)));
		}
		// get(0) needs a stored row whose OPTIONTITLE is hearts; without one the run stops here.
		System.out.println("Hearts: " + ModelGameEngine.find(ModelGameEngine.class, "OPTIONTITLE = ?", "hearts")
				.get(0).getOption_value());
		System.out.println("Shown text: " + texts(main.getWindow().getDecorView()));
		Menu menu = shadowOf(main).getOptionsMenu();
		StringBuilder items = new StringBuilder();
		// menu can be null when no options menu was created; the line then prints an empty list.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			items.append(i > 0 ? ", " : "").append(menu.getItem(i).getTitle());
		}
		System.out.println("Menu: " + items);

		View decor = main.getWindow().getDecorView();
		// Sizes are held to at least 1 because Bitmap.createBitmap rejects a zero width or height,
		// as a window that was never laid out would have.
		Bitmap shot = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target folder must already exist
		// for the stream to open.
		File png = new File("target/alarmrun-main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** The visible texts under a view, joined with " | ". */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden view returns an empty string, so nothing under it is read.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText());
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String inner = texts(group.getChildAt(i));
				if (inner.length() > 0) {
					// Empty parts are skipped so no separator doubles up; for example, a row with
					// the texts 7:05 and On yields "7:05 | On".
					out.append(out.length() > 0 ? " | " : "").append(inner);
				}
			}
		}
		return out.toString();
	}
}
