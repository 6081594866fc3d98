/*
 * Stores the folder-and-memo tree in the components table, where each row points to its parent
 * through parent_component_id and keeps a copy of the parent's full path in parent_full_name. Root
 * and trash box are top rows with parent -1, and siblings are ordered by a position column that is
 * unique per parent. Moves, trashing, restoring and copying change parent, position and stored
 * paths together. Recursive CTEs reach whole subtrees for locking, trash flags and path rewrites.
 * Search builds one WHERE clause from filter fragments, each of which turns into an always-true
 * condition when its filter is off.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.Memo;
import com.valvirel.watasiha.memo2020.Time;
import com.valvirel.watasiha.memo2020.ui.dialog.SearchConditionsDialog;
import com.valvirel.watasiha.memo2020.util.mFile;
import com.valvirel.watasiha.memo2020.util.mUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Calls createTable, getForeignKeyConstraint, escapeSingleQuote and getComponentFullName without
 * defining them here, so these come from DBAbstract.
 */
class DBComponents extends DBAbstract {
    static final String TABLE_NAME = "components";

    /**
     * Column default for text color. The root row overrides it and the default background with the
     * reverse pair.
     */
    private final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private final int DEFAULT_BG_COLOR = Color.BLACK;
    /**
     * Always-true SQL condition, so a filter that is switched off can still be joined to the
     * others with " and ".
     */
    private final String MATCH_ALL = "1=1";

    /**
     * Column definitions and table constraints passed to createTable. The checks stop a row from
     * being its own parent and limit type to the enum's values and the two flags to 0 or 1. The
     * unique pair on (parent, position) is why updatePosition and move park rows in spare position
     * ranges instead of shifting them in place by one.
     */
    private final String[] ATTRIBUTES = {
            "parent_component_id integer",
            "component_id integer primary key",
            "restore_target_id integer",
            "type integer",
            "parent_full_name text not null ",
            "name text not null ",
            "position integer not null ",
            "text_color integer default " + DEFAULT_TEXT_COLOR,
            "bgcolor integer default " + DEFAULT_BG_COLOR,
            "created_time integer",
            "update_time integer",
            "opened_time integer default  0",
            "is_trash integer default  0 ",
            "is_locked integer default  0 ",
            getForeignKeyConstraint("parent_component_id", DBComponents.TABLE_NAME, "component_id"),
            String.format("check(%s %s %s)", "parent_component_id", "!=", "component_id"),
            String.format("check(%s %s %s)", "type", "IN", Component.Type.getValuesString()),
            String.format("check(%s %s %s)", "is_trash", "IN", "(0,1)"),
            String.format("check(%s %s %s)", "is_locked", "IN", "(0,1)"),
            //同じparentかつ同じname,positionなcomponentが存在してはいけない
            String.format("unique(%s,%s)", "parent_component_id", "name"),
            String.format("unique(%s,%s)", "parent_component_id", "position")
    };


    /**
     * Creates the table, then inserts root and trash box as top rows that share parent -1. They
     * therefore need different names and positions (0 and 1) to satisfy the unique constraints.
     */
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
        ContentValues values = new ContentValues();
        values.put("parent_component_id", -1);
        values.put("component_id", Component.ROOT_ID);
        values.put("parent_full_name", "");
        values.put("name", "root");
        values.put("position", 0);
        values.put("text_color", Color.BLACK);
        values.put("bgcolor", Color.WHITE);
        long now = System.currentTimeMillis();
        values.put("created_time", now);
        values.put("update_time", now);
        values.put("type", Component.Type.FOLDER.getValue());
        db.insertOrThrow(DBComponents.TABLE_NAME, null, values);

        values.clear();
        values.put("parent_component_id", -1);
        values.put("component_id", Component.TRASH_BOX_ID);
        values.put("parent_full_name", "");
        values.put("name", "trash");
        values.put("position", 1);
        values.put("text_color", Color.WHITE);
        values.put("bgcolor", Color.BLACK);
        values.put("created_time", now);
        values.put("update_time", now);
        values.put("type", Component.Type.FOLDER.getValue());
        // The trash box is itself flagged as trash, so filters on is_trash treat it like its
        // contents.
        values.put("is_trash", 1);
        db.insertOrThrow(DBComponents.TABLE_NAME, null, values);

        // After any row is deleted, rows whose restore_target_id pointed at it get NULL.
        // isTrashAndRestoreTargetNull can then find trashed items that have lost their place to
        // return to.
        db.execSQL("create trigger setRestoreTargetNull" +
                " after delete on components" +
                " begin " +
                " update components set restore_target_id= null where restore_target_id= old.component_id;" +
                "end;");
    }

    /**
     * Adds one row under parentId with a caller-chosen id and position. It throws a bare Exception
     * when the parent is not a folder, is locked or does not exist. The position must be free
     * among the parent's children or insertOrThrow fails on the unique constraint. The name gets a
     * number appended until no sibling has it, and parent_full_name is copied from the parent's
     * full path.
     */
    void insert(SQLiteDatabase db, Component.Type type, int parentId, int componentId,
                String componentName, int position, int textColor, int bgColor, boolean isTrash) throws Exception {
        if (!canInsert(db, parentId)) {
            throw new Exception();
        }
        ContentValues values = new ContentValues();
        String uniqueName = getUniqueNameOnCreation(db, parentId, componentName);
        values.put("parent_component_id", parentId);
        values.put("component_id", componentId);
        values.put("parent_full_name", selectFullName(db, parentId));
        values.put("name", mUtil.sanitizeName(uniqueName));
        values.put("position", position);
        values.put("text_color", textColor);
        values.put("bgcolor", bgColor);
        long now = System.currentTimeMillis();
        values.put("created_time", now);
        values.put("update_time", now);
        values.put("type", type.getValue());
        values.put("is_trash", isTrash);
        db.insertOrThrow(DBComponents.TABLE_NAME, null, values);
    }

    /**
     * Reads the full path before and after the update, then rewrites that prefix in the stored
     * paths of the whole subtree. The component's own parent_full_name is shorter than its old
     * full path, so it does not match and stays unchanged.
     */
    void rename(SQLiteDatabase db, int componentId, String newName) {
        String oldFullName = selectFullName(db, componentId);

        ContentValues values = new ContentValues();
        values.put("name", mUtil.sanitizeName(newName));
        values.put("update_time", System.currentTimeMillis());
        db.update(DBComponents.TABLE_NAME, values, "component_id=" + componentId, null);

        String newFullName = selectFullName(db, componentId);
        replaceParentFullNameMatchFirst(db, componentId, oldFullName, newFullName);
    }

    /**
     * Moves a component to the end of another folder's children. It throws when the target folder
     * is locked, or when the target is the component or one of its descendants, which would make a
     * cycle. position is the component's current slot in the old parent.
     */
    void move(myDatabase myDb, int oldParentId, int newParentId, int componentId, int position) throws Exception {
        if (isLocked(myDb.getReadableDatabase(), newParentId)) {
            throw new Exception(myError.ERROR_MOVE_TO_LOCKED);
        }
        SQLiteDatabase db = myDb.getWritableDatabase();
        Set<Integer> descendantsIds = selectDescendantsIds(db, componentId);
        if (newParentId == componentId || descendantsIds.contains(newParentId)) {
            throw new Exception(myError.ERROR_MOVE_TO_DESCENDANT);
        }

        // Sends the component to Integer.MAX_VALUE in the old parent, which shifts each later
        // sibling down by one and closes the gap it leaves.
        updatePosition(myDb, oldParentId, componentId, position, Integer.MAX_VALUE);

        String sql = " update components set parent_component_id=" +
                newParentId +
                ",position=" + Integer.MIN_VALUE +//一旦退避させてから新しい親の末尾に置く
                " where component_id=" +
                componentId +
                ";";
        db.execSQL(sql);
        // count(*) now includes the moved row, so count-1 is the first slot after the existing
        // children. With three children at 0,1,2 the count is 4 and the component lands at 3.
        sql = "update components set position=(select count(*)-1 from components where " +
                getParentIdWhereClause(newParentId) +
                " ) where component_id=" +
                componentId;
        db.execSQL(sql);

        // Only the old parent's path prefix is swapped for the new one. This covers the moved row
        // and every descendant, because all their stored paths begin with the old parent's full
        // path.
        String oldFullName = selectFullName(db, oldParentId);
        String newFullName = selectFullName(db, newParentId);
        replaceParentFullNameMatchFirst(db, componentId, oldFullName, newFullName);
    }

    /**
     * Builds one UPDATE that keeps the tail after the old prefix and puts the new prefix in front.
     * SQLite substr is 1-based, so start length+1 skips exactly the prefix. For example, with old
     * "p/a" (3 chars) and new "p/bb", the row "p/a/x" becomes "p/bb" plus substr from 4 ("/x"),
     * which gives "p/bb/x". Only rows in the component's subtree whose path starts with the old
     * prefix are changed.
     */
    private void replaceParentFullNameMatchFirst(SQLiteDatabase db, int componentId, String oldFullName, String newFullName) {
        String sql = " update components set parent_full_name='" +
                escapeSingleQuote(newFullName) +
                "' || substr(parent_full_name," +
                (oldFullName.length() + 1) +
                ") where parent_full_name like '" +
                escapeSingleQuote(oldFullName) +
                "%'  and (component_id IN(" + getSelectingDescendantsQuery("component_id", componentId) + ")" +
                " or " +
                "component_id=" + componentId + ")";
        db.execSQL(sql);
    }

    /**
     * Moves a component from oldPosition to newPosition within one parent and shifts the siblings
     * in between by one. Equal positions do nothing.
     */
    void updatePosition(myDatabase myDb, int parentId, int componentId, int oldPosition, int newPosition) {
        if (oldPosition == newPosition) {
            return;
        }
        SQLiteDatabase db = myDb.getWritableDatabase();
        String parentIdWhereClause = getParentIdWhereClause(parentId);
        // offset is one above the largest position in the parent. Adding it lifts the whole
        // affected range clear of every existing position, so no single-row update hits the unique
        // (parent, position) constraint. offset is a long, so adding it to Integer.MAX_VALUE later
        // does not overflow.
        long offset = myDb.getMaxValue(TABLE_NAME, "position", parentIdWhereClause) + 1;
        String sql = "update " +
                TABLE_NAME +
                " set " +
                "position" +
                "=position+" +
                offset +//一時的な使用領域を作る
                " where " +
                parentIdWhereClause +
                " and " +
                "position" +
                " between " +
                Math.min(oldPosition, newPosition) +
                " and " +
                Math.max(oldPosition, newPosition) +
                ";";
        db.execSQL(sql);

        // Moving later, for example 1 to 3 among 0..4: offset is 5, and rows 1,2,3 become 6,7,8.
        // Rows above 6 and up to 8 drop by 6 to 1 and 2, while the component stays at 6 until the
        // final update sets it to 3.
        if (oldPosition < newPosition) {
            sql = "update " +
                    TABLE_NAME +
                    " set " +
                    "position" +
                    "=position-" +
                    (offset + 1) +
                    " where " +
                    parentIdWhereClause +
                    " and " +
                    "position" +
                    ">" +
                    (oldPosition + offset) +
                    " and " +
                    "position" +
                    "<=" +
                    (newPosition + offset) +
                    ";";
        } else/*(oldPosition > newPosition)*/ {
            // Moving earlier, for example 3 to 1 among 0..4: rows 1,2,3 become 6,7,8. Rows from 6
            // to below 8 drop by 4 to 2 and 3, while the component stays at 8 until the final
            // update sets it to 1.
            sql = "update " +
                    TABLE_NAME +
                    " set " +
                    "position" +
                    "=position-" +
                    (offset - 1) +
                    " where " +
                    parentIdWhereClause +
                    " and " +
                    "position" +
                    "<" +
                    (oldPosition + offset) +
                    " and " +
                    "position" +
                    ">=" +
                    (newPosition + offset) +
                    ";";
        }
        db.execSQL(sql);

        // Runs last. newPosition is free only because its old holder was shifted above, and the
        // component still sits in the lifted range until now.
        ContentValues values = new ContentValues();
        values.put("position", newPosition);
        db.update(DBComponents.TABLE_NAME, values, "component_id=" + componentId, null);
    }

    /**
     * Sets both colors on every listed id in one UPDATE built from an IN list.
     */
    void updateColor(SQLiteDatabase db, List<Integer> componentIdList, int textColor, int bgColor) {
        ContentValues values = new ContentValues();
        values.put("text_color", textColor);
        values.put("bgcolor", bgColor);
        String whereClause = "component_id IN (" + TextUtils.join(",", componentIdList) + ")";
        db.update(DBComponents.TABLE_NAME, values, whereClause, null);
    }

    void updateTextColor(SQLiteDatabase db, int componentId, int newColor) {
        update(db, componentId, "text_color", newColor);
    }

    void updateBgcolor(SQLiteDatabase db, int componentId, int newColor) {
        update(db, componentId, "bgcolor", newColor);
    }

    private void update(SQLiteDatabase db, int componentId, String columnName, int newValue) {
        ContentValues values = new ContentValues();
        values.put(columnName, newValue);
        db.update(DBComponents.TABLE_NAME, values, "component_id=" + componentId, null);
    }

    /**
     * Duplicates a component and its whole subtree next to the original. It refuses when the
     * component or any descendant is locked.
     */
    void copy(SQLiteDatabase db, myDatabase myDb, int targetComponentId) throws Exception {
        if (isDescendantOrSelfLocked(db, targetComponentId)) {
            throw new Exception("target or its descendant is locked");
        }
        copy(db, myDb, targetComponentId, selectParentId(db, targetComponentId));
    }

    /**
     * Copies one row under newParentId, then recurses into the original's children so they are
     * placed under the new copy. The new id is the current maximum plus one and is read again on
     * each call, so every recursive insert takes the next free id. The new row is appended after
     * the parent's existing children, and its name gets "c" added before insert's own numbering.
     */
    private void copy(SQLiteDatabase db, myDatabase myDb, int targetComponentId, int newParentId) throws Exception {
        Component component = select(db, targetComponentId);
        String newName = component.getName() + "c";
        int maxComponentId = myDb.selectMaxComponentId();
        int newComponentId = maxComponentId + 1;
        int position = myDb.getCount(DBComponents.TABLE_NAME, getParentIdWhereClause(newParentId));

        insert(db, component.getType(), newParentId, newComponentId, newName, position,
                component.getTextColor(), component.getBgColor(), component.isTrash());

        // A memo's text is in the memos table, so it is loaded from the original, pointed at the
        // new id and saved through updateMemo.
        if (component.getType() == Component.Type.MEMO) {
            Memo memo = selectMemo(db, targetComponentId);
            memo.setComponentId(newComponentId);
            memo.setTitle(newName);
            updateMemo(db, myDb, myDb.getDbMemo(), memo);
        } else if (component.getType() == Component.Type.FOLDER) {
            List<Integer> childComponentIds = selectChildIds(db, targetComponentId);
            for (int childId : childComponentIds) {
                copy(db, myDb, childId, newComponentId);
            }
        }
    }

    /**
     * Reads is_locked for one row and returns false when the row does not exist.
     */
    boolean isLocked(SQLiteDatabase db, int componentId) {
        String sql = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";
        Cursor c = db.rawQuery(sql, null);
        boolean locked = false;
        while (c.moveToNext()) {
            locked =
                    c.getInt(c.getColumnIndex("is_locked")) == 1 ? true : false;
        }
        c.close();
        return locked;
    }

    /**
     * Walks from the component up through its ancestors, skipping its own row, and stops at the
     * first locked ancestor. The walk ends at a top row because parent -1 matches no row.
     */
    boolean isAncestorLocked(SQLiteDatabase db, int componentId) {
        String sql = getSelectingAncestorsOrSelfQuery(componentId);
        Cursor c = db.rawQuery(sql, null);
        boolean locked = false;
        while (c.moveToNext()) {
            if (c.getInt(c.getColumnIndex("component_id")) == componentId) {
                continue;
            }
            locked = c.getInt(c.getColumnIndex("is_locked")) == 1 ? true : false;
            if (locked) {
                break;
            }
        }
        c.close();
        return locked;
    }

    /**
     * Checks the tree under root only. The trash box has parent -1, so its subtree is not part of
     * this check.
     */
    boolean existLocked(SQLiteDatabase db) {
        return isDescendantOrSelfLocked(db, Component.ROOT_ID);
    }

    /**
     * The CTE's first row is the component itself, so its own lock counts along with every
     * descendant's.
     */
    boolean isDescendantOrSelfLocked(SQLiteDatabase db, int componentId) {
        String sql = getSelectingDescendantsQuery("is_locked", componentId);
        Cursor c = db.rawQuery(sql, null);
        boolean locked = false;
        while (c.moveToNext()) {
            locked = c.getInt(c.getColumnIndex("is_locked")) == 1 ? true : false;
            if (locked) {
                break;
            }
        }
        c.close();
        return locked;
    }

    /**
     * Sets the flag on the component and every descendant in one statement.
     */
    void lock(SQLiteDatabase db, int componentId) {
        updateSelfAndDescendants(db, componentId, "is_locked", "1");
    }

    void unlock(SQLiteDatabase db, int componentId) {
        updateSelfAndDescendants(db, componentId, "is_locked", "0");
    }

    /**
     * Returns the full path of the folder this item would be restored to. It returns "" only when
     * the component's row does not exist, which is the one case where the MIN_VALUE sentinel
     * survives.
     */
    String selectRestoreTargetFullPath(SQLiteDatabase db, int componentId) {
        String sql = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";
        Cursor c = db.rawQuery(sql, null);
        int restoreTargetComponentId = Integer.MIN_VALUE;
        while (c.moveToNext()) {
            restoreTargetComponentId = c.getInt(c.getColumnIndex("restore_target_id"));
        }
        c.close();

        return restoreTargetComponentId == Integer.MIN_VALUE ? "" :
                selectFullName(db, restoreTargetComponentId);
    }

    /**
     * True only for a trashed row whose restore_target_id is NULL. That happens when its old
     * parent was deleted (the trigger clears the field) or for a descendant of a trashed item,
     * since only the tossed component gets a restore target.
     */
    boolean isTrashAndRestoreTargetNull(SQLiteDatabase db, int componentId) {
        String sql = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";
        Cursor c = db.rawQuery(sql, null);
        boolean res = false;
        while (c.moveToNext()) {
            res = c.isNull(c.getColumnIndex("restore_target_id")) & (c.getInt(c.getColumnIndex("is_trash")) == 1);
        }
        c.close();
        return res;
    }

    /**
     * Uses -1 when the row does not exist, and isTrash then returns false because no row has that
     * id.
     */
    boolean isRestoreTargetTrash(SQLiteDatabase db, int componentId) {
        String sql = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";
        Cursor c = db.rawQuery(sql, null);
        int restoreTargetId = -1;
        while (c.moveToNext()) {
            restoreTargetId = c.getInt(c.getColumnIndex("restore_target_id"));
        }
        c.close();
        return isTrash(db, restoreTargetId);
    }

    boolean isTrash(SQLiteDatabase db, int componentId) {
        String sql = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";
        Cursor c = db.rawQuery(sql, null);
        boolean res = false;
        while (c.moveToNext()) {
            res = c.getInt(c.getColumnIndex("is_trash")) == 1;
        }
        c.close();
        return res;
    }

    /**
     * Records the current parent as the restore target before moving the component to the end of
     * the trash box's children. The whole subtree is then flagged as trash. position is its slot
     * in the current parent, which move needs to close the gap there.
     */
    void tossInTheTrash(myDatabase myDb, int parentId, int componentId, int position) throws Exception {
        ContentValues values = new ContentValues();
        values.put("restore_target_id", parentId);
        SQLiteDatabase db = myDb.getWritableDatabase();
        db.update(DBComponents.TABLE_NAME, values, "component_id=" + componentId, null);
        move(myDb, parentId, Component.TRASH_BOX_ID, componentId, position);
        updateSelfAndDescendants(db, componentId, "is_trash", "1");
    }

    /**
     * Looks up the stored restore target and passes it to the four-argument overload.
     */
    void restoreFromTheTrash(myDatabase myDb, int componentId, int position) throws Exception {
        int restoreTargetId = selectRestoreTargetId(myDb.getReadableDatabase(), componentId);
        restoreFromTheTrash(myDb, restoreTargetId, componentId, position);
    }

    /**
     * Moves the component from its current parent back to restoreTargetId and clears is_trash on
     * its whole subtree. A -1 target returns without any change.
     */
    void restoreFromTheTrash(myDatabase myDb, int restoreTargetId, int componentId, int position) throws Exception {
        if (restoreTargetId == -1) {
            return;
        }
        // The target is cleared before the move; the callers' transaction brings it back if the
        // move fails.
        setRestoreTargetIdNull(myDb.getWritableDatabase(), componentId);
        move(myDb, selectParentId(myDb.getReadableDatabase(), componentId), restoreTargetId, componentId, position);
        updateSelfAndDescendants(myDb.getWritableDatabase(), componentId, "is_trash", "0");
    }

    /**
     * Moves from the trash box to the stored restore target like restoreFromTheTrash, but leaves
     * is_trash as it is. The subtree therefore stays marked as trash under its target.
     */
    void restoreToParentInTheTrash(myDatabase myDb, int componentId, int position) throws Exception {
        int restoreTargetId = selectRestoreTargetId(myDb.getReadableDatabase(), componentId);
        if (restoreTargetId == -1) {
            return;
        }
        setRestoreTargetIdNull(myDb.getWritableDatabase(), componentId);
        move(myDb, Component.TRASH_BOX_ID, restoreTargetId, componentId, position);
    }

    private void setRestoreTargetIdNull(SQLiteDatabase db, int componentId) {
        // Locale.ENGLISH keeps %d formatting to ASCII digits whatever the device locale is.
        String sql = String.format(Locale.ENGLISH, "update %s set %s = null where %s = %d", TABLE_NAME, "restore_target_id", "component_id", componentId);
        db.execSQL(sql);
    }

    /**
     * Sends the row to Integer.MAX_VALUE first, which moves later siblings down by one and keeps
     * positions contiguous. Only then is the row deleted, which fires the restore-target trigger.
     * Root and trash box are refused.
     */
    void delete(myDatabase myDb, int parentId, int componentId, int position) throws Exception {
        if (componentId == Component.ROOT_ID || componentId == Component.TRASH_BOX_ID) {
            throw new Exception("root or trash box cannot be deleted");
        }
        updatePosition(myDb, parentId, componentId, position, Integer.MAX_VALUE);
        myDb.getWritableDatabase().delete(DBComponents.TABLE_NAME, "component_id=" + componentId, null);
    }

    /**
     * Removes every row flagged as trash except the row with id 1.
     */
    void deleteAllTheTrashes(SQLiteDatabase db) {
        db.delete(DBComponents.TABLE_NAME, "is_trash!=0 and component_id!=1", null);
    }

    /**
     * Returns each distinct background color once, in ascending numeric order.
     */
    List<Integer> selectAllBgColors(SQLiteDatabase db) {
        String sql = "select distinct bgcolor from components order by bgcolor";
        Cursor c = db.rawQuery(sql, null);

        List<Integer> res = new ArrayList<Integer>(c.getCount());
        while (c.moveToNext()) {
            res.add(c.getInt(0));
        }
        c.close();

        return res;
    }

    /**
     * The descendants query also returns the starting row, so its id is removed afterwards.
     */
    Set<Integer> selectDescendantsIds(SQLiteDatabase db, int componentId) {
        String sql = getSelectingDescendantsQuery("*", componentId);
        Cursor c = db.rawQuery(sql, null);
        Set<Integer> intSet = new HashSet<Integer>();

        while (c.moveToNext()) {
            intSet.add(c.getInt(c.getColumnIndex("component_id")));
        }
        c.close();
        intSet.remove(componentId);
        return intSet;
    }

    /**
     * Recursive CTE that starts from the component's own row and keeps adding rows whose parent is
     * already in the set, so the component and all its descendants at any depth come back. It ends
     * because move refuses cycles and the table forbids a row being its own parent.
     */
    private String getSelectingDescendantsQuery(String columnName, int componentId) {
        return " with recursive componentTree as(" +
                "  select * from components where component_id=" + componentId +
                "  union all " +
                " select components.* from components,componentTree" +
                " where components.parent_component_id = componentTree.component_id" +
                ") select " +
                columnName +
                " from componentTree";
    }

    List<Integer> selectAllIds(SQLiteDatabase db) {
        List<Integer> componentIds = new LinkedList<Integer>();
        String sql = "  select component_id from components";
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            componentIds.add(c.getInt(c.getColumnIndex("component_id")));
        }
        c.close();
        return componentIds;
    }

    List<Component> selectAncestorsAndSelf(SQLiteDatabase db, int componentId) {
        String sql = getSelectingAncestorsOrSelfQuery(componentId);
        Cursor c = db.rawQuery(sql, null);
        List<Component> componentAncestor = new LinkedList<Component>();
        while (c.moveToNext()) {
            Component component = getComponent(c);
            componentAncestor.add(component);
        }
        c.close();
        return componentAncestor;
    }

    /**
     * The reverse walk follows parent_component_id upward from the component. It stops after a top
     * row, because no row has id -1.
     */
    private String getSelectingAncestorsOrSelfQuery(int componentId) {
        String selectQuery =
                " with recursive componentTree as(" +
                        "  select * from components where component_id=" + componentId +
                        "  union all " +
                        " select components.* from components,componentTree" +
                        " where componentTree.parent_component_id = components.component_id" +
                        ") select * from componentTree;";
        return selectQuery;
    }

    /**
     * Only direct child folders of the given parent are returned, in position order.
     */
    List<Component> selectFolders(SQLiteDatabase db, int parentComponentId) {
        String selectQuery = "select * from components where " +
                getParentIdWhereClause(parentComponentId) +
                " and " +
                "type=" + Component.Type.FOLDER.getValue() +
                " order by position asc;";

        Cursor c = db.rawQuery(selectQuery, null);
        List<Component> componentList = new LinkedList<Component>();
        while (c.moveToNext()) {
            Component component = getComponent(c);
            componentList.add(component);
        }
        c.close();
        return componentList;
    }

    /**
     * No ORDER BY, so ids come back in whatever order SQLite returns them, not by position.
     */
    List<Integer> selectChildIds(SQLiteDatabase db, int parentComponentId) {
        String selectQuery = "select * from components where " +
                getParentIdWhereClause(parentComponentId);

        Cursor c = db.rawQuery(selectQuery, null);
        List<Integer> componentIdList = new ArrayList<Integer>(c.getCount());
        while (c.moveToNext()) {
            componentIdList.add(c.getInt(c.getColumnIndex("component_id")));
        }
        c.close();
        return componentIdList;
    }

    int selectChildCount(myDatabase myDb, int parentComponentId) {
        return myDb.getCount(TABLE_NAME, getParentIdWhereClause(parentComponentId));
    }

    int selectChildFolderCount(myDatabase myDb, int parentComponentId) {
        return myDb.getCount(TABLE_NAME, getParentIdWhereClause(parentComponentId) + " and type=" + Component.Type.FOLDER.getValue());
    }

    /**
     * The left outer join lets the component's name serve as the title next to the memo text.
     * Returns null when no row has the id.
     */
    Memo selectMemo(SQLiteDatabase db, int componentId) {
        String selectQuery = "select * from components left outer join memos using(component_id) where component_id=" +
                componentId +
                ";";
        Cursor c = db.rawQuery(selectQuery, null);
        Memo memo = null;
        while (c.moveToNext()) {
            memo = new Memo();
            memo.setComponentId(componentId);
            memo.setTitle(c.getString(c.getColumnIndex("name")));
            memo.setBody(c.getString(c.getColumnIndex("memo")));
            int cursorPosition = c.getInt(c.getColumnIndex("cursor_position"));
            // Keeps the stored cursor inside the body. With a 20-character body, a stored 50
            // becomes 20 and a stored -3 becomes 0.
            memo.setCursorPosition(Math.min(Math.max(0, cursorPosition), memo.getBody().length()));
        }
        c.close();
        return memo;
    }

    /**
     * Makes the title unique among siblings, ignoring the memo's own row, then writes body and
     * cursor through DBMemo. The component is renamed only when the memo reports a changed title
     * or body, and the rename also rewrites descendant paths.
     */
    void updateMemo(SQLiteDatabase componentsDb, myDatabase myDb, DBMemo memosDb, Memo memo) {
        memo.setTitle(getUniqueName(componentsDb, memo.getComponentId(), memo.getTitle()));
        memosDb.update(componentsDb, myDb, memo.getComponentId(), memo.getBody(), memo.getCursorPosition());
        if (memo.isTitleOrBodyUpdated()) {
            rename(componentsDb, memo.getComponentId(), memo.getTitle());
        }
    }

    /**
     * Root and trash box never get an opened time.
     */
    void updateOpenedTime(SQLiteDatabase db, int componentId) {
        if (componentId == Component.ROOT_ID || componentId == Component.TRASH_BOX_ID) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("opened_time", System.currentTimeMillis());
        db.update(DBComponents.TABLE_NAME, values, "component_id=" + componentId, null);
    }

    /**
     * Leaves the name as it is when it is free, else tries name1, name2 and so on. For example,
     * with "a" and "a1" taken it returns "a2".
     */
    private String getUniqueNameOnCreation(SQLiteDatabase db, int parentId, String name) {
        if (!sameNameExist(db, parentId, name)) {
            return name;
        }
        String uniqueName = name + "1";
        int num = 1;
        while (sameNameExist(db, parentId, uniqueName)) {
            uniqueName = name + (++num);
        }
        return uniqueName;
    }

    /**
     * Same numbering as getUniqueNameOnCreation, but the component's own row is not a conflict, so
     * keeping its current name returns it unchanged.
     */
    private String getUniqueName(SQLiteDatabase db, int componentId, String name) {
        int parentId = selectParentId(db, componentId);
        if (!sameNameExist(db, parentId, componentId, name)) {
            return name;
        }
        String uniqueName = name + "1";
        int num = 1;
        while (sameNameExist(db, parentId, componentId, uniqueName)) {
            uniqueName = name + (++num);
        }
        return uniqueName;
    }

    /**
     * Returns Integer.MIN_VALUE when no row has the id.
     */
    private int selectParentId(SQLiteDatabase db, int componentId) {
        String sql = "select * from components where component_id=" +
                componentId;
        Cursor c = db.rawQuery(sql, null);
        int parentId = Integer.MIN_VALUE;
        while (c.moveToNext()) {
            parentId = c.getInt(c.getColumnIndex("parent_component_id"));
        }
        c.close();
        return parentId;
    }

    int selectPosition(SQLiteDatabase db, int componentId) {
        String sql = "select * from components where component_id=" +
                componentId;
        Cursor c = db.rawQuery(sql, null);
        int position = Integer.MIN_VALUE;
        while (c.moveToNext()) {
            position = c.getInt(c.getColumnIndex("position"));
        }
        c.close();
        return position;
    }

    /**
     * Exact, case-sensitive name match among the parent's children, with single quotes doubled for
     * the SQL literal. The component itself is excluded.
     */
    boolean sameNameExist(SQLiteDatabase db, int parentId, int componentId, String name) {
        String selectQuery = " select * from components where " +
                getParentIdWhereClause(parentId) +
                " and name='" + escapeSingleQuote(name) +
                "'" +
                " " +
                " and component_id!=" + componentId;
        Cursor c = db.rawQuery(selectQuery, null);
        int num = c.getCount();
        c.close();

        return num > 0;
    }

    boolean sameNameExist(SQLiteDatabase db, int parentId, String name) {
        String selectQuery = " select * from components where " +
                getParentIdWhereClause(parentId) +
                " and name='" + escapeSingleQuote(name) +
                "'" +
                " ";

        Cursor c = db.rawQuery(selectQuery, null);
        int num = c.getCount();
        c.close();

        return num > 0;
    }

    /**
     * Returns null when no row has the id.
     */
    Component select(SQLiteDatabase db, int componentId) {
        String selectQuery = "select * from components where " +
                "component_id" +
                "=" +
                componentId +
                ";";
        Cursor c = db.rawQuery(selectQuery, null);
        Component component = null;
        while (c.moveToNext()) {
            component = getComponent(c);
        }
        c.close();
        return component;
    }

    /**
     * Builds a Component from the current cursor row. opened_time and restore_target_id are not
     * read.
     */
    private Component getComponent(Cursor c) {
        Component component = new Component(c.getInt(c.getColumnIndex("type")),
                c.getInt(c.getColumnIndex("is_locked")) == 1,
                c.getInt(c.getColumnIndex("is_trash")) == 1,
                c.getInt(c.getColumnIndex("parent_component_id")),
                c.getInt(c.getColumnIndex("component_id")),
                c.getString(c.getColumnIndex("name")),
                c.getInt(c.getColumnIndex("position")),
                c.getInt(c.getColumnIndex("text_color")),
                c.getInt(c.getColumnIndex("bgcolor")),
                c.getLong(c.getColumnIndex("created_time")),
                c.getLong(c.getColumnIndex("update_time")));
        return component;
    }

    public String selectName(SQLiteDatabase db, int componentId) {
        String sql = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";
        Cursor c = db.rawQuery(sql, null);
        String name = null;
        while (c.moveToNext()) {
            name = c.getString(c.getColumnIndex("name"));
        }
        c.close();
        return name;
    }

    /**
     * Returns null when no row has the id. Otherwise the path comes from the inherited
     * getComponentFullName applied to the row.
     */
    public String selectFullName(SQLiteDatabase db, int componentId) {
        String sql = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";
        Cursor c = db.rawQuery(sql, null);
        String fullName = null;
        while (c.moveToNext()) {
            fullName = getComponentFullName(c);
        }
        c.close();
        return fullName;
    }

    boolean exist(myDatabase myDb, int componentId) {
        int count = myDb.getCount(TABLE_NAME, "component_id=" + componentId);
        return count > 0;
    }

    String getParentIdWhereClause(int parentComponentId) {
        return "parent_component_id=" + parentComponentId;
    }

    /**
     * selectType falls back to MEMO when the parent row is missing, so a parent that does not
     * exist counts as not insertable.
     */
    private boolean canInsert(SQLiteDatabase db, int parentId) {
        return selectType(db, parentId) == Component.Type.FOLDER && !isLocked(db, parentId);
    }

    private Component.Type selectType(SQLiteDatabase db, int componentId) {
        String selectQuery = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";

        Cursor c = db.rawQuery(selectQuery, null);
        Component.Type type = Component.Type.MEMO;
        while (c.moveToNext()) {
            type = Component.Type.toType(c.getInt(c.getColumnIndex("type")));
        }
        c.close();
        return type;
    }

    /**
     * -1 here means the row does not exist.
     */
    private int selectRestoreTargetId(SQLiteDatabase db, int componentId) {
        String selectQuery = " select * from components where " +
                "component_id" +
                "=" +
                componentId +
                "; ";

        Cursor c = db.rawQuery(selectQuery, null);
        int restoreTargetId = -1;
        while (c.moveToNext()) {
            restoreTargetId = c.getInt(c.getColumnIndex("restore_target_id"));
        }
        c.close();
        return restoreTargetId;
    }

    private int selectMaxPosition(myDatabase myDb, int parentId) {
        return myDb.getMaxValue(TABLE_NAME, "position", "parent_component_id=" + parentId);
    }

    /**
     * Applies one column value to the component and its whole subtree in a single statement. value
     * is placed in the SQL as it is, and the callers shown here pass "0" or "1".
     */
    private void updateSelfAndDescendants(SQLiteDatabase db, int componentId, String targetColumnName, String value) {
        String q = " with recursive componentTree as(" +
                "  select * from components where component_id=" + componentId +
                "  union all " +
                " select components.* from components,componentTree where components.parent_component_id = componentTree.component_id" +
                ")update components set " + targetColumnName + " = " + value +
                " where component_id in (select component_id from componentTree)";
        db.execSQL(q);
    }

    /**
     * One page of the direct children of componentId, sorted by the caller's ORDER BY text.
     */
    List<Component> select(SQLiteDatabase db, int componentId, String order, int limit, int offset) {
        String sql = "select * from " +
                TABLE_NAME +
                " where " +
                getParentIdWhereClause(componentId) +
                " order by " + order +
                " limit " + limit +
                " offset " + offset;
        Cursor c = db.rawQuery(sql, null);
        List<Component> componentList = new LinkedList<Component>();
        while (c.moveToNext()) {
            Component component = getComponent(c);
            componentList.add(component);
        }
        c.close();
        return componentList;
    }

    /**
     * Search: every filter becomes one fragment, and all fragments are joined with " and ". A
     * filter that is off gives the always-true condition. Locked rows never match. searchTrash
     * chooses between trashed rows only and untrashed rows only.
     */
    List<Component> select(SQLiteDatabase db, DBTags tags, DBTagMap tagMap,
                           boolean descendants,
                           boolean searchTrash, boolean colorFiltering, int bgColorNum, int componentId,
                           String title, boolean intersectTitleWords,
                           String body, boolean intersectBodyWords,
                           List<String> tagNames, boolean intersectTags,
                           SearchConditionsDialog.TimeType timeSelected, long after, long before,
                           String order, int limit, int offset) {

        String query = "select *" +
                " from " +
                TABLE_NAME +
                " where " +
                getAddressWhereClause(descendants, componentId) +
                " and " +
                getTitleWhereClause(title, intersectTitleWords) +
                " and " +
                getBodyWhereClause(body, intersectBodyWords) +
                " and " +
                getTagsWhereClause(db, tags, tagMap, tagNames, intersectTags) +
                " and " +
                getTimeWhereClause(timeSelected, after, before) +
                " and " +
                getColorFilterWhereClause(colorFiltering, bgColorNum) +
                " and " +
                "is_trash" +
                (searchTrash ? "!=0" : "=0") +
                " and " +
                "is_locked=0" +
                " order by " +
                order +
                " limit " +
                limit +
                " offset " +
                offset +
                ";";
        Cursor c = db.rawQuery(query, null);
        List<Component> componentList = new ArrayList<Component>(c.getCount());
        while (c.moveToNext()) {
            Component component = getComponent(c);
            componentList.add(component);
        }
        c.close();
        return componentList;
    }

    private String getSelectingChildIdsQuery(int parentId) {
        return String.format(Locale.ENGLISH, "select %s from %s  where %s",
                "component_id", TABLE_NAME, getParentIdWhereClause(parentId));
    }

    /**
     * Limits results to all descendants or only direct children of componentId, and in both cases
     * leaves out componentId itself.
     */
    private String getAddressWhereClause(boolean isSubtreeSearch, int componentId) {
        if (isSubtreeSearch) {
            return "component_id" +
                    " in (" +
                    getSelectingDescendantsQuery("component_id", componentId) +
                    ")" +
                    " and " +
                    "component_id" +
                    " != " +
                    componentId;
        }
        return "component_id" +
                " in (" +
                getSelectingChildIdsQuery(componentId) +
                ")" +
                " and " +
                "component_id" +
                " != " +
                componentId;
    }

    /**
     * Inclusive range on whichever time column the chosen TimeType names.
     */
    private String getTimeWhereClause(SearchConditionsDialog.TimeType time, long from, long to) {
        String columnName = time.getDbColumn();
        return String.format(Locale.ENGLISH, " %s >= %d and %s <= %d ", columnName, from, columnName, to);
    }

    /**
     * A null or empty tag list matches everything. Otherwise the tag names become ids, and
     * DBTagMap's intersect or union query matches components carrying all or any of them.
     */
    private String getTagsWhereClause(SQLiteDatabase db, DBTags tags, DBTagMap tagMap, List<String> tagNames, boolean isIntersectionSearch) {
        if (tagNames == null || tagNames.size() == 0) {
            return MATCH_ALL;
        }
        List<Integer> tagIds = tags.selectTagIds(db, tagNames);
        if (isIntersectionSearch) {
            return "component_id in (" + tagMap.getSelectingComponentIdsIntersectQuery(tagIds) + ")";
        }
        return "component_id in (" + tagMap.getSelectingComponentIdsUnionQuery(tagIds) + ")";
    }

    private String getTitleWhereClause(String title, boolean isIntersectionSearch) {
        return getWordWhereClause("name", title, isIntersectionSearch);
    }

    /**
     * Body words are matched in the memos table, so a non-empty body filter can only match
     * components that have a memos row.
     */
    private String getBodyWhereClause(String body, boolean isIntersectionSearch) {
        if (body == null || body.isEmpty()) {
            return MATCH_ALL;
        }
        return "component_id in (" +
                " select component_id from memos where " +
                getWordWhereClause("memo", body, isIntersectionSearch) + ")";
    }

    /**
     * Empty or null words match everything. Otherwise intersection joins one LIKE per word with
     * and, and union joins them with or.
     */
    private String getWordWhereClause(String colName, String words, boolean isIntersectionSearch) {
        if (isIntersectionSearch) {
            if (words == null || words.equals("")) {
                return MATCH_ALL;
            }
            return getIntersectionWhereClause(colName, words);
        }
        if (words == null || words.equals("")) {
            return MATCH_ALL;
        }
        return getUnionWhereClause(colName, words);
    }

    private String getColorFilterWhereClause(boolean colorFiltering, int bgColorNum) {
        if (!colorFiltering) {
            return MATCH_ALL;
        }
        return "bgcolor=" + bgColorNum;
    }

    /**
     * Single quotes are doubled before splitting so each word can sit inside a SQL literal. For
     * example, name with "a b" gives "name like '%a%' and name like '%b%'".
     */
    private String getIntersectionWhereClause(String colName, String words) {
        words = words.replace("'", "''");
        String[] wordArray = mUtil.splitBySpace(words);

        for (int i = 0; i < wordArray.length; i++) {
            wordArray[i] = colName + escapeIfNecessary(wordArray[i]);
        }
        return TextUtils.join(" and ", wordArray);
    }

    /**
     * The or-chain is wrapped in parentheses because the caller joins it to other conditions with
     * and, which binds tighter than or.
     */
    private String getUnionWhereClause(String colName, String words) {
        words = words.replace("'", "''");
        String[] wordArray = mUtil.splitBySpace(words);

        for (int i = 0; i < wordArray.length; i++) {
            wordArray[i] = colName + escapeIfNecessary(wordArray[i]);
        }
        return "(" + TextUtils.join(" or ", wordArray) + ")";
    }

    //%や_に限り'$'でescapeする
    private String escapeIfNecessary(String word) {
        // A word without % or _ becomes a plain substring match. "50%" instead becomes like
        // '%50$%%' escape '$', so the % is taken literally.
        if (!word.contains("%") && !word.contains("_")) {
            return " like '%" + word + "%' ";
        }
        String escapedWord = word.replace("%", "$%").replace("_", "$_");
        return " like '%" + escapedWord + "%' escape '$' ";
    }

    /**
     * Writes the tree as text files under the app's files directory after deleting that
     * directory's contents. Every row is exported, including trashed and locked ones. Folders
     * become directories and memos become name.txt. Each failed write or mkdir turns the result to
     * false, but the loop goes on.
     */
    boolean exportTxtAll(Context context, myDatabase myDb, SQLiteDatabase db) {
        mFile.getInstance().deleteDirectory(context.getFilesDir().getAbsolutePath());
        boolean res = true;
        Cursor c = db.rawQuery(
                "select * from components left outer join memos using(component_id)",
                null);

        boolean addTags = myPreferences.getInstance().readAddTagsToExport(context);
        boolean addDates = myPreferences.getInstance().readAddDatetimeToExport(context);
        while (c.moveToNext()) {
            int type = c.getInt(c.getColumnIndex("type"));
            // parent_full_name starts at the root ("/root"), so the export tree lives under
            // folderMemo/root/.
            String parentFullName = "folderMemo/" + c.getString(c.getColumnIndex("parent_full_name"));
            String name = c.getString(c.getColumnIndex("name"));
            if (type == Component.Type.FOLDER.getValue()) {
                res &= mFile.getInstance().mkdirBelowFilesDir(context, parentFullName + "/" + name);
                continue;
            }
            if (type != Component.Type.MEMO.getValue()) {
                continue;
            }

            String memoText = c.getString(c.getColumnIndex("memo"));

            String dates = "";
            if (addDates) {
                long created_time = c.getLong(c.getColumnIndex("created_time"));
                long update_time = c.getLong(c.getColumnIndex("update_time"));
                String createdText = Time.format(context, created_time) + "(created)";
                String modifiedText = Time.format(context, update_time) + "(last modified)";
                dates = "\n\n" + createdText + "\n" + modifiedText;
            }
            String tags = "";

            if (addTags) {
                int componentId = c.getInt(c.getColumnIndex("component_id"));
                List<String> tagList = myDb.selectTags(componentId);
                if (!tagList.isEmpty()) {
                    tags = "\n\nTags\n" + TextUtils.join(", ", tagList);
                }
            }
            // The file holds the memo text, then the tag block if enabled, then the two date lines
            // if enabled.
            res &= mFile.getInstance().write(context, parentFullName, name + ".txt", memoText + tags + dates);
        }
        c.close();
        return res;
    }
}
