/*
 * Keeps a local copy of announcements in the announcement table of a SQLite file it shares with
 * UserDBHelper, and creates the user table there too. updateAnnounce replaces the whole table with
 * a list of maps. query reads every row back as maps of strings keyed by column name. Both helpers
 * open the same file at the same version, so whichever opens it first runs the create or upgrade
 * step for both tables.
 */
package com.syverel.manysdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementDBHelper extends SQLiteOpenHelper {
	private static final String SYVEREL_DATABASE_NAME = "syverel_platform.db";
	private static final int DbVersion = 2;

	public AnnouncementDBHelper(Context context) {
		// The file name and version must match UserDBHelper's because both helpers open the same
		// file; the version stored in that file decides whether onCreate or onUpgrade runs.
		super(context, SYVEREL_DATABASE_NAME, null, DbVersion);
	}

	private static final String ANNOUNCE_TABLE_NAME = "announcement";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates both tables with the same statements as UserDBHelper.onCreate, so the schema is
		// complete whichever helper opens a new file first.
		final String sql = "CREATE TABLE IF NOT EXISTS user (" +
				"timestamp INT," + "channel INT," + "username CHAR(64)," +
				"password CHAR(64)," + "open_id CHAR(64)," +
				"open_token CHAR(512)," + "nick_name CHAR(64)," +
				"head_url CHAR(64)," + "sex_type CHAR(16)," + "device_id CHAR(64)," +
				"phone CHAR(64)," + "email CHAR(64))";

		
		final String sqlAnnounce = "CREATE TABLE IF NOT EXISTS announcement (" +
				"id INT," + "title CHAR(64)," + "start_time CHAR(64)," +
				"end_time CHAR(64)," + "content CHAR(512)," + "app_id CHAR(64)" + ")";

		try {
			db.execSQL(sql);
			db.execSQL(sqlAnnounce);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateAnnounce(List<Map<String, Object>> list) {
		SQLiteDatabase db = this.getReadableDatabase();

		if (db != null) {
			// Every existing row is deleted first, so the list fully replaces the table; an empty
			// list leaves the table empty.
			String sql = "delete from " + ANNOUNCE_TABLE_NAME + ";";
			db.execSQL(sql);

			for (Map<String, Object> entry : list) {
				ContentValues values = new ContentValues();
				// A missing id throws NullPointerException and a non-numeric id throws
				// NumberFormatException; neither is caught, so the loop stops with the table
				// already cleared. A missing text field is stored as the string "null" through
				// String.valueOf.
				values.put("id", Integer.valueOf(entry.get("id").toString()));
				values.put("title", String.valueOf(entry.get("title")));
				values.put("start_time", String.valueOf(entry.get("start_time")));
				values.put("end_time", String.valueOf(entry.get("end_time")));
				values.put("content", String.valueOf(entry.get("content")));
				values.put("app_id", String.valueOf(entry.get("app_id")));
				try {
					db.insert(ANNOUNCE_TABLE_NAME, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public List<Map<String, Object>> query() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		SQLiteDatabase db = this.getReadableDatabase();

		if (db != null) {
			final String[] columns = {"id", "title",
					"start_time", "end_time", "content", "app_id"};
			try {
				Cursor cursor = db
						.query(ANNOUNCE_TABLE_NAME, columns, null, null, null, null, null);

				// Each row becomes a map holding all six keys; id is read as a string, so a stored
				// 7 comes back as "7".
				while (cursor.moveToNext()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", cursor.getString(cursor.getColumnIndex("id")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("start_time", cursor.getString(cursor.getColumnIndex("start_time")));
					map.put("end_time", cursor.getString(cursor.getColumnIndex("end_time")));
					map.put("content", cursor.getString(cursor.getColumnIndex("content")));
					map.put("app_id", cursor.getString(cursor.getColumnIndex("app_id")));
					list.add(map);
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The list is empty when the table has no rows or the query throws.
		return list;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds device_id to the user table when the file is older than version 2; if the column
		// already exists, the error is printed and ignored.
		final String sql = "alter table "
				+ "user"
				+ " add device_id CHAR(64)";
				
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Trims the input and turns null into an empty string; decrypt below does the same.
	 */
	private String encrypt(final String str) {
		if (str == null) {
			return "";
		} else {
			return str.trim();
		}
	}

	private String decrypt(final String str) {
		if (str == null) {
			return "";
		} else {
			return str.trim();
		}
	}

}
