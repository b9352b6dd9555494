/*
 * Shows the stored alarms in a list and lets the user edit an alarm by tapping it, delete one by
 * long-pressing it, and switch one on or off with its toggle. Each resume reloads the alarms from
 * Database, broadcasts the count of active alarms as a badge, and restores the heart counter from
 * ModelGameEngine rows. When hearts are at zero, a CountDownTimer runs until 24 hours after a
 * stored timestamp and then restores one heart. Sharing through the popup or an activity result
 * can also grant hearts. At start the activity asks the backend for icon URLs, picks one at
 * random, downloads it on an AsyncTask and rebuilds the options menu with an extra item for it.
 * The fields alarms, hearts, lockTimer and m_menu are shared across these callbacks.
 */
package com.syverio.alarm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syverio.alarm.database.Database;
import com.syverio.alarm.dialog.ExpiryDialogPopup;
import com.syverio.alarm.dialog.InvitationSMSDialog;
import com.syverio.alarm.preferences.AlarmPreferencesActivity;
import com.syverio.alarm.service.PackageReceiver;
import com.syverio.alarm.socialinterface.SocialMediaShareController;
import com.syverio.alarmrun.R;
import com.syverio.aux.help.HelpInstallTranslucentActivity;
import com.syverio.aux.help.PreferenceViewActivity;
import com.syverio.base.BaseActivity;
import com.syverio.base.BaseApplication;
import com.syverio.common.CDateManupulation;
import com.syverio.common.CPreference;
import com.syverio.database.model.ModelGameEngine;
import com.syverio.gate.login.LoginNoticeLoading;
import com.syverio.lib.ui.lockpattern.layer.LPEncrypter;
import com.loopj.android.http.RequestParams;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.prefs.Prefs;
import group.pals.android.lib.ui.lockpattern.prefs.SecurityPrefs;

import info.qualetro.simplehud.SimpleHUD;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Also serves as the click listener for each row's toggle button, whose tag carries the row
 * position.
 */
public class AlarmViewActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * onActivityResult matches this request code and records that a pattern is stored when the
	 * result is RESULT_OK.
	 */
	public static final int REQ_CREATE_PATTERN = 0;
	public static final int REQ_ENTER_PATTERN = 1;
	/**
	 * onActivityResult has no case for this request code, so the help screen's result is ignored.
	 */
	private static final int HELP_VIEW = 3;

	AlarmListAdapter alarmListAdapter;
	ListView AlarmListView;
	/**
	 * Set only by updateAlarmList. findActiveAlarmsSetBadge and showMotivateAlert iterate it, so
	 * it has to be loaded before either one runs.
	 */
	List<Alarm> alarms;
	ImageButton newButton;
	Activity mActivity;
	Timer timer;
	TimerTask timerTask;
	CPreference pref;
	/**
	 * Counts down to the time a heart comes back. It is cancelled on each resume and whenever
	 * getHeartsByRule grants hearts, so that a stale onFinish cannot overwrite a newer count.
	 */
	CountDownTimer lockTimer;
	TextView tvhour;
	TextView tvminute;
	TextView tvsecond;
	LinearLayout llheartbox;
	ImageView ivFirstHeart;
	ImageView ivSecondHeart;
	ImageView ivThirdHeart;
	ExpiryDialogPopup expirypopup;

	private ProgressDialog progressDialog = null;
	/**
	 * Every backend response appends to this list and nothing clears it, so a second response adds
	 * its URLs to the first.
	 */
	private ArrayList<String> ad_icons = new ArrayList<> ();
	private String currIconURL = null;
	/**
	 * In-memory copy of the stored "hearts" row. The countdown callbacks and the heart-box click
	 * read it to decide what to show.
	 */
	private int hearts = 0;
	/**
	 * Captured when the menu is built so DownloadImageTask can clear it and add the icon item
	 * later.
	 */
	private Menu m_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);

		getSupportActionBar().setTitle("");
		getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		showActionBarHeaderImage();
		// Kept so migrateFacebook can build a controller from the activity.
		mActivity = this;
		pref = new CPreference(this);

		tvhour = (TextView) findViewById(R.id.hourdigit);
		tvminute = (TextView) findViewById(R.id.minutedigit);
		tvsecond = (TextView) findViewById(R.id.seconddigit);
		llheartbox = (LinearLayout) findViewById(R.id.heartbox);
		ivFirstHeart = (ImageView) findViewById(R.id.firstHeart);
		ivSecondHeart = (ImageView) findViewById(R.id.secondHeart);
		ivThirdHeart = (ImageView) findViewById(R.id.thirdHeart);

		AlarmListView = (ListView) findViewById(R.id.listViewAlarm);
		AlarmListView.setLongClickable(true);
		// A long press asks for confirmation before the alarm is removed from the database.
		AlarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> adapterView, View view, int position, long id) {
				view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// The item is resolved before the dialog opens, and the final local lets the
				// positive button's listener delete that exact alarm.
				final Alarm alarm = alarmListAdapter.getItem(position);

				AlertDialog.Builder dialog = new AlertDialog.Builder(AlarmViewActivity.this);
				dialog.setTitle(getResources().getString(R.string.deleteTitle));
				dialog.setMessage(getResources().getString(R.string.deleteMessage));
				dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The database is re-initialised before deleting because onPause
						// deactivates it.
						Database.init(AlarmViewActivity.this);
						Database.deleteEntry(alarm);

						callAlarmScheduleService();    // tell the background service to re-load list of alarms,
						// Reloading refreshes the adapter and shows the empty view if the last
						// alarm was deleted.
						updateAlarmList();
					}
				});
				dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the item-click handler does not also
				// open the editor.
				return true;
			}
		});

		BaseApplication.migrationSNSloginPreference();

		callAlarmScheduleService();    // tell the background service to re-load list of alarms
		// The adapter starts without data; updateAlarmList in onResume gives it the alarm list.
		alarmListAdapter = new AlarmListAdapter(this);
		AlarmListView.setAdapter(alarmListAdapter);

		AlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				Alarm alarm =alarmListAdapter.getItem(position);
				Intent intent = new Intent(AlarmViewActivity.this, AlarmPreferencesActivity.class);
				// The whole Alarm object travels as an extra, so AlarmPreferencesActivity edits
				// that alarm instead of creating a new one.
				intent.putExtra("alarm", alarm);
				AlarmViewActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		new LoginNoticeLoading(this).logIn();// login Procedure

		// ask for images from backend service
		getAdIcons();
		migrateFacebook();
	}


	/**
	 * Only starts the request. The JSON reply reaches mHandler with what set to 65212, and that
	 * handler does the parsing.
	 */
	private void getAdIcons() {
		RequestParams params = new RequestParams();
		client.getJsonWithHandler("/alarm_icon_images.html", mHandler, 65212);

	}

	/**
	 * Runs on the thread that created the activity. For message 65212 it treats obj as a JSONArray
	 * of objects that each carry an "icon_url" string.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what != 0) {
			}
			if (msg.what == 65212) {
				int sizeIconIageURL = ((JSONArray) msg.obj).length();

				for (int i = 0; i<sizeIconIageURL;  i++)
				{
					// An element without "icon_url" only prints a stack trace, and the loop goes
					// on with the next element.
					try {
						String iconImageURL = ((JSONArray) msg.obj).getJSONObject(i).getString("icon_url");
						ad_icons.add(iconImageURL);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Nothing is downloaded when the reply held no usable URL. Otherwise one index is
				// drawn uniformly; with three URLs, getRandomInteger(0, 2) returns 0, 1 or 2.
				if (ad_icons.size() > 0) {
					// randomly selecting an URL
					Random random = new Random();
					currIconURL = ad_icons.get(getRandomInteger(0, ad_icons.size() - 1, random));

					// load image
					imageDownFromURL(currIconURL);
				}
			}

		}
	};

	@Override
	protected void onPause() {

		// The database is released while the screen is hidden. Later uses call Database.init again
		// first.
		Database.deactivate();

		// The flag is saved right after the help screen is launched, so neither this check nor the
		// matching one in onResume starts it a second time.
		if (checkIfhelpBeenShown() == false) {
			Intent intent4info = new Intent(AlarmViewActivity.this, HelpInstallTranslucentActivity.class);
			startActivityForResult(intent4info, HELP_VIEW);
			setHelpBeenShown();
		}

		super.onPause();
		// The badge count comes from the alarms list in memory, not from the database, which is
		// already deactivated here.
		findActiveAlarmsSetBadge();
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		// Sends the badge one last time as the activity goes away, again from the in-memory list.
		findActiveAlarmsSetBadge();
	}

	protected void onResume() {

		super.onResume();
		BaseApplication.getGlobalInstanceContext().setNowPlaying(false);
		BaseApplication.getGlobalInstanceContext().loadRingtones_startApplication();

		// This runs before findActiveAlarmsSetBadge so the badge counts the freshly loaded list.
		updateAlarmList(); // refresh list of alarms
		findActiveAlarmsSetBadge();

		loadInterstitial();

		// start help screen the first time
		if (checkIfhelpBeenShown() == false) {
			Intent intent4info = new Intent(AlarmViewActivity.this,	HelpInstallTranslucentActivity.class);
			startActivityForResult(intent4info, HELP_VIEW);
			setHelpBeenShown();
			BaseApplication.getGlobalInstanceContext().notificationDisplay(this, true, 0, 0, true);
		}

		askNoBatterySaving();

		// Looks up the stored row titled "hearts". The list is final because the countdown
		// callbacks below write through it.
		final List<ModelGameEngine> mges = ModelGameEngine.find(
				ModelGameEngine.class, "OPTIONTITLE = ?", "hearts");

		// With zero or fewer hearts the popup also gets the sharing callback and switches to its
		// out-of-hearts mode.
		llheartbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				expirypopup = new ExpiryDialogPopup(AlarmViewActivity.this, R.layout.score_promo_cell);
				if (hearts <=0) {
					expirypopup.setOnPostingClick(postingCallback);
					expirypopup.setHeartZero();
				}
				expirypopup.show();
			}
		});

		// On the first run there is no row yet, so one is saved with 3 hearts.
		if (mges.size() == 0) {
			ModelGameEngine mge = new ModelGameEngine("hearts", 3);
			mge.save();
			hearts = 3;
		} else {
			// The value is parsed as an integer string; a value that is not numeric throws
			// NumberFormatException here.
			hearts = Integer.valueOf(mges.get(0).getOption_value());
		}

		// onResume runs on every return to the screen. Cancelling first stops an old countdown
		// from writing to the same text views as a new one; hiding the digits drops what an old
		// count or countdown left there.
		if (lockTimer != null) { lockTimer.cancel(); }
		tvhour.setVisibility(View.INVISIBLE);
		tvminute.setVisibility(View.INVISIBLE);
		tvsecond.setVisibility(View.INVISIBLE);

		displayHearts(hearts);
		// With 3 or more hearts, any hearts above three appear as a number in the minute view.
		if (hearts >= 3) {
			displayHeartInRightBox(hearts);
		} else if (hearts == 0) {
			// Reads the row titled "LZHT", whose value is used as a millisecond timestamp. The
			// code takes its first entry, so that row has to exist whenever hearts is zero.
			List<ModelGameEngine> timeZero = ModelGameEngine.find(
					ModelGameEngine.class, "OPTIONTITLE = ?", "LZHT");
			// a heart comes back 24 hours after running out
			CDateManupulation cdm = new CDateManupulation();
			long currMilliSeconds = cdm.getTodayMillisecond();
			// Example: a stored value T gives an expiry of T + 86,400,000. If the current time is
			// T + 86,000,000, then 400,000 ms remain, which is 6 minutes 40 seconds.
			long expiryMilliSeconds = Long.valueOf(timeZero.get(0).getOption_value()) + (86400000);
			long remainingMilliSeconds = expiryMilliSeconds - currMilliSeconds;
			// Once the 24 hours have already passed, the else branch grants the heart at once
			// without a timer.
			if (remainingMilliSeconds > 0) {

				// A tooltip on the first heart explains the lock for as long as the countdown
				// runs.
				displayMarketToolTip();

				// Ticks once per second on the main thread, so the text views can be set directly.
				lockTimer = new CountDownTimer(remainingMilliSeconds, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Example: 3,723,000 ms left gives seconds 3723 % 60 = 3, minutes 62 % 60
						// = 2 and hours 1, displayed as "01:" "02:" "03". Values of 24 hours or
						// more wrap because of the % 24.
						int seconds = (int) (millisUntilFinished / 1000) % 60;
						int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
						int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
						String secondsString = (seconds >= 10) ? ("" + seconds) : ("0" + seconds);
						String minutesString = (minutes >= 10) ? (minutes + ":") : ("0" + minutes + ":");
						String hoursString = (hours >= 10) ? (hours + ":") : ("0" + hours + ":");

						// Updates stop once hearts becomes nonzero, for instance after a share
						// grants one while the timer is still running.
						if (hearts == 0) {
							tvhour.setText(hoursString);
							tvminute.setText(minutesString);
							tvsecond.setText(secondsString);
							tvhour.setVisibility(View.VISIBLE);
							tvminute.setVisibility(View.VISIBLE);
							tvsecond.setVisibility(View.VISIBLE);
						}

					}
					@Override
					public void onFinish() {
						// When time runs out and no heart has been granted meanwhile, the stored
						// row and the field both become 1 and the timer digits and tooltip are
						// removed.
						if (hearts == 0) {
							mges.get(0).setOption_value(1);
							mges.get(0).save();
							tvhour.setVisibility(View.INVISIBLE);
							tvminute.setVisibility(View.INVISIBLE);
							tvsecond.setVisibility(View.INVISIBLE);
							hearts = 1;
							displayHearts(hearts);
							closeMarketToolTip();
						}
					}

				}.start();
			} else {

				// If the 24 hours passed while the screen was closed, one heart is restored
				// straight away and no timer is started.
				mges.get(0).setOption_value(1);
				mges.get(0).save();
				hearts = 1;
				displayHearts(hearts);

			}
		} else {
			// One or two hearts: displayHeartInRightBox finds no extras, so the digit views stay
			// hidden as they were set above.
			displayHeartInRightBox(hearts);
		}
	}

	/** shares on the logged-in social media to earn a heart */
	private ExpiryDialogPopup.OnPostingClick postingCallback = new ExpiryDialogPopup.OnPostingClick(){
		@Override
		public void onPostingClick() {
			final SocialMediaShareController smc = new SocialMediaShareController(AlarmViewActivity.this);
			if ( smc.checkFacebookOnly() ) {
				// The preference values are used when they are set; otherwise the literal defaults
				// are used.
				String downloadurl = pref.get("downloadURL", "http://goo.gl/1FI9b3");
				String shareImageUrl = pref.get("ShareImageJoinUs", "http://i.imgur.com/2wZZHlB.jpg");
				// Shares with an empty title and message; the heart is granted only when the
				// completion callback fires.
				smc.SocialShare("", "", downloadurl, shareImageUrl, null);
				smc.setOnFacebookCompleteCallback(new SocialMediaShareController.OnFacebookComplete() {
					@Override
					public void onFacebookComplete() {
						getHeartsByRule(1, false);
					}
				});
			}//fb only
			else if ( smc.getSocialMediaCount() == 0 ) {
				BaseApplication.toastSuperAlarmCenter(getResources().getString(R.string.nosns));
			}//sns off
			else {
				// Inflates the share dialog, where each network's icon is made visible only when
				// checkLoginStatus reports that network as logged in.
				final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.declare_dialog, (ViewGroup) findViewById(R.id.layout_root));

				if (smc.checkLoginStatus(SocialMediaShareController.socialMediaNames.FACEBOOK)){
					layout.findViewById(R.id.facebook).setVisibility(View.VISIBLE);
				}
				if (smc.checkLoginStatus(SocialMediaShareController.socialMediaNames.TWITTER)) {
					layout.findViewById(R.id.twitter).setVisibility(View.VISIBLE);
				}
				if (smc.checkLoginStatus(SocialMediaShareController.socialMediaNames.KAKAO)) {
					layout.findViewById(R.id.kakaostory).setVisibility(View.VISIBLE);
				}
				if (smc.checkLoginStatus(SocialMediaShareController.socialMediaNames.WEIBO)) {
					layout.findViewById(R.id.weibo).setVisibility(View.VISIBLE);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(AlarmViewActivity.this.context, AlertDialog.THEME_HOLO_LIGHT);
				builder.setView(layout);
				builder.setTitle(getResources().getString(R.string.SharePlusHeart));
				builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Read when OK is pressed, so the share uses whatever text the user typed
						// into the dialog.
						EditText et = (EditText) layout.findViewById(R.id.share_text);
						String message = et.getText().toString();
						String title = "";

						String downloadurl = pref.get("downloadURL", "http://goo.gl/1FI9b3");
						String shareImageUrl = pref.get("ShareImageJoinUs", "http://i.imgur.com/2wZZHlB.jpg");

						smc.SocialShare(title, message, downloadurl, shareImageUrl, null);
						smc.clearOnTotalCompleteCallback();
						smc.setOnTotalCompleteCallback(new SocialMediaShareController.OnTotalComplete() {

							@Override
							public void onTotalComplete() {
								// Grants the heart once the controller reports that every share
								// has completed.
								getHeartsByRule(1, false);
							}
						});
						arg0.dismiss();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}
		}
	};

	/**
	 * Counts the active alarms and shows an encouraging dialog with the launcher icon only when
	 * none are active.
	 */
	private void showMotivateAlert() {
		// check alarm number
		int alarmnum=0;

		Iterator<Alarm> itr = alarms.iterator();
		while (itr.hasNext()) {
			Alarm c = itr.next();
			if (c.getAlarmActive()==true) {
				alarmnum++;
			}
		}

		if (alarmnum==0) {
			String iconName = "ic_launcher";
			// Looks up the drawable id by name at runtime; getIdentifier returns 0 if no such
			// resource exists.
			int resid=context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
			new SweetAlertDialog(AlarmViewActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE, "#6bceb4")
					.setConfirmText(context.getResources().getString(R.string.icanDoIt))
					.setCustomImage(resid)
					.show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
	}

	/**
	 * Counts the active alarms and broadcasts that count as the badge, or 0 when the
	 * "NotificationBadge" setting is off. The setting is treated as on when it has never been set.
	 */
	private void findActiveAlarmsSetBadge() {
		int alarmnum=0;

		Iterator<Alarm> itr = alarms.iterator();
		while (itr.hasNext()) {
			Alarm c = itr.next();
			if (c.getAlarmActive()==true) {
				alarmnum++;
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean badgeSetting = prefs.getBoolean("NotificationBadge",true);

		if (badgeSetting) {
			badgeUpdate(alarmnum);
		} else {
			// always reset the Badge to Zero
			badgeUpdate(0);
		}
	}

	/**
	 * Reopens the database, gives the adapter a fresh list, and then refreshes the views on the UI
	 * thread.
	 */
	public void updateAlarmList() {

		Database.init(this);            // re-open database and re-load list of alarms
		alarms = Database.getAll();
		alarmListAdapter.setAlarms(alarms);
		// runOnUiThread runs the block immediately when the caller is already on the UI thread,
		// and otherwise posts it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				alarmListAdapter.notifyDataSetChanged();
				if(alarms.size() > 0){
					findViewById(R.id.empty).setVisibility(View.GONE);
				}
				else{
					findViewById(R.id.empty).setVisibility(View.VISIBLE);
				}
			}

		});
	}

	/**
	 * Uses item ids 1 to 3. Id 0 is kept for the icon item that DownloadImageTask adds after it
	 * clears the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		m_menu = menu;

		menu.add(0, 1, 0, "Add") .setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 2, 0, "Pattern").setIcon(R.drawable.ic_lock).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 3, 0, "Settings").setIcon(R.drawable.ic_setting_top).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Id 0 only exists once the downloaded icon has been added to the menu.
			case 0:
				showInterstitial();
				return true;

			case 1:
				// Adding an alarm requires a stored pattern. Until one exists, the
				// pattern-creation screen opens instead of the alarm editor.
				if (getIfPatterBeenSet() == false) {
					getLockPattern();
				} else {
					Intent i = new Intent(this, AlarmPreferencesActivity.class);
					startActivity(i);
				}
				return true;

			case 2:
				getLockPattern();
				return true;

			case 3:
				Intent intentPreference = new Intent(this,PreferenceViewActivity.class);
				startActivity(intentPreference);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.mu_no_anim);

				return true;

			// Consumed with no action.
			case 100:
				return true;

			case android.R.id.home:
				onBackPressed();
				return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both flags are constants, so this method always returns R.style.Alp_Theme_Light.
	 */
	@SuppressLint("InlinedApi")
	public static int getThemeForLockPatternActivity(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				Prefs.genPreferenceFilename(context),
				Context.MODE_MULTI_PROCESS);
		final boolean useLightTheme = true;
		final boolean isDialog = false;

		return useLightTheme ?
				(isDialog ? R.style.Alp_Theme_Dialog_Light : R.style.Alp_Theme_Light) :
				(isDialog ? R.style.Alp_Theme_Dialog_Dark : R.style.Alp_Theme_Dark);
	}

	private boolean checkIfhelpBeenShown() {
		return pref.get("helpActivity", false);
	}

	private void setHelpBeenShown() {
		pref.put("helpActivity", true);
	}

	// whether a lock pattern has been stored
	private boolean getIfPatterBeenSet() {
		return pref.get("patternStored", false);
	}

	private void setPatternBeenSet() {
		pref.put("patternStored", true);
	}

	/**
	 * Auto-save and the encrypter class are set in SecurityPrefs before launch, so
	 * LockPatternActivity stores the new pattern itself.
	 */
	private void getLockPattern() {
		SecurityPrefs.setAutoSavePattern(this, true);
		SecurityPrefs.setEncrypterClass(this, LPEncrypter.class);

		Intent intentActivity = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN,
				null, this, LockPatternActivity.class);
		intentActivity.putExtra(LockPatternActivity.EXTRA_THEME, getThemeForLockPatternActivity(this));
		startActivityForResult(intentActivity, REQ_CREATE_PATTERN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			/** a lock pattern was created */
			case REQ_CREATE_PATTERN: {
				if (resultCode == Activity.RESULT_OK) {
					setPatternBeenSet();
				}
				break;
			}
			/** Receive the number of hearts granted by the started activity */
			case (620):
				// With result 621, the "heartCount" extra is parsed and used only for the "+n"
				// message. Because inapp is true, getHeartsByRule re-reads the hearts count from
				// the stored row.
				if (resultCode == 621) {
					expirypopup.dismiss();
					String heartsString = data.getStringExtra("heartCount");
					getHeartsByRule(Integer.valueOf(heartsString), true);
				}
				break;

		}
	}

	/** toggle button clicked: activates or deactivates the alarm */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toggleButton) {

			ToggleButton toggleBox = (ToggleButton)v;
			Alarm alarm =alarmListAdapter.getItem((Integer)toggleBox.getTag());
			alarm.setAlarmActive(toggleBox.isChecked());

			Database.init(context);
			Database.update(alarm);


			callAlarmScheduleService();       // tell the background service to re-load list of alarms

			if (toggleBox.isChecked()) {
			}
		}
	}

	/**
	 * Sends the same BADGE_COUNT_UPDATE action four times with the same count and package name.
	 * Only the class name extra differs, so each listed component gets the count.
	 */
	private void badgeUpdate(int badgeCount) {
		// code for Facebook
		Intent intentBadgeFacebook = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intentBadgeFacebook.putExtra("badge_count", badgeCount);
		intentBadgeFacebook.putExtra("badge_count_package_name", "com.syverio.alarmrun");
		intentBadgeFacebook.putExtra("badge_count_class_name", "com.syverio.gate.login.GateFragmentFacebook");
		sendBroadcast(intentBadgeFacebook);

		// code for twitter badge
		Intent intentBadgeTwitter = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intentBadgeTwitter.putExtra("badge_count", badgeCount);
		intentBadgeTwitter.putExtra("badge_count_package_name", "com.syverio.alarmrun");
		intentBadgeTwitter.putExtra("badge_count_class_name", "com.syverio.gate.login.GateFragmentTwitter");
		sendBroadcast(intentBadgeTwitter);

		// code for AlarmRun
		Intent intentBadgeAlarmRun = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intentBadgeAlarmRun.putExtra("badge_count", badgeCount);
		intentBadgeAlarmRun.putExtra("badge_count_package_name", "com.syverio.alarmrun");
		intentBadgeAlarmRun.putExtra("badge_count_class_name", "com.syverio.gate.login.GateFragmentAlarmRun");
		sendBroadcast(intentBadgeAlarmRun);

		// code for Launcher
		Intent intentBadgeHome = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intentBadgeHome.putExtra("badge_count", badgeCount);
		intentBadgeHome.putExtra("badge_count_package_name", "com.syverio.alarmrun");
		intentBadgeHome.putExtra("badge_count_class_name", "com.syverio.gate.login.GateActivity");
		sendBroadcast(intentBadgeHome);
	}

	/**
	 * Returns an integer between aStart and aEnd, both included, and throws when the range is
	 * reversed.
	 */
	private int getRandomInteger(int aStart, int aEnd, Random aRandom){
		if ( aStart > aEnd ) {
			throw new IllegalArgumentException("Start cannot exceed End.");
		}
		//get the range, casting to long to avoid overflow problems
		long range = (long)aEnd - (long)aStart + 1;
		// compute a fraction of the range, 0 <= frac < range
		long fraction = (long)(range * aRandom.nextDouble());
		// Example: start 0, end 2 gives range 3. A nextDouble of 0.7 gives fraction 2, and the
		// result is 2.
		int randomNumber =  (int)(fraction + aStart);

		return randomNumber;
	}

	/**
	 * Any Throwable from loading the class or starting the task is swallowed, so a failure just
	 * leaves the menu as it was.
	 */
	private void imageDownFromURL(String url) {
		try {
			Class.forName("android.os.AsyncTask");
			new DownloadImageTask().execute(url);
		} catch (Throwable e) {
		}

	}

	/**
	 * Downloads one bitmap off the main thread and puts it into the options menu as item 0.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		private int actionbarHeight = 0;

		public DownloadImageTask() {

		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon = null;

			try {
				// Any failure while opening or decoding the stream is caught below, and the task
				// then returns null.
				InputStream in = new URL(urldisplay).openStream();
				mIcon = BitmapFactory.decodeStream(in);
				in.close();

				setActionbarHeight(getTitleBarHeight());

			} catch (Exception e) {
				e.printStackTrace();
			}

			return mIcon;

		}

		protected void onPostExecute(Bitmap result) {
			// Without a bitmap the menu is left untouched.
			if (result == null) {
				return;
			}

			// scale the downloaded icon to 1.8 times the lock icon
			BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_lock);
			// Example: a 48 by 48 lock icon gives 86 by 86, because 48 × 1.8 = 86.4 and the cast
			// truncates it.
			int height = (int) (bd.getBitmap().getHeight() * 1.8);
			int width = (int) (bd.getBitmap().getWidth() * 1.8);

			Drawable drawable = new BitmapDrawable(context.getResources(),
					Bitmap.createScaledBitmap(result, height, width, false));

			if (drawable != null) {
				// The menu is cleared and rebuilt with the icon as item 0. Items 1 to 3 keep their
				// ids, so onOptionsItemSelected still handles them.
				m_menu.clear();
				m_menu.add(0, 0, 0, "광고").setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				m_menu.add(0, 1, 0, "더하기")	.setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				m_menu.add(0, 2, 0, "패턴락세팅").setIcon(R.drawable.ic_lock).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				m_menu.add(0, 3, 0, "설명").setIcon(R.drawable.ic_setting_top).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			}
		}

		public void setActionbarHeight(int actionbarHeight) {
			this.actionbarHeight = actionbarHeight;
		}
	}

	public void loadInterstitial(){ }

	private transient InvitationSMSDialog invitationSMSDialog;

	/**
	 * Opens the invitation dialog and passes it this screen's name.
	 */
	public void showInterstitial() {

		// start an activity with dialog
		invitationSMSDialog = new InvitationSMSDialog(this, "AlarmViewActivity");
		// A fully transparent window, so only the dialog's own layout shows.
		invitationSMSDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Called when menu item 0, the downloaded icon, is selected.
		invitationSMSDialog.show();

	}

	/**
	 * Example: a visible frame top of 50 (the status bar) and a content top of 130 give a title
	 * bar height of 80.
	 */
	private int getTitleBarHeight() {
		Rect rectgle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int StatusBarHeight = rectgle.top;
		int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int TitleBarHeight = contentViewTop - StatusBarHeight;

		return TitleBarHeight;
	}

	/**
	 * Listens for package install, change, clear, remove, replace and restart broadcasts. These
	 * carry a package: URI, which is why the filter needs the "package" data scheme to match them.
	 */
	void registerPacakgeUpdateReceiver() {
		PackageReceiver mPackageBroadcastReceiver = new PackageReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
		intentFilter.addAction("android.intent.action.PACKAGE_DATA_CLEARED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
		intentFilter.addAction("android.intent.action.PACKAGE_RESTARTED");
		intentFilter.addDataScheme("package");

		registerReceiver(mPackageBroadcastReceiver,intentFilter);
	}

	/**
	 * All three hearts are reset to dead first and then filled from the first one. So 2 lights the
	 * first two, and 0 or a negative value leaves all three dead.
	 */
	private void displayHearts(int hearts) {
		ivThirdHeart.setImageResource(R.drawable.heart_dead);
		ivSecondHeart.setImageResource(R.drawable.heart_dead);
		ivFirstHeart.setImageResource(R.drawable.heart_dead);

		if (hearts >= 3) {
			ivThirdHeart.setImageResource(R.drawable.heart_lives);
			ivSecondHeart.setImageResource(R.drawable.heart_lives);
			ivFirstHeart.setImageResource(R.drawable.heart_lives);
		} else if (hearts == 2) {
			ivSecondHeart.setImageResource(R.drawable.heart_lives);
			ivFirstHeart.setImageResource(R.drawable.heart_lives);
		} else if (hearts == 1) {
			ivFirstHeart.setImageResource(R.drawable.heart_lives);
		}
	}

	protected void closeMarketToolTip() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// The null check covers the case where no tooltip was ever shown.
				if(mTutorialHandler != null){ mTutorialHandler.cleanUp(); }
			}
		});
	}

	protected void displayMarketToolTip() {
		ImageView ivHeart = (ImageView) findViewById(R.id.firstHeart);
		// Any earlier tooltip is removed first, so tooltips from repeated resumes do not stack.
		closeMarketToolTip();
		ToolTip toolTip = new ToolTip()
				.setTitle(getResources().getString(R.string.outofheart))
				.setDescription(getResources().getString(R.string.outofheartdetail))
				.setBackgroundColor(Color.parseColor("#2980b9"))
				.setTextColor(Color.parseColor("#FFFFFF"))
				.setGravity(Gravity.RIGHT | Gravity.TOP)
				.setShadow(true);
		mTutorialHandler = TourGuide.init(this)
				.with(TourGuide.Technique.Click)
				.setPointer(new Pointer())
				.setToolTip(toolTip)
				.setOverlay(new Overlay()).playOn(ivHeart);
	}

	public TourGuide mTutorialHandler;

	/**
	 * Shows only the hearts above three. For example, 5 hearts puts "2" in the minute view; 3 or
	 * fewer leaves it as it is.
	 */
	protected void displayHeartInRightBox(int hearts) {
		int heartExtra = hearts - 3;
		if (heartExtra > 0) {
			tvminute.setVisibility(View.VISIBLE);
			tvminute.setText(""+ heartExtra);
		}
	}

	/**
	 * _hearts is used only for the "+n" message. With _inapp false, the stored row is set to 1;
	 * with _inapp true, the count is re-read from the row unchanged. The digits, timer and tooltip
	 * are cleared either way.
	 */
	private void getHeartsByRule(int _hearts, boolean _inapp) {
		List<ModelGameEngine> mges = ModelGameEngine.find(ModelGameEngine.class, "OPTIONTITLE = ?", "hearts");
		// Assumes the "hearts" row exists, which onResume ensures by creating it on the first run.
		final int heartsDB = Integer.valueOf(mges.get(0).getOption_value());
		if (_inapp) {
			hearts = heartsDB;
		} else {
			mges.get(0).setOption_value(1);
			mges.get(0).save();
			hearts = 1;
		}
		tvhour.setVisibility(View.INVISIBLE);
		tvminute.setVisibility(View.INVISIBLE);
		tvsecond.setVisibility(View.INVISIBLE);

		// Cancelling keeps the countdown's onFinish from later resetting the stored hearts to 1.
		if (lockTimer != null) {lockTimer.cancel();}
		displayHearts(hearts);
		displayHeartInRightBox(hearts);
		closeMarketToolTip();
		SimpleHUD.showHeartMessage(this, "+" + _hearts);
	}

	/**
	 * Runs at most once after "Facebook4Migrated" is set. If the FACEBOOK login status is true, it
	 * clears "socialLoginTypeFacebook" and shows a notice. A fresh controller is built after that
	 * change, and if it counts no networks, "socialLoginTypeAlarmRun" is turned on.
	 */
	private void migrateFacebook() {
		SocialMediaShareController smc = new SocialMediaShareController(this);

		if ( pref.get("Facebook4Migrated", false) == false
				&& smc.checkLoginStatus(SocialMediaShareController.socialMediaNames.FACEBOOK)) {
			pref.put("socialLoginTypeFacebook", false);

			BaseApplication.toastSuperAlarm(getResources().getString(R.string.facebookcheck));
			pref.put("Facebook4Migrated", true);
			int leftSocialMediaCount = (new SocialMediaShareController(mActivity)).getSocialMediaCount();
			if (leftSocialMediaCount == 0) {
				pref.put("socialLoginTypeAlarmRun", true);
			}
		}


	}

	private void askNoBatterySaving() {
	}
}
