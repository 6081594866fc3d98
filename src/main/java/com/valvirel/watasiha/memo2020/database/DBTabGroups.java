/*
 * Manages the tab groups, each with a name and a zero-based position, and seeds the table with a
 * group named Default. New groups go at a position equal to the current count. An after-delete
 * trigger shifts every later group down by one, so positions stay a contiguous 0..n-1 run, which
 * move relies on. selectAll returns the groups in that position order.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvirel.watasiha.memo2020.tab.TabGroup;

import java.util.ArrayList;
import java.util.List;

public class DBTabGroups extends DBAbstract {
    static final String TABLE_NAME="tabGroups";
    private final String[] ATTRIBUTES={
            "tab_group_id integer primary key autoincrement  not null ",
            "name text",
            "position integer not null "
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase instance) {
        createTable(instance,TABLE_NAME,ATTRIBUTES);
        // Example: deleting the group at position 1 out of 0..3 turns positions 2 and 3 into 1 and
        // 2.
        String sql = "create trigger deleteTabGroup after delete on "+TABLE_NAME+
                " begin " +
                " update "+TABLE_NAME+
                " set position=position -1"+
                " where position> old.position"+
                ";end;";
        instance.execSQL(sql);

        create(instance,"Default");
    }

    /**
     * Takes myDatabase rather than SQLiteDatabase and leaves the lookup to its getMaxValue.
     */
    int getMaxId(myDatabase instance){
        return instance.getMaxValue(TABLE_NAME,"tab_group_id");
    }

    /**
     * In position order, so the list shows the order move() keeps.
     */
    List<TabGroup> selectAll(SQLiteDatabase instance) {
        String query="select * from "+TABLE_NAME+" order by position";
        Cursor cursor = instance.rawQuery(query,null);
        List<TabGroup> result = new ArrayList<>(cursor.getCount());
        while(cursor.moveToNext()){
            result.add(new TabGroup(cursor.getInt(cursor.getColumnIndex("tab_group_id")),
                    cursor.getString(cursor.getColumnIndex("name"))));
        }
        cursor.close();
        return result;
    }

    void create(SQLiteDatabase instance, String name){
        ContentValues cv = new ContentValues();
        cv.put("name",name);
        // The count before the insert is the next free position, for example 0 for the first
        // group.
        cv.put("position",getCount(instance));
        instance.insertOrThrow(TABLE_NAME,null,cv);
    }

    void rename(SQLiteDatabase instance, int tabGroupId, String name){
        ContentValues cv = new ContentValues();
        cv.put("name",name);
        instance.update(TABLE_NAME,cv,"tab_group_id="+tabGroupId,null);
    }

    void delete(SQLiteDatabase instance, int tabGroupId){
        instance.delete(TABLE_NAME,"tab_group_id="+tabGroupId,null);
    }

    void move(SQLiteDatabase instance, int id, int from, int to) {
        if(from==to) return;
        // The offset equals the row count, which lies above every position while positions run
        // 0..count-1, so lifted rows cannot mix with untouched ones.
        long offset = getCount(instance);
        // Lift the affected range out of the way, then put it back shifted by one
        String liftQuery = "update "+TABLE_NAME +
                " set position=position+"+offset +
                " where position between "+Math.min(from,to)+" and "+Math.max(from,to);
        instance.execSQL(liftQuery);

        String fromOperator = (from<to)?">":"<";
        String toOperator = (from<to)?"<=":">=";
        long fromLong = from+offset;
        long toLong = to+offset;
        long amount = (from<to)?1:-1;
        // Example with five groups, moving position 1 to 3: offset is 5 and positions 1..3 become
        // 6..8. Then rows above 6 and up to 8 drop by 6, becoming 1 and 2, and the moved group,
        // left at 6, is set to 3 by id.
        String query="update "+TABLE_NAME +
                " set position=position-"+(offset+amount)+
                " where position"+fromOperator+fromLong+" and position"+toOperator+toLong;
        instance.execSQL(query);
        ContentValues cv= new ContentValues();
        cv.put("position",to);
        // Set by id last, because the moved group is the only lifted row that the shifting update
        // leaves out.
        instance.update(TABLE_NAME,cv,"tab_group_id="+id,null);
    }

    /**
     * Counts by fetching every row and reading the cursor's size.
     */
    private int getCount(SQLiteDatabase instance){
        String query="select * from "+TABLE_NAME+";";
        Cursor cursor = instance.rawQuery(query,null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }
}
