package com.fennovel.app.modules.misc.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennovel.app.entitys.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the voice records that the phone sent to a device (DeviceRecordActivity): one
 * row per user, device, record type and time stamp, holding the record's duration, send status
 * and note. Values always go to SQLite as parameters.
 */
public class MessageCenterDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "message_center.db";
    private static final String TABLE = "voice_record";
    private static final String WHERE_ROW = "username=? AND device=? AND stype=? AND timestamps=?";
    private static MessageCenterDao sInstance;

    /**
     * One helper per process, built on the application context so no activity is kept alive by it.
     */
    public static synchronized MessageCenterDao getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageCenterDao(context.getApplicationContext());
        }
        return sInstance;
    }

    private MessageCenterDao(Context context) {
        // onCreate runs only when the database file does not exist yet; an existing file keeps its
        // table as it is.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT REPLACE turns a plain insert into an upsert: adding a row with the same
        // user, device, type and time deletes the old row and writes the new one.
        db.execSQL("CREATE TABLE " + TABLE + " (username TEXT NOT NULL, device TEXT NOT NULL,"
                + " stype INTEGER NOT NULL, timestamps INTEGER NOT NULL, duration INTEGER, status INTEGER,"
                + " notes TEXT, UNIQUE (username, device, stype, timestamps) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the record; a record with the same user, device, type and time replaces it.
     */
    public synchronized void add(MessageEntity entity) {
        ContentValues values = new ContentValues();
        // The key columns are NOT NULL, so null is stored as ""; every query maps null the same
        // way, so null and "" reach the same rows.
        values.put("username", str(entity.getUsername()));
        values.put("device", str(entity.getDevice()));
        values.put("stype", entity.getStype());
        values.put("timestamps", entity.getTimestamps());
        values.put("duration", entity.getDuration());
        values.put("status", entity.getStatus());
        values.put("notes", entity.getNotes());
        // SQLiteDatabase.insert returns -1 on a failed write instead of throwing; this method does
        // not read the result.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Writes the status and note of a stored record.
     */
    public synchronized void update(MessageEntity entity) {
        // Duration is left as stored.
        ContentValues values = new ContentValues();
        values.put("status", entity.getStatus());
        values.put("notes", entity.getNotes());
        // If no row matches the four keys, nothing changes; update never inserts.
        getWritableDatabase().update(TABLE, values, WHERE_ROW, new String[]{str(entity.getUsername()),
                str(entity.getDevice()), String.valueOf(entity.getStype()), String.valueOf(entity.getTimestamps())});
    }

    public synchronized void delete(String username, String imei, int stype, long timestamps) {
        getWritableDatabase().delete(TABLE, WHERE_ROW, new String[]{str(username), str(imei),
                String.valueOf(stype), String.valueOf(timestamps)});
    }

    /**
     * All records of a user's device, oldest first.
     */
    public synchronized List<MessageEntity> queryAllMessage(String username, String imei) {
        return query("username=? AND device=?", new String[]{str(username), str(imei)});
    }

    /**
     * The records of a user's device whose time lies between the two time stamps (either order,
     * both included), oldest first.
     */
    public synchronized List<MessageEntity> queryMessage(String username, String imei, long from, long to) {
        // The bounds are ordered before the query, so from 2000 and to 1000 both give BETWEEN 1000
        // AND 2000.
        return query("username=? AND device=? AND timestamps BETWEEN ? AND ?", new String[]{str(username),
                str(imei), String.valueOf(Math.min(from, to)), String.valueOf(Math.max(from, to))});
    }

    private List<MessageEntity> query(String where, String[] args) {
        List<MessageEntity> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, "timestamps ASC");
        try {
            while (c.moveToNext()) {
                MessageEntity entity = new MessageEntity();
                entity.setUsername(c.getString(c.getColumnIndexOrThrow("username")));
                entity.setDevice(c.getString(c.getColumnIndexOrThrow("device")));
                entity.setStype(c.getInt(c.getColumnIndexOrThrow("stype")));
                entity.setTimestamps(c.getLong(c.getColumnIndexOrThrow("timestamps")));
                entity.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
                entity.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                entity.setNotes(c.getString(c.getColumnIndexOrThrow("notes")));
                list.add(entity);
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            c.close();
        }
        return list;
    }

    /**
     * Null becomes "" so that selection args and the NOT NULL key columns see the same value.
     */
    private static String str(String s) {
        return s == null ? "" : s;
    }
}
