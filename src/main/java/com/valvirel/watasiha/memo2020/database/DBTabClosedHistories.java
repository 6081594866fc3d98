/*
 * Records recently closed tabs; each row points either at a memo component or at web page
 * metadata, together with the time the tab was closed. Closing a tab goes through
 * insertOrUpdateForMemo or insertOrUpdateForWeb, which refresh the time of an existing row for
 * that id rather than adding another. select joins in the memo or web details for the 50 newest
 * rows. deleteExpired and clear prune the table and also delete webMetas rows that no row of the
 * tabs table still refers to.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.valvirel.watasiha.memo2020.tab.Tab;
import com.valvirel.watasiha.memo2020.tab.historyselector.TabHistory;

import java.util.ArrayList;
import java.util.List;

public class DBTabClosedHistories extends DBAbstract {
    static final String TABLE_NAME="tabClosedHistories";
    /**
     * Together, the two check clauses require exactly one of component_id and web_id to be set:
     * the first rejects both being set, and the second rejects both being null.
     */
    private final String[] ATTRIBUTES={
            "component_id integer",
            "web_id integer",
            "time integer",
            getForeignKeyConstraint("component_id","components","component_id"),
            getForeignKeyConstraint("web_id","webMetas","web_id"),
            String.format("check(%s %s %s)","component_id is null ", "or", "web_id is null "),
            String.format("check(%s %s %s)","not(component_id is null ", "and", "web_id is null )")
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase instance) {
        createTable(instance,TABLE_NAME,ATTRIBUTES);
    }

    void insertOrUpdateForMemo(SQLiteDatabase instance,int componentId){
        insertOrUpdate(instance,"component_id",componentId);
    }

    void insertOrUpdateForWeb(SQLiteDatabase instance,int webId){
        insertOrUpdate(instance,"web_id",webId);
    }

    private void insertOrUpdate(SQLiteDatabase instance, String columnName, int id){
        ContentValues cv = new ContentValues();
        cv.put("time",System.currentTimeMillis());
        // Tries to refresh the time first. The id is added to cv only after the update, so the
        // update sets only the time and the insert writes both columns.
        int updt=instance.update(TABLE_NAME,cv,columnName+"="+id,null);
        if(updt==0){
            cv.put(columnName,id);
            instance.insertOrThrow(TABLE_NAME,null,cv);
        }
    }

    /**
     * 30 days in milliseconds, which is 2,592,000,000. The L makes the last multiplication a long
     * one, since that product exceeds the int maximum of 2,147,483,647.
     */
    private final static long EXPIRE=30*24*60*60*1000L;

    void clear(SQLiteDatabase instance) {
        // 1=1 matches every row, so all history goes before the sweep of web metadata that no tab
        // uses.
        instance.delete(TABLE_NAME,"1=1",null);
        // The not null filter matters: a null in a NOT IN list would make the condition never
        // true, and nothing would be deleted.
        instance.delete("webMetas",
                "web_id not in (select web_id from tabs where web_id not null )",
                null);
    }
    /**
     * Only memo rows expire here; web rows stay so the web metadata cleanup below can still find
     * their ids, and they go with that metadata through the foreign key's cascade.
     */
    void deleteExpired(SQLiteDatabase instance){
        long exp = System.currentTimeMillis() - EXPIRE;
        String whereClause = "component_id not null and time < "+exp;
        instance.delete(TABLE_NAME,whereClause,null);
        deleteExpiredAndNotOpenedWebMeta(instance);
    }

    private void deleteExpiredAndNotOpenedWebMeta(SQLiteDatabase instance){
        long exp = System.currentTimeMillis() - EXPIRE;
        // Web metadata is removed if its history row is older than 30 days and no open tab uses
        // it; the cascade removes those history rows with it.
        String query="select web_id from "+TABLE_NAME+ " where time<"+exp;
        String whereClause="web_id IN ("+query+")"+
                " and web_id not in (select web_id from tabs where web_id not null )";
        instance.delete("webMetas",whereClause,null);
    }

    List<TabHistory> select(SQLiteDatabase instance){
        // The left joins keep every history row whatever its type, with the other side's columns
        // null; only the 50 newest rows by time are returned.
        String query="select * from "+TABLE_NAME+
                " left outer join components using(component_id) "+
                " left outer join webMetas using(web_id) "+
                " order by time desc limit 50";
        Cursor cursor = instance.rawQuery(query,null);
        List<TabHistory> result = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext()){
            // A null component_id marks a web row, and the table's checks guarantee that web_id is
            // set in that case.
            Tab.Type type = (cursor.isNull(cursor.getColumnIndex("component_id"))) ? Tab.Type.WEB : Tab.Type.MEMO;
            String columnName = (type!=Tab.Type.MEMO) ?"web_id":"component_id";
            int id = cursor.getInt(cursor.getColumnIndex(columnName));
            // Memo rows show the component's name; web rows show the page title and URL from
            // webMetas on two lines.
            String text = (type==Tab.Type.MEMO)
                    ? cursor.getString(cursor.getColumnIndex("name"))
                    : cursor.getString(cursor.getColumnIndex("title")) +"\n"+ cursor.getString(cursor.getColumnIndex("url"));
            // Web rows have no stored colors or lock, so they get white text on black and are
            // never locked.
            int text_color=(type==Tab.Type.MEMO)?cursor.getInt(cursor.getColumnIndex("text_color")):Color.WHITE;
            int color=(type==Tab.Type.MEMO)?cursor.getInt(cursor.getColumnIndex("bgcolor")):Color.BLACK;
            boolean is_locked = (type==Tab.Type.MEMO) && cursor.getInt(cursor.getColumnIndex("is_locked"))==1;

            result.add(new TabHistory(is_locked,type, id,text,text_color, color));
        }
        cursor.close();
        return result;
    }
}
