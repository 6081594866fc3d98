/*
 * Remembers the selected tab of each tab group, one row per group pointing at a tab id.
 * insertOrUpdate looks for an existing row for the group before choosing between insert and
 * update. That check is what keeps one row per group, since the unique constraint only covers the
 * group and tab pair. select returns the group's tab id, or -1 when there is none.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBSelectedTabs extends DBAbstract {
    static final String TABLE_NAME="selectedTabs";
    private final String[] ATTRIBUTES={
            "tab_group_id integer not null ",
            "tab_id integer not null ",
            getForeignKeyConstraint("tab_group_id",DBTabGroups.TABLE_NAME,"tab_group_id"),
            getForeignKeyConstraint("tab_id","tabs","tab_id"),
            String.format("unique(%s,%s)","tab_group_id","tab_id")};
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase instance) {
        createTable(instance,TABLE_NAME,ATTRIBUTES);
    }

    int select(SQLiteDatabase instance, int tabGroupId){
        String query = "select * from "+TABLE_NAME +
                " where tab_group_id="+tabGroupId;
        Cursor cursor = instance.rawQuery(query,null);
        // Stays -1 when the group has no selected tab yet, so callers can test for that value.
        int result =-1;
        while (cursor.moveToNext()){
            result = cursor.getInt(cursor.getColumnIndex("tab_id"));
        }
        cursor.close();
        return result;
    }

    void insertOrUpdate(SQLiteDatabase instance, int tabGroupId, int tabId){
        String query="select * from "+TABLE_NAME+
                " where tab_group_id="+tabGroupId;
        Cursor cursor = instance.rawQuery(query,null);
        ContentValues cv = new ContentValues();
        cv.put("tab_id",tabId);
        // The cursor is used only for its count here. tab_group_id is added to the values just for
        // the insert, because the update already matches it in its where clause.
        if(cursor.getCount()==0){
            cv.put("tab_group_id",tabGroupId);
            instance.insertOrThrow(TABLE_NAME,null,cv);
        }else{
            instance.update(TABLE_NAME,cv,"tab_group_id="+tabGroupId,null);
        }
        cursor.close();
    }
}
