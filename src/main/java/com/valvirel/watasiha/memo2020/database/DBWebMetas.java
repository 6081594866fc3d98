/*
 * Holds one title and URL per web page in webMetas, keyed by an autoincrement web_id that the tabs
 * and history tables reference.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

public class DBWebMetas extends DBAbstract {

    final static String TABLE_NAME = "webMetas";

    final private String[] ATTRIBUTES = new String[]{
            "web_id integer primary key autoincrement  not null ",
            "title text",
            "url text not null "
    };
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    /**
     * web_id is autoincrement, so the largest id belongs to the page created most recently. That
     * is how a caller can find the row create just added, since create returns no id.
     */
    int getMaxId(myDatabase db) {
        return db.getMaxValue(TABLE_NAME, "web_id");
    }

    Pair<String, String> select(SQLiteDatabase db, int web_id) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME +
                " where web_id=" + web_id, null);
        // Stays null when no page has this web_id; otherwise first is the title, which may be
        // null, and second is the URL.
        Pair<String, String> pair = null;
        while (cursor.moveToNext()) {
            pair = new Pair<>(cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("url")));
        }
        cursor.close();
        return pair;
    }

    void create(SQLiteDatabase db, String title, String url) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // insert returns the new row id, or -1 instead of throwing, and a null url fails the not
        // null column.
        db.insert(TABLE_NAME, null, values);
    }

    void update(SQLiteDatabase db, int web_id, String newTitle, String newUrl) {
        ContentValues values = new ContentValues();
        values.put("title", newTitle);
        values.put("url", newUrl);
        db.update(TABLE_NAME, values, "web_id=" + web_id, null);
    }
}
