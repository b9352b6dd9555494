/*
 * Stores user profiles in a single SQLite table through a static singleton helper and a cached
 * writable database. init must be called before any static query, because getUserDatabase opens
 * through the stored instance. deactivate closes the database and clears both statics, so the next
 * use needs init again. Rows are keyed in practice by the login type, stored as the enum name and
 * matched by string comparison. Rows read back become UserInfoData with a null email, so that
 * constructor fills in the email from the device.
 */
package com.syverio.core.user.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDataBase extends SQLiteOpenHelper {

	public static final String USER_TABLE = "user";
	public static final String COLUMN_USER_ID = "_id";
	public static final String COLUMN_USER_NAME = "user_name";
	public static final String COLUMN_USER_PIC = "user_pic";
	public static final String COLUMN_USER_BIRTHDAY = "user_birthday";
	public static final String COLUMN_USER_LOGINTYPE = "user_logintype";

	static final String DATABASE_NAME = "DB_USER";
	static final int DATABASE_VERSION = 1;

	/**
	 * Kept statically and passed to every UserInfoData built from a row; it is replaced on each
	 * init even when the helper already exists.
	 */
	private static Context context;

	static UserDataBase instance = null;
	static SQLiteDatabase database = null;

	/**
	 * A helper is created only when none exists, so repeated calls reuse it until deactivate
	 * clears it.
	 */
	public static void init(Context _context) {
		if (instance == null)
			instance = new UserDataBase(_context);
		context = _context;
	}

	/**
	 * Opens the writable database on first use and caches it; it needs init to have set the
	 * instance.
	 */
	public static SQLiteDatabase getUserDatabase() {
		if (database == null) {
			database = instance.getWritableDatabase();
		}
		return database;
	}

	public static void deactivate() {
		if (database != null && database.isOpen())
			database.close();
		database = null;
		instance = null;
	}

	/**
	 * Stores the login type as the enum's name, which getUser and getUserInfoAll turn back into
	 * the enum with valueOf; returns the new row id, or -1 if the insert fails.
	 */
	public static long create(UserInfoData userInfo) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_USER_NAME, userInfo.getUserName());
		cv.put(COLUMN_USER_PIC, userInfo.getUserPic());
		cv.put(COLUMN_USER_BIRTHDAY, userInfo.getUserBirthday());
		cv.put(COLUMN_USER_LOGINTYPE, userInfo.getUserSNS().toString());
		return getUserDatabase().insert(USER_TABLE, null, cv);
	}

	/**
	 * Rewrites every row with the same login type and returns how many changed; the _id column is
	 * left as it is.
	 */
	public static int update(UserInfoData userInfo) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_USER_NAME, userInfo.getUserName());
		cv.put(COLUMN_USER_PIC, userInfo.getUserPic());
		cv.put(COLUMN_USER_BIRTHDAY, userInfo.getUserBirthday());
		cv.put(COLUMN_USER_LOGINTYPE, userInfo.getUserSNS().toString());
		return getUserDatabase().update(USER_TABLE, cv,
				COLUMN_USER_LOGINTYPE + " = '" + userInfo.getUserSNS().toString() + "'", null);
	}

	public static int deleteEntry(UserInfoData.SNStype _loginType) {
		String where = COLUMN_USER_LOGINTYPE + "= '" + _loginType.toString() + "'";
		int ret = getUserDatabase().delete(USER_TABLE, where, null);
		return ret;
	}
	
	// 전체 삭제
	public static int deleteAll() {
		// The condition "1" holds for every row, so all rows are removed and the returned count is
		// how many were deleted.
		String where = "1";
		int ret = getUserDatabase().delete(USER_TABLE, where, null);
		return ret;
	}
	
	/**
	 * Column indexes follow the columns array, with index 0 (_id) unused; returns the first
	 * matching row, or null when none matches. valueOf throws if the stored type is not an enum
	 * name.
	 */
	public static UserInfoData getUser( UserInfoData.SNStype type ) {
		String[] columns = { COLUMN_USER_ID, COLUMN_USER_NAME, 
				COLUMN_USER_PIC, COLUMN_USER_BIRTHDAY, COLUMN_USER_LOGINTYPE };
		Cursor c = getUserDatabase().query(USER_TABLE, columns, 
				COLUMN_USER_LOGINTYPE+"='"+type.toString()+"'", null, null, null, null);
		UserInfoData userInfo = null;
		if( c.moveToFirst() ) {
			userInfo = new UserInfoData(context,
					c.getString(1), 
					c.getString(2),
					c.getString(3),
					null, 
					UserInfoData.SNStype.valueOf(c.getString(4))
					);
		}
		c.close();
		return userInfo;
	}

	// DB OPEN Helper
	public UserDataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The table is also ensured on every open, so a database file that exists without the table
	 * still works.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		String query = "CREATE TABLE IF NOT EXISTS " + USER_TABLE + " ( "
				+ COLUMN_USER_ID + " INTEGER primary key autoincrement, " + COLUMN_USER_NAME + " TEXT NOT NULL, "
				+ COLUMN_USER_PIC + " TEXT NOT NULL, " 
				+ COLUMN_USER_BIRTHDAY + " TEXT NOT NULL, " 
				+ COLUMN_USER_LOGINTYPE + " TEXT NOT NULL) ";
		db.execSQL(query);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + USER_TABLE + " ( " + COLUMN_USER_ID
				+ " INTEGER primary key autoincrement, " + COLUMN_USER_NAME + " TEXT NOT NULL, " + COLUMN_USER_PIC
				+ " TEXT NOT NULL, " + COLUMN_USER_BIRTHDAY + " TEXT NOT NULL, "
				+ COLUMN_USER_LOGINTYPE + " TEXT NOT NULL) ");

	}

	/**
	 * Only schema version 1 exists, so no upgrade steps are defined.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns every row with the same column order as getUser; the caller must close the cursor.
	 */
	public static Cursor getCursor() {
		String[] columns = { COLUMN_USER_ID, COLUMN_USER_NAME, COLUMN_USER_PIC,
				COLUMN_USER_BIRTHDAY, COLUMN_USER_LOGINTYPE };

		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderby = null;
		Cursor cursor = UserDataBase.getUserDatabase().query(USER_TABLE, columns, selection, selectionArgs, groupBy,
				having, orderby);

		return cursor;
	}
	
	/**
	 * Returns an empty list when the table has no rows, never null, and closes the cursor itself.
	 */
	public static List<UserInfoData> getUserInfoAll() {
		List<UserInfoData> userInfos = new ArrayList<UserInfoData>();
		// get all user info
		Cursor cursor = UserDataBase.getCursor();
		if (cursor.moveToFirst()) {
			do {
				UserInfoData userInfo = new UserInfoData(
        				context,
        				cursor.getString(1),
        				cursor.getString(2),
        				cursor.getString(3),
        				null, 
        				UserInfoData.SNStype.valueOf(cursor.getString(4))
        				);
				userInfos.add(userInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return userInfos;
	}
	
	/**
	 * True when at least one row has this login type; UserUtils uses it to choose update over
	 * insert.
	 */
	public static boolean checkLoginStatus(UserInfoData.SNStype _snstype) {
		String[] columns = { COLUMN_USER_ID, COLUMN_USER_LOGINTYPE };
		String selection = COLUMN_USER_LOGINTYPE+"='"+_snstype.toString()+"'";
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderby = null;
		Cursor cursor = UserDataBase.getUserDatabase().query(USER_TABLE, columns,selection,selectionArgs,groupBy,having,orderby);
		boolean havingUserLoginInfo = false;
		if( cursor.getCount() > 0 )
			havingUserLoginInfo = true;
		cursor.close();
		return havingUserLoginInfo;
	}
	
	/**
	 * True when the table has any row at all, whatever the login type.
	 */
	public static boolean ifHasBeenSetProfile() {
		String[] columns = { COLUMN_USER_ID, COLUMN_USER_LOGINTYPE };
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderby = null;
		Cursor cursor = UserDataBase.getUserDatabase().query(USER_TABLE, columns,selection,selectionArgs,groupBy,having,orderby);
		
		if( cursor.getCount() > 0 ) {
			cursor.close();
			return true;
		}
		
		cursor.close();
		return false;
	}	
}
