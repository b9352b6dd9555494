/*
 * Each appendLog call opens the file in append mode, writes one line and closes it, so no writer
 * stays open between calls.
 */
package com.syverio.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to alarmrun_log.txt in the app's files directory.
 */
public class loggerTextFile {
	private static final String FILE_NAME = "alarmrun_log.txt";

	private final File logFile;

	public loggerTextFile(Context context) {
		logFile = new File(context.getFilesDir(), FILE_NAME);
	}

	public void appendLog(String tag, String text) {
		// Locale.US keeps the digits in the timestamp the same whatever the device locale.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			// true appends after earlier lines; the file is created if it does not exist.
			FileWriter writer = new FileWriter(logFile, true);
			try {
				writer.write(time + " " + tag + ": " + text + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// The failure is only printed; the line is lost and the caller is not told.
			e.printStackTrace();
		}
	}
}
