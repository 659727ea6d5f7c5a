/*
 * Stores remembered user accounts in the user table of a SQLite file shared with
 * AnnouncementDBHelper, and also creates the announcement table. Accounts are matched by open id:
 * update removes any row with the same open id and inserts a fresh one, while exist and delete
 * match on the trimmed open id. The query methods rebuild UserInfo objects from rows. On write,
 * text goes through encrypt, and on read through decrypt; both trim and turn null into an empty
 * string. This class's updateAnnounce behaves like the one in AnnouncementDBHelper.
 */
package com.syverel.manysdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.utils.Utils;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SQLite的数据库访问对象
 * <p/>
 * 存储的字段有: 用户名, 密码, 手机号码, 邮箱地址
 */
class UserDBHelper extends SQLiteOpenHelper {
    private static final String SYVEREL_DATABASE_NAME = "syverel_platform.db";
    private static final String USER_TABLE_NAME = "user";
    /**
     * The file name and version must match AnnouncementDBHelper's because both open one file; the
     * version recorded in the file decides whether onCreate or onUpgrade runs.
     */
    private static final int DbVersion = 2;

    public UserDBHelper(Context context) {
        super(context, SYVEREL_DATABASE_NAME, null, DbVersion);
    }

    private static final String ANNOUNCE_TABLE_NAME = "announcement";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Uses the same statements as AnnouncementDBHelper.onCreate, so the first helper to open a
        // new file creates both tables; IF NOT EXISTS makes a repeated run harmless.
        final String sql = "CREATE TABLE IF NOT EXISTS user ("
                + "timestamp INT,"
                + "channel INT,"
                + "username CHAR(64),"
                + "password CHAR(64),"
                + "open_id CHAR(64),"
                + "open_token CHAR(512),"
                + "nick_name CHAR(64),"
                + "head_url CHAR(64),"
                + "sex_type CHAR(16),"
                + "device_id CHAR(64),"
                + "phone CHAR(64),"
                + "email CHAR(64))";

        final String sqlAnnounce = "CREATE TABLE IF NOT EXISTS announcement ("
                + "id INT,"
                + "title CHAR(64),"
                + "start_time CHAR(64),"
                + "end_time CHAR(64),"
                + "content CHAR(512),"
                + "app_id CHAR(64)" + ")";

        try {
            db.execSQL(sql);
            db.execSQL(sqlAnnounce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean exist(UserInfo info) {
        boolean existed = false;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            final String[] columns = {"open_id"};
            final String selection = "open_id=?";
            // Trimming here matches update, which stores the open id trimmed through encrypt, so "
            // abc " and "abc" find the same row.
            final String[] selectionArgs = {info.openID.trim()};
            try {
                Cursor cursor = db.query(USER_TABLE_NAME,
                        columns, selection, selectionArgs, null, null, null);

                // Only the first row matters; the loop stops after it, so several rows with the
                // same open id still give true.
                while (cursor.moveToNext()) {
                    existed = true;
                    break;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return existed;
    }

    public int delete(UserInfo info) {
        // A result of -1 means no delete ran, because there was no database or an exception was
        // thrown; otherwise the result is the number of rows removed, which can be 0.
        int result = -1;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            final String whereClause = "open_id=?";
            final String[] whereArgs = {info.openID.trim()};
            try {
                result = db.delete(USER_TABLE_NAME, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int count() {
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            final String[] columns = {"open_id"};
            try {
                Cursor cursor = db.query(USER_TABLE_NAME,
                        columns, null, null, null, null, null);

                // Counts every row in the user table, including rows that share an open id.
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public UserInfo[] query() {
        // The comparator returns 1 when lhs is smaller, so larger timestamps sort first and the
        // array runs from newest to oldest; stamps 100, 300, 200 come out as 300, 200, 100.
        TreeMap<Integer, UserInfo> map = new TreeMap<Integer, UserInfo>(
                new Comparator<Integer>() {

                    @Override
                    public int compare(Integer lhs, Integer rhs) {
                        if (lhs < rhs) {
                            return 1;
                        } else if (lhs == rhs) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }

                }
        );
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            // The index reads below follow this array (0 timestamp, 1 username, 2 password, 3
            // open_id, up to 9 device_id), so reordering the array changes what each getString
            // reads.
            final String[] columns = {
                    "timestamp",
                    "username",
                    "password",
                    "open_id",
                    "open_token",
                    "nick_name",
                    "head_url",
                    "sex_type",
                    "channel",
                    "device_id",
                    "phone",
                    "email",
            };
            Cursor cursor = null;
            try {
                cursor = db
                        .query(USER_TABLE_NAME,
                                columns, null, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            while (cursor.moveToNext()) {
                UserInfo info = new UserInfo();
                // These four fields go through decrypt, so a null column becomes an empty string;
                // nick name, head URL, sex type and device id stay null when their column is null.
                info.userName = decrypt(cursor.getString(1));
                info.passWord = decrypt(cursor.getString(2));
                info.openID = decrypt(cursor.getString(3));
                info.openToken = decrypt(cursor.getString(4));
                info.nickName = cursor.getString(5);
                info.headURL = cursor.getString(6);
                info.sexType = cursor.getString(7);
                info.channel = cursor.getInt(8);
                info.deviceID = cursor.getString(9);
                // phone and email are looked up by column name, so they do not depend on the index
                // order above.
                info.phone = cursor.getString(cursor.getColumnIndex("phone"));
                info.email = cursor.getString(cursor.getColumnIndex("email"));

                final int stamp = cursor.getInt(0);
                info.timestamp = stamp;
                // The map key is the timestamp, which is what orders the returned array.
                map.put(stamp, info);
            }
            cursor.close();
        }
        // Returns an empty array when the table has no rows.
        return map.values().toArray(new UserInfo[0]);
    }

    public UserInfo queryWithOpenID(String openID) {
        // Null or empty input returns null without opening the database.
        if (Utils.isNullOrEmpty(openID)) {
            return null;
        } else {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                final String[] columns = {
                        "username",
                        "password",
                        "open_id",
                        "open_token",
                        "nick_name",
                        "head_url",
                        "sex_type",
                        "channel",
                        "device_id",
                        "phone",
                        "email",
                };
                final String selection = "open_id=?";
                // The argument is used as given, without trimming, so it must equal the stored,
                // already trimmed open id exactly.
                final String[] selectionArgs = {openID};
                Cursor cursor = null;
                try {
                    cursor = db
                            .query(USER_TABLE_NAME,
                                    columns, selection, selectionArgs, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reads only the first matching row. The indices are one lower than in query()
                // because timestamp is not selected, so info.timestamp is not set here.
                if (cursor.moveToFirst()) {
                    UserInfo info = new UserInfo();
                    // Username and open id are returned as stored, while password and token go
                    // through decrypt.
                    info.userName = cursor.getString(0);
                    info.passWord = decrypt(cursor.getString(1));
                    info.openID = cursor.getString(2);
                    info.openToken = decrypt(cursor.getString(3));
                    info.nickName = cursor.getString(4);
                    info.headURL = cursor.getString(5);
                    info.sexType = cursor.getString(6);
                    info.channel = cursor.getInt(7);
                    info.deviceID = cursor.getString(8);
                    info.phone = cursor.getString(cursor.getColumnIndex("phone"));
                    info.email = cursor.getString(cursor.getColumnIndex("email"));
                    cursor.close();

                    return info;
                }
                // The cursor is also closed when no row matched, before the method returns null.
                cursor.close();
            }
        }
        return null;
    }

    public UserInfo queryWithUserName(String username) {
        if (Utils.isNullOrEmpty(username)) {
            return null;
        } else {
            SQLiteDatabase db = this.getReadableDatabase();
            if (db != null) {
                final String[] columns = {
                        "username",
                        "password",
                        "open_id",
                        "open_token",
                        "nick_name",
                        "head_url",
                        "sex_type",
                        "channel",
                        "device_id",
                        "phone",
                        "email",
                };
                final String selection = "username=?";
                // The username is trimmed before matching, which lines up with update storing it
                // trimmed through encrypt.
                final String[] selectionArgs = {username.trim()};
                Cursor cursor = null;
                try {
                    cursor = db
                            .query(USER_TABLE_NAME,
                                    columns, selection, selectionArgs, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Builds the UserInfo the same way as queryWithOpenID, and timestamp is likewise
                // left unset.
                if (cursor.moveToFirst()) {
                    UserInfo info = new UserInfo();
                    info.userName = cursor.getString(0);
                    info.passWord = decrypt(cursor.getString(1));
                    info.openID = cursor.getString(2);
                    info.openToken = decrypt(cursor.getString(3));
                    info.nickName = cursor.getString(4);
                    info.headURL = cursor.getString(5);
                    info.sexType = cursor.getString(6);
                    info.channel = cursor.getInt(7);
                    info.deviceID = cursor.getString(8);
                    info.phone = cursor.getString(cursor.getColumnIndex("phone"));
                    info.email = cursor.getString(cursor.getColumnIndex("email"));
                    cursor.close();

                    return info;
                }
                cursor.close();
            }
        }
        return null;
    }

    public void update(UserInfo info) {
        // Deletes every row with this open id and then inserts one, so afterwards exactly one row
        // carries that open id if the insert succeeds.
        if (exist(info)) {
            delete(info);
        }

        ContentValues values = new ContentValues();
        // The first six fields are trimmed, with null turned into an empty string; the rest are
        // stored unchanged. timestamp comes from the caller and is what query() sorts by.
        values.put("username", encrypt(info.userName));
        values.put("password", encrypt(info.passWord));
        values.put("open_id", encrypt(info.openID));
        values.put("open_token", encrypt(info.openToken));
        values.put("phone", encrypt(info.phone));
        values.put("email", encrypt(info.email));
        values.put("nick_name", info.nickName);
        values.put("head_url", info.headURL);
        values.put("sex_type", info.sexType);
        values.put("channel", info.channel);
        values.put("device_id", info.deviceID);
        values.put("timestamp", info.timestamp);
        
        // A failed insert is printed and ignored, and by that point any earlier row for this open
        // id has already been deleted.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            try {
                db.insert(USER_TABLE_NAME, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateAnnounce(List<Map<String, Object>> list) {
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null) {
            // Behaves the same as AnnouncementDBHelper.updateAnnounce: it clears the table, then
            // inserts each map, and a missing or non-numeric id stops the loop uncaught after the
            // clear.
            String sql = "delete from " + ANNOUNCE_TABLE_NAME + ";";
            db.execSQL(sql);

            for (Map<String, Object> entry : list) {
                ContentValues values = new ContentValues();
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

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the file's stored version is below 2 and adds the device_id column; if the
        // column already exists, the error is printed and ignored, and the upgrade still
        // completes.
        final String sql = "alter table "
                + USER_TABLE_NAME
                + " add device_id CHAR(64)";

        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the input and turns null into an empty string, so "  bob " is stored as "bob"; decrypt
     * does the same on read, so a value read back equals the stored one.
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
