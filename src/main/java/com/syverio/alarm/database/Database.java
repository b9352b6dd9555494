/*
 * Keeps the alarms in one SQLite table and converts between Alarm objects and rows. All static
 * calls share one helper and one writable connection, which getDatabase opens on first use after
 * init. toValues and getAll are the two directions of the same column mapping: days are packed
 * into a bit mask and SMS friends into a comma-separated string. Booleans go in as ContentValues
 * Booleans and come back as integers compared with 1.
 */
package com.syverio.alarm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syverio.alarm.Alarm;
import com.syverio.alarm.Alarm.Day;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms, as a static singleton like UserDataBase. init must run before any other static
 * call; deactivate closes the connection, so the next use needs init again. Rows key on _id,
 * which is the alarm's id.
 */
public class Database extends SQLiteOpenHelper {

	public static final String ALARM_TABLE = "alarm";
	public static final String COLUMN_ALARM_ID = "_id";
	public static final String COLUMN_ALARM_ACTIVE = "alarm_active";
	public static final String COLUMN_ALARM_TIME = "alarm_time";
	public static final String COLUMN_ALARM_DAYS = "alarm_days";
	public static final String COLUMN_ALARM_TONE = "alarm_tone";
	public static final String COLUMN_ALARM_VIBRATE = "alarm_vibrate";
	public static final String COLUMN_ALARM_NEVER_STOP = "alarm_never_stop";
	public static final String COLUMN_ALARM_NAME = "alarm_name";
	public static final String COLUMN_ALARM_FAILURE = "alarm_failure";
	public static final String COLUMN_ALARM_SUCCESS = "alarm_success";
	public static final String COLUMN_ALARM_SMS_TOGGLE = "alarm_sms_toggle";
	public static final String COLUMN_ALARM_GALLERY_TOGGLE = "alarm_gallery_toggle";
	public static final String COLUMN_ALARM_SCORE = "alarm_score";
	public static final String COLUMN_ALARM_SMS_FRIENDS = "alarm_sms_friends";

	static final String DATABASE_NAME = "DB_ALARM";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the table as it is.
	 */
	static final int DATABASE_VERSION = 1;

	/**
	 * Both fields are shared by every static method; init sets the first and getDatabase the
	 * second.
	 */
	static Database instance = null;
	static SQLiteDatabase database = null;

	/**
	 * Later calls keep the first helper, so the context passed then is ignored.
	 */
	public static void init(Context context) {
		if (instance == null)
			instance = new Database(context);
	}

	/**
	 * With init not run since the last deactivate, instance is null and this throws a
	 * NullPointerException.
	 */
	public static SQLiteDatabase getDatabase() {
		if (database == null)
			database = instance.getWritableDatabase();
		return database;
	}

	public static void deactivate() {
		if (database != null && database.isOpen())
			database.close();
		// Cleared even when the connection was already closed, so the next getDatabase opens a new
		// one.
		database = null;
		instance = null;
	}

	/** Inserts the alarm, gives it the new row id and returns that id. */
	public static long create(Alarm alarm) {
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is then
		// stored as the alarm's id.
		long id = getDatabase().insert(ALARM_TABLE, null, toValues(alarm));
		alarm.setId((int) id);
		return id;
	}

	/** Returns the number of rows updated (0 when the alarm was deleted meanwhile). */
	public static int update(Alarm alarm) {
		// Matches on id alone; an alarm that never went through create has id 0, which no
		// AUTOINCREMENT row uses, so 0 rows change.
		return getDatabase().update(ALARM_TABLE, toValues(alarm), COLUMN_ALARM_ID + " = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	public static int deleteEntry(Alarm alarm) {
		return getDatabase().delete(ALARM_TABLE, COLUMN_ALARM_ID + " = ?",
				new String[] { String.valueOf(alarm.getId()) });
	}

	/** All alarms in the order they were created. */
	public static List<Alarm> getAll() {
		List<Alarm> alarms = new ArrayList<Alarm>();
		// Ordering by _id gives creation order because AUTOINCREMENT ids only grow.
		Cursor c = getDatabase().query(ALARM_TABLE, null, null, null, null, null, COLUMN_ALARM_ID);
		while (c.moveToNext()) {
			Alarm alarm = new Alarm();
			// Each column is found by name, so the table's column order does not matter here.
			alarm.setId(c.getInt(c.getColumnIndex(COLUMN_ALARM_ID)));
			alarm.setAlarmActive(c.getInt(c.getColumnIndex(COLUMN_ALARM_ACTIVE)) == 1);
			// Parses the "H:MM" string that toValues wrote through getAlarmTime.
			alarm.setAlarmTime(c.getString(c.getColumnIndex(COLUMN_ALARM_TIME)));
			alarm.setDays(daysFromMask(c.getInt(c.getColumnIndex(COLUMN_ALARM_DAYS))));
			alarm.setAlarmTonePath(c.getString(c.getColumnIndex(COLUMN_ALARM_TONE)));
			alarm.setVibrate(c.getInt(c.getColumnIndex(COLUMN_ALARM_VIBRATE)) == 1);
			alarm.setNeverStop(c.getInt(c.getColumnIndex(COLUMN_ALARM_NEVER_STOP)) == 1);
			alarm.setAlarmName(c.getString(c.getColumnIndex(COLUMN_ALARM_NAME)));
			alarm.setAlarmFailureMessage(c.getString(c.getColumnIndex(COLUMN_ALARM_FAILURE)));
			alarm.setAlarmSuccessMessage(c.getString(c.getColumnIndex(COLUMN_ALARM_SUCCESS)));
			alarm.setAlarmSMSToggle(c.getInt(c.getColumnIndex(COLUMN_ALARM_SMS_TOGGLE)) == 1);
			alarm.setAlarmGalleryToggle(c.getInt(c.getColumnIndex(COLUMN_ALARM_GALLERY_TOGGLE)) == 1);
			alarm.setAlarmScore(c.getInt(c.getColumnIndex(COLUMN_ALARM_SCORE)));
			// A null friends column gives an empty list, since setSMSFriendListString returns
			// early on null.
			alarm.setSMSFriendListString(c.getString(c.getColumnIndex(COLUMN_ALARM_SMS_FRIENDS)));
			alarms.add(alarm);
		}
		// Closed only after the loop; an exception while reading a row would leave the cursor
		// open.
		c.close();
		return alarms;
	}

	private static ContentValues toValues(Alarm alarm) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ALARM_ACTIVE, alarm.getAlarmActive());
		cv.put(COLUMN_ALARM_TIME, alarm.getAlarmTime());
		// Example: MONDAY, WEDNESDAY and FRIDAY have ordinals 1, 3 and 5, giving 2 + 8 + 32 = 42.
		cv.put(COLUMN_ALARM_DAYS, daysToMask(alarm.getDays()));
		cv.put(COLUMN_ALARM_TONE, alarm.getAlarmTonePath());
		cv.put(COLUMN_ALARM_VIBRATE, alarm.getVibrate());
		cv.put(COLUMN_ALARM_NEVER_STOP, alarm.getNeverStop());
		cv.put(COLUMN_ALARM_NAME, alarm.getAlarmName());
		cv.put(COLUMN_ALARM_FAILURE, alarm.getFailureMessage());
		cv.put(COLUMN_ALARM_SUCCESS, alarm.getSuccessMessage());
		cv.put(COLUMN_ALARM_SMS_TOGGLE, alarm.getAlarmSMSToggle());
		cv.put(COLUMN_ALARM_GALLERY_TOGGLE, alarm.getAlarmGalleryToggle());
		cv.put(COLUMN_ALARM_SCORE, alarm.getAlarmScore());
		// Written as numbers joined by ", "; on reading, setSMSFriendListString splits at the
		// commas and trims, so the list round-trips.
		cv.put(COLUMN_ALARM_SMS_FRIENDS, alarm.getSMSFriendListString());
		return cv;
	}

	/** Days are stored as a bit mask, bit n for the day of ordinal n. */
	private static int daysToMask(Day[] days) {
		int mask = 0;
		for (Day d : days)
			mask |= 1 << d.ordinal();
		return mask;
	}

	/**
	 * The reverse of daysToMask: 42 gives MONDAY, WEDNESDAY, FRIDAY in ordinal order, and 0 gives
	 * an empty array, which Alarm treats as every day.
	 */
	private static Day[] daysFromMask(int mask) {
		List<Day> days = new ArrayList<Day>();
		for (Day d : Day.values())
			if ((mask & (1 << d.ordinal())) != 0)
				days.add(d);
		return days.toArray(new Day[days.size()]);
	}

	// DB OPEN Helper
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps SQLite from reusing the ids of deleted alarms. The NOT NULL columns
		// are all ones that toValues always fills.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ALARM_TABLE + " ( "
				+ COLUMN_ALARM_ID + " INTEGER primary key autoincrement, "
				+ COLUMN_ALARM_ACTIVE + " INTEGER NOT NULL, "
				+ COLUMN_ALARM_TIME + " TEXT NOT NULL, "
				+ COLUMN_ALARM_DAYS + " INTEGER NOT NULL, "
				+ COLUMN_ALARM_TONE + " TEXT NOT NULL, "
				+ COLUMN_ALARM_VIBRATE + " INTEGER NOT NULL, "
				+ COLUMN_ALARM_NEVER_STOP + " INTEGER NOT NULL, "
				+ COLUMN_ALARM_NAME + " TEXT, "
				+ COLUMN_ALARM_FAILURE + " TEXT, "
				+ COLUMN_ALARM_SUCCESS + " TEXT, "
				+ COLUMN_ALARM_SMS_TOGGLE + " INTEGER NOT NULL, "
				+ COLUMN_ALARM_GALLERY_TOGGLE + " INTEGER NOT NULL, "
				+ COLUMN_ALARM_SCORE + " INTEGER NOT NULL, "
				+ COLUMN_ALARM_SMS_FRIENDS + " TEXT) ");
	}

	/** Nothing migrates yet. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
