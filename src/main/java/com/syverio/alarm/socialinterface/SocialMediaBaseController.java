package com.syverio.alarm.socialinterface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syverio.alarm.Alarm;
import com.syverio.common.CPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Common part of the posting controllers: the alarm whose message is posted, image loading and the
 * hashtag text. The loaders block, so subclasses call them from a background task.
 */
public abstract class SocialMediaBaseController {
	protected Activity mActivity;
	protected Context mContext;
	protected Alarm alarm;
	/* Draw the message onto the posted image */
	protected boolean imageWithText;
	protected CPreference pref;

	public SocialMediaBaseController(Activity _activity, Alarm _alarm, boolean _imageWithText) {
		mActivity = _activity;
		mContext = _activity;
		alarm = _alarm;
		imageWithText = _imageWithText;
		pref = new CPreference(_activity);
	}

	/**
	 * Posts the success or failure message with its image (a gallery file when gallery is true).
	 * Returns true once the post is started.
	 */
	public abstract boolean postPostingImageText(boolean result, String successImageURL,
			String failImageURL, boolean gallery);

	/**
	 * Downloads and decodes an image; null when it cannot be loaded.
	 */
	protected Bitmap getBitmapFromURL(String src) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
			InputStream input = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	protected ByteArrayInputStream getBitmapStreamFromURL(String src) {
		return getBitmapStreamFromBitmap(getBitmapFromURL(src));
	}

	protected ByteArrayInputStream getBitmapStreamFromFile(String path) {
		return getBitmapStreamFromBitmap(getBitmapFromFile(path));
	}

	/**
	 * The bitmap as JPEG bytes; null for no bitmap.
	 */
	protected ByteArrayInputStream getBitmapStreamFromBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return new ByteArrayInputStream(bos.toByteArray());
	}

	/**
	 * Appends the hashtag and the download link, the text TwitterController keeps room for.
	 */
	protected String addHashMessages(String message) {
		return message + " #AlarmRun " + pref.get("downloadURL", "http://goo.gl/WF8uYD");
	}

	/**
	 * The longest start of text that takes at most max bytes in UTF-8, never splitting a
	 * character.
	 */
	protected String utf8Cut(String text, int max) {
		int bytes = 0;
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			int size = codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
			if (bytes + size > max)
				return text.substring(0, i);
			bytes += size;
			i += Character.charCount(codePoint);
		}
		return text;
	}
}
