package com.syverio.lib.ui.lockpattern.layer;

import android.content.Context;

import com.syverio.common.Encryption;

import group.pals.android.lib.ui.lockpattern.util.IEncrypter;

/**
 * Encrypter the lock pattern library stores the pattern through (set with
 * SecurityPrefs.setEncrypterClass). The pattern is kept as the Base64 text of Encryption; a
 * failed step gives null.
 */
public class LPEncrypter implements IEncrypter {

	private static final String KEY = "AlarmRunPattern";
	private static final String SALT = "AlarmRunSalt";

	private Encryption getEncryption() {
		return Encryption.getDefault(KEY, SALT, new byte[16]);
	}

	@Override
	public char[] encrypt(Context context, char[] pattern) {
		String encrypted = getEncryption().encryptOrNull(new String(pattern));
		return encrypted == null ? null : encrypted.toCharArray();
	}

	@Override
	public char[] decrypt(Context context, char[] encryptedPattern) {
		String decrypted = getEncryption().decryptOrNull(new String(encryptedPattern));
		return decrypted == null ? null : decrypted.toCharArray();
	}
}
