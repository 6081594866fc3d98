/*
 * Keeps saved versions of a memo's title and body for each component in the memoHistories table.
 * Each row is stamped with its insert time in epoch milliseconds and is addressed later by its
 * SQLite rowid. insertIfModified is the write path: it compares the given title and body with the
 * component's newest row through isSameAsLatest and inserts only when they differ, so saving
 * unchanged text adds nothing. select lists a component's versions newest first with rowid, time
 * and comment. selectTitleAndBody then loads one version's text by that rowid, and update and
 * delete take the same rowid.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.valvirel.watasiha.memo2020.ui.dialog.historypicker.HistoryData;

import java.util.ArrayList;
import java.util.List;

public class DBMemoHistories extends DBAbstract {

    static final String TABLE_NAME="memoHistories";
    private final String[] ATTRIBUTES={
            "component_id integer",
            "time integer",
            "title text",
            "memo text",
            "comment text",
            getForeignKeyConstraint("component_id", "components", "component_id")
    };
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase instance) {
        createTable(instance,TABLE_NAME,ATTRIBUTES);
    }

    /**
     * Reads the row whose time equals the component's maximum time; if several rows share that
     * time, the last one the cursor yields wins. With no history yet, both latest values stay
     * null, equals returns false and insertIfModified inserts.
     */
    boolean isSameAsLatest(SQLiteDatabase instance,int componentId, String title, String memo){
        String query = "select * from "+TABLE_NAME+" where component_id="+componentId+
                " and time"+
                "= (select max(time) from "+TABLE_NAME+
                " where component_id="+componentId+
                " ) ";
        String latestTitle=null;
        String latestMemo=null;
        Cursor cursor = instance.rawQuery(query,null);
        while(cursor.moveToNext()){
            latestTitle = cursor.getString(cursor.getColumnIndex("title"));
            latestMemo = cursor.getString(cursor.getColumnIndex("memo"));
        }
        cursor.close();
        return title.equals(latestTitle) && memo.equals(latestMemo);
    }
    void insertIfModified(SQLiteDatabase instance, int componentId, String title, String memo, String comment){
        if(!isSameAsLatest(instance,componentId,title,memo)){
            insert(instance,componentId,title,memo,comment);
        }
    }

    private void insert(SQLiteDatabase instance, int componentId, String title, String memo, String comment){
        ContentValues cv = new ContentValues();
        cv.put("component_id",componentId);
        cv.put("title",title);
        cv.put("memo",memo);
        // Millisecond time is what isSameAsLatest's max(time) and select's newest-first ordering
        // both depend on.
        cv.put("time",System.currentTimeMillis());
        cv.put("comment",comment);
        instance.insertOrThrow(TABLE_NAME,null,cv);
    }

    void update(SQLiteDatabase instance, int historyId, String com){
        ContentValues cv = new ContentValues();
        cv.put("comment",com);
        // Only the comment column changes; the saved title and body stay as they were recorded.
        instance.update(TABLE_NAME,cv,"rowid="+historyId,null);
    }

    void delete(SQLiteDatabase instance, int historyId){
        instance.delete(TABLE_NAME,"rowid="+historyId,null);
    }

    List<HistoryData> select(SQLiteDatabase instance, int componentId) {
        // rowid is selected explicitly because the table declares no id column and * does not
        // include it. That rowid becomes the history id that update, delete and selectTitleAndBody
        // take.
        String query="select rowid,* from "+TABLE_NAME+ " where component_id="+componentId+ " order by time desc ";
        Cursor cursor=instance.rawQuery(query,null);
        List<HistoryData> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()){
            result.add(new HistoryData(cursor.getInt(cursor.getColumnIndex("rowid")),
                    cursor.getLong(cursor.getColumnIndex("time")),
                    cursor.getString(cursor.getColumnIndex("comment"))));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when no row has that rowid; otherwise first is the title and second is the memo
     * body.
     */
    Pair<String,String> selectTitleAndBody(SQLiteDatabase instance, int historyId){
        Pair<String,String> result=null;
        String query="select rowid,* from "+TABLE_NAME+ " where rowid="+historyId;
        Cursor cursor=instance.rawQuery(query,null);
        while(cursor.moveToNext()){
            result= Pair.create(cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("memo")));
        }
        cursor.close();
        return result;
    }

    /**
     * count(*) without grouping always yields one row, so the result is 0 for a component with no
     * history.
     */
    int selectCount(SQLiteDatabase instance, int componentId){
        String query = "select count(*) from "+TABLE_NAME+ " where component_id="+componentId;
        Cursor cursor=instance.rawQuery(query,null);
        int result=0;
        while(cursor.moveToNext()){
            result=cursor.getInt(0);
        }
        cursor.close();
        return result;
    }
}
