package com.syverio.alarm.preferences;

import android.os.Bundle;
import android.widget.ListView;

import com.syverio.alarm.Alarm;
import com.syverio.base.BaseActivity;

/**
 * The alarm editor, opened with extra "alarm" (edit) or without (new). Only the list of the alarm's
 * rows is here so far: the editing itself belongs to the editor's own issue.
 */
public class AlarmPreferencesActivity extends BaseActivity {
	private AlarmPreferenceListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Alarm alarm = (Alarm) getIntent().getSerializableExtra("alarm");
		listAdapter = new AlarmPreferenceListAdapter(this, alarm != null ? alarm : new Alarm());
		ListView list = new ListView(this);
		list.setAdapter(listAdapter);
		setContentView(list);
	}
}
