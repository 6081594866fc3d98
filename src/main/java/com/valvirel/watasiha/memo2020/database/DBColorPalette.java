/*
 * Stores the color palette as unique integer colors. Twenty colors are added when the table is
 * created, and the palette is read back ordered by rowid. Colors are matched by value, so update
 * and delete find a row through its color.
 */
package com.valvirel.watasiha.memo2020.database;

import static com.valvirel.watasiha.memo2020.database.Columns.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DBColorPalette extends DBAbstract {
    final static String TABLE_NAME = "colorPalette";
    private final String[] ATTRIBUTES = {
            COLOR + INTEGER + UNIQUE + NOT_NULL,
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);

        // Color.parseColor turns these hex strings into ARGB ints before they are stored.
        String[] colors = {
                "#1abc9c", "#2ecc71", "#3498db", "#9b59b6", "#34495e",
                "#16a085", "#27ae60", "#2980b9", "#8e44ad", "#2c3e50",
                "#f1c40f", "#e67e22", "#e74c3c", "#ecf0f1", "#95a5a6",
                "#f39c12", "#d35400", "#c0392b", "#bdc3c7", "#7f8c8d"
        };

        for (int i = 0; i < colors.length; i++) {
            // Because insertOrThrow writes to a unique column, this must run on an empty table:
            // any color already stored makes it throw.
            insert(db, Color.parseColor(colors[i]));
        }
    }

    List<Integer> selectAll(SQLiteDatabase db) {
        String sql = "select * from " + TABLE_NAME + " order by rowid";
        Cursor cur = db.rawQuery(sql, null);

        List<Integer> list = new ArrayList<>(cur.getCount());

        while (cur.moveToNext()) {
            list.add(cur.getInt(cur.getColumnIndex(COLOR)));
        }
        cur.close();
        return list;
    }

    void insert(SQLiteDatabase db, int color) {
        ContentValues values = new ContentValues();
        values.put(COLOR, color);
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    /**
     * A newColor already in the palette breaks the unique constraint, and an oldColor that is not
     * present changes nothing.
     */
    void update(SQLiteDatabase db, int oldColor, int newColor) {
        ContentValues values = new ContentValues();
        values.put(COLOR, newColor);
        db.update(TABLE_NAME, values, COLOR + "=" + oldColor, null);
    }

    void delete(SQLiteDatabase db, int color) {
        db.delete(TABLE_NAME, COLOR + "=" + color, null);
    }

}
