package com.syverio.alarm.preferences;

/**
 * One row of the alarm editor: which alarm field it edits (key), how it is shown and edited
 * (type), its current value and, for list rows, the choices.
 */
public class AlarmPreference {

	public enum Key {
		ALARM_ACTIVE, ALARM_NAME, ALARM_TIME, ALARM_TONE, ALARM_VIBRATE, ALARM_NEVER_STOP_TOGGLE,
		ALARM_REPEAT, ALARM_FAILURE, ALARM_SUCCESS, ALARM_SMS_TOGGLE, ALARM_GALLERY_TOGGLE,
		ALARM_SCORE, ALARM_SMS_FRIENDS
	}

	public enum Type {
		BOOLEAN, TIME, STRING, SMSFRIENDS, SCORE, LIST, MULTIPLE_LIST
	}

	private Key key;
	private String title;
	private String summary;
	private String[] options;
	private Object value;
	private Type type;

	public AlarmPreference(Key key, String title, String summary, String[] options, Object value, Type type) {
		this.key = key;
		this.title = title;
		this.summary = summary;
		this.options = options;
		this.value = value;
		this.type = type;
	}

	public Key getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String[] getOptions() {
		return options;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Type getType() {
		return type;
	}
}
