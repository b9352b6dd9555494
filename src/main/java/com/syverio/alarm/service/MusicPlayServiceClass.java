package com.syverio.alarm.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

/**
 * Plays the tone whose path is in extra "title" in a loop until the service is stopped. A new
 * start replaces the tone playing.
 */
public class MusicPlayServiceClass extends Service {
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopPlaying();
		String path = intent == null ? null : intent.getStringExtra("title");
		if (path != null && path.length() > 0) {
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(this, Uri.parse(path));
				mediaPlayer.setLooping(true);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				// An unreadable tone plays nothing.
				e.printStackTrace();
				stopPlaying();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPlaying();
		super.onDestroy();
	}

	private void stopPlaying() {
		if (mediaPlayer == null)
			return;
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
		}
		mediaPlayer.release();
		mediaPlayer = null;
	}
}
