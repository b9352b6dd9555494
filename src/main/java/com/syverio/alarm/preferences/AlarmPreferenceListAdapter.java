/*
 * Shows an alarm's settings as a list of typed rows and writes edited row values back onto the
 * alarm. setAlarmPreference flattens the Alarm into an ordered list of AlarmPreference entries,
 * each with a key, title, summary, option array, value and Type. getView picks a row layout by
 * that Type and fills it, varying colours and icons by key. getAlarm walks the same list and
 * copies each value back onto the held Alarm through a setter chosen by key. The constructor must
 * run first because rows are built from the context's resources.
 */
package com.syverio.alarm.preferences;

import android.content.Context;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syverio.alarm.Alarm;
import com.syverio.alarm.Alarm.Day;
import com.syverio.alarm.preferences.AlarmPreference.Key;
import com.syverio.alarm.preferences.AlarmPreference.Type;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.common.CustomProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmPreferenceListAdapter extends BaseAdapter implements Serializable 
{
	/**
	 * The alarm passed to setAlarmPreference; getAlarm mutates and returns this same object.
	 */
	private Alarm alarm;
	/**
	 * Rows in display order; positions in getView and getItem index into this list.
	 */
	private List<AlarmPreference> preferences = new ArrayList<AlarmPreference>();
	private Context context;
	/**
	 * Localised day names from R.array.Days, used as the option list of the repeat row.
	 */
	private String[] repeatDays;
	
	private TextView text1, text2;
	int randomint = 100;
	/**
	 * The context is stored before the day names load and before setAlarmPreference runs, because
	 * building the rows reads strings and the repeat options from it.
	 */
	public AlarmPreferenceListAdapter(Context context, Alarm alarm)
	{
		setContext(context);
		this.repeatDays = context.getResources().getStringArray(R.array.Days);
		this.setAlarmPreference(alarm);
	}

	@Override
	public int getCount() 
	{
		// The row count is fixed by setAlarmPreference, so it changes only when that method
		// rebuilds the list.
		return preferences.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return preferences.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is just the position, so ids are not stable across a rebuild of the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The cast holds because setAlarmPreference stores only AlarmPreference objects.
		AlarmPreference alarmPreference = (AlarmPreference)getItem(position);
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// The Type chooses the layout; within most types the key then chooses the background
		// colour and icon.
		switch(alarmPreference.getType())
		{
		case BOOLEAN:
			// A recycled view is reused only when its id matches this layout resource id;
			// otherwise a fresh cell is inflated.
			if ((convertView == null) || (convertView.getId() != R.layout.preference_cell_type_checktext))
				convertView = mInflater.inflate(R.layout.preference_cell_type_checktext, null);
			if(alarmPreference.getKey()==Key.ALARM_SMS_TOGGLE)
			{
				convertView.setBackgroundColor(Color.parseColor("#6bceb4"));
		
				ImageView headerImage = (ImageView) convertView.findViewById(R.id.headerImage);
				headerImage.setImageResource(R.drawable.transparent);	
			}
			else if(alarmPreference.getKey() == Key.ALARM_GALLERY_TOGGLE){
				convertView.setBackgroundColor(Color.parseColor("#6bceb4"));				
				ImageView headerImage = (ImageView) convertView.findViewById(R.id.headerImage);
				headerImage.setImageResource(R.drawable.transparent);	
			}
			else
			{
				if(alarmPreference.getKey()==Key.ALARM_VIBRATE)
				{
					convertView.setBackgroundColor(Color.parseColor("#89d3be"));				
					ImageView headerImage = (ImageView) convertView.findViewById(R.id.headerImage);
					headerImage.setImageResource(R.drawable.transparent);	
				}else if(alarmPreference.getKey()==Key.ALARM_NEVER_STOP_TOGGLE){
					convertView.setBackgroundColor(Color.parseColor("#6bceb4"));				
					ImageView headerImage = (ImageView) convertView.findViewById(R.id.headerImage);
					headerImage.setImageResource(R.drawable.transparent);				
				}
				else{
					convertView.setBackgroundColor(Color.parseColor("#89d3be"));				
					ImageView headerImage = (ImageView) convertView.findViewById(R.id.headerImage);
					headerImage.setImageResource(R.drawable.transparent);		
				}
			}
 
			// The checkbox state is the only part of a BOOLEAN row that comes from the value.
			CheckedTextView checkedTextView = (CheckedTextView)convertView.findViewById(android.R.id.text1);

			// The title may carry a subtitle on its second line
			String str = alarmPreference.getTitle().toString();
			// For example, the title "SMS\nNotify friends" splits into "SMS" for the title view
			// and "Notify friends" for the subtitle. A title without a newline leaves the subtitle
			// view untouched.
			String[] separated = str.split("\n");

			   String titleString = separated[0];
			    
			   if (separated.length > 1) {

				   String subTitleString = separated[1]; 
 
			    TextView subTitle = (TextView)convertView.findViewById(R.id.subTitle);
			    subTitle.setText(subTitleString);
			   }

	    TextView title = (TextView)convertView.findViewById(R.id.title);
	    title.setText(titleString);
			// The cast needs a Boolean value; every BOOLEAN row built in setAlarmPreference takes
			// its value from an alarm getter for a toggle.
			checkedTextView.setChecked((Boolean)alarmPreference.getValue());
			break;
		case TIME:
			if ((convertView == null) || (convertView.getId() != R.layout.preference_cell_type_settings_time))
				convertView = mInflater.inflate(R.layout.preference_cell_type_settings_time, null);
			convertView.setBackgroundColor(Color.parseColor("#6bceb4"));				 		
			TextView tv_time = (TextView)convertView.findViewById(R.id.time);
			// The raw summary is shown first and then replaced with the 12-hour form computed
			// below.
			tv_time.setText(alarmPreference.getSummary());
			
			String am_pm="";
			 // The summary must read "H:M" with numeric parts, or the indexing and parsing below
			 // throw. Only hour and minute are set, so the date and seconds stay at the current
			 // ones.
			 String[] timeArray =  alarmPreference.getSummary().split(":");
			Calendar datetime = Calendar.getInstance();
            datetime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeArray[0]));
            datetime.set(Calendar.MINUTE, Integer.valueOf(timeArray[1]));
             
            if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                am_pm = "AM";
            else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                am_pm = "PM";

             
               // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. For example, "0:15" gives 12:15
               // AM, "7:05" gives 07:05 AM and "13:30" gives hour 1 with PM, so 01:30 PM.
               String hour = datetime.get(Calendar.HOUR) == 0 ? "12" : parseAddZero(datetime.get(Calendar.HOUR));		
               tv_time.setText(hour + ":" + parseAddZero(datetime.get(Calendar.MINUTE)));

               TextView tv_timeampm = (TextView)convertView.findViewById(R.id.time_ampm);
               tv_timeampm.setText(am_pm);
 
			break;
		case STRING:
			if ((convertView == null) || (convertView.getId() != R.layout.preference_cell_type_settings_message))
				convertView = mInflater.inflate(R.layout.preference_cell_type_settings_message, null);
			if(alarmPreference.getKey()==Key.ALARM_FAILURE){
				convertView.setBackgroundColor(Color.parseColor("#89d3be"));				
				ImageView facebookicon = (ImageView) convertView.findViewById(R.id.facebookicon);
				facebookicon.setImageResource(R.drawable.facebookicon);	
			}
			else if(alarmPreference.getKey()==Key.ALARM_SUCCESS){				
				convertView.setBackgroundColor(Color.parseColor("#89d3be"));				
				ImageView facebookicon = (ImageView) convertView.findViewById(R.id.facebookicon);
				facebookicon.setImageResource(R.drawable.transparneticon);	
			}
			else{
				convertView.setBackgroundColor(Color.parseColor("#89d3be"));				
				ImageView facebookicon = (ImageView) convertView.findViewById(R.id.facebookicon);
				facebookicon.setImageResource(R.drawable.facebookicon);			
			}
			// The name row never appears with the icon, even though the branch above set one.
			if(alarmPreference.getKey()==Key.ALARM_NAME){
				View  headerImage =  convertView.findViewById(R.id.facebookicon);
				headerImage.setVisibility(View.GONE);				
			}
			// text1 and text2 are fields, so they end up pointing at the views of whichever row
			// was bound last.
			text1 = (TextView)convertView.findViewById(R.id.title);
			text1.setText(alarmPreference.getTitle());
			text2 = (TextView)convertView.findViewById(R.id.content);
			text2.setText(alarmPreference.getSummary());
			break;

			case SMSFRIENDS:
			if ((convertView == null) || (convertView.getId() != R.layout.preference_cell_type_settings_message))
				convertView = mInflater.inflate(R.layout.preference_cell_type_settings_message, null);
			// Friend rows get their own icon; every other SMSFRIENDS row falls back to the
			// Facebook icon on a slightly different background.
			if(alarmPreference.getKey()==Key.ALARM_SMS_FRIENDS)
			{
				convertView.setBackgroundColor(Color.parseColor("#6bceb4"));				
				ImageView facebookicon = (ImageView) convertView.findViewById(R.id.facebookicon);
				facebookicon.setImageResource(R.drawable.friendsicon);	
			}
			else
			{
				convertView.setBackgroundColor(Color.parseColor("#6cd0b6"));				
				ImageView facebookicon = (ImageView) convertView.findViewById(R.id.facebookicon);
				facebookicon.setImageResource(R.drawable.facebookicon);							
			}
			if(alarmPreference.getKey()==Key.ALARM_NAME){
				View  headerImage =  convertView.findViewById(R.id.facebookicon);
				headerImage.setVisibility(View.GONE);				
			}
			text1 = (TextView)convertView.findViewById(R.id.title);
			text1.setText(alarmPreference.getTitle());
			text2 = (TextView)convertView.findViewById(R.id.content);
			text2.setText(alarmPreference.getSummary());
			break;
			
		case SCORE:
			if ((convertView == null) || (convertView.getId() != R.layout.preference_cell_type_settings_icon))
				convertView = mInflater.inflate(R.layout.preference_cell_type_settings_icon, null);

			convertView.setBackgroundColor(Color.parseColor("#6bceb4"));				

			
			TextView tv_title = (TextView)convertView.findViewById(R.id.title);			
			tv_title.setText(alarmPreference.getTitle());
			// The score value must be an Integer. The application maps it to an icon number, which
			// picks the drawable.
			int icon =  BaseApplication.getGlobalInstanceContext().findScoreIcon((Integer) alarmPreference.getValue());

	    	ImageView iv_score = (ImageView)convertView.findViewById(R.id.score);
	    	
	    	
	    	// Score icons are drawables named level_NN
	    	String iconString="";
	    	// The number is zero-padded to two digits, so 7 looks up "level_07" and 12 looks up
	    	// "level_12".
	    	if(icon < 10){
	    		iconString = "0" + icon;
	    	
	    	}
	    	else {
	    		iconString = ""+icon;
	    	}
	    	String iconName= "level_"+iconString;
	    	// The drawable is resolved by name at runtime. getIdentifier returns 0 when no
	    	// drawable has that name.
	    	int resid= context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
	    	iv_score.setImageResource(resid);
	    	// The bounce animation replays on every bind of this row, including when the list
	    	// scrolls it back into view.
	    	YoYo.with(Techniques.RubberBand).duration(2400).playOn(iv_score);

	    	TextView tv_score = (TextView)convertView.findViewById(R.id.textScore);
	    	tv_score.setText(String.valueOf(alarmPreference.getValue()));
	    	BaseApplication.getGlobalInstanceContext().findRemainingScore((Integer) alarmPreference.getValue());

		    
	    	CustomProgress customProgressShowProgress = (CustomProgress)convertView.findViewById(R.id.customProgressShowProgress);
	    	// The bar fills up to the percentile the application computes for this score.
	    	customProgressShowProgress.setMaximumPercentage(BaseApplication.getGlobalInstanceContext().percentileOfmyScore((Integer) alarmPreference.getValue()));
	    	customProgressShowProgress.useRoundedRectangleShape(30);			 
	    	customProgressShowProgress.setProgressColor(context.getResources().getColor(R.color.green_500));
	    	customProgressShowProgress.setProgressBackgroundColor(context.getResources().getColor(R.color.green_200));
	    	customProgressShowProgress.setSpeed(10);
	    	customProgressShowProgress.setShowingPercentage(true);
			break;
		default:
			// Every type not handled above, such as LIST for the tone and MULTIPLE_LIST for
			// repeat, uses the generic title and summary cell.
			if ((convertView == null) || (convertView.getId() != R.layout.preference_cell_type_settings))
				convertView = mInflater.inflate(R.layout.preference_cell_type_settings, null);
			if(alarmPreference.getKey()==Key.ALARM_TONE){
					convertView.setBackgroundColor(Color.parseColor("#89d3be"));				
					ImageView headerImage = (ImageView) convertView.findViewById(R.id.headerImage);
					headerImage.setImageResource(R.drawable.transparent);	
			}
				else if(alarmPreference.getKey()==Key.ALARM_REPEAT){
					convertView.setBackgroundColor(Color.parseColor("#89d3be"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#89d3be"));				
				}
			text1 = (TextView)convertView.findViewById(R.id.title);
			text1.setText(alarmPreference.getTitle());
			text2 = (TextView)convertView.findViewById(R.id.content);
			text2.setText(alarmPreference.getSummary());
			break;
		}
		return convertView;
	}
	
	/**
	 * Pads values below 10 with one leading zero: 5 becomes "05" and 10 stays "10". A negative
	 * number is below 10 too, so -3 becomes "0-3".
	 */
	public String parseAddZero(int _time)
	{
		String sTime;
		if (_time < 10)
		{
	       sTime = "0" + _time;
		}
		else
		{
	       sTime = "" + _time;
		}
		return sTime;
	}

	public Alarm getAlarm()
	{
		// Each value's runtime class must match the cast in its case. Keys with no case here, such
		// as ALARM_SMS_FRIENDS, are read but never written back.
		for(AlarmPreference preference : preferences)
		{
			switch(preference.getKey())
			{
			// setAlarmPreference builds no ALARM_ACTIVE row, so this case only runs if such a row
			// is added to the list some other way.
			case ALARM_ACTIVE:
				alarm.setAlarmActive((Boolean)preference.getValue());
				break;
			case ALARM_NAME:
				alarm.setAlarmName((String)preference.getValue());
				break;
			case ALARM_TIME:
				alarm.setAlarmTime((String)preference.getValue());
				break;
				case ALARM_TONE:
				// When setAlarmPreference fell back to the default tone, this value is null and is
				// passed to the setter unchanged.
				alarm.setAlarmTonePath((String)preference.getValue());
				break;
			case ALARM_VIBRATE:
				alarm.setVibrate((Boolean)preference.getValue());
				break;
			case ALARM_NEVER_STOP_TOGGLE:
				alarm.setNeverStop((Boolean)preference.getValue());
				break;
			case ALARM_REPEAT:
				// The repeat value is the Day array taken from alarm.getDays(), with repeatDays as
				// the labels for the choices.
				alarm.setDays((Day[])preference.getValue());
				break;

			case ALARM_FAILURE:
				alarm.setAlarmFailureMessage((String)preference.getValue());
				break;
			case ALARM_SUCCESS:
				alarm.setAlarmSuccessMessage((String)preference.getValue());
				break;

			case ALARM_SMS_TOGGLE:
				alarm.setAlarmSMSToggle((Boolean)preference.getValue());
				break;

			case ALARM_GALLERY_TOGGLE:
				alarm.setAlarmGalleryToggle((Boolean)preference.getValue());
				break;

			case ALARM_SCORE:
				alarm.setAlarmScore(((Integer)preference.getValue()==0)?0:(Integer)preference.getValue());
				break;
			}
		}
		return alarm;
	}
	
	public void setAlarmPreference(Alarm alarm)
	{
		this.alarm = alarm;
		// The list is cleared first so a repeated call replaces the rows instead of appending a
		// second set.
		preferences.clear();
		// Each row is built from key, title, summary, option array, value and type, in that order.
		// The time row shows getAlarmTimeString as its summary but holds getAlarmTime as its
		// value.
		preferences.add(new AlarmPreference(Key.ALARM_TIME, context.getResources().getString(R.string.setTime), alarm.getAlarmTimeString(),
				null, alarm.getAlarmTime(), Type.TIME));
		preferences.add(new AlarmPreference(Key.ALARM_SCORE, context.getResources().getString(R.string.score), null,
				null, alarm.getAlarmScore(), Type.SCORE));

		preferences.add(new AlarmPreference(Key.ALARM_FAILURE, context.getResources().getString(R.string.FailureMessageLabel), alarm.getFailureMessage(),
				null, alarm.getFailureMessage(), Type.STRING));

		preferences.add(new AlarmPreference(Key.ALARM_SUCCESS, context.getResources().getString(R.string.SuccessMessageLabel), alarm.getSuccessMessage(),
				null, alarm.getSuccessMessage(), Type.STRING));

		preferences.add(new AlarmPreference(Key.ALARM_SMS_FRIENDS, context.getResources().getString(R.string.smsFriends), alarm.getSMSFriendListString(),
				null, alarm.getSMSFriendListString(), Type.SMSFRIENDS));
		preferences.add(new AlarmPreference(Key.ALARM_SMS_TOGGLE, context.getResources().getString(R.string.SMSToggle), null,
				null, alarm.getAlarmSMSToggle(), Type.BOOLEAN));
		  
		preferences.add(new AlarmPreference(Key.ALARM_GALLERY_TOGGLE, context.getResources().getString(R.string.GalleryToggle), null,
				null, alarm.getAlarmGalleryToggle(), Type.BOOLEAN));


		preferences.add(new AlarmPreference(Key.ALARM_NEVER_STOP_TOGGLE, context.getResources().getString(R.string.NeverStopToggle), null,
				null, alarm.getNeverStop(), Type.BOOLEAN));
		// The summary is the alarm's own text for its repeat days; the options are the localised
		// day names.
		preferences.add(new AlarmPreference(Key.ALARM_REPEAT, context.getResources().getString(R.string.repeat), alarm.getRepeatDaysString(),
				this.repeatDays, alarm.getDays(), Type.MULTIPLE_LIST));
		
		String fileTitle;

	   	// The tone path is parsed even when empty, so the checks below see an empty Uri in that
	   	// case.
	   	Uri ringtoneUri = Uri.parse(alarm.getAlarmTonePath());
    	Ringtone ringTone = RingtoneManager.getRingtone(getContext(), ringtoneUri);
		if(ringTone != null && ringtoneUri.toString().lastIndexOf(".")==-1)
		{
			fileTitle= ringTone.getTitle(getContext());
		}else
		{
			fileTitle = ringtoneUri.getLastPathSegment();
		}
    	

		// The instanceof test is false for null, so this branch needs a ringtone that resolved and
		// a non-empty stored path.
		if(ringTone instanceof Ringtone && !alarm.getAlarmTonePath().equalsIgnoreCase(""))
		{			
			preferences.add(new AlarmPreference(Key.ALARM_TONE, context.getResources().getString(R.string.ringToneLabel), fileTitle,
					BaseApplication.alarmTones, alarm.getAlarmTonePath(), Type.LIST));
		}
		else{

			// Otherwise the row shows the first entry of the app-wide tone list and holds a null
			// value. This fails if that list is empty.
			preferences.add(new AlarmPreference(Key.ALARM_TONE, context.getResources().getString(R.string.ringToneLabel), getAlarmTones()[0],
					BaseApplication.alarmTones, null, Type.LIST));
		}
		// Vibrate is added last, so it is the final row shown.
		preferences.add(new AlarmPreference(Key.ALARM_VIBRATE, context.getResources().getString(R.string.Vibrate), null,
				null, alarm.getVibrate(), Type.BOOLEAN));
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String[] getRepeatDays() {
		return repeatDays;
	}
	
	public String[] getAlarmTones() 
	{
		// Returns the application's shared array itself, which also supplies the options of the
		// tone row.
		return BaseApplication.alarmTones;
	}
	
	public String[] getAlarmTonePaths() 
	{
		// Paths parallel to getAlarmTones, stored on the application.
		return BaseApplication.alarmTonePaths;
	}
}
