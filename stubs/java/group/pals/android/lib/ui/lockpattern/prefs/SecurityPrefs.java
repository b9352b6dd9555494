/* Stand-in for the lock pattern library's SecurityPrefs: the auto-save switch, the encrypter class
 * and the stored (encrypted) pattern, kept in the file Prefs.genPreferenceFilename names. */
package group.pals.android.lib.ui.lockpattern.prefs;

import android.content.Context;

public class SecurityPrefs {

	private static final String AUTO_SAVE_PATTERN = "autoSavePattern";
	private static final String ENCRYPTER_CLASS = "encrypterClass";
	private static final String PATTERN = "pattern";

	public static void setAutoSavePattern(Context context, boolean autoSave) {
		Prefs.getPrefs(context).edit().putBoolean(AUTO_SAVE_PATTERN, autoSave).commit();
	}

	public static boolean isAutoSavePattern(Context context) {
		return Prefs.getPrefs(context).getBoolean(AUTO_SAVE_PATTERN, false);
	}

	public static void setEncrypterClass(Context context, Class<?> encrypterClass) {
		Prefs.getPrefs(context).edit()
				.putString(ENCRYPTER_CLASS, encrypterClass == null ? null : encrypterClass.getName()).commit();
	}

	/** The encrypter class, or null when none is set. */
	public static Class<?> getEncrypterClass(Context context) {
		String name = Prefs.getPrefs(context).getString(ENCRYPTER_CLASS, null);
		try {
			return name == null ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("Encrypter class not found: " + name, e);
		}
	}

	/** Stores the pattern as given (already encrypted when an encrypter is set). */
	public static void setPattern(Context context, char[] pattern) {
		Prefs.getPrefs(context).edit().putString(PATTERN, pattern == null ? null : new String(pattern)).commit();
	}

	/** The stored pattern, or null when none is stored. */
	public static char[] getPattern(Context context) {
		String pattern = Prefs.getPrefs(context).getString(PATTERN, null);
		return pattern == null ? null : pattern.toCharArray();
	}
}
