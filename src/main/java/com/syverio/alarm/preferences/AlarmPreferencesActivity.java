/*
 * Edits one alarm through AlarmPreference rows supplied by AlarmPreferenceListAdapter. A tap picks
 * an editor by the row's type, and the result is written into the row's value (for SMS friends,
 * into the alarm) before refresh re-syncs the adapter. Nothing reaches the database until Save,
 * which stores the adapter's alarm, has it scheduled and closes the screen.
 */
package com.syverio.alarm.preferences;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.syverio.alarm.Alarm;
import com.syverio.alarm.Alarm.Day;
import com.syverio.alarm.database.Database;
import com.syverio.alarm.dialog.CurrentLevelStatusDialog;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseActivity;
import com.syverio.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The alarm editor. With extra "alarm" it edits that alarm, without it a new one. A tap edits the
 * row by its type; Save stores the alarm, reschedules and closes.
 */
public class AlarmPreferencesActivity extends BaseActivity {
	/**
	 * Menu item id that onOptionsItemSelected checks for.
	 */
	private static final int MENU_SAVE = 1;

	private Alarm alarm;
	private AlarmPreferenceListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tone row reads the tone lists, which may not be loaded yet.
		BaseApplication.getGlobalInstanceContext().loadRingtones_startApplication();

		alarm = (Alarm) getIntent().getSerializableExtra("alarm");
		// Without the extra, a new Alarm starts at the current time with id 0, so save inserts it
		// instead of updating.
		if (alarm == null)
			alarm = new Alarm();
		// The title is taken once, at open, so renaming the alarm does not change it.
		setActionBarTitle(alarm.getAlarmName());

		ListView listView = new ListView(this);
		setContentView(listView);
		adapter = new AlarmPreferenceListAdapter(this, alarm);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit((AlarmPreference) adapter.getItem(position));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SAVE, 0, "Save").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SAVE) {
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** A new alarm (id 0) is inserted, an edited one updated. */
	private void save() {
		// Takes the alarm from the adapter, since that is the one refresh and the friends editor
		// update.
		Alarm edited = adapter.getAlarm();
		// Called again here in case deactivate has cleared the shared connection; it does nothing
		// when a helper already exists.
		Database.init(this);
		if (edited.getId() < 1)
			Database.create(edited);
		else
			Database.update(edited);
		// Runs after the write so that the scheduling sees the saved values.
		callAlarmScheduleService();
		finish();
	}

	/** Writes the rows into the alarm and rebuilds them, so every summary shows the new values. */
	private void refresh() {
		adapter.setAlarmPreference(adapter.getAlarm());
		adapter.notifyDataSetChanged();
	}

	private void edit(final AlarmPreference preference) {
		switch (preference.getType()) {
		case BOOLEAN:
			// The value must be a Boolean; it is flipped and the row rebuilt at once, with no
			// dialog.
			preference.setValue(!(Boolean) preference.getValue());
			refresh();
			break;
		case TIME:
			// The value is in "H:MM" form, so "7:05" opens the picker at 7 and 5.
			String[] time = ((String) preference.getValue()).split(":");
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Stored in the same form Alarm.setAlarmTime parses: 7 and 5 become "7:05".
					// The 24-hour flag below changes only how the picker shows the time.
					preference.setValue(String.format(Locale.US, "%d:%02d", hourOfDay, minute));
					refresh();
				}
			}, Integer.parseInt(time[0]), Integer.parseInt(time[1]), DateFormat.is24HourFormat(this)).show();
			break;
		case STRING:
			final EditText text = new EditText(this);
			text.setText((String) preference.getValue());
			new AlertDialog.Builder(this).setTitle(preference.getTitle()).setView(text)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only OK writes the text; Cancel leaves the value unchanged.
							preference.setValue(text.getText().toString());
							refresh();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		case SMSFRIENDS:
			// Nothing in the row writes the friends back, so they go straight into the alarm.
			final EditText numbers = new EditText(this);
			numbers.setHint("010-1234-5678, 010-2345-6789");
			numbers.setText(adapter.getAlarm().getSMSFriendListString());
			new AlertDialog.Builder(this).setTitle(preference.getTitle()).setView(numbers)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Alarm edited = adapter.getAlarm();
							// Blank entries are dropped, so "010-1234-5678, , 010-2345-6789" gives
							// two friends.
							edited.setSMSFriendListString(numbers.getText().toString());
							adapter.setAlarmPreference(edited);
							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		case LIST:
			final String[] paths = adapter.getAlarmTonePaths();
			// Falls back to the first choice when the value is null or matches no path.
			int checked = 0;
			for (int i = 0; i < paths.length; i++)
				if (preference.getValue() != null && preference.getValue().equals(paths[i]))
					checked = i;
			new AlertDialog.Builder(this).setTitle(preference.getTitle())
					.setSingleChoiceItems(adapter.getAlarmTones(), checked, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The index chosen in getAlarmTones is used in paths, so the two
							// arrays must list the tones in the same order.
							preference.setValue(paths[which]);
							refresh();
							// A single-choice list with no buttons would otherwise stay open after
							// the pick.
							dialog.dismiss();
						}
					}).show();
			break;
		case MULTIPLE_LIST:
			// Indexed by Day ordinal, so the row's options must list the days in enum order.
			final boolean[] days = new boolean[Day.values().length];
			for (Day d : (Day[]) preference.getValue())
				days[d.ordinal()] = true;
			new AlertDialog.Builder(this).setTitle(preference.getTitle())
					.setMultiChoiceItems(preference.getOptions(), days, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// Ticks only change this array; the value is set only when OK is
							// pressed.
							days[which] = isChecked;
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Example: ticking Monday and Friday gives [MONDAY, FRIDAY], and
							// ticking none gives an empty array, which the alarm treats as every
							// day.
							List<Day> chosen = new ArrayList<Day>();
							for (Day d : Day.values())
								if (days[d.ordinal()])
									chosen.add(d);
							preference.setValue(chosen.toArray(new Day[chosen.size()]));
							refresh();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		case SCORE:
			// The score row only shows its dialog; its value is not changed here.
			new CurrentLevelStatusDialog(this, (Integer) preference.getValue()).show();
			break;
		}
	}
}
