package com.syverio.alarm;

import android.media.RingtoneManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One alarm as the list, the editor, the scheduler and the alert screen share it. It travels
 * between them as a Serializable extra and is stored by Database under its id.
 */
public class Alarm implements Serializable {

	/** Days in the order of R.array.Days; ordinal + 1 is the Calendar.DAY_OF_WEEK value. */
	public enum Day {
		SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
	}

	private int id;
	private boolean alarmActive = true;
	private int hour;
	private int minute;
	private Day[] days = Day.values();
	private String alarmTonePath = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
	private boolean vibrate = true;
	private boolean neverStop = false;
	private String alarmName = "Alarm";
	private String failureMessage = "I overslept this morning.";
	// Empty means nothing is posted on success.
	private String successMessage = "";
	private boolean alarmSMSToggle = false;
	private boolean alarmGalleryToggle = false;
	private int alarmScore = 0;
	private ArrayList<FriendSMS> smsFriendList = new ArrayList<FriendSMS>();

	/** A new alarm is set to the current hour and minute. */
	public Alarm() {
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getAlarmActive() {
		return alarmActive;
	}

	public void setAlarmActive(boolean alarmActive) {
		this.alarmActive = alarmActive;
	}

	/** The time in 24-hour "H:MM" form, e.g. "7:05" or "23:30". */
	public String getAlarmTime() {
		return String.format(Locale.US, "%d:%02d", hour, minute);
	}

	/** Takes the "H:MM" form getAlarmTime gives. */
	public void setAlarmTime(String alarmTime) {
		String[] parts = alarmTime.split(":");
		hour = Integer.parseInt(parts[0].trim());
		minute = Integer.parseInt(parts[1].trim());
	}

	public String getAlarmTimeString() {
		return getAlarmTime();
	}

	/**
	 * The next moment after now at the alarm's time on one of its days. No days counts as every
	 * day.
	 */
	public Calendar getNextRing() {
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (!next.after(now))
			next.add(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 7 && !ringsOn(next.get(Calendar.DAY_OF_WEEK)); i++)
			next.add(Calendar.DAY_OF_MONTH, 1);
		return next;
	}

	private boolean ringsOn(int dayOfWeek) {
		if (days.length == 0)
			return true;
		for (Day d : days)
			if (d.ordinal() + 1 == dayOfWeek)
				return true;
		return false;
	}

	public Day[] getDays() {
		return days;
	}

	public void setDays(Day[] days) {
		this.days = days;
	}

	/** "Every day" for all (or no) days, else short names such as "Mon, Wed, Fri". */
	public String getRepeatDaysString() {
		if (days.length == 0 || days.length == Day.values().length)
			return "Every day";
		StringBuilder sb = new StringBuilder();
		for (Day d : days) {
			if (sb.length() > 0)
				sb.append(", ");
			String name = d.toString();
			sb.append(name.charAt(0)).append(name.substring(1, 3).toLowerCase(Locale.US));
		}
		return sb.toString();
	}

	public String getAlarmTonePath() {
		return alarmTonePath;
	}

	/** null (the editor's fallback tone row) is stored as "", the silent tone. */
	public void setAlarmTonePath(String alarmTonePath) {
		this.alarmTonePath = alarmTonePath == null ? "" : alarmTonePath;
	}

	public boolean getVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean getNeverStop() {
		return neverStop;
	}

	public void setNeverStop(boolean neverStop) {
		this.neverStop = neverStop;
	}

	public String getAlarmName() {
		return alarmName;
	}

	public void setAlarmName(String alarmName) {
		this.alarmName = alarmName;
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setAlarmFailureMessage(String failureMessage) {
		this.failureMessage = failureMessage;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public String getAlarmSuccessMessage() {
		return successMessage;
	}

	public void setAlarmSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	public boolean getAlarmSMSToggle() {
		return alarmSMSToggle;
	}

	public void setAlarmSMSToggle(boolean alarmSMSToggle) {
		this.alarmSMSToggle = alarmSMSToggle;
	}

	public boolean getAlarmGalleryToggle() {
		return alarmGalleryToggle;
	}

	public void setAlarmGalleryToggle(boolean alarmGalleryToggle) {
		this.alarmGalleryToggle = alarmGalleryToggle;
	}

	public int getAlarmScore() {
		return alarmScore;
	}

	public void setAlarmScore(int alarmScore) {
		this.alarmScore = alarmScore;
	}

	/** The friends who get an SMS with the failure message. */
	public ArrayList<FriendSMS> getSMSFriendList() {
		return smsFriendList;
	}

	public int getCountSMSFriends() {
		return smsFriendList.size();
	}

	/** The friends' mobile numbers joined by ", ". */
	public String getSMSFriendListString() {
		StringBuilder sb = new StringBuilder();
		for (FriendSMS f : smsFriendList) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(f.getSMSFriendMobile());
		}
		return sb.toString();
	}

	/** Replaces the friends by the comma-separated numbers given; blank entries are skipped. */
	public void setSMSFriendListString(String numbers) {
		smsFriendList = new ArrayList<FriendSMS>();
		if (numbers == null)
			return;
		for (String n : numbers.split(",")) {
			if (n.trim().length() > 0)
				smsFriendList.add(new FriendSMS(n.trim()));
		}
	}
}
