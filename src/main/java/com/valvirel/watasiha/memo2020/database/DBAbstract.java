/*
 * Shared base for the table helper classes: each one builds its table in
 * createTableAndInsertInitialValues, using the create-table, foreign-key and quoting helpers
 * defined here.
 */
package com.valvirel.watasiha.memo2020.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

abstract class DBAbstract {
    protected void createTable(SQLiteDatabase db, String tableName, String[] attributes) {
        // "if not exists" keeps an existing table and its rows instead of failing.
        db.execSQL("create table if not exists " +
                tableName +
                "(" +
                TextUtils.join(",", attributes) +
                ")");
    }

    abstract void createTableAndInsertInitialValues(SQLiteDatabase db);

    protected String getForeignKeyConstraint(String sourceColumnName, String targetTableName, String targetColumnName) {
        return String.format("foreign key(%s) references %s(%s) on delete cascade",
                sourceColumnName, targetTableName, targetColumnName);
    }

    /**
     * Doubles each single quote for use inside an SQL string literal, so it's becomes it''s.
     */
    static String escapeSingleQuote(String target) {
        return target.replace("'", "''");
    }

    static List<String> escapeSingleQuote(Collection<String> targets) {
        List<String> list = new ArrayList<>(targets.size());
        for (String target : targets) {
            list.add(escapeSingleQuote(target));
        }
        return list;
    }

    /**
     * The cursor must contain both name columns; a parent "a" and a name "b" give "a/b".
     */
    static String getComponentFullName(Cursor cur) {
        return cur.getString(cur.getColumnIndex(Columns.PARENT_FULL_NAME)) + "/" +
                cur.getString(cur.getColumnIndex(Columns.NAME));
    }
}
