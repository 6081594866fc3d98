/*
 * Links a home-screen widget to a memo, either when the widget is first placed or later when it is
 * tapped. onCreate reads and keeps the widget id from the launch intent. It adds a button for a
 * new memo, and onPostResume routes memo taps to a font-size dialog. Both paths reach
 * updateOrRegister. With the "clickWidget" action it relinks an existing widget and redraws it.
 * With any other action it registers the widget and returns RESULT_OK with the id, as the widget
 * host expects.
 */
package com.valvirel.watasiha.memo2020.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.ComponentProcessor;
import com.valvirel.watasiha.memo2020.ui.dialog.FontSizePickerTitleAndBodyDialog;

public class WidgetConfigActivity extends MainActivity {
    /**
     * Stays INVALID_APPWIDGET_ID until setAppWidgetId reads the launch intent; register later
     * sends this value back in the result intent.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BottomNavigationView) findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_home);
        findViewById(R.id.nav_view).setVisibility(View.GONE);

        // This runs before the button is added; when no valid id arrives it calls finish, but the
        // rest of onCreate still runs because finish does not return early.
        setAppWidgetId();

        Button registerWidgetButton = new Button(this);
        registerWidgetButton.setText(R.string.create_memo_for_widget_label);
        ((LinearLayout) findViewById(R.id.container)).addView(registerWidgetButton, 1);

        registerWidgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No component selected: register a new one
                updateOrRegister(Component.ROOT_ID, 0, 0);
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The processor is replaced each time the activity resumes, so tapping a memo goes through
        // showContent below. The dialog starts from the stored default widget sizes and the memo's
        // own colors, and its result goes to updateOrRegister with the tapped id.
        getShortcutClickListener().setCurrentMemoProcessor(new ComponentProcessor() {
            @Override
            public void showContent(final MainModel mainModel, final int componentId) {
                // The pair holds (title size, body size).
                Pair<Integer, Integer> intSizes = getDatabase().selectDefaultFontSizeWidget();
                Component component = getDatabase().selectComponent(componentId);
                new FontSizePickerTitleAndBodyDialog(
                        WidgetConfigActivity.this,
                        intSizes.first,
                        intSizes.second,
                        component.getTextColor(),
                        component.getBgColor(),
                        new FontSizePickerTitleAndBodyDialog.Callback() {
                            @Override
                            public void onOkClick(boolean isDefault, final int titleSize, final int bodySize) {
                                // Linking or registering runs before the default is saved; with
                                // isDefault false the stored defaults are left as they were.
                                updateOrRegister(componentId, titleSize, bodySize);
                                if (isDefault) {
                                    getDatabase().updateDefaultFontSizeWidget(titleSize, bodySize);
                                }
                            }
                        }).show();
            }
        });
    }

    private void setAppWidgetId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                Log.v("TEST", "AppWidgetExampleConfigure#onCreate():mAppWidgetId=" + mAppWidgetId + "(INVALID_APPWIDGET_ID)");
                finish();
            } else {
                Log.v("TEST", "AppWidgetExampleConfigure#onCreate():mAppWidgetId=" + mAppWidgetId);
            }
        } else {
            Log.v("TEST", "AppWidgetExampleConfigure#onCreate():no extras");
            finish();
        }
    }

    /**
     * The launch action chooses the path: "clickWidget" relinks an existing widget, and any other
     * action, or none, registers mAppWidgetId as a new widget. Both branches finish the activity.
     */
    public void updateOrRegister(int componentId, int titleSize, int bodySize) {
        if ("clickWidget".equals(getIntent().getAction())) {
            updateLink(componentId, titleSize, bodySize);
            finish();
        } else {
            register(
                    mAppWidgetId,
                    componentId,
                    titleSize,
                    bodySize
            );
        }
    }

    private void updateLink(int componentId, int titleSize, int bodySize) {
        Intent intent = getIntent();
        // This re-checks the action and also needs commandWidget to equal "updateLink"; otherwise
        // nothing is written, and the caller still finishes.
        if ("clickWidget".equals(intent.getAction()) && "updateLink".equals(intent.getStringExtra("commandWidget"))) {
            // The id is read from the intent again with -1 as the fallback, instead of using
            // mAppWidgetId.
            int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            getDatabase().updateWidgetLink(appWidgetId, componentId, titleSize, bodySize);
            // Redraws the widget so it reflects the new link and sizes.
            NewAppWidget.updateAppearance(this, appWidgetId);
        }
    }

    private void register(int appWidgetId, int componentId, int titleSize, int bodySize) {
        getDatabase().registerWidget(
                appWidgetId,
                componentId,
                titleSize,
                bodySize
        );

        Intent resultValue = new Intent();
        // The result carries mAppWidgetId; on the only call path it equals the appWidgetId
        // argument stored above.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause ends the activity whenever it leaves the foreground. If that
        // happens before register, no result was set, so the host receives the default canceled
        // result.
        finish();
    }
}
