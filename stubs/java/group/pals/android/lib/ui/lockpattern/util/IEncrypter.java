/* Stand-in for the lock pattern library's encrypter interface: the class set through
 * SecurityPrefs.setEncrypterClass turns a pattern into its stored form and back. */
package group.pals.android.lib.ui.lockpattern.util;

import android.content.Context;

public interface IEncrypter {

	char[] encrypt(Context context, char[] pattern);

	char[] decrypt(Context context, char[] encryptedPattern);
}
