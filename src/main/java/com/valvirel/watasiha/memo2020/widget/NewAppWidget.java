package com.valvirel.watasiha.memo2020.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.EditActivityForWidget;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;

/**
 * Home-screen widget showing one memo (title and body) with a button to relink it to another memo
 * and one for its settings. A widget registered without a memo (component id ROOT_ID, from the
 * config screen's "create memo" button) creates a new memo when tapped; a widget whose memo is
 * gone leads back to the config screen.
 */
public class NewAppWidget extends AppWidgetProvider {
    // Request codes are appWidgetId * CONTROL_COUNT + control, so each widget and control has its
    // own PendingIntent.
    private static final int CONTROL_OPEN = 0;
    private static final int CONTROL_LINK = 1;
    private static final int CONTROL_SETTINGS = 2;
    private static final int CONTROL_COUNT = 3;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        myDatabase database = new myDatabase(context);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, database, appWidgetManager, appWidgetId);
        }
        database.close();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        myDatabase database = new myDatabase(context);
        for (int appWidgetId : appWidgetIds) {
            database.deleteWidget(appWidgetId);
        }
        database.close();
    }

    /**
     * Redraws every widget of this provider on the home screen.
     */
    public static void updateAppearance(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewAppWidget.class));
        new NewAppWidget().onUpdate(context, appWidgetManager, appWidgetIds);
    }

    public static void updateAppearance(Context context, int appWidgetId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        myDatabase database = new myDatabase(context);
        updateAppWidget(context, database, appWidgetManager, appWidgetId);
        database.close();
    }

    private static void updateAppWidget(Context context, myDatabase database, AppWidgetManager appWidgetManager, int appWidgetId) {
        ContentValues values = database.getComponentValues(appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        PendingIntent open;
        if (!values.getAsBoolean("exist")) {
            // No memo linked (never configured, or the memo was deleted): tapping opens the config
            // screen to pick one.
            views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_no_memo));
            views.setViewVisibility(R.id.widget_body, View.GONE);
            views.setViewVisibility(R.id.widget_update_link, View.GONE);
            views.setViewVisibility(R.id.widget_settings, View.GONE);
            open = getActivity(context, appWidgetId, CONTROL_OPEN, getUpdateLinkIntent(context, appWidgetId));
        } else if (values.getAsInteger("component_id") == Component.ROOT_ID) {
            // Registered without a memo: the widget is a "new memo" button.
            views.setTextViewText(R.id.widget_title, context.getString(R.string.widget_new_memo));
            views.setViewVisibility(R.id.widget_body, View.GONE);
            views.setViewVisibility(R.id.widget_settings, View.GONE);
            views.setViewVisibility(R.id.widget_update_link, View.VISIBLE);
            Intent intent = new Intent(context, EditActivityForWidget.class);
            intent.setAction("clickWidget");
            intent.putExtra("commandWidget", "create_memo");
            open = getActivity(context, appWidgetId, CONTROL_OPEN, intent);
        } else {
            int componentId = values.getAsInteger("component_id");
            int textColor = values.getAsInteger("text_color");
            int bgColor = values.getAsInteger("bgcolor");
            views.setTextViewText(R.id.widget_title, values.getAsString("name"));
            views.setTextViewText(R.id.widget_body, values.getAsString("memo"));
            views.setViewVisibility(R.id.widget_body, View.VISIBLE);
            views.setViewVisibility(R.id.widget_update_link, View.VISIBLE);
            views.setViewVisibility(R.id.widget_settings, View.VISIBLE);
            views.setTextViewTextSize(R.id.widget_title, TypedValue.COMPLEX_UNIT_SP, values.getAsInteger("font_size_title"));
            views.setTextViewTextSize(R.id.widget_body, TypedValue.COMPLEX_UNIT_SP, values.getAsInteger("font_size_body"));
            views.setTextColor(R.id.widget_title, textColor);
            views.setInt(R.id.widget_title, "setBackgroundColor", bgColor);
            // Black-and-white body: light gray on black, as in WidgetSettingActivity's sample.
            if (database.selectAreWidgetBodyColorBlackWhite()) {
                views.setTextColor(R.id.widget_body, Color.LTGRAY);
                views.setInt(R.id.widget_body, "setBackgroundColor", Color.BLACK);
            } else {
                views.setTextColor(R.id.widget_body, textColor);
                views.setInt(R.id.widget_body, "setBackgroundColor", bgColor);
            }

            Intent intent = new Intent(context, EditActivityForWidget.class);
            intent.setAction("clickWidget");
            intent.putExtra("component_id", componentId);
            open = getActivity(context, appWidgetId, CONTROL_OPEN, intent);

            Intent settings = new Intent(context, WidgetSettingActivity.class);
            settings.putExtra("component_id", componentId);
            settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            views.setOnClickPendingIntent(R.id.widget_settings,
                    getActivity(context, appWidgetId, CONTROL_SETTINGS, settings));
        }
        views.setOnClickPendingIntent(R.id.widget_title, open);
        views.setOnClickPendingIntent(R.id.widget_body, open);
        views.setOnClickPendingIntent(R.id.widget_update_link,
                getActivity(context, appWidgetId, CONTROL_LINK, getUpdateLinkIntent(context, appWidgetId)));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Opens the config screen to link this widget to another memo (EXTRA_APPWIDGET_ID, which the
     * screen needs to stay open).
     */
    private static Intent getUpdateLinkIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, WidgetConfigActivity.class);
        intent.setAction("clickWidget");
        intent.putExtra("commandWidget", "updateLink");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return intent;
    }

    private static PendingIntent getActivity(Context context, int appWidgetId, int control, Intent intent) {
        return PendingIntent.getActivity(context, appWidgetId * CONTROL_COUNT + control, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
