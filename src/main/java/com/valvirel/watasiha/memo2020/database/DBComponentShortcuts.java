/*
 * Keeps shortcuts to components as an ordered list. Each row has its own id, a unique component id
 * declared to cascade on deletion of its component, and a position. New shortcuts are appended at
 * the end, a trigger closes the gap a deletion leaves, and updatePosition moves one shortcut while
 * shifting the ones between. selectAll joins the components table to read the display fields.
 */
package com.valvirel.watasiha.memo2020.database;

import static com.valvirel.watasiha.memo2020.database.Columns.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvirel.watasiha.memo2020.ComponentShortcut;

import java.util.LinkedList;
import java.util.List;

public class DBComponentShortcuts extends DBAbstract {
    final static String TABLE_NAME = "component_shortcuts";
    private final String[] ATTRIBUTES = {
            SHORTCUT_ID + INTEGER + PRIMARY_KEY,
            COMPONENT_ID + INTEGER + UNIQUE,
            POSITION + INTEGER,
            getForeignKeyConstraint(COMPONENT_ID, "components", COMPONENT_ID)
    };

    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
        // After each deleted row, every position above it drops by one, so positions 0,1,2,3 with
        // 1 deleted become 0,1,2.
        String sql = "create trigger deleteShortcut after delete on " +
                TABLE_NAME +
                " begin " +
                " update " + TABLE_NAME + " set " + POSITION + "=" + POSITION +
                " -1 where " + POSITION + "> old." + POSITION + ";" +
                "end;";
        db.execSQL(sql);
    }

    void register(SQLiteDatabase db, myDatabase myDb, int componentId) {
        ContentValues values = new ContentValues();
        values.put(COMPONENT_ID, componentId);
        // The id is the largest existing id plus one, and the position is the row count, so with
        // three rows at 0..2 the new row gets 3.
        values.put(SHORTCUT_ID, myDb.getMaxValue(TABLE_NAME, SHORTCUT_ID) + 1);
        values.put(POSITION, myDb.getCount(TABLE_NAME, "1=1"));

        db.insertOrThrow(TABLE_NAME, null, values);
    }

    void delete(SQLiteDatabase db, ComponentShortcut cs) {
        db.delete(TABLE_NAME, SHORTCUT_ID + "=" + cs.getId(), null);
    }

    List<ComponentShortcut> selectAll(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        // The shortcut's own position is aliased as pos, so it is read under a name of its own
        // whatever columns select * also brings in from components.
        sql.append(" select *,")
                .append(TABLE_NAME)
                .append(".").append(POSITION).append(" as pos")
                .append(" from ").append(TABLE_NAME)
                .append(" inner join ").append("components")
                .append(" using(").append(COMPONENT_ID).append(")")
                .append(" order by pos asc;");

        List<ComponentShortcut> list = new LinkedList<>();
        Cursor cur = db.rawQuery(sql.toString(), null);
        while (cur.moveToNext()) {
            list.add(getComponentShortCut(cur));
        }
        cur.close();
        return list;
    }

    private ComponentShortcut getComponentShortCut(Cursor cur) {
        return new ComponentShortcut(
                cur.getInt(cur.getColumnIndex(TYPE)),
                cur.getInt(cur.getColumnIndex(SHORTCUT_ID)),
                cur.getInt(cur.getColumnIndex(COMPONENT_ID)),
                cur.getString(cur.getColumnIndex(NAME)),
                cur.getInt(cur.getColumnIndex("pos")),
                cur.getInt(cur.getColumnIndex(TEXT_COLOR)),
                cur.getInt(cur.getColumnIndex(BGCOLOR)));
    }

    /**
     * updateId must be the row at fromPosition, because that row is left out of the second shift
     * and set to toPosition at the end. Example, moving 1 to 3 among positions 0..4: the offset of
     * 5 lifts 1..3 to 6,7,8, subtracting 6 from 7 and 8 gives 1 and 2, and the moved row becomes
     * 3.
     */
    void updatePosition(myDatabase myDb, int updateId, int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        SQLiteDatabase db = myDb.getWritableDatabase();
        // Offset beyond every existing position so the range can be shifted without collisions
        long uniqueNum = myDb.getMaxValue(DBComponentShortcuts.TABLE_NAME, POSITION) + 1;
        db.execSQL(
                "update " + TABLE_NAME +
                        " set " + POSITION + "=" + POSITION + "+" + uniqueNum +
                        " where " + POSITION + " between " +
                        Math.min(fromPosition, toPosition) +
                        " and " +
                        Math.max(fromPosition, toPosition) + ";");
        // Only the lifted values lie within these bounds, so rows outside the range stay where
        // they are; the strict bound next to fromPosition excludes the moved row.
        if (fromPosition < toPosition) {
            db.execSQL(
                    "update " + TABLE_NAME +
                            " set " + POSITION + "=" + POSITION + "-" + (1 + uniqueNum) +
                            " where " + POSITION + ">" + (fromPosition + uniqueNum) +
                            " and " + POSITION + "<=" + (toPosition + uniqueNum) + ";");
        } else {
            db.execSQL(
                    "update " + TABLE_NAME +
                            " set " + POSITION + "=" + POSITION + "-" + (uniqueNum - 1) +
                            " where " + POSITION + "<" + (fromPosition + uniqueNum) +
                            " and " + POSITION + ">=" + (toPosition + uniqueNum) + ";");
        }

        ContentValues values = new ContentValues();
        values.put(POSITION, toPosition);
        db.update(TABLE_NAME, values, SHORTCUT_ID + "=" + updateId, null);
    }
}
