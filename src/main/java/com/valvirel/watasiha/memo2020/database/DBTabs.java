/*
 * Stores the tabs of each tab group in the tabs table. Every row points at exactly one memo
 * component or one web page entry and holds a zero-based position within its group. Opening a tab
 * appends it at the end of its group, and moving a tab renumbers a block of positions in two
 * passes. Closing a tab records the memo or page in the closed-tab history before deleting the
 * row, and the deleteTab trigger then closes the gap. Reading joins the tab rows with components
 * and webMetas to build Tab objects in position order.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.valvirel.watasiha.memo2020.tab.Tab;

import java.util.ArrayList;
import java.util.List;

public class DBTabs extends DBAbstract {

    final static String TABLE_NAME = "tabs";

    /**
     * Column and constraint definitions handed to createTable. The two check clauses together
     * require exactly one of component_id and web_id to be set. The unique pairs stop the same
     * memo or page from being open twice in one group.
     */
    final private String[] ATTRIBUTES = new String[]{
            "tab_id integer primary key autoincrement  not null ",
            "tab_group_id integer not null ",
            "position integer not null ",
            "fixed integer not null  default 0",
            "component_id integer",
            "web_id integer",
            getForeignKeyConstraint("tab_group_id","tabGroups","tab_group_id"),
            getForeignKeyConstraint("component_id","components","component_id"),
            getForeignKeyConstraint("web_id",DBWebMetas.TABLE_NAME,"web_id"),
            String.format("unique(%s,%s)","tab_group_id","component_id"),
            String.format("unique(%s,%s)","tab_group_id","web_id"),
            String.format("check(%s %s %s)","component_id is null ","or", "web_id is null "),
            String.format("check(%s %s %s)","not(component_id is null ", "and", "web_id is null )"),
    };
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);

        // keeps positions contiguous within a tab group after a tab is deleted
        db.execSQL("create trigger deleteTab after delete on " + TABLE_NAME + " " +
                "begin " +
                " update " + TABLE_NAME + " " +
                "set position=position -1 " +
                "where " +
                "position> old.position and " +
                "tab_group_id= old.tab_group_id;" +
                "end;");
    }

    int selectRecentlyOpenedTabId(SQLiteDatabase db){
        // tab_id is autoincrement, so the largest tab_id over all groups belongs to the most
        // recently inserted tab that still exists.
        return getMaxValue(db,"tab_id","1=1");
    }

    List<Tab> select(SQLiteDatabase db, int tabGroupId) {
        Cursor cursor = db.rawQuery(
                "select * from " + TABLE_NAME + " "+
                "left outer join components using(component_id)  "+
                "left outer join " + DBWebMetas.TABLE_NAME + " using(web_id)  "+
                "where tab_group_id=" + tabGroupId +" order by position",
                null);

        List<Tab> tabs = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            // A null component_id marks a web tab, since the checks forbid both ids being null.
            Tab.Type type = cursor.isNull(cursor.getColumnIndex("component_id")) ? Tab.Type.WEB: Tab.Type.MEMO;

            String idColumnName = type == Tab.Type.MEMO ? "component_id":"web_id";
            int id = cursor.getInt(cursor.getColumnIndex(idColumnName));
            String title = cursor.getString(cursor.getColumnIndex(type == Tab.Type.MEMO ? "name": "title"));

            // Web tabs have no stored colours or lock, so they get white text on black and are
            // never locked.
            int foregroundColor = type == Tab.Type.MEMO ? cursor.getInt(cursor.getColumnIndex("text_color")):Color.WHITE;
            int bgColor = type == Tab.Type.MEMO ? cursor.getInt(cursor.getColumnIndex("bgcolor")):Color.BLACK;
            boolean isLocked = type == Tab.Type.MEMO ? cursor.getInt(cursor.getColumnIndex("is_locked")) == 1:false;

            Tab tab = new Tab(
                    tabGroupId,
                    cursor.getInt(cursor.getColumnIndex("tab_id")),
                    cursor.getInt(cursor.getColumnIndex("fixed")) == 1,
                    isLocked,
                    type,
                    id,
                    title,
                    foregroundColor,
                    bgColor
            );
            tabs.add(tab);
        }
        cursor.close();
        return tabs;
    }

    int selectWebId(SQLiteDatabase db, int tabId) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME +
                " where tab_id=" + tabId, null);

        int webId = -1;
        while (cursor.moveToNext()) {
            webId = cursor.getInt(cursor.getColumnIndex("web_id"));
        }
        cursor.close();
        return webId;
    }

    void openMemo(SQLiteDatabase db, int tabGroupId, int componentId) {
        open(db,tabGroupId,"component_id",componentId);
    }

    void openWeb(SQLiteDatabase db, int tabGroupId, int webId) {
        open(db,tabGroupId,"web_id",webId);
    }

    private void open(SQLiteDatabase db, int tabGroupId, String columnName,int id){
        // position is not null, so count(position) is the group's row count. With contiguous
        // zero-based positions that count is the next free slot: a group holding positions 0, 1
        // and 2 gets the new tab at 3.
        int position = getCount(db, "position", "tab_group_id=" + tabGroupId);
        ContentValues values = new ContentValues();
        values.put("tab_group_id", tabGroupId);
        values.put(columnName, id);
        values.put("position", position);
        // Throws if the memo or page is already open in this group, breaking a unique pair; fixed
        // takes its default 0.
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    void fix(SQLiteDatabase db, int tabId){
        ContentValues values = new ContentValues();
        values.put("fixed", 1);
        db.update(TABLE_NAME, values, "tab_id="+tabId,null);
    }


    void unfix(SQLiteDatabase db, int tabId){
        ContentValues values = new ContentValues();
        values.put("fixed", 0);
        db.update(TABLE_NAME, values, "tab_id="+tabId,null);
    }

    /**
     * oldPosition must be the current position of tabId within tabGroupId. The shifts choose their
     * rows by position and only the last step uses tabId.
     */
    void move(SQLiteDatabase db, int tabGroupId, int tabId, int oldPosition, int newPosition) {
        if (oldPosition == newPosition)
            return;

        String selectionForTabGroup =  " and tab_group_id=" + tabGroupId;
        // offset is one past the group's highest position. The first update lifts the affected
        // block above every untouched position, so the second update can pick rows by their lifted
        // values without catching rows outside the block.
        long offset = getMaxValue(db, "position", "1=1" + selectionForTabGroup) + 1;

        String updateQueryAdd =
                "update " + TABLE_NAME + " set position=position+" + offset +
                        " where position between " + Math.min(oldPosition, newPosition) +
                        " and " + Math.max(oldPosition, newPosition) + selectionForTabGroup + ";";
        db.execSQL(updateQueryAdd);

        String updateQuerySubtract;
        // Take positions 0 to 4, so offset is 5; positions 1 to 3 became 6, 7 and 8. Moving from 1
        // to 3, rows 7 and 8 drop by 6 to 1 and 2, and the moved tab stays at 6. Moving from 3 to
        // 1, rows 6 and 7 drop by 4 to 2 and 3, and the moved tab stays at 8.
        if (oldPosition < newPosition)
            updateQuerySubtract =
                    "update " + TABLE_NAME + " set position=position-" + (offset + 1) +
                            " where position>" + (oldPosition +offset) +
                            " and position<=" + (newPosition  +offset) + selectionForTabGroup + ";";
        else
            updateQuerySubtract =
                    "update " + TABLE_NAME + " set position=position-" + (offset - 1) +
                            " where position<" + (oldPosition +offset) +
                            " and position>=" + (newPosition  +offset) + selectionForTabGroup + ";";

        db.execSQL(updateQuerySubtract);


        // The moved tab is the only row still lifted; writing newPosition fills the slot the shift
        // freed.
        ContentValues values = new ContentValues();
        values.put("position", newPosition);
        db.update(TABLE_NAME, values, "tab_id=" + tabId, null);
    }

    void closeMemo(SQLiteDatabase db, DBTabClosedHistories tabClosedHistories, int tabId) {

        // component_id can only be read while the row exists, so the history is written before the
        // delete. An unknown tabId adds no history, and its delete removes nothing.
        Cursor cursor = db.rawQuery("select component_id" +
                        " from " + TABLE_NAME + " where tab_id=" + tabId,
                null);
        while (cursor.moveToNext()) {
            int componentId = cursor.getInt(0);
            tabClosedHistories.insertOrUpdateForMemo(db, componentId);
        }
        cursor.close();
        // The deleteTab trigger then moves each later tab of the group down by one.
        db.delete(TABLE_NAME, "tab_id=" + tabId, null);
    }

    void closeWeb(SQLiteDatabase db, DBTabClosedHistories tabClosedHistories, int tabId) {
        Cursor cursor = db.rawQuery("select web_id" +
                        " from " + TABLE_NAME + " where tab_id=" + tabId,
                null);
        while (cursor.moveToNext()) {
            int webId = cursor.getInt(0);
            tabClosedHistories.insertOrUpdateForWeb(db, webId);
        }
        cursor.close();
        db.delete(TABLE_NAME, "tab_id=" + tabId, null);
    }

    private int getMaxValue(SQLiteDatabase db, String columnName, String condition) {
        // condition is pasted in as raw SQL, for example "1=1 and tab_group_id=3". A max without
        // group by always returns one row, so the -1 default is overwritten.
        Cursor cursor = db.rawQuery("select max(" + columnName + ") as m from " + TABLE_NAME +
                " where " + condition + ";", null);
        int maxValue=-1;
        while (cursor.moveToNext()) {
            maxValue = cursor.getInt(cursor.getColumnIndex("m"));
        }
        cursor.close();

        return maxValue;
    }


    private int getCount(SQLiteDatabase db, String columnName, String condition) {
        // count over a column skips nulls and, like max, always returns one row.
        Cursor cursor = db.rawQuery("select count(" + columnName + ") as c from " + TABLE_NAME +
                " where " + condition + ";", null);
        int count =-1;
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();

        return count;
    }
}
