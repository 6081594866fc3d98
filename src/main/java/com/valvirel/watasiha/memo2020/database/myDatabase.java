package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Pair;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.Memo;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.tab.Tab;
import com.valvirel.watasiha.memo2020.tab.TabGroup;
import com.valvirel.watasiha.memo2020.tab.historyselector.TabHistory;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.ui.dialog.SearchConditionsDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.historypicker.HistoryData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Each instance keeps its own sort choices and error listener. The table helpers are created on
 * demand by the getters near the end of the class and reused for the life of the instance.
 */
public class myDatabase extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade run on existing installs; each version has its own branch there.
     */
    private static final int DB_VERSION = 3;
    /**
     * This file name is handed to SQLiteOpenHelper. Changing it opens a different database file,
     * and existing data stays in the old one.
     */
    private static final String DB_NAME = "ANotepad.db";

    /**
     * Constructing the object does real work. The first getWritableDatabase call in the body opens
     * the file, runs onCreate or onUpgrade as needed and then onOpen, all before any expired rows
     * are deleted. Instance field initializers run before the body, so the sort fields already
     * hold their defaults here.
     */
    public myDatabase(Context context) {
        // SQLiteOpenHelper's constructor only records the name and version. Nothing is opened
        // until a database is first requested.
        super(context, DB_NAME, null, DB_VERSION);
        // Re-applies the rule that the USER column forces ASC to the initial home values, USER and
        // ASC. Nothing changes unless those defaults are edited.
        setHomeOrder(homeColumn, homeOrder);
        // Purges expired found-word rows from the freshly opened, and if needed freshly created or
        // upgraded, database. Every new instance repeats this purge.
        getDbFoundWordList().deleteExpired(getWritableDatabase());
        // Same purge for the closed-tab history. Its table exists here on new and upgraded
        // installs alike, because the version-2 tables are created on both paths.
        getDbTabClosedHistories().deleteExpired(getWritableDatabase());
    }

    /**
     * Lets a screen receive database errors either as free text, usually an exception's localized
     * message, or as a string resource id for failures this class recognises, such as name
     * conflicts.
     */
    public interface ErrorListener {
        void onError(String message);

        void onError(int stringId);
    }

    /**
     * Created on first use by getMyError. Its predicates classify caught exceptions so that known
     * failures get a specific resource message instead of raw text.
     */
    private myError error;
    /**
     * Null until setErrorListener is called. While it is null, notifyError does nothing, and
     * failures show only as false returns and log lines.
     */
    private ErrorListener errorListener;

    //sort orders
    public OrderByPicker.Column homeColumn = OrderByPicker.Column.USER;
    /**
     * These sort fields are public and can be assigned directly, which skips the setters' rule
     * that forces ASC whenever the column is USER. Home and trash both start in USER order
     * ascending.
     */
    public OrderByPicker.Order homeOrder = OrderByPicker.Order.ASC;
    /**
     * Trash has its own pair, so changing the home sort leaves the trash order alone.
     */
    public OrderByPicker.Column trashColumn = OrderByPicker.Column.USER;
    public OrderByPicker.Order trashOrder = OrderByPicker.Order.ASC;
    /**
     * Search results start sorted by UPDATE_TIME descending, which puts the largest update
     * timestamps first.
     */
    public OrderByPicker.Column searchColumn = OrderByPicker.Column.UPDATE_TIME;
    public OrderByPicker.Order searchOrder = OrderByPicker.Order.DESC;

    /**
     * Stores the pair that selectForHome uses. Example: (USER, DESC) is stored as (USER, ASC),
     * while (UPDATE_TIME, DESC) is kept as given.
     */
    public void setHomeOrder(OrderByPicker.Column homeColumn, OrderByPicker.Order order) {
        this.homeColumn = homeColumn;
        this.homeOrder = order;
        // homeColumn here is the parameter, but homeOrder is the field, since the parameter is
        // named order. The override therefore replaces the value stored just above.
        if (homeColumn == OrderByPicker.Column.USER) homeOrder = OrderByPicker.Order.ASC;
    }

    /**
     * Same rule as setHomeOrder, applied to the pair that selectForTrash uses.
     */
    public void setTrashOrder(OrderByPicker.Column trashColumn, OrderByPicker.Order order) {
        this.trashColumn = trashColumn;
        this.trashOrder = order;
        if (trashColumn == OrderByPicker.Column.USER) trashOrder = OrderByPicker.Order.ASC;
    }

    /**
     * Same rule again, applied to the pair that select uses to build the search ORDER BY.
     */
    public void setSearchOrder(OrderByPicker.Column searchColumn, OrderByPicker.Order order) {
        this.searchColumn = searchColumn;
        this.searchOrder = order;
        if (searchColumn == OrderByPicker.Column.USER) searchOrder = OrderByPicker.Order.ASC;
    }


    /**
     * SQLiteOpenHelper calls this only when the file has no schema yet. A new install gets every
     * table here and never goes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        getDbSettings().createTableAndInsertInitialValues(db);
        getDbComponents().createTableAndInsertInitialValues(db);
        getDbMemo().createTableAndInsertInitialValues(db);
        getDbFoundWordList().createTableAndInsertInitialValues(db);
        getDbComponentShortcuts().createTableAndInsertInitialValues(db);
        getDbTags().createTableAndInsertInitialValues(db);
        getDbTagMap().createTableAndInsertInitialValues(db);
        getDbMemoHistories().createTableAndInsertInitialValues(db);
        getDbColorPalette().createTableAndInsertInitialValues(db);
        getDbWidgets().createTableAndInsertInitialValues(db);
        // Shared with onUpgrade, so a fresh install and one upgraded from version 1 end with the
        // same tab and web tables. A new install never calls upgradeToVer3, so whatever
        // createTableAndInsertInitialValues builds for found words is the form new version-3
        // installs start with.
        createTablesAddedOnVer2(db);
    }

    /**
     * Creates the tables introduced in version 2, together with each helper's initial values. It
     * is reached once per database, either from onCreate or from the upgrade branch for version 1.
     */
    private void createTablesAddedOnVer2(SQLiteDatabase db) {
        getDbTabGroups().createTableAndInsertInitialValues(db);
        getDbTabs().createTableAndInsertInitialValues(db);
        getDbTabClosedHistories().createTableAndInsertInitialValues(db);
        getDbSelectedTabGroup().createTableAndInsertInitialValues(db);
        getDbSelectedTabs().createTableAndInsertInitialValues(db);
        getDbWebMetas().createTableAndInsertInitialValues(db);
        getDbWebHistories().createTableAndInsertInitialValues(db);
    }


    /**
     * Each step runs only on a database older than its version: version 2 adds the tab tables,
     * version 3 makes found words unique per type.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The two steps are separate ifs rather than else-if, so they chain in ascending order. A
        // version-1 database runs both, tables first and then the found-word change; a version-2
        // database runs only the second step.
        if (oldVersion < 2) createTablesAddedOnVer2(db);
        if (oldVersion < 3) getDbFoundWordList().upgradeToVer3(db);
    }

    /**
     * The component reads below pass the cached readable database to DBComponents and return its
     * result unchanged.
     */
    public String selectRestoreTargetFullPath(int componentId) {
        return getDbComponents().selectRestoreTargetFullPath(getReadableDatabase(), componentId);
    }

    public Component selectComponent(int componentId) {
        return getDbComponents().select(getReadableDatabase(), componentId);
    }

    public String selectComponentName(int componentId) {
        return getDbComponents().selectName(getReadableDatabase(), componentId);
    }

    public String selectComponentFullName(int componentId) {
        return getDbComponents().selectFullName(getReadableDatabase(), componentId);
    }

    public List<Component> selectAddress(int componentId) {
        return getDbComponents().selectAncestorsAndSelf(getReadableDatabase(), componentId);
    }

    public List<Component> selectFolders(int folderId) {
        return getDbComponents().selectFolders(getReadableDatabase(), folderId);
    }

    /**
     * Passes this facade rather than a database handle, which gives DBComponents the whole facade,
     * including the package-private count and max queries.
     */
    public int selectChildCount(int folderId) {
        return getDbComponents().selectChildCount(this, folderId);
    }

    public int selectChildFolderCount(int folderId) {
        return getDbComponents().selectChildFolderCount(this, folderId);
    }

    /**
     * insertComponent builds the next component id from this value: the new id is the maximum plus
     * one.
     */
    public int selectMaxComponentId() {
        return getMaxValue("components", "component_id");
    }

    /**
     * Any exception turns into a null return after the listener is told. A caller therefore gets
     * null both when the read fails and whenever the helper itself returns null.
     */
    public String selectPassword() {
        try {
            return getDbSettings().selectPassword(getReadableDatabase());
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Model for the writes below: beginTransaction, delegate, setTransactionSuccessful, and
     * endTransaction in finally. A return inside catch still runs finally, and ending without the
     * success mark rolls back, so a false return means the step was undone.
     */
    public boolean updatePassword(String password) {
        // SQLiteOpenHelper caches the opened database, so this handle and every later
        // getWritableDatabase or getReadableDatabase call refer to one connection and share this
        // transaction.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbSettings().updatePassword(database, password);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("updatePassword", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Unlike most writes, this returns nothing. A failure is reported only through the listener
     * and the log, and the opened-time change is rolled back.
     */
    public void updateOpenedTime(int componentId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().updateOpenedTime(database, componentId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("updateOpenedTime", "error");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Locks a single component inside its own transaction. The result reports only whether the
     * delegate threw.
     */
    public boolean lock(int componentId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().lock(database, componentId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("lock", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Mirror of the single-component lock, clearing the lock instead of setting it.
     */
    public boolean unlock(int componentId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().unlock(database, componentId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("unlock", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * All ids are locked in one transaction, so an exception on any element also undoes the locks
     * already applied to earlier elements. Unlike the move, copy and trash batches, this loop does
     * not skip components that are already locked.
     */
    public boolean lock(List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component component : components) {
                getDbComponents().lock(database, component.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("lock", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Same all-or-nothing behaviour as the batch lock. An empty list commits an empty transaction
     * and returns true.
     */
    public boolean unlock(List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component component : components) {
                getDbComponents().unlock(database, component.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("lock", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * These trash and lock checks read the stored rows, not the Component objects callers hold.
     * Inside an open transaction they therefore see changes made earlier in it.
     */
    public boolean isTrashAndRestoreTargetNull(int componentId) {
        return getDbComponents().isTrashAndRestoreTargetNull(getReadableDatabase(), componentId);
    }

    public boolean isRestoreTargetTrash(int componentId) {
        return getDbComponents().isRestoreTargetTrash(getReadableDatabase(), componentId);
    }

    public boolean isTrash(int componentId) {
        return getDbComponents().isTrash(getReadableDatabase(), componentId);
    }

    /**
     * Reads the stored lock flag. The batch methods further down instead rely on each passed
     * Component's own isLocked value.
     */
    public boolean isLocked(int componentId) {
        return getDbComponents().isLocked(getReadableDatabase(), componentId);
    }

    public boolean isAncestorsLocked(int componentId) {
        return getDbComponents().isAncestorLocked(getReadableDatabase(), componentId);
    }

    public boolean isDescendantOrSelfLocked(int componentId) {
        return getDbComponents().isDescendantOrSelfLocked(getReadableDatabase(), componentId);
    }

    public boolean existLockedComponent() {
        return getDbComponents().existLocked(getReadableDatabase());
    }

    /**
     * A name conflict raised by the insert is shown with the creation-conflict resource; any other
     * exception is shown as its raw message.
     */
    public boolean insertComponent(Component.Type type, int parentId, String name) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            insertComponent(database, type, parentId, name);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_creating_component);
                return false;
            }
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Inserts the component row and then the memo contents in one transaction. If writing the memo
     * fails, the new component row is rolled back too, so no empty entry is left behind.
     */
    public boolean insertMemo(int parentId, String title, String body) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The title doubles as the new component's name, which is why a name conflict here is
            // reported with the creation-conflict message.
            int newComponentId = insertComponent(db, Component.Type.MEMO, parentId, title);
            Memo memo = new Memo();
            memo.setComponentId(newComponentId);
            memo.setTitle(title);
            memo.setBody(body);
            // A new memo starts with its cursor at offset 0 and is marked as not edited.
            memo.setCursorPosition(0);
            memo.setTitleOrBodyUpdated(false);
            // Passes this facade and the memo helper, so DBComponents can write both the component
            // and the memo data inside the open transaction.
            getDbComponents().updateMemo(db, this, getDbMemo(), memo);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_creating_component);
                return false;
            }
            // Errors other than name conflicts carry the memo title, a blank line and then the
            // exception text, so the user can tell which memo failed.
            notifyError(title + "\n\n" + e.getLocalizedMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }


    /**
     * Expects to run inside the caller's transaction. The id and the position it uses both come
     * from reads made just before the insert.
     */
    private int insertComponent(SQLiteDatabase db, Component.Type type, int parentId, String name) throws Exception {
        // Example: if the largest component_id is 41, the new component gets 42. The read goes
        // through getReadableDatabase, which is the same connection as db, so rows inserted
        // earlier in this transaction are counted.
        int newComponentId = selectMaxComponentId() + 1;
        DBComponents dbComponents = getDbComponents();
        // The new position equals the number of rows already under the parent, e.g. 3 for a folder
        // holding three items.
        int position = getCount("components", dbComponents.getParentIdWhereClause(parentId));
        // Text and background colours come from the per-type defaults saved by updateDefaultColor.
        // Changing those defaults affects only components created afterwards.
        int colorText = getDbSettings().selectDefaultColorText(db, type);
        int colorBg = getDbSettings().selectDefaultColorBg(db, type);
        // getWritableDatabase returns the same cached instance as db, so this insert joins the
        // caller's transaction.
        dbComponents.insert(getWritableDatabase(), type, parentId, newComponentId, name, position, colorText, colorBg, false);
        return newComponentId;
    }


    /**
     * This method has no catch. An exception rolls the transaction back and then propagates to the
     * caller, and the listener is not notified.
     */
    public void updateComponentPosition(Component component, int oldPosition, int newPosition) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Passes this facade instead of the handle. Any database the helper obtains from the
            // facade is the same cached connection, so its work still falls inside this
            // transaction.
            getDbComponents().updatePosition(this, component.getParentId(), component.getId(), oldPosition, newPosition);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * A new name that clashes is reported with the rename-conflict resource, and the rename is
     * rolled back.
     */
    public boolean renameComponent(int componentId, String newName) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().rename(database, componentId, newName);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_rename_component);
                return false;
            }
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Recolours several components with a single updateColor call. Locked components are filtered
     * out using the flag carried by each passed Component, not by a fresh read.
     */
    public boolean updateComponentColor(List<Component> components, int textColor, int bgColor) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            List<Integer> ids = new ArrayList<>(components.size());
            for (Component component : components) {
                // Example: of three components where the second is locked, only the first and
                // third ids reach updateColor. If all of them are locked, an empty list is passed.
                if (!component.isLocked()) {
                    ids.add(component.getId());
                }
            }
            getDbComponents().updateColor(database, ids, textColor, bgColor);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("updateTagtc", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Text and background colours are written by two updates in one transaction, so either both
     * change or neither does.
     */
    public boolean updateComponentColor(int componentId, int textColor, int bgColor) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().updateTextColor(database, componentId, textColor);
            getDbComponents().updateBgcolor(database, componentId, bgColor);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("updateTagtc", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Changes only the text colour; the stored background is left as it is.
     */
    public boolean updateComponentTextColor(int componentId, int textColor) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().updateTextColor(database, componentId, textColor);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("updateTagtc", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Changes only the background colour; the stored text colour is left as it is.
     */
    public boolean updateComponentBgColor(int componentId, int bgColor) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().updateBgcolor(database, componentId, bgColor);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("updateTagbgc", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Error mapping for moves, checked in this order: name conflict, move into a descendant, move
     * into a locked folder. Each gets its own resource message, and anything else shows the
     * exception text.
     */
    public boolean moveComponent(int oldParentId, int newParentId, int componentId, int position) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().move(this, oldParentId, newParentId, componentId, position);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else if (getMyError().isMoveToDescendantError(e)) {
                notifyError(R.string.error_move_to_descendant);
            } else if (getMyError().isMoveToLockedError(e)) {
                notifyError(R.string.error_move_to_locked_folder);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("moveComponent", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Moves every unlocked component to newParentId in one transaction. A failure on any one of
     * them undoes all the moves already made in the loop.
     */
    public boolean moveComponents(int newParentId, List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component component : components) {
                if (component.isLocked()) {
                    continue;
                }
                // The position is read from the database rather than from the Component object, so
                // it reflects the rows as changed by earlier iterations of this loop.
                int position = getDbComponents().selectPosition(database, component.getId());
                // The old parent id is taken from the passed object, so callers must pass
                // components whose parent id is current.
                getDbComponents().move(this, component.getParentId(), newParentId, component.getId(), position);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else if (getMyError().isMoveToDescendantError(e)) {
                notifyError(R.string.error_move_to_descendant);
            } else if (getMyError().isMoveToLockedError(e)) {
                notifyError(R.string.error_move_to_locked_folder);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("moveComponent", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Copies the unlocked components in one transaction. It reuses the move error mapping,
     * including the move-conflict resource for name clashes.
     */
    public boolean copyComponents(List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component component : components) {
                if (component.isLocked()) {
                    continue;
                }
                getDbComponents().copy(database, this, component.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else if (getMyError().isMoveToDescendantError(e)) {
                notifyError(R.string.error_move_to_descendant);
            } else if (getMyError().isMoveToLockedError(e)) {
                notifyError(R.string.error_move_to_locked_folder);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("moveComponent", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Copies one component with no lock check and no special error mapping; every failure shows
     * the raw exception text.
     */
    public boolean copyComponent(int componentId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().copy(database, this, componentId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


//trash--------------------------------------------------------------------------------------------------------

    public boolean deleteAllTheTrash() {
        // Removes all trashed components in one transaction. The helper receives
        // getWritableDatabase, the same cached handle, so its deletes join this transaction.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().deleteAllTheTrashes(getWritableDatabase());
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("deleteAllTheTrashes", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Sends one component to the trash, using the parent and position the caller supplies. A name
     * conflict is reported with the move-conflict resource.
     */
    public boolean tossInTheTrash(int parentId, int componentId, int position) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().tossInTheTrash(this, parentId, componentId, position);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("tossInTheTrash", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Batch version of the single trash move. Locked components are skipped, and each position is
     * read fresh from the database, as in moveComponents.
     */
    public boolean tossInTheTrash(List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component component : components) {
                if (component.isLocked()) {
                    continue;
                }
                int position = getDbComponents().selectPosition(database, component.getId());
                getDbComponents().tossInTheTrash(this, component.getParentId(), component.getId(), position);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("tossInTheTrash", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Delegates with the caller's position; errors are mapped like the other trash moves.
     */
    public boolean restoreToParentInTheTrash(int componentId, int position) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().restoreToParentInTheTrash(this, componentId, position);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("restore", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Looks up the stored position first, then calls the restoreFromTheTrash overload that takes
     * no parent id, because no parent is given here.
     */
    public boolean restoreFromTheTrashBox(int componentId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            int position = getDbComponents().selectPosition(database, componentId);
            getDbComponents().restoreFromTheTrash(this, componentId, position);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("restore", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Restores into a parent chosen by the caller, at the position the caller supplies.
     */
    public boolean restoreFromTheTrashBox(int parentId, int componentId, int position) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().restoreFromTheTrash(this, parentId, componentId, position);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("restore", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Restores every unlocked component into one parent. A failure rolls back the whole loop, so
     * either all of them are restored or none are.
     */
    public boolean restoreFromTheTrashBox(int parentId, List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component component : components) {
                if (component.isLocked()) {
                    continue;
                }
                int position = getDbComponents().selectPosition(database, component.getId());
                getDbComponents().restoreFromTheTrash(this, parentId, component.getId(), position);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("restore", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Restores, in passes, each component whose restore target is not in the trash. Once a folder
     * is restored it is no longer trash, so a child whose restore target is that folder qualifies
     * in the next pass. The caller's list is modified: restored entries are removed from it, and a
     * rollback on failure does not put them back.
     */
    public boolean restoreTrashWhoseRestoreTargetIsOutsideTheTrashBox(List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // The loop iterates this copy while removing entries from the caller's list. Iterating
            // the list being modified would throw a ConcurrentModificationException.
            List<Component> list = new LinkedList<>(components);
            // Example: folder F targets a folder outside the trash, and memo A targets F. Pass one
            // restores F and skips A; pass two finds A eligible and restores it. Entries whose
            // target is null never qualify and do not keep the loop going.
            while (containsTrashWhoseRestoreTargetIsOutsideTheTrash(components)) {
                for (Component component : list) {
                    // This skip test is the exact negation of the test in
                    // containsTrashWhoseRestoreTargetIsOutsideTheTrash, so the while condition and
                    // the inner loop agree on which entries qualify.
                    if (isTrashAndRestoreTargetNull(component.getId()) || isRestoreTargetTrash(component.getId())) {
                        continue;
                    }
                    int position = getDbComponents().selectPosition(database, component.getId());
                    getDbComponents().restoreFromTheTrash(this, component.getId(), position);
                    components.remove(component);
                    Log.e("test", "" + component.getName());

                }
                // Drops the entries restored in this pass, so the copy again holds exactly what
                // remains in the caller's list.
                list.retainAll(components);
                Log.e("test", "out while");

            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_move_component);
            } else {
                notifyError(e.getLocalizedMessage());
            }
            Log.e("restore", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Returns true as soon as one component is trash with a non-null restore target that is not
     * itself in the trash. Each test reads the database, so it sees restorations made earlier in
     * the caller's transaction.
     */
    private boolean containsTrashWhoseRestoreTargetIsOutsideTheTrash(List<Component> components) {
        for (Component component : components) {
            if (!isTrashAndRestoreTargetNull(component.getId()) && !isRestoreTargetTrash(component.getId())) {
                return true;
            }
        }
        return false;
    }

//--------------------------------------------------------------------------------------------------------------------------------

    public boolean deleteComponent(int componentId) {
        // Reads the parent id and position outside any transaction, then deletes through the
        // overload below, which opens its own transaction.
        Component component = selectComponent(componentId);
        return deleteComponent(component.getParentId(), component.getId(), component.getPosition());
    }


    /**
     * The caller must supply the component's current parent id and position along with its id.
     */
    public boolean deleteComponent(int parentId, int id, int position) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().delete(this, parentId, id, position);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("deleteTag", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Deletes the unlocked components one at a time in one transaction. Each position is read
     * fresh, so deletions made earlier in the loop are taken into account.
     */
    public boolean deleteComponents(List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component component : components) {
                if (component.isLocked()) {
                    continue;
                }
                int position = getDbComponents().selectPosition(database, component.getId());
                getDbComponents().delete(this, component.getParentId(), component.getId(), position);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("deleteTag", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean existComponent(int componentId) {
        return getDbComponents().exist(this, componentId);
    }


    /**
     * Records a searched title word. It runs outside any transaction here and has no error
     * handling of its own.
     */
    public void insertFoundWordTitle(String foundWord) {
        getDbFoundWordList().insertTitle(this, foundWord);
    }


    /**
     * Same as the title version, but for words searched in memo bodies.
     */
    public void insertFoundWordBody(String foundWord) {
        getDbFoundWordList().insertBody(this, foundWord);
    }


    public List<String> selectAllFoundWordForTitle() {
        return getDbFoundWordList().selectTitleAll(getReadableDatabase());
    }


    public List<String> selectAllFoundWordForBody() {
        return getDbFoundWordList().selectBodyAll(getReadableDatabase());
    }

//  query ---------------------------------------------------------------


    int getMaxValue(String table, String column) {
        // The always-true condition 1=1 lets the unfiltered call reuse the filtered overload.
        return getMaxValue(table, column, "1=1");
    }


    /**
     * Package-private, so the table helpers in this package can call it. table, column and where
     * are spliced into the SQL text as given, so they must be valid identifiers and a complete
     * condition written by the caller.
     */
    int getMaxValue(String table, String column, String where) {
        int maxValue = -1;
        // Example: ("components", "component_id", "1=1") builds select max(component_id) as m from
        // components where 1=1;
        String sql = "select max(" + column + ") as m from " + table + " where " + where + ";";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        // An aggregate without GROUP BY yields exactly one row, holding NULL when nothing matches.
        // The loop therefore runs once, and the value comes from getInt on that row rather than
        // from the -1 default.
        while (cursor.moveToNext()) {
            maxValue = cursor.getInt(cursor.getColumnIndex("m"));
        }
        cursor.close();
        return maxValue;
    }


    int getMinValue(String table, String column) {
        return getMinValue(table, column, "1=1");
    }


    /**
     * Mirror of getMaxValue using min(). The same rules apply to the spliced arguments and to the
     * single result row.
     */
    int getMinValue(String table, String column, String where) {
        int minValue = -1;
        String sql = "select min(" + column + ") as m from " + table + " where " + where + ";";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            minValue = cursor.getInt(cursor.getColumnIndex("m"));
        }
        cursor.close();
        return minValue;
    }


    /**
     * Counts the rows that match a condition written by the caller. count(*) yields one row even
     * when nothing matches, so the result is 0 rather than the -1 default; a condition matching
     * three rows returns 3.
     */
    int getCount(String table, String where) {
        int count = -1;
        String sql = "select count(*) as c from " + table + " where " + where + ";";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex("c"));
        }
        cursor.close();
        return count;
    }

//  tag ---------------------------------------------------------------------------


    public boolean createTag(String tag) {
        // Uses the same insertIfNotExist call that updateTags relies on to obtain a tag id, here
        // inside its own transaction.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTags().insertIfNotExist(this, database, tag);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("createTag", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Foreign keys are switched on in onOpen, so any constraints between the tag tables are
     * enforced during this delete.
     */
    public boolean deleteTag(String tagName) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTags().delete(database, tagName);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("deleteTag", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Errors other than name conflicts are reported with e.toString(), which includes the
     * exception class name. Most other methods report getLocalizedMessage instead.
     */
    public boolean renameTag(String oldName, String newName) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTags().update(database, oldName, newName);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isNameConflictException(e)) {
                notifyError(R.string.name_conflict_error_rename_tag);
            } else {
                notifyError(e.toString());
            }
            Log.e("renameTag", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Brings a component's tags in line with the given set by computing a difference. Example:
     * attached {a, b} and requested {b, c} detach a, attach c and leave b alone; an empty set
     * detaches everything.
     */
    public boolean updateTags(int componentId, Set<String> tags) {
        // The current tags are read before the transaction starts, through the cached connection.
        List<String> currentAttachedTags = getDbTagMap().selectTags(getReadableDatabase(), componentId);
        List<String> tagsToAttach = new LinkedList<>();
        List<String> tagsToDetach = new LinkedList<>();

        for (String t : currentAttachedTags) {
            if (!tags.contains(t)) {
                tagsToDetach.add(t);
            }
        }

        // List.contains is a linear scan, so this loop's cost grows with the product of the two
        // sizes.
        for (String t : tags) {
            if (!currentAttachedTags.contains(t)) {
                tagsToAttach.add(t);
            }
        }

        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (String tag : tagsToAttach) {
                // insertIfNotExist returns the id used for the new mapping row, so a name not yet
                // seen can be attached within the same transaction.
                int tagId = getDbTags().insertIfNotExist(this, database, tag);
                getDbTagMap().insert(database, tagId, componentId);
            }

            for (String tag : tagsToDetach) {
                // Tags being detached were just read from the map for this component, so a plain
                // id lookup is used for them.
                int tagId = getDbTags().selectTagId(database, tag);
                getDbTagMap().delete(database, tagId, componentId);
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("updateTags", "error");
            notifyError(e.toString());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Unlike updateTags, nothing is detached here. Each component goes through
     * appendNotAttachedOnes in one transaction, so a failure on any component undoes the additions
     * for all of them.
     */
    public boolean addTagsToComponents(Collection<String> tags, List<Component> components) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            for (Component c : components) {
                getDbTagMap().appendNotAttachedOnes(this, database, getDbTags(), tags, c.getId());
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("detachTag", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public List<String> selectAllTags() {
        return getDbTags().selectAll(getReadableDatabase());
    }


    public List<String> selectTags(int componentId) {
        return getDbTagMap().selectTags(getReadableDatabase(), componentId);
    }

//Shortcuts ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public List<ComponentShortcut> selectAllComponentShortcuts() {
        return getDbComponentShortcuts().selectAll(getReadableDatabase());
    }


    /**
     * Registers a shortcut for one component inside its own transaction; the helper receives this
     * facade as well as the handle.
     */
    public boolean registerComponentShortcut(int componentId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponentShortcuts().register(database, this, componentId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("registerShortcutt", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean deleteShortcut(ComponentShortcut componentShortcut) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // getWritableDatabase yields the same cached handle as database, so the delete stays
            // inside this transaction.
            getDbComponentShortcuts().delete(getWritableDatabase(), componentShortcut);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("deleteShortcut", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * The shortcut's stored id and both positions are handed over, and the reordering runs inside
     * one transaction.
     */
    public boolean updateShortcutPosition(ComponentShortcut componentShortcut, int oldPosition, int newPosition) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponentShortcuts().updatePosition(this, componentShortcut.getId(), oldPosition, newPosition);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("updateShortcutPosition", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    //History---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public boolean isNoHistory(int componentId) {
        // selectCount returns the number of stored histories for the component, so zero gives
        // true.
        return getDbMemoHistories().selectCount(getReadableDatabase(), componentId) < 1;
    }

    public List<HistoryData> selectHistories(int componentId) {
        return getDbMemoHistories().select(getReadableDatabase(), componentId);
    }

    public Pair<String, String> selectHistoryTitleAndBody(int historyId) {
        return getDbMemoHistories().selectTitleAndBody(getReadableDatabase(), historyId);
    }

    /**
     * Changes only the comment of one history entry; its title and body are untouched.
     */
    public boolean updateHistoryComment(int historyId, String comment) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbMemoHistories().update(getWritableDatabase(), historyId, comment);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean deleteHistory(int id) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbMemoHistories().delete(getWritableDatabase(), id);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public List<Integer> selectAllOfComponentBgColors() {
        return getDbComponents().selectAllBgColors(getReadableDatabase());
    }

    public List<Integer> selectPaletteColors() {
        return getDbColorPalette().selectAll(getReadableDatabase());
    }

    /**
     * An exception that myError classifies as a colour conflict gets its own resource message; any
     * other failure shows the raw text.
     */
    public boolean addColor(int colorToAdd) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbColorPalette().insert(getWritableDatabase(), colorToAdd);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (getMyError().isColorConflictException(e)) {
                notifyError(R.string.color_conflict_error);
                return false;
            }
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean deleteColor(int color) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbColorPalette().delete(getWritableDatabase(), color);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

//Widget ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public boolean registerWidget(int widgetId, int componentId, int fontSizeTitle, int fontSizeBody) {
        // Widget writes only log their failures. The error listener is not called, so callers see
        // just the false return.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWidgets().registerWidget(getWritableDatabase(), widgetId, componentId, fontSizeTitle, fontSizeBody);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("updateMemo", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean updateWidgetLink(int widgetId, int componentId, int fontTitle, int fontBody) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Re-links a widget to a component and stores both font sizes in the same transaction.
            getDbWidgets().updateLink(database, this, widgetId, componentId, fontTitle, fontBody);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("updateMemo", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean updateWidgetFontSize(int widgetId, int fontSizeTitle, int fontSizeBody) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWidgets().updateFontSize(database, widgetId, fontSizeTitle, fontSizeBody);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("updateMemo", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean deleteWidget(int widgetId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWidgets().delete(getWritableDatabase(), widgetId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("deletewidget", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public ArrayList<Integer> getWidgetIds() {
        return getDbWidgets().getWidgetIds(getReadableDatabase());
    }

    public ArrayList<Integer> getSameComponentAttachedWidgetIds(int widgetId) {
        return getDbWidgets().getSameComponentAttachedWidgetIds(getReadableDatabase(), widgetId);
    }

    public ContentValues getComponentValues(int widgetId) {
        return getDbWidgets().getValues(getReadableDatabase(), getDbComponents(), widgetId);
    }

    /**
     * Runs the widget helper's backup handling with the caller's context inside one transaction;
     * failures are only logged.
     */
    public boolean onLoadBackup(Context context) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWidgets().onLoadBackup(getWritableDatabase(), context);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("onloadbackup", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

//TABS---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------


    public int selectSelectedTabGroupId() {
        // The tab reads below each go to a single helper through the cached readable handle.
        return getDbSelectedTabGroup().select(getReadableDatabase());
    }

    public int selectSelectedTabId(int tabGroupId) {
        return getDbSelectedTabs().select(getReadableDatabase(), tabGroupId);
    }

    public List<TabGroup> selectTabGroups() {
        return getDbTabGroups().selectAll(getReadableDatabase());
    }

    public List<Tab> selectTabs(int tabGroupId) {
        return getDbTabs().select(getReadableDatabase(), tabGroupId);
    }

    public List<TabHistory> selectTabClosedHistory() {
        return getDbTabClosedHistories().select(getReadableDatabase());
    }

    public int selectRecentlyOpenedTabId() {
        return getDbTabs().selectRecentlyOpenedTabId(getReadableDatabase());
    }

    /**
     * Treats the highest tab group id as the most recently created group. That holds as long as
     * each new group gets a larger id than the existing ones. createTabGroup returns only a
     * boolean, so this is how a new group's id can be read back.
     */
    public int selectRecentlyCreatedTabGroupId() {
        return getDbTabGroups().getMaxId(this);
    }


    /**
     * The tab and tab-group methods below only return false on failure. They do not call the error
     * listener, and only moveTab logs.
     */
    public boolean updateSelectedTabGroup(int id) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbSelectedTabGroup().insertOrUpdate(database, id);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean updateSelectedTab(int tabGroupId, int tabId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // The selection is stored per tab group, keyed by tabGroupId.
            getDbSelectedTabs().insertOrUpdate(database, tabGroupId, tabId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Returns only success or failure; the new group's id can be read afterwards with
     * selectRecentlyCreatedTabGroupId.
     */
    public boolean createTabGroup(String name) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabGroups().create(database, name);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean renameTabGroup(int id, String name) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabGroups().rename(database, id, name);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean deleteTabGroup(int id) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabGroups().delete(database, id);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean moveTabGroup(int id, int position, int newPosition) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // The caller supplies the group's current position along with the target position.
            getDbTabGroups().move(database, id, position, newPosition);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }


    public boolean openTabForMemo(int tabGroupId, int memoId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabs().openMemo(database, tabGroupId, memoId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean openTabForWeb(int tabGroupId, int webId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabs().openWeb(database, tabGroupId, webId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean fixTab(int id) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabs().fix(database, id);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean unfixTab(int id) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabs().unfix(database, id);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean moveTab(int tabGroupId, int tabId, int oldPosition, int newPosition) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabs().move(database, tabGroupId, tabId, oldPosition, newPosition);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("test", "movetab exception " + e.getMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean closeTabForMemo(int tabId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Closing passes the closed-tab history helper to DBTabs along with the handle.
            getDbTabs().closeMemo(database, getDbTabClosedHistories(), tabId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean closeTabForWeb(int tabId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabs().closeWeb(database, getDbTabClosedHistories(), tabId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * A move between groups is a close in the old group followed by an open in the new one, in one
     * transaction. If the open fails, the close is rolled back and the tab stays where it was.
     */
    public boolean moveTabForMemoToAnotherGroup(int tabId, int memoId, int tabGroupId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // This is the same close as closeTabForMemo, so it also receives the closed-tab
            // history helper.
            getDbTabs().closeMemo(database, getDbTabClosedHistories(), tabId);
            getDbTabs().openMemo(database, tabGroupId, memoId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Web counterpart of the memo tab move: a close and then an open, committed together or not at
     * all.
     */
    public boolean moveTabForWebToAnotherGroup(int tabId, int webId, int tabGroupId) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabs().closeWeb(database, getDbTabClosedHistories(), tabId);
            getDbTabs().openWeb(database, tabGroupId, webId);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean clearTabClosedHistory() {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbTabClosedHistories().clear(database);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Reads the highest web id. createWeb returns only a boolean, so this reads back the id of a
     * web just created, as long as no web with a higher id is added in between.
     */
    public int selectRecentlyCreatedWebId() {
        return getDbWebMetas().getMaxId(this);
    }


    public Pair<String, String> selectWeb(int webId) {
        return getDbWebMetas().select(getReadableDatabase(), webId);
    }


    /**
     * Two reads on the same connection: first the web id stored for the tab, then that web's name
     * and URL pair.
     */
    public Pair<String, String> selectWebByTabId(int tabId) {
        int webId = getDbTabs().selectWebId(getReadableDatabase(), tabId);
        return getDbWebMetas().select(getReadableDatabase(), webId);
    }

    public List<String> selectWebHistories(int webId) {
        return getDbWebHistories().select(getReadableDatabase(), webId);
    }

    public boolean createWeb(String name, String url) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWebMetas().create(database, name, url);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean updateWeb(int webId, String name, String newUrl) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWebMetas().update(database, webId, name, newUrl);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Hands the whole new history list to the helper inside one transaction, so a failure leaves
     * the stored history as it was.
     */
    public boolean updateWebHistory(int webId, List<String> newHistories) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWebHistories().update(database, webId, newHistories);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    public boolean insertWebHistory(int webId, String newHistoryUrl) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbWebHistories().insert(database, webId, newHistoryUrl);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


//private---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void addColumnIfDontExist(SQLiteDatabase db, String name, String table, String defaultValue) {
        // The new column has type text and the given default. Only the default value is
        // quote-escaped; name and table are spliced in as given.
        if (!isColumnExist(db, name, table)) {
            // escapeSingleQuote keeps the default value inside its single-quoted SQL literal.
            db.execSQL("alter table " + table + " add column " + name + " text default '" + DBAbstract.escapeSingleQuote(defaultValue) + "'");
        }
    }


    /**
     * Gets the column names from a select over the whole table. The names come from the cursor's
     * metadata, so an empty table still reports them; the comparison uses exact String.equals.
     */
    private boolean isColumnExist(SQLiteDatabase db, String name, String table) {
        Cursor cursor = db.rawQuery("select * from " + table + ";", null);
        String[] columns = cursor.getColumnNames();
        cursor.close();
        for (String column : columns) {
            if (column.equals(name)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The table name is passed as a bound parameter. Any sqlite_master row whose tbl_name matches
     * counts, which includes indexes and triggers on that table as well as the table itself.
     */
    public boolean isTableExists(SQLiteDatabase db, String table) {
        String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        try (Cursor cursor = db.rawQuery(sql, new String[]{table})) {
            return cursor.getCount() > 0;
        }
    }


    /**
     * Compares table names only, and in one direction: the result is true when every table of the
     * other database also exists locally. Example: local {a, b, c} against other {a, b} gives
     * true; against other {a, d} it gives false. Columns are not compared, and tables that SQLite
     * or Android add themselves count like any other.
     */
    public boolean isSameSchemaAs(SQLiteDatabase database) {
        Set<String> localTables = new HashSet<>();
        Set<String> otherTables = new HashSet<>();

        String sql1 = "select name from sqlite_master where type='table';";
        Cursor localCursor = getReadableDatabase().rawQuery(sql1, null);
        while (localCursor.moveToNext()) {
            localTables.add(localCursor.getString(localCursor.getColumnIndex("name")));
        }

        localCursor.close();

        String sql2 = "select name from sqlite_master where type='table';";
        Cursor otherCursor = database.rawQuery(sql2, null);
        while (otherCursor.moveToNext()) {
            otherTables.add(otherCursor.getString(otherCursor.getColumnIndex("name")));
        }
        otherCursor.close();
        // containsAll is called on the local set, so extra local tables never make the result
        // false.
        return localTables.containsAll(otherTables);
    }


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
            // Makes LIKE case-sensitive by default. select turns this off for case-insensitive
            // searches and back on afterwards.
            db.execSQL("PRAGMA case_sensitive_like = 1");
            // Uses the rollback journal instead of write-ahead logging for this connection.
            db.disableWriteAheadLogging();
        }
    }


//dbs---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private DBSettings dbSettings;

    /**
     * Each table helper is created on the first call to its getter and reused after that. The
     * getters are also reached from onCreate during the constructor, which works because these
     * fields have no initializers to overwrite them.
     */
    public DBSettings getDbSettings() {
        if (dbSettings == null) dbSettings = new DBSettings();
        return dbSettings;
    }

    private DBComponents dbComponents;

    public DBComponents getDbComponents() {
        if (dbComponents == null) dbComponents = new DBComponents();
        return dbComponents;
    }

    private DBMemo dbMemo;

    public DBMemo getDbMemo() {
        if (dbMemo == null) dbMemo = new DBMemo();
        return dbMemo;
    }

    private DBFoundWordList dbFoundWordList;

    public DBFoundWordList getDbFoundWordList() {
        if (dbFoundWordList == null) dbFoundWordList = new DBFoundWordList();
        return dbFoundWordList;
    }

    private DBComponentShortcuts dbComponentShortcuts;

    public DBComponentShortcuts getDbComponentShortcuts() {
        if (dbComponentShortcuts == null) dbComponentShortcuts = new DBComponentShortcuts();
        return dbComponentShortcuts;
    }

    private DBTags dbTags;

    public DBTags getDbTags() {
        if (dbTags == null) dbTags = new DBTags();
        return dbTags;
    }

    private DBTagMap dbTagMap;

    public DBTagMap getDbTagMap() {
        if (dbTagMap == null) dbTagMap = new DBTagMap();
        return dbTagMap;
    }

    private DBMemoHistories dbMemoHistories;

    public DBMemoHistories getDbMemoHistories() {
        if (dbMemoHistories == null) dbMemoHistories = new DBMemoHistories();
        return dbMemoHistories;
    }

    private DBColorPalette dbColorPalette;

    public DBColorPalette getDbColorPalette() {
        if (dbColorPalette == null) dbColorPalette = new DBColorPalette();
        return dbColorPalette;
    }

    private DBWidgets dbWidgets;

    public DBWidgets getDbWidgets() {
        if (dbWidgets == null) dbWidgets = new DBWidgets();
        return dbWidgets;
    }

    private DBTabGroups dbTabGroups;

    public DBTabGroups getDbTabGroups() {
        if (dbTabGroups == null) dbTabGroups = new DBTabGroups();
        return dbTabGroups;
    }

    private DBTabs dbTabs;

    public DBTabs getDbTabs() {
        if (dbTabs == null) dbTabs = new DBTabs();
        return dbTabs;
    }

    private DBTabClosedHistories dbTabClosedHistories;

    public DBTabClosedHistories getDbTabClosedHistories() {
        if (dbTabClosedHistories == null) dbTabClosedHistories = new DBTabClosedHistories();
        return dbTabClosedHistories;
    }

    private DBSelectedTabGroup dbSelectedTabGroup;

    public DBSelectedTabGroup getDbSelectedTabGroup() {
        if (dbSelectedTabGroup == null) dbSelectedTabGroup = new DBSelectedTabGroup();
        return dbSelectedTabGroup;
    }

    private DBSelectedTabs dbSelectedTabs;

    public DBSelectedTabs getDbSelectedTabs() {
        if (dbSelectedTabs == null) dbSelectedTabs = new DBSelectedTabs();
        return dbSelectedTabs;
    }

    private DBWebMetas dbWebMetas;

    public DBWebMetas getDbWebMetas() {
        if (dbWebMetas == null) dbWebMetas = new DBWebMetas();
        return dbWebMetas;
    }

    private DBWebHistories dbWebHistories;

    public DBWebHistories getDbWebHistories() {
        if (dbWebHistories == null) dbWebHistories = new DBWebHistories();
        return dbWebHistories;
    }


//errors---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public myError getMyError() {
        // Created lazily, like the table helpers.
        if (error == null) error = new myError();
        return error;
    }

    /**
     * Both notifyError overloads do nothing when no listener is set.
     */
    public void notifyError(int stringId) {
        if (errorListener != null) errorListener.onError(stringId);
    }

    public void notifyError(String message) {
        if (errorListener != null) errorListener.onError(message);
    }

    /**
     * Only one listener is kept: a new call replaces the previous one, and null turns
     * notifications off.
     */
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

//search---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    public List<Integer> selectComponentIdsFromTagNames(Collection<String> tags) {
        // Returns the ids of components that carry the given tag names, as computed by the tag map
        // helper.
        return getDbTagMap().selectComponentIdsFromTagNames(getReadableDatabase(), tags);
    }

    /**
     * Runs the full search: every filter goes to DBComponents.select together with the search sort
     * order, and the results get their tags attached before they are returned. limit and offset
     * page the results.
     */
    public List<Component> select(boolean descendants, boolean searchTrash, boolean colorFiltering,
                                  boolean ignoreCase, int bgColorNum, int folderId,
                                  String title, boolean intersectTitleWords, String body, boolean intersectBodyWords,
                                  List<String> tagNames, boolean intersectTags, SearchConditionsDialog.TimeType timeType, long timeBegin, long timeEnd, int limit, int offset) {
        // LIKE is made case-insensitive only for the duration of this query
        if (ignoreCase) {
            getReadableDatabase().execSQL("PRAGMA case_sensitive_like = 0");
        }
        // The ORDER BY text is the column name, a space and the direction name, taken from the
        // fields set by setSearchOrder.
        String order = searchColumn.getName() + " " + searchOrder.getName();
        List<Component> data = getDbComponents().select(getReadableDatabase(), getDbTags(), getDbTagMap(), descendants, searchTrash, colorFiltering, bgColorNum, folderId, title, intersectTitleWords, body, intersectBodyWords, tagNames, intersectTags, timeType, timeBegin, timeEnd, order, limit, offset);
        setTags(data);
        // The reset runs only after the query above returns normally.
        if (ignoreCase) {
            getReadableDatabase().execSQL("PRAGMA case_sensitive_like = 1");
        }
        return data;
    }

    /**
     * Home and trash listings share the private select and differ only in the sort pair they pass.
     */
    public List<Component> selectForHome(int folderId, int limit, int offset) {
        return select(folderId, limit, offset, homeColumn, homeOrder);
    }

    public List<Component> selectForTrash(int folderId, int limit, int offset) {
        return select(folderId, limit, offset, trashColumn, trashOrder);
    }


    /**
     * Lists one folder's children in the given order, paged by limit and offset, with tags
     * attached to each.
     */
    private List<Component> select(int parentId, int limit, int offset, OrderByPicker.Column column, OrderByPicker.Order order) {
        String orderBy = column.getName() + " " + order.getName();
        List<Component> data = getDbComponents().select(getReadableDatabase(), parentId, orderBy, limit, offset);
        setTags(data);
        return data;
    }


    /**
     * Fills in each component's tags in place, running one tag query per component.
     */
    public void setTags(List<Component> list) {
        for (Component c : list) {
            List<String> tags = selectTags(c.getId());
            c.setTags(tags);
        }
    }


    //memo----------------------------

    public Memo selectMemo(int memoId) {
        return getDbComponents().selectMemo(getReadableDatabase(), memoId);
    }


    /**
     * Writes straight through the memo helper without a transaction or error handling, so any
     * exception reaches the caller.
     */
    public void updateMemoCursorPosition(int componentId, int newPosition) {
        getDbMemo().update(getWritableDatabase(), componentId, newPosition);
    }


    /**
     * Saves the memo, then passes its title, body and the comment to insertIfModified. Both writes
     * commit together or not at all.
     */
    public boolean updateMemo(Memo m, String comment) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().updateMemo(database, this, getDbMemo(), m);
            getDbMemoHistories().insertIfModified(database, m.getComponentId(), m.getTitle(), m.getBody(), comment);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("unlock", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Same save as updateMemo, but the history table is left untouched.
     */
    public boolean updateMemoWithoutInsertingHistory(Memo m) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbComponents().updateMemo(database, this, getDbMemo(), m);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            Log.e("unlock", "error");
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean isSameAsLatestHistory(int memoId, String title, String body) {
        return getDbMemoHistories().isSameAsLatest(getReadableDatabase(), memoId, title, body);
    }

    /**
     * The export runs without a transaction and without the listener; only its boolean result
     * reports success.
     */
    public boolean exportTxtAll(Context context) {
        return getDbComponents().exportTxtAll(context, this, getReadableDatabase());
    }


    //settings---------------------------------
    // font size edit

    public boolean updateFontSizeEdit(int newSize) {
        // The settings writes below each run in one transaction and pass any failure's message to
        // the listener.
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbSettings().updateFontSizeEdit(database, newSize);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    // font size list

    public boolean updateFontSizeList(int newSize) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbSettings().updateFontSizeList(database, newSize);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public int selectFontSizeEdit() {
        return getDbSettings().selectFontSizeEdit(getReadableDatabase());
    }

    public int selectFontSizeList() {
        return getDbSettings().selectFontSizeList(getReadableDatabase());
    }

    // default colors per component type

    public int selectDefaultColorText(Component.Type componentType) {
        return getDbSettings().selectDefaultColorText(getReadableDatabase(), componentType);
    }

    public int selectDefaultColorBg(Component.Type componentType) {
        return getDbSettings().selectDefaultColorBg(getReadableDatabase(), componentType);
    }

    /**
     * Both default colours for a type change in one transaction. insertComponent reads them for
     * every component created afterwards.
     */
    public boolean updateDefaultColor(Component.Type componentType, int tc, int bgc) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbSettings().updateDefaultColorText(database, componentType, tc);
            getDbSettings().updateDefaultColorBg(database, componentType, bgc);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    // default font size for widget

    public Pair<Integer, Integer> selectDefaultFontSizeWidget() {
        return getDbSettings().selectDefaultFontSizeWidget(getReadableDatabase());
    }

    /**
     * The title and body default sizes are written together, so either both change or neither
     * does.
     */
    public boolean updateDefaultFontSizeWidget(int fontSizeTitle, int fontSizeBody) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbSettings().updateDefaultFontSizeWidgetTitle(database, fontSizeTitle);
            getDbSettings().updateDefaultFontSizeWidgetBody(database, fontSizeBody);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    // is title visible

    public boolean selectIsTitleVisible() {
        return getDbSettings().selectIsTitleVisible(getReadableDatabase());
    }

    public boolean updateIsTitleVisible(boolean isVisible) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // The visibility flag is written alone; the blank line before the success mark has no
            // effect on the transaction.
            getDbSettings().updateIsTitleVisible(database, isVisible);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    // is character countable

    public boolean selectCharacterCountability() {
        return getDbSettings().selectCharacterCountability(getReadableDatabase());
    }

    public boolean updateCharacterCountability(boolean isCountable) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            getDbSettings().updateCharacterCountability(database, isCountable);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    // are widget body colors only black and white

    public boolean selectAreWidgetBodyColorBlackWhite() {
        return getDbSettings().selectAreWidgetBodyColorBlackWhite(getReadableDatabase());
    }

    public boolean updateAreWidgetBodyColorBlackWhite(boolean areBlackAnWhite) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            // Writes the single flag that selectAreWidgetBodyColorBlackWhite reads back.
            getDbSettings().updateAreWidgetBodyColorBlackWhite(database, areBlackAnWhite);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            notifyError(e.getLocalizedMessage());
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }




}
