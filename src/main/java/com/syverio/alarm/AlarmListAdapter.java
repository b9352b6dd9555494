/*
 * Binds a list of Alarm objects to reusable list rows. The one activity passed in serves as the
 * inflater's context, as the click listener shared by every row's toggle and as the starter of the
 * score screen. The row's position is the link back to its alarm: it is the item id and the
 * toggle's tag.
 */
package com.syverio.alarm;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syverio.alarmrun.R;
import com.syverio.aux.help.HelpActivityScore;
import com.syverio.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the alarm list: time, repeat days, name, level icon and the on/off toggle. The
 * toggle is tagged with its position and reports to the activity's onClick; the level icon
 * opens the score board.
 */
public class AlarmListAdapter extends BaseAdapter {
	private AlarmViewActivity alarmViewActivity;
	/**
	 * Starts empty, so getCount is 0 until setAlarms is called.
	 */
	private List<Alarm> alarms = new ArrayList<Alarm>();

	public AlarmListAdapter(AlarmViewActivity alarmViewActivity) {
		this.alarmViewActivity = alarmViewActivity;
	}

	/**
	 * Keeps the caller's list itself and does not call notifyDataSetChanged, so the caller must do
	 * that for the rows to change.
	 */
	public void setAlarms(List<Alarm> alarms) {
		this.alarms = alarms;
	}

	@Override
	public int getCount() {
		return alarms.size();
	}

	@Override
	public Alarm getItem(int position) {
		return alarms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the list order and change when alarms are
		// removed or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still shows its previous alarm, which is why every view below is set
		// again on each bind.
		if (convertView == null)
			convertView = LayoutInflater.from(alarmViewActivity).inflate(R.layout.alarm_list_element, parent, false);
		final Alarm alarm = getItem(position);

		ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton);
		toggle.setChecked(alarm.getAlarmActive());
		// One listener serves all toggles, so the boxed position is how onClick tells which alarm
		// was switched.
		toggle.setTag(Integer.valueOf(position));
		toggle.setOnClickListener(alarmViewActivity);

		((TextView) convertView.findViewById(R.id.alarmListTime)).setText(alarm.getAlarmTimeString());
		((TextView) convertView.findViewById(R.id.alarmListDays)).setText(alarm.getRepeatDaysString());
		((TextView) convertView.findViewById(R.id.alarmListName)).setText(alarm.getAlarmName());

		// Level icons are drawables named level_NN, as in AlarmPreferenceListAdapter.
		int icon = BaseApplication.getGlobalInstanceContext().findScoreIcon(alarm.getAlarmScore());
		// Pads to two digits, e.g. icon 7 gives "level_07" and 12 gives "level_12".
		String iconName = "level_" + (icon < 10 ? "0" + icon : "" + icon);
		int resid = alarmViewActivity.getResources().getIdentifier(iconName, "drawable",
				alarmViewActivity.getPackageName());
		ImageView level = (ImageView) convertView.findViewById(R.id.alarmListLevel);
		level.setImageResource(resid);
		// A new listener is set on every bind so that it captures the alarm now shown, not the one
		// the recycled row held before.
		level.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(alarmViewActivity, HelpActivityScore.class);
				intent.putExtra("currScore", alarm.getAlarmScore());
				alarmViewActivity.startActivity(intent);
			}
		});
		return convertView;
	}
}
