package com.syverio.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's part under Robolectric, which has no MediaStore or Contacts data: a content
 * provider answering every query with the rows given to it, in the columns the query asks for.
 * Register it with Robolectric.setupContentProvider(DeviceProvider.Media.class, "media") and
 * (DeviceProvider.Contacts.class, "com.android.contacts").
 */
public abstract class DeviceProvider extends ContentProvider {
	public static final List<Map<String, Object>> media = new ArrayList<>();
	public static final List<Map<String, Object>> contacts = new ArrayList<>();

	public static class Media extends DeviceProvider {
		List<Map<String, Object>> rows() { return media; }
	}

	public static class Contacts extends DeviceProvider {
		List<Map<String, Object>> rows() { return contacts; }
	}

	abstract List<Map<String, Object>> rows();

	/** A row from alternating column names and values. */
	public static Map<String, Object> row(Object... namesAndValues) {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			row.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return row;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String[] columns = projection != null ? projection : new String[] { "_id" };
		MatrixCursor cursor = new MatrixCursor(columns);
		int id = 1;
		for (Map<String, Object> row : rows()) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.containsKey(columns[i]) ? row.get(columns[i])
						: columns[i].equals("_id") ? (Object) id : null;
			}
			cursor.addRow(values);
			id++;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) { return null; }

	@Override
	public Uri insert(Uri uri, ContentValues values) { return null; }

	@Override
	public int delete(Uri uri, String selection, String[] args) { return 0; }

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
