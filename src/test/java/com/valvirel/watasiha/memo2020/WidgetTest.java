/*
 * Drives the home-screen widget through Robolectric's AppWidgetManager shadow: a widget is
 * created, tied to a memo either through the configure activity or straight in the database, and
 * its drawn views are then read and clicked. The tests check what NewAppWidget draws, namely
 * title, body, colours and the locked state, and that deleting a widget drops its registration.
 * Taps go through the widget's PendingIntents and come back as the started activity intent. The
 * configure helper idles the main looper around the user's choice and expects the activity to be
 * finishing.
 */
package com.valvirel.watasiha.memo2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.widget.NewAppWidget;
import com.valvirel.watasiha.memo2020.widget.WidgetConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/**
 * A widget added on the home screen is configured through WidgetConfigActivity, shows its memo
 * and opens it for editing when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * JUnit creates a new instance for each test, so these fields are fresh per test and all use
     * the Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final myDatabase db = new myDatabase(app);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void configuredWidgetShowsMemoAndOpensIt() {
        int memoId = insertMemo("shopping", "milk");
        // Creating the widget draws its layout; before any memo is chosen, the title shows the
        // no-memo text.
        int widgetId = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        assertEquals(app.getString(R.string.widget_no_memo), text(widgetId, R.id.widget_title));

        // The launcher starts the configure activity; the user taps the memo and confirms the sizes.
        WidgetConfigActivity activity = configure(widgetId, config -> {
            clickItemNamed(config, "shopping");
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        });
        // A configure activity must return RESULT_OK with the same widget id in its result for the
        // widget to be kept, so both are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        assertEquals("shopping", text(widgetId, R.id.widget_title));
        assertEquals("milk", text(widgetId, R.id.widget_body));
        // First drawn without a memo: the host re-applies onto the same views, which show again.
        for (int id : new int[]{R.id.widget_body, R.id.widget_update_link, R.id.widget_settings}) {
            assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(id).getVisibility());
        }
        // Tapping the body must open the widget editor for this memo, marked by the clickWidget
        // action.
        Intent tap = tap(widgetId, R.id.widget_body);
        assertEquals(EditActivityForWidget.class.getName(), tap.getComponent().getClassName());
        assertEquals("clickWidget", tap.getAction());
        assertEquals(memoId, tap.getIntExtra("component_id", -1));
    }

    @Test
    public void lockedMemoBlackWhiteBodyAndDeletedWidget() {
        int memoId = insertMemo("diary", "secret");
        int widgetId = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        // Registers the widget to the memo directly, without the configure screen, then turns on
        // black-and-white bodies and redraws only this widget.
        db.registerWidget(widgetId, memoId, 20, 14);
        db.updateAreWidgetBodyColorBlackWhite(true);
        NewAppWidget.updateAppearance(app, widgetId);
        assertEquals("secret", text(widgetId, R.id.widget_body));
        TextView body = widgets.getViewFor(widgetId).findViewById(R.id.widget_body);
        // With that setting the body is light grey text on a black background.
        assertEquals(Color.LTGRAY, body.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) body.getBackground()).getColor());

        // After locking, redrawing every widget hides the memo: the title reads locked and the
        // body is empty.
        db.lock(memoId);
        NewAppWidget.updateAppearance(app);
        assertEquals("locked", text(widgetId, R.id.widget_title));
        assertEquals("", text(widgetId, R.id.widget_body));

        // The launcher removes the widget: the provider gets APPWIDGET_DELETED.
        widgets.getAppWidgetProviderFor(widgetId).onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // The provider's delete handling must remove the widget's registration from the database.
        assertFalse(db.getWidgetIds().contains(widgetId));
    }

    @Test
    public void newMemoWidgetCreatesMemo() {
        int widgetId = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        // The config screen's own button registers the widget without a memo.
        configure(widgetId, config -> clickButtonLabelled(config,
                app.getString(R.string.create_memo_for_widget_label)));
        // A widget registered without a memo offers to create one in its title.
        assertEquals(app.getString(R.string.widget_new_memo), text(widgetId, R.id.widget_title));

        // The highest id before the tap lets the test prove that a new component was added.
        int maxId = db.selectMaxComponentId();
        Intent tap = tap(widgetId, R.id.widget_title);
        // Starting the editor from the title's intent creates a MEMO with the default name and
        // keeps the activity open.
        EditActivityForWidget edit = Robolectric.buildActivity(EditActivityForWidget.class, tap).setup().get();
        assertFalse(edit.isFinishing());
        int newId = db.selectMaxComponentId();
        assertTrue(newId > maxId);
        assertEquals(Component.Type.MEMO, db.selectComponent(newId).getType());
        assertEquals(Component.DEFAULT_MEMO_NAME, edit.getMemoTitle());
    }

    /**
     * Inserts an empty memo under the root, takes the highest id as its id, and writes the body
     * without adding a history entry.
     */
    private int insertMemo(String name, String body) {
        db.insertComponent(Component.Type.MEMO, Component.ROOT_ID, name);
        int id = db.selectMaxComponentId();
        Memo memo = db.selectMemo(id);
        memo.setBody(body);
        db.updateMemoWithoutInsertingHistory(memo);
        return id;
    }

    /**
     * Runs the configure activity as the launcher does, lets {@code pick} choose, and then pauses
     * the finishing activity as the system would.
     */
    private WidgetConfigActivity configure(int widgetId, Consumer<WidgetConfigActivity> pick) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<WidgetConfigActivity> controller =
                Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup();
        // Idling runs work posted to the main looper, once before the pick and once before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        pick.accept(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // Any pause handling has run before callers read the widget.
        controller.pause();
        return controller.get();
    }

    private String text(int widgetId, int id) {
        // Reads the text the widget currently shows in the view with that id.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText().toString();
    }

    /** Clicks a view of the widget and returns the activity intent its PendingIntent starts. */
    private Intent tap(int widgetId, int id) {
        widgets.getViewFor(widgetId).findViewById(id).performClick();
        // Idling lets the PendingIntent deliver; the started intent is then read from the
        // application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void clickItemNamed(Activity activity, String name) {
        // If no shown view has the name, find returns null and the getId call fails the test with
        // a NullPointerException.
        View nameView = find(activity.getWindow().getDecorView(), name);
        View item = nameView;
        // Climbs from the text to its ancestor with id centerContainer, which is the view that
        // gets clicked.
        while (item.getId() != R.id.centerContainer) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static void clickButtonLabelled(Activity activity, String label) {
        View button = find(activity.getWindow().getDecorView(), label);
        // A button the user can tap has room on the screen.
        assertTrue(button.getHeight() > 0);
        button.performClick();
    }

    /**
     * Searches depth-first, parent before children, for the first TextView that is shown, meaning
     * it and its ancestors are visible, and whose characters equal text exactly; returns null if
     * there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
