/*
 * Stores the visited URLs of each web page entry in webHistories, keyed by the page's web_id. No
 * column is unique, so a URL may appear many times. update replaces a page's whole list, insert
 * appends one URL, and select returns the URLs as strings.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBWebHistories extends DBAbstract {

    final static String TABLE_NAME = "webHistories";

    final private String[] ATTRIBUTES = new String[]{
            "web_id integer not null ",
            "url text not null ",
            getForeignKeyConstraint("web_id",DBWebMetas.TABLE_NAME,"web_id")
    };
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    List<String> select(SQLiteDatabase db, int web_id) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                 + " where web_id=" + web_id, null);

        List<String> urls = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            urls.add(cursor.getString(cursor.getColumnIndex("url")));
        }
        cursor.close();
        return urls;
    }

    void update(SQLiteDatabase db, int web_id, List<String> histories) {
        // Deleting first makes the stored list equal histories, and an empty list just clears it.
        // One ContentValues is reused, with url overwritten on each pass.
        db.delete(TABLE_NAME, "web_id=" +web_id, null);

        ContentValues values = new ContentValues();
        values.put("web_id", web_id);
        for(String url : histories){
            values.put("url",url);
            db.insertOrThrow(TABLE_NAME, null, values);
        }
    }

    void insert(SQLiteDatabase db, int web_id, String url) {
        ContentValues values = new ContentValues();
        values.put("web_id", web_id);
        values.put("url", url);
        db.insertOrThrow(TABLE_NAME, null, values);
    }
}
