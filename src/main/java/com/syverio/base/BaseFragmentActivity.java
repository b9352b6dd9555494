package com.syverio.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base for the gate screens that host fragments: image options set in onCreate (the loader itself
 * is set up by initImageLoader) and the alarm scheduler call.
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected ImageLoader imageLoaderUniverse = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = BaseActivity.defaultImageOptions();
	}

	public static void initImageLoader(Context context) {
		BaseFragment.initImageLoader(context);
	}

	/**
	 * Tells the alarm scheduler to reload the alarms and set the next one.
	 */
	protected void callAlarmScheduleService() {
		BaseActivity.sendAlarmScheduleBroadcast(this);
	}
}
