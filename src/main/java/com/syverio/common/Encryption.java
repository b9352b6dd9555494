package com.syverio.common;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a key derived by PBKDF2 from a key text and a salt. Encrypted text is
 * Base64 (with line breaks).
 */
public class Encryption {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int ITERATIONS = 1000;
	private static final int KEY_LENGTH = 256;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SecretKeySpec secretKey;
	private final byte[] iv;

	private Encryption(SecretKeySpec _secretKey, byte[] _iv) {
		secretKey = _secretKey;
		iv = _iv;
	}

	/**
	 * iv must be 16 bytes.
	 */
	public static Encryption getDefault(String key, String salt, byte[] iv) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), salt.getBytes(UTF8), ITERATIONS, KEY_LENGTH);
			byte[] keyBytes = factory.generateSecret(spec).getEncoded();
			return new Encryption(new SecretKeySpec(keyBytes, "AES"), iv);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64 of the encrypted UTF-8 text; null if encryption fails.
	 */
	public String encryptOrNull(String data) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
			return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF8)), Base64.DEFAULT);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * The text encryptOrNull gave data for; null if data does not decrypt.
	 */
	public String decryptOrNull(String data) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
			return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), UTF8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
