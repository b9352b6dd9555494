/*
 * Computes a Base64 SHA digest of the app's signing certificates and compares the CRC stored for
 * classes.dex in the installed package against dexCrc. getInstance keeps the first context passed
 * in the process and ignores later ones. The public constructor makes independent instances. crash
 * ends in a NullPointerException from calling toString on null.
 */
package com.syverio.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HashKeyCRC 
{

	Context mContext = null;
	private static HashKeyCRC instance;

	private HashKeyCRC()
	{}
	public HashKeyCRC(Context _context){
		mContext = _context;
	}

	public static synchronized HashKeyCRC getInstance(Context _context){
		if (instance == null) {
			instance = new HashKeyCRC(_context);
		}

		return instance;
	}

	public String getHashkey(){
		MessageDigest md = null;
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// A new digest is made for each signature, so with several signers only the last
				// one's bytes are hashed.
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		// Base64.DEFAULT wraps lines and ends the string with a newline.
		return Base64.encodeToString(md.digest(), Base64.DEFAULT);
	}

	public void crash(){
		Object o = null;
		o.toString();
	}

	//해당 메소드 호출하여 파일 무결성 검증
	public boolean crcTest() throws IOException{
		long dexCrc = 0L;
		final String filename = "classes.dex";
		final String apkPath = mContext.getPackageCodePath();

		// The installed package is a zip file; getEntry gives the CRC-32 stored for classes.dex
		// without extracting it.
		ZipFile zf = new ZipFile(apkPath);
		final ZipEntry ze = zf.getEntry(filename);
		final long zeCrc = ze.getCrc();

		if (zeCrc != dexCrc) return true;
		else return false;
	}

}
