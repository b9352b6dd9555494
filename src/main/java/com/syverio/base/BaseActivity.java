package com.syverio.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syverio.alarm.connect.AsyncHttpReqestLib;
import com.syverio.alarm.service.AlarmServiceBroadcastReciever;
import com.syverio.alarmrun.R;

/**
 * Base for the app's action bar screens. Like BaseFragment, it sets up image loading and an HTTP
 * client in onCreate.
 */
public class BaseActivity extends AppCompatActivity {
	protected ImageLoader imageLoaderUniverse = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	protected Context context;
	protected AsyncHttpReqestLib client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		options = defaultImageOptions();
		context = this;
		initImageLoader(context);

		client = new AsyncHttpReqestLib(context);
	}

	/**
	 * Cached in memory and on disk, RGB_565 (half the memory of ARGB_8888, no alpha), as in
	 * BaseFragment.
	 */
	static DisplayImageOptions defaultImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Same configuration as BaseFragment's; a loader that is already set up keeps its
	 * configuration.
	 */
	public static void initImageLoader(Context context) {
		BaseFragment.initImageLoader(context);
	}

	/**
	 * Shows the app logo in the action bar.
	 */
	protected void showActionBarHeaderImage() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setLogo(R.drawable.ic_launcher);
	}

	protected void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Tells the alarm scheduler to reload the alarms and set the next one.
	 */
	protected void callAlarmScheduleService() {
		sendAlarmScheduleBroadcast(this);
	}

	static void sendAlarmScheduleBroadcast(Context context) {
		Intent alarmServiceIntent = new Intent(context, AlarmServiceBroadcastReciever.class);
		context.sendBroadcast(alarmServiceIntent, null);
	}
}
