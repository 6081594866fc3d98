/*
 * Remembers recently used words for titles and bodies, along with the time each was last used.
 * Saving a word refreshes its time when it is already stored and adds it otherwise. Reads return
 * the newest four words of one type, and deleteExpired drops words not used for ten days.
 */
package com.valvirel.watasiha.memo2020.database;

import static com.valvirel.watasiha.memo2020.database.Columns.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Recently used words, kept separately for titles and bodies: a word is unique within its type. The
 * check constraint allows only 'title' and 'memo' as the type.
 */
class DBFoundWordList extends DBAbstract {
    final static String TABLE_NAME = "foundWords";
    private final String[] ATTRIBUTES = {
            TYPE + TEXT,
            WORD + TEXT + NOT_NULL,
            UPDATE_TIME + INTEGER,
            "unique(" + TYPE + "," + WORD + ")",
            "check(" +
                    TYPE +
                    " IN " +
                    "(" + TextUtils.join(",", new String[]{"'title'", "'memo'"}) + ")" +
                    ")",
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    /**
     * Version 3: the words of a version 2 table, where a word was unique across both types, move
     * into the table as it is now.
     */
    void upgradeToVer3(SQLiteDatabase db) {
        // The steps run as rename, create, copy, drop, because the copy needs both tables at once;
        // select * assumes the old table has the same columns in the same order.
        db.execSQL("alter table " + TABLE_NAME + " rename to " + TABLE_NAME + "Ver2");
        createTableAndInsertInitialValues(db);
        db.execSQL("insert into " + TABLE_NAME + " select * from " + TABLE_NAME + "Ver2");
        db.execSQL("drop table " + TABLE_NAME + "Ver2");
    }

    void insertTitle(myDatabase myDb, String s) {
        insert(myDb, "title", s);
    }

    void insertBody(myDatabase myDb, String s) {
        insert(myDb, "memo", s);
    }

    private void insert(myDatabase myDb, String type, String s) {
        // Null or empty words are not recorded.
        if (s == null || s.isEmpty()) {
            return;
        }

        // Quotes are doubled for the SQL literal, and the same condition serves both the existence
        // count and the update.
        String where = TYPE + "='" + type + "' and " + WORD + "='" + s.replaceAll("'", "''") + "'";
        boolean exists = myDb.getCount(TABLE_NAME, where) > 0;

        SQLiteDatabase db = myDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UPDATE_TIME, System.currentTimeMillis());

        if (exists) {
            db.update(TABLE_NAME, values, where, null);
        } else {
            values.put(TYPE, type);
            values.put(WORD, s);
            // insert returns -1 instead of throwing if the row breaks a constraint.
            db.insert(TABLE_NAME, null, values);
        }
    }

    List<String> selectTitleAll(SQLiteDatabase db) {
        return selectAll(db, "title");
    }

    List<String> selectBodyAll(SQLiteDatabase db) {
        return selectAll(db, "memo");
    }

    private List<String> selectAll(SQLiteDatabase db, String type) {
        String sql = " select * from " + TABLE_NAME +
                " where " + TYPE + "='" + type + "'" +
                " order by " + UPDATE_TIME + " desc" +
                " limit 4";

        List<String> list = new LinkedList<>();
        Cursor cur = db.rawQuery(sql, null);
        while (cur.moveToNext()) {
            list.add(cur.getString(cur.getColumnIndex(WORD)));
        }
        cur.close();

        return list;
    }

    void deleteExpired(SQLiteDatabase db) {
        // Ten days is 864,000,000 ms, which fits in int range before it is subtracted from the
        // long time.
        long tenDaysAgoTime = System.currentTimeMillis() - 10 * 1000 * 60 * 60 * 24;
        String where = UPDATE_TIME + "<" + tenDaysAgoTime;
        db.delete(TABLE_NAME, where, null);
    }
}
