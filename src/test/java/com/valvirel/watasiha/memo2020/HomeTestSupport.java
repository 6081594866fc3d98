package com.valvirel.watasiha.memo2020;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.database.myDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the Home / Trash / Tags tests do on screen, as a user would. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /**
     * Databases opened by seedDb stay here until start() closes them, so seeding has to happen
     * before start().
     */
    private static final List<myDatabase> seeds = new ArrayList<>();

    /** A database on the app's file, for putting content in place before the app starts. */
    static myDatabase seedDb() {
        // Same application context the activity uses, so the rows land in the file the app opens.
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        seeds.add(db);
        return db;
    }

    /** Inserts a component and returns its id (insertComponent gives the new row the max id). */
    static int add(myDatabase db, Component.Type type, int parentId, String name) {
        // Fails at once rather than returning the max id of some older row.
        if (!db.insertComponent(type, parentId, name)) fail("insert " + name);
        // Correct only while nothing else inserts between the two calls.
        return db.selectMaxComponentId();
    }

    static MainActivity start() {
        // Seed connections are closed before the activity opens its own. Clearing the list keeps a
        // later start from closing them twice.
        for (myDatabase db : seeds) db.close();
        seeds.clear();
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper, frames included, so lists are laid out. */
    static void idle() {
        // Advances the paused looper by 100 ms. Work posted with a longer delay stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Waits until the wall clock has moved on, so rows stamped next get a later time (the app uses
     * System.currentTimeMillis; SystemClock.sleep only moves Robolectric's clock).
     */
    static void nextMillis() {
        // The strict comparison means a row stamped after this returns differs by at least 1 ms.
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() <= now) Thread.onSpinWait();
    }

    /** Waits until MyAsyncTask work (background thread, result posted back) has finished. */
    static void finishTasks() throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms real sleep. Only tasks that show a
        // ProgressDialog are waited for; others count as finished at once.
        for (int i = 0; i < 500; i++) {
            idle();
            boolean busy = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) busy = true;
            }
            if (!busy) return;
            // A real sleep lets the background thread run. idle() alone only drains the main
            // looper.
            Thread.sleep(10);
        }
        fail("background task did not finish");
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.components);
    }

    /** Names in the list as the adapter holds them, in order. */
    static List<String> shown(Activity activity) {
        RecyclerView rv = list(activity);
        List<String> names = new ArrayList<>();
        // Reads the adapter, so rows that are loaded but not laid out are included.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((com.valvirel.watasiha.memo2020.ui.hometrash.ComponentAdapter) rv.getAdapter()).getItem(i).getName());
        }
        return names;
    }

    /** The on-screen row of the component with that name. */
    static View row(Activity activity, String name) {
        RecyclerView rv = list(activity);
        // Scrolled into view first, as a user would.
        rv.scrollToPosition(Math.max(0, shown(activity).indexOf(name)));
        idle();
        // Only attached children are searched, which is why the scroll comes first.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) return child;
        }
        fail("no row " + name + " in " + shown(activity));
        // Never reached, because fail throws. The return is only there for the compiler.
        return null;
    }

    static void tap(Activity activity, String name) {
        row(activity, name).findViewById(R.id.centerContainer).performClick();
        idle();
    }

    static void check(Activity activity, String name) {
        row(activity, name).findViewById(R.id.checkbox).performClick();
        idle();
    }

    /** Opens the row's menu and picks an item. */
    static void menu(Activity activity, String name, int itemId) {
        row(activity, name).findViewById(R.id.menuView).performClick();
        pick(itemId);
    }

    /** Picks an item of the latest popup menu. */
    static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup);
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Types into the latest InputStringDialog and taps OK; returns that dialog. */
    static Dialog enter(String text) {
        // Must be the InputStringDialog. Any dialog shown after it would be typed into instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
        idle();
        // Returned so callers can check whether it stayed open, as after a wrong password.
        return dialog;
    }

    /** Presses the confirm button of the latest ConfirmationDialog until it closes. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<Button> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), buttons);
        // Takes the last button in view-tree order as the confirm button, so it depends on the
        // dialog's layout order.
        Button yes = buttons.get(buttons.size() - 1);
        // Clicks at most five times, stopping once the dialog closes. If it is still open after
        // five clicks, it is left showing without a failure.
        for (int i = 0; i < 5 && dialog.isShowing(); i++) yes.performClick();
        idle();
    }

    private static void collect(View view, List<Button> buttons) {
        if (view instanceof Button) buttons.add((Button) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), buttons);
        }
    }

    /** The node views of an address bar, root first. */
    static LinearLayout node(View addressBar, int index) {
        // Index 0 is the root node. An index past the end gives null.
        return (LinearLayout) ((ViewGroup) addressBar.findViewById(R.id.nodes)).getChildAt(index);
    }

    static int nodeCount(View addressBar) {
        return ((ViewGroup) addressBar.findViewById(R.id.nodes)).getChildCount();
    }

    /** Taps a node's separator and picks the named child folder from the list dialog. */
    static void openFromList(View addressBar, int nodeIndex, String folder) {
        node(addressBar, nodeIndex).findViewById(R.id.separator).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView listView = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (folder.equals(listView.getAdapter().getItem(i).toString())) {
                // The position doubles as the item id.
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
                idle();
                return;
            }
        }
        fail("no " + folder + " in the list dialog");
    }

    /** The started activity aimed at that class (other started intents are skipped). */
    static Intent started(Activity activity, Class<?> target) {
        // Each call consumes started intents, so the ones skipped here are gone for later calls.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            // Implicit intents have no component and are skipped.
            if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) return i;
        }
        fail("no " + target.getSimpleName() + " started");
        return null;
    }

    /** Drags item from onto item to's place as a finger would, through the list's touch helper. */
    static void drag(RecyclerView rv, int from, int to) {
        // Both positions must be laid out, or the coordinates below throw NullPointerException.
        View fromView = rv.getLayoutManager().findViewByPosition(from);
        View toView = rv.getLayoutManager().findViewByPosition(to);
        long t = SystemClock.uptimeMillis();
        float x = fromView.getLeft() + fromView.getWidth() / 2f;
        float y = fromView.getTop() + fromView.getHeight() / 2f;
        // A 1 px nudge in the direction of travel puts the drop point just past the target's
        // centre rather than on it. From 0 to 3 it adds +1 to x and y; from 3 to 0 it adds -1.
        float toX = toView.getLeft() + toView.getWidth() / 2f + Math.signum(to - from);
        float toY = toView.getTop() + toView.getHeight() / 2f + Math.signum(to - from);
        // DOWN goes first so the touch helper has the pointer before startDrag, which stands in
        // for the long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                ((ItemTouchHelper) rv.getItemDecorationAt(i)).startDrag(rv.getChildViewHolder(fromView));
            }
        }
        // Ten 20 ms moves along a straight line; at i = 5 the finger is halfway.
        for (int i = 1; i <= 10; i++) {
            t += 20;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        // Down time t, event time t + 20, landing exactly on the nudged target point.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** The button with that label inside the view. */
    static Button button(View view, String label) {
        // Depth-first search for an exact label match. Returns null when nothing matches.
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first; returns the first view of that type, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
