/* Stand-in for the lock pattern library's Prefs: names the SharedPreferences file that holds the
 * library's settings and the stored pattern. */
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

	public static String genPreferenceFilename(Context context) {
		return context.getPackageName() + ".lockpattern";
	}

	static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(genPreferenceFilename(context), Context.MODE_MULTI_PROCESS);
	}
}
