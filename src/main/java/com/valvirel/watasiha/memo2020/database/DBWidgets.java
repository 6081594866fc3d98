/*
 * Maps each home screen widget to the memo component it shows and to its title and body font
 * sizes, one row per widget_id. getValues combines this table with DBComponents into one
 * ContentValues that a widget draws from. registerWidget and updateLink write a widget's row.
 * onLoadBackup first prunes rows for widgets no longer on the home screen, then rows whose
 * component is gone from components.
 */
package com.valvirel.watasiha.memo2020.database;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.Memo;
import com.valvirel.watasiha.memo2020.widget.NewAppWidget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBWidgets extends DBAbstract {

    final static String TABLE_NAME ="widgets";

    /**
     * widget_id is unique, and registerWidget keeps it so by deleting before inserting; font sizes
     * default to 16.
     */
    final private String[] ATTRIBUTES = new String[]{
            "widget_id integer unique not null ",
            "component_id integer",
            "font_size_title integer default 16",
            "font_size_body integer default 16",
            getForeignKeyConstraint("component_id","components","component_id")
    };
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, ATTRIBUTES);
    }



    ArrayList<Integer> getWidgetIds(SQLiteDatabase db) {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        Cursor cursor = db.rawQuery("select widget_id" +
                " from " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            widgetIds.add(cursor.getInt(0));
        }
        cursor.close();
        return widgetIds;
    }

    ArrayList<Integer> getWidgetIds(SQLiteDatabase db, int component_id) {
        ArrayList<Integer> widgetIds = new ArrayList<>();
        Cursor cursor = db.rawQuery("select widget_id" +
                " from " + TABLE_NAME +" where component_id=" + component_id, null);
        while (cursor.moveToNext()) {
            widgetIds.add(cursor.getInt(cursor.getColumnIndex("widget_id")));
        }
        cursor.close();
        return widgetIds;
    }
    ArrayList<Integer> getSameComponentAttachedWidgetIds(SQLiteDatabase db, int widgetId) {
        // The result includes widgetId itself. An unregistered widget gives Integer.MIN_VALUE
        // here, which is then used as the component id.
        Integer componentId = selectComponentId(db, widgetId);
        return getWidgetIds(db,componentId);
    }

    ContentValues getValues(SQLiteDatabase db ,DBComponents components, int widgetId) {
        int componentId = selectComponentId(db,widgetId);
        Component component = components.select(db, componentId);

        ContentValues values = new ContentValues();
        // exist tells whether the memo still exists; when it is false, only component_id is added
        // besides it.
        if (component == null) {
            values.put("exist", false);
        } else {
            values.put("exist", true);
            values.put("text_color", component.getTextColor());
            values.put("bgcolor", component.getBgColor());

            Pair<Integer, Integer> fontSizes = selectFontSize(db,widgetId);
            values.put("font_size_title", fontSizes.first);
            values.put("font_size_body", fontSizes.second);

            // A locked memo shows the word locked and an empty body, so its content never enters
            // the values.
            if(component.isLocked()) {
                values.put("name", "locked");
                values.put("memo", "");
            }else {
                String fullName = components.selectFullName(db, componentId);

                String shortenedFullName = fullName.replaceAll("^/root/", "");
                Memo memo = components.selectMemo(db, componentId);
                values.put("name", shortenedFullName);
                values.put("memo", memo.getBody());
            }
        }
        values.put("component_id", componentId);

        return values;
    }

    private Pair<Integer,Integer> selectFontSize(SQLiteDatabase db, int widget_id) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where widget_id=" + widget_id, null);

        // The widget's row must exist, since the cursor is read right after moveToFirst.
        cursor.moveToFirst();
        int title = cursor.getInt(cursor.getColumnIndex("font_size_title"));
        int body = cursor.getInt(cursor.getColumnIndex("font_size_body"));
        Pair<Integer,Integer> pair = Pair.create(title,body);

        cursor.close();
        return pair;
    }

    Integer selectComponentId(SQLiteDatabase db, int widget_id) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME
                + " where widget_id=" + widget_id, null);

        // Integer.MIN_VALUE marks a widget_id with no row.
        int component_id = Integer.MIN_VALUE;
        while (cursor.moveToNext()) {
            component_id = cursor.getInt(cursor.getColumnIndex("component_id"));
        }
        cursor.close();
        return component_id;
    }

    //currently only one method use this
    private List<Integer> selectAllComponentIds(SQLiteDatabase db) {
        // A LinkedList, as the caller shrinks it with removeAll.
        List<Integer> componentIds = new LinkedList<>();
        Cursor cursor = db.rawQuery("  select distinct component_id" +
                " from " + TABLE_NAME, null);
        while (cursor.moveToNext()) {
            componentIds.add(cursor.getInt(cursor.getColumnIndex("component_id")));
        }
        cursor.close();
        return componentIds;
    }

    // replaces any existing row for the widget with a new one
    void registerWidget(SQLiteDatabase db, int widget_id, int newComponentId, int titleFontSize, int bodyFontSize) {
        // Deleting first keeps the insert below from clashing with the unique widget_id.
        delete(db, widget_id);

        ContentValues values = new ContentValues();
        values.put("component_id", newComponentId);
        values.put("widget_id", widget_id);
        values.put("font_size_title", titleFontSize);
        values.put("font_size_body", bodyFontSize);
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    // updates the row of the widget if present, otherwise registers it
    void updateLink(SQLiteDatabase db, myDatabase myDb, int widget_id, int component_id,
                    int titleFontSize, int bodyFontSize) {
        String condition = "widget_id=" + widget_id;
        if (myDb.getCount(TABLE_NAME, condition) > 0) {
            ContentValues values = new ContentValues();
            values.put("component_id", component_id);
            values.put("font_size_title", titleFontSize);
            values.put("font_size_body", bodyFontSize);
            db.update(TABLE_NAME, values, condition, null);
        } else {
            registerWidget(db, widget_id, component_id, titleFontSize, bodyFontSize);
        }
    }
    void updateFontSize(SQLiteDatabase db, int widget_id, int updatedFontSizeTitle, int updatedFontSizeBody) {
        ContentValues values = new ContentValues();
        values.put("font_size_title", updatedFontSizeTitle);
        values.put("font_size_body", updatedFontSizeBody);
        db.update(TABLE_NAME, values, "widget_id=" + widget_id, null);
    }
    void delete(SQLiteDatabase db, int widget_id) {
        db.delete(TABLE_NAME, "widget_id=" + widget_id, null);
    }




    private void updateWidgetAppearance(SQLiteDatabase db, Context context, int component_id) {
        // Refreshes each widget showing component_id through NewAppWidget.updateAppearance.
        for (Integer widget_id : getWidgetIds(db, component_id)) {
            NewAppWidget.updateAppearance(context, widget_id);
        }
    }



    void onLoadBackup(SQLiteDatabase db, Context context)
    {
        // Rows for vanished widgets go first, so the second pass reads only the component ids of
        // widgets still present.
        deleteWidgetIdsWhichDoesNotExistOnHomeScreen(db,context);
        deleteWidgetIdsWhichRelatedWithNotExistingComponentId(db);
    }

    //remove table data if corresponding widget doesn't exist on home screen
    private void deleteWidgetIdsWhichDoesNotExistOnHomeScreen(SQLiteDatabase db, Context context)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Ids the platform reports for this app's NewAppWidget provider.
        int[] widgetIdsFromHomeScreen = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), NewAppWidget.class.getName()));
        List<Integer> widgetIdsFromTable = getWidgetIds(db);
        for(int widgetIdFromHomeScreen : widgetIdsFromHomeScreen)
            widgetIdsFromTable.remove(Integer.valueOf(widgetIdFromHomeScreen));

        for(Integer widgetIdFromTable:widgetIdsFromTable)
            delete(db, widgetIdFromTable);
    }

    //remove record if component_id doesn't exist on components table
    private void deleteWidgetIdsWhichRelatedWithNotExistingComponentId(SQLiteDatabase db)
    {
        DBComponents dbComponents = new DBComponents();
        List<Integer> idsAvailable = dbComponents.selectAllIds(db);
        List<Integer> idsInWidgetTable = selectAllComponentIds(db);
        // What remains are component ids used by widgets but absent from components; with 3 and 7
        // left the delete runs "component_id in (3,7)".
        idsInWidgetTable.removeAll(idsAvailable);
        db.delete(TABLE_NAME,"component_id in (" + TextUtils.join(",",idsInWidgetTable)  + ")",null);
    }
}
