/*
 * Stores one memo body and cursor position per component, in a row declared to cascade when its
 * component is deleted. The public update that takes a body inserts, rewrites or deletes the row,
 * while the other public update changes only the cursor position.
 */
package com.valvirel.watasiha.memo2020.database;

import static com.valvirel.watasiha.memo2020.database.Columns.*;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

class DBMemo extends DBAbstract {
    final static String TABLE_NAME = "memos";
    private final String[] ATTRIBUTES = {
            COMPONENT_ID + INTEGER + UNIQUE,
            MEMO + TEXT + NOT_NULL,
            CURSOR_POSITION + INTEGER,
            getForeignKeyConstraint(COMPONENT_ID, "components", COMPONENT_ID)
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    public void update(SQLiteDatabase db, myDatabase myDb, int componentId, String body, int cursorPosition) {
        // Existence is checked first so that a non-empty body either replaces the existing row or
        // creates a new one.
        boolean isExists = myDb.getCount(TABLE_NAME, COMPONENT_ID + "=" + componentId) != 0;
        // A null or empty body removes the row, so no blank memo is stored.
        if (body == null || body.isEmpty()) {
            delete(db, componentId);
        } else {
            if (isExists) {
                update(db, componentId, body, cursorPosition);
            } else {
                insert(db, componentId, body, cursorPosition);
            }
        }
    }

    /**
     * If the component has no row, nothing is written, since this method never inserts.
     */
    public void update(SQLiteDatabase db, int componentId, int cursorPosition) {
        ContentValues values = new ContentValues();
        values.put(CURSOR_POSITION, cursorPosition);
        db.update(TABLE_NAME, values, COMPONENT_ID + "=" + componentId, null);
    }

    private void insert(SQLiteDatabase db, int componentId, String body, int cursorPosition) {
        ContentValues values = new ContentValues();
        values.put(COMPONENT_ID, componentId);
        values.put(MEMO, body);
        values.put(CURSOR_POSITION, cursorPosition);
        // Throws if the component already has a row, because component_id is unique.
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    private void update(SQLiteDatabase db, int componentId, String body, int cursorPosition) {
        ContentValues values = new ContentValues();
        values.put(MEMO, body);
        values.put(CURSOR_POSITION, cursorPosition);
        db.update(TABLE_NAME, values, COMPONENT_ID + "=" + componentId, null);
    }

    private void delete(SQLiteDatabase db, int componentId) {
        db.delete(TABLE_NAME, COMPONENT_ID + "=" + componentId, null);
    }
}
