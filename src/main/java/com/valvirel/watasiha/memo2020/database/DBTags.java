/*
 * Keeps tag names in the tags table and maps between names and ids. Names go into queries as
 * quoted literals after escapeSingleQuote. Looking up an absent name gives -1. A set of names is
 * matched with an IN list, and an empty or null set matches every tag. A new tag gets an id one
 * above the current maximum, not an autoincrement key.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DBTags extends DBAbstract {

    final static String TABLE_NAME ="tags";

    final private String[] ATTRIBUTES = new String[]{
            "tag_id integer primary key",
            "name text unique not null "
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }

    List<String> selectAll(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME,null);

        List<String> tags = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            tags.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return tags;
    }

    int insertIfNotExist(myDatabase db, SQLiteDatabase sqlDB, String tag) {
        String selectQuery = getSelectingQuery(tag);
        // The lookup goes through the readable database of myDatabase; the insert below goes
        // through sqlDB.
        Cursor cursor = db.getReadableDatabase().rawQuery(selectQuery, null);

        boolean exist = cursor.getCount() > 0;

        int newTagId = -1;
        if(exist) {
            cursor.moveToNext();
            newTagId = cursor.getInt(cursor.getColumnIndex("tag_id"));
        }
        cursor.close();

        if (!exist) {
            // With ids 1, 2 and 4 present a new tag gets 5, so gaps left by deleted ids are not
            // refilled.
            newTagId = db.getMaxValue(TABLE_NAME, "tag_id") + 1;
            insert(sqlDB,newTagId, tag);
        }
        return newTagId;
    }

    private void insert(SQLiteDatabase db,int newTagId, String tag) {
        ContentValues values = new ContentValues();
        values.put("name", tag);
        values.put("tag_id", newTagId);
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    void update(SQLiteDatabase db, String oldTagName, String newTagName) {
        // An absent oldTagName gives tag_id -1, so the update targets tag_id=-1. name is unique,
        // so renaming onto a name already in use breaks that constraint.
        int tag_id = selectTagId(db,oldTagName);
        ContentValues values = new ContentValues();
        values.put("name", newTagName);

        db.update(TABLE_NAME, values, "tag_id=" + tag_id, null);
    }

    void delete(SQLiteDatabase db, String tagName) {
        int tagId = selectTagId(db, tagName);
        delete(db,tagId);
    }

    void delete(SQLiteDatabase db, int tagId) {
        db.delete(TABLE_NAME, "tag_id=" + tagId, null);
    }

    int selectTagId(SQLiteDatabase db, String tagName) {
        Cursor cursor = db.rawQuery(getSelectingQuery(tagName),null);

        int tagId = -1;
        while(cursor.moveToNext()) tagId = cursor.getInt(cursor.getColumnIndex("tag_id"));
        cursor.close();

        return tagId;
    }

    private String getSelectingQuery(String tagName){
        return "select * from " + TABLE_NAME
                + " where name='" + escapeSingleQuote(tagName) + "'";
    }

    List<Integer> selectTagIds(SQLiteDatabase db, Collection<String> tagNames) {
        Cursor cursor = db.rawQuery(getSelectingQuery(tagNames), null);

        List<Integer> ids = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            int tagId = cursor.getInt(cursor.getColumnIndex("tag_id"));
            ids.add(tagId);
        }
        cursor.close();
        return ids;
    }

    private String getSelectingQuery(Collection<String> tagNames){
        if(tagNames == null || tagNames.size() == 0)
            return "select * from " + TABLE_NAME;

        Collection<String> tagNamesEscaped = escapeSingleQuote(tagNames);

        StringBuilder sb = new StringBuilder();
        for(String name : tagNamesEscaped){
            sb.append("'");
            sb.append(name);
            sb.append("',");
        }
        // Drops the trailing comma, so ["x", "y"] becomes name IN ('x','y'). This needs
        // escapeSingleQuote to return at least one name.
        sb.setLength(sb.length() - 1);

        return "select * from " + TABLE_NAME + " where name"
                + " IN (" +
                sb +
                ")";
    }

}
