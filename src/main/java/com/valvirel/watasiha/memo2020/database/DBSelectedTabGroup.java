/*
 * Stores which tab group is selected, as a single-row table seeded with group id 1 when the table
 * is created; select reads that row and insertOrUpdate overwrites it.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBSelectedTabGroup extends DBAbstract {
    static final String TABLE_NAME="selectedTabGroup";
    private final String[] ATTRIBUTES={
            "tab_group_id integer not null ",
            getForeignKeyConstraint("tab_group_id",DBTabGroups.TABLE_NAME,"tab_group_id")};
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase instance) {
        createTable(instance,TABLE_NAME,ATTRIBUTES);
        ContentValues cv = new ContentValues();
        // Id 1 is the first id SQLite autoincrement hands out, which matches the Default group
        // that DBTabGroups inserts into its newly created table.
        cv.put("tab_group_id",1);
        instance.insertOrThrow(TABLE_NAME,null,cv);
    }

    int select(SQLiteDatabase instance){
        String query = "select * from "+TABLE_NAME;
        Cursor cursor = instance.rawQuery(query,null);
        // -1 is returned only when the table has no row; with several rows, the last one read
        // wins.
        int result =-1;
        while (cursor.moveToNext()){
            result = cursor.getInt(cursor.getColumnIndex("tab_group_id"));
        }
        cursor.close();
        return result;
    }

    void insertOrUpdate(SQLiteDatabase instance, int tabGroupId){
        ContentValues cv = new ContentValues();
        cv.put("tab_group_id",tabGroupId);
        // No where clause, so every row takes the new id. An insert happens only when the table is
        // empty, so this method never grows the table past one row.
        int row = instance.update(TABLE_NAME,cv,null,null);
        if(row==0){
            instance.insertOrThrow(TABLE_NAME,null,cv);
        }
    }
}
