/*
 * Builds the whole settings screen in code as one vertical list inside a ScrollView. The helpers
 * addSwitch, addRow and addText each append to the shared list field, so rows appear in the order
 * onCreate calls them. Switches and the slider store each change at once. The accounts summary is
 * filled by refreshLogins, which runs on every resume and whenever the handler gets the dialog's
 * change message.
 */
package com.syverio.aux.help;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.syverio.alarm.dialog.MultiLoginDialog;
import com.syverio.base.BaseActivity;
import com.syverio.base.BaseApplication;
import com.syverio.common.CPreference;

/**
 * Settings screen (the alarm list's "Settings" menu). The switches write NotificationBadge,
 * ApplauseSettings and libraryMode to the default shared preferences (all default on), the slider
 * writes alarmAlertVolume (0..100) through CPreference. Two rows open the sign-in accounts dialog
 * and the profile page.
 */
public class PreferenceViewActivity extends BaseActivity {

	/** What MultiLoginDialog sends after a network was logged out. */
	public static final int MULTI_LOGIN_CHANGED = 65210001;
	/**
	 * The order here is the order of names in the accounts summary.
	 */
	private static final String[] NETWORKS = { "Facebook", "Twitter", "KakaoStory", "Weibo" };

	CPreference pref;
	SharedPreferences sharedPref;
	LinearLayout list;
	TextView tvVolume;
	TextView tvLogins;
	/**
	 * Base spacing in pixels: rows use it as their top gap, and the list uses half of it above and
	 * below.
	 */
	int pad;

	/**
	 * Only MULTI_LOGIN_CHANGED does anything; messages with any other what value are dropped.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MULTI_LOGIN_CHANGED)
				refreshLogins();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setActionBarTitle("Settings");
		pref = new CPreference(this);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 16dp converted to pixels, e.g. a density of 2.0 gives 32 px, so the list gets 32 px side
		// padding and 16 px top and bottom padding.
		pad = (int)(16 * getResources().getDisplayMetrics().density);

		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(pad, pad / 2, pad, pad / 2);

		// Each call adds the switch and then its smaller summary line under it; the key is the
		// shared-preference name the switch reads and writes.
		addSwitch("NotificationBadge", "Badge on the app icon", "Shows the number of active alarms");
		addSwitch("ApplauseSettings", "Applause", "Plays applause when you wake up in time");
		addSwitch("libraryMode", "Ring at media volume",
				"Plays the alarm on the music stream instead of the alarm stream");

		// The label starts empty and gets its text once the stored volume is read below.
		tvVolume = addText("", 16);
		tvVolume.setPadding(0, pad, 0, 0);
		SeekBar sbVolume = new SeekBar(this);
		sbVolume.setMax(100);
		// The listener is attached before setProgress, so the initial setProgress can call it with
		// fromUser false and store the same value again; a stored 0 leaves the progress unchanged
		// and makes no call.
		sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				pref.put("alarmAlertVolume", progress);
				tvVolume.setText("Alarm volume: " + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// With nothing stored, the volume reads as 100, the slider's maximum.
		int volume = pref.get("alarmAlertVolume", 100);
		tvVolume.setText("Alarm volume: " + volume);
		sbVolume.setProgress(volume);
		list.addView(sbVolume);

		// The returned summary view is kept so refreshLogins can write into it; the dialog gets
		// mHandler to report logouts back here.
		tvLogins = addRow("Sign-in accounts", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MultiLoginDialog(PreferenceViewActivity.this, mHandler).show();
			}
		});
		// This row's summary gets fixed text instead of being kept.
		addRow("Profile", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PreferenceViewActivity.this, ProfileDetail.class));
			}
		}).setText("Your signed-in profile");

		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A login made through the accounts dialog returns here.
		refreshLogins();
	}

	/** Lists the signed-in networks under the accounts row. */
	void refreshLogins() {
		// Joins the signed-in names with ", ", e.g. only the first and third signed in gives
		// "Facebook, KakaoStory"; with none the summary reads "None".
		StringBuilder names = new StringBuilder();
		for (String sns : NETWORKS) {
			if (BaseApplication.getMultiLoginTypeBoolean(sns))
				names.append(names.length() == 0 ? "" : ", ").append(sns);
		}
		tvLogins.setText(names.length() == 0 ? "None" : names.toString());
	}

	private void addSwitch(final String key, String title, String summary) {
		Switch sw = new Switch(this);
		sw.setText(title);
		sw.setTextSize(16);
		sw.setPadding(0, pad, 0, 0);
		// A missing key reads as true, so every switch starts on until the user changes it.
		sw.setChecked(sharedPref.getBoolean(key, true));
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the value is stored before the listener returns.
				sharedPref.edit().putBoolean(key, isChecked).commit();
			}
		});
		list.addView(sw);
		addText(summary, 13);
	}

	/** A clickable title row; returns its summary text. */
	private TextView addRow(String title, View.OnClickListener listener) {
		// Title and summary share one listener, so a tap on either line opens the same screen or
		// dialog.
		TextView tvTitle = addText(title, 16);
		tvTitle.setPadding(0, pad, 0, 0);
		tvTitle.setOnClickListener(listener);
		TextView tvSummary = addText("", 13);
		tvSummary.setOnClickListener(listener);
		return tvSummary;
	}

	private TextView addText(String text, int size) {
		TextView tv = new TextView(this);
		if (size >= 16) // a title: in the primary text colour, as the switches' titles
			tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		tv.setText(text);
		// Set after setTextAppearance so this explicit size replaces the appearance's size.
		tv.setTextSize(size);
		list.addView(tv);
		return tv;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
