/*
 * Base for fragments. onCreate builds shared image display options and configures the global image
 * loader. It also creates an AsyncHttpReqestLib client bound to the hosting activity and takes the
 * application's analytics tracker. onResume fetches the Facebook helper, and onActivityResult
 * forwards results to it, so that call relies on an earlier onResume. startAlarmRun loads
 * ringtones and moves from the hosting activity to the alarm screen. The report methods send
 * analytics hits and need onCreate to have run first.
 */
package com.syverio.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarm.connect.AsyncHttpReqestLib;
import com.syverio.gate.login.GateActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sromku.simple.fb.SimpleFacebook;

public abstract class BaseFragment extends Fragment {
	/* 구글 애널리틱스 트래커 */
	private Tracker mTracker;

	// The simple facebook object
	protected SimpleFacebook mSimpleFacebook;
	/**
	 * Same process-wide singleton that initImageLoader configures, so subclasses display images
	 * through the configuration set in onCreate.
	 */
	protected ImageLoader imageLoaderUniverse = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	protected Context context;
	protected AsyncHttpReqestLib client;

	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha; images are cached both in
		// memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// The hosting activity is captured once here; startAlarmRun later casts it to
		// GateActivity, so that path works only under that host.
		context = getActivity();
		initImageLoader(context);

		client = new AsyncHttpReqestLib(context);
		

		/*
		 * 구글 애널리틱스 초기화
		 */
		mTracker = BaseApplication.getGlobalInstanceContext().getDefaultTracker();
	}

	@Override
	public void onResume() {
		super.onResume();
		mSimpleFacebook = SimpleFacebook.getInstance();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uses the field set in onResume; if no onResume has run on this instance it is still
		// null.
		mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * LIFO order loads the newest requests first, the disk cache holds up to 50 MB under
	 * MD5-hashed file names, and only one size of each image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/*
	 * Common Functions
	 */
	public void startAlarmRun(boolean installation) {

		// 알람 RUN 실행
		BaseApplication.getGlobalInstanceContext().loadRingtones_startApplication();

		/*
		 * 설치후 처음 실행에 따른 분기
		 */

		if (installation == true) {

			// First run after installation goes straight to the alarm screen and closes the gate
			// activity with no logo delay.
			Intent i = new Intent((GateActivity) context,
					AlarmViewActivity.class);
			startActivity(i);

			// 시작 화면 종료
			((GateActivity) getActivity()).finish();
		}
		else {
			// A Handler built without a Looper binds to the calling thread's Looper, so this
			// branch must run on a thread that has one; the message fires after 1500 ms, leaving
			// the logo on screen that long.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The user may have left the gate during the delay.
					if (!isAdded()) {
						return;
					}
					Intent i = new Intent((GateActivity) context, AlarmViewActivity.class);
					startActivity(i);

					// 시작 화면 종료
					((GateActivity) context).finish();
				}
			};

			//로고 보여주기
			handler.sendEmptyMessageDelayed(0, 1500L);
		}

	}


	/*
	 * 구글 애널리틱스 관련 함수
	 */

	protected void reportGoogleAnalyticsScreen(String fragmentName){
		// The screen name stays set on the tracker, so later hits, including events from
		// reportGoogleAnalyticsEvent, carry it too.
		mTracker.setScreenName(fragmentName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	protected void reportGoogleAnalyticsEvent(String category, String action){
		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory(category)
		.setAction(action)
		.build());
	}

}
