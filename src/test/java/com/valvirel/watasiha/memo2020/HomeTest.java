/*
 * Drives MainActivity under Robolectric on a database seeded before start(), checking the shown
 * list, the address bar's current folder and what the activity's myDatabase reads back. Each test
 * seeds folders and memos with seedDb() and add(), starts the activity, then acts through taps,
 * component menus and the dialogs they raise, found as the latest one shown. Move, copy and delete
 * are followed by finishTasks() before their results are checked. Several tests start a second
 * activity to show that a choice outlives the first.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.Component.ROOT_ID;
import static com.valvirel.watasiha.memo2020.Component.Type.FOLDER;
import static com.valvirel.watasiha.memo2020.Component.Type.MEMO;
import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Home, from the app's start: creating, moving through folders, the
 * component menu and the shortcut bar; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Creating a folder goes through a name input and adds a FOLDER to the list and the database;
     * creating a memo needs no name.
     */
    @Test
    public void createFolderAndMemo() {
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        activity.findViewById(R.id.create_folder).performClick();
        idle();
        // The input closes once a free name is entered.
        assertFalse(enter("Work").isShowing());
        assertEquals(asList("Work"), shown(activity));
        assertEquals(FOLDER, db.selectFolders(ROOT_ID).get(0).getType());

        // A memo is made as "new" and opens in the editor.
        activity.findViewById(R.id.create_memo).performClick();
        idle();
        // The new memo is taken as the one with the highest component id.
        int memo = db.selectMaxComponentId();
        assertEquals(MEMO, db.selectComponent(memo).getType());
        assertEquals(asList("Work", "new"), shown(activity));
        // The editor is started with the memo's id in the component_id extra.
        assertEquals(memo, started(activity, EditActivity.class).getIntExtra("component_id", -1));
    }

    /** A taken name gets a number; nothing can be made inside a locked folder. */
    @Test
    public void createKeepsNamesApartAndRespectsLocks() {
        // Seeds Work and a locked folder Safe, with the password 1234 set so the lock can be
        // opened.
        myDatabase seed = seedDb();
        add(seed, FOLDER, ROOT_ID, "Work");
        int safe = add(seed, FOLDER, ROOT_ID, "Safe");
        seed.lock(safe);
        seed.updatePassword("1234");
        MainActivity activity = start();

        activity.findViewById(R.id.create_folder).performClick();
        idle();
        // Asking for "Work" again gives "Work1", listed after the existing folders.
        enter("Work");
        assertEquals(asList("Work", "Safe", "Work1"), shown(activity));

        // Tapping the locked folder asks for the password; entering 1234 moves into Safe.
        tap(activity, "Safe");
        enter("1234");
        assertEquals(safe, activity.getAddressBar().getCurrentId());
        activity.findViewById(R.id.create_memo).performClick();
        idle();
        // Creating a memo inside the locked folder shows the ancestor-locked toast and leaves Safe
        // empty.
        assertEquals(activity.getString(R.string.fail_creating_component_ancestor_is_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getDatabase().selectChildCount(safe));
    }

    /**
     * Moves through the folders with taps, the address bar's separators and nodes, the back key
     * and setCurrentId.
     */
    @Test
    public void moveThroughFolders() {
        myDatabase seed = seedDb();
        int a = add(seed, FOLDER, ROOT_ID, "A");
        int b = add(seed, FOLDER, a, "B");
        add(seed, MEMO, b, "m");
        MainActivity activity = start();
        View bar = activity.getAddressBar();

        tap(activity, "A");
        assertEquals(a, activity.getAddressBar().getCurrentId());
        assertEquals(asList("B"), shown(activity));
        // The bar holds one node per level: root and A make 2.
        assertEquals(2, nodeCount(bar));

        // The separator after a node lists its folders.
        openFromList(bar, 1, "B");
        assertEquals(asList("m"), shown(activity));
        assertEquals(3, nodeCount(bar));

        // A node goes back to that folder.
        node(bar, 0).findViewById(R.id.node).performClick();
        idle();
        assertEquals(ROOT_ID, activity.getAddressBar().getCurrentId());
        assertEquals(asList("A"), shown(activity));

        // The back key moves up one level (setting on by default) and keeps the app open.
        tap(activity, "A");
        tap(activity, "B");
        back(activity);
        assertEquals(a, activity.getAddressBar().getCurrentId());
        assertEquals(asList("B"), shown(activity));
        assertFalse(activity.isFinishing());

        // With the setting off it does not.
        activity.getMainModel().updateAscendByBackKey(activity, false);
        tap(activity, "B");
        back(activity);
        // The current folder is still B after the key.
        assertEquals(b, activity.getAddressBar().getCurrentId());

        // A path wider than the bar is scrolled to its end, where the current folder is.
        int deep = b;
        // Eight nested folders with long names make the path wider than the bar.
        for (int i = 0; i < 8; i++) deep = add(activity.getDatabase(), FOLDER, deep, "a folder with a rather long name " + i);
        activity.getAddressBar().setCurrentId(deep);
        idle();
        // Scrolled away from the start and unable to scroll further right means the end of the
        // path, the current folder, is in view.
        assertTrue(bar.getScrollX() > 0);
        assertFalse(bar.canScrollHorizontally(1));
    }

    /** The chosen order sorts the list and is kept for the next start. */
    @Test
    public void sortOrderAppliesAndIsKept() {
        // nextMillis between inserts gives each memo its own time, so ordering by update time has
        // no ties.
        myDatabase seed = seedDb();
        for (String name : new String[]{"a", "b", "c"}) {
            add(seed, MEMO, ROOT_ID, name);
            nextMillis();
        }
        MainActivity activity = start();
        // Before any choice the list shows a, b, c.
        assertEquals(asList("a", "b", "c"), shown(activity));

        activity.findViewById(R.id.sort).performClick();
        idle();
        // The radio buttons are picked by enum ordinal, so each group's button order must follow
        // OrderByPicker.Column and OrderByPicker.Order.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RadioGroup) picker.findViewById(R.id.order_by_column)).getChildAt(OrderByPicker.Column.UPDATE_TIME.ordinal()).performClick();
        ((RadioGroup) picker.findViewById(R.id.order_by_order)).getChildAt(OrderByPicker.Order.DESC.ordinal()).performClick();
        picker.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(asList("c", "b", "a"), shown(activity));
        // A freshly started activity shows the same order, so the choice was stored.
        assertEquals(asList("c", "b", "a"), shown(start()));
    }

    /** Column count and list font size from the component menu change the list and are kept. */
    @Test
    public void columnCountAndFontSize() {
        // One memo gives a row whose menu reaches the list settings.
        add(seedDb(), MEMO, ROOT_ID, "m");
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        // col_num_3 sets the grid's span count to 3.
        menu(activity, "m", R.id.col_num_3);
        assertEquals(3, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());

        int size = db.selectFontSizeList();
        menu(activity, "m", R.id.font_size);
        Dialog picker = ShadowDialog.getLatestDialog();
        // plus2 then ok raises the stored list font size by 5, and the row's name is drawn at that
        // many sp in pixels.
        picker.findViewById(R.id.plus2).performClick();
        picker.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(size + 5, db.selectFontSizeList());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size + 5, activity.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) row(activity, "m").findViewById(R.id.name)).getTextSize(), 0.01f);

        // A new activity reads the column count back.
        assertEquals(3, ((GridLayoutManager) list(start()).getLayoutManager()).getSpanCount());
    }

    /** Lists load 30 at a time; reaching the bottom loads the rest, nothing twice. */
    @Test
    public void pagingLoadsTheNextBlockAtTheBottom() {
        // 35 memos: a first block of 30 and a remainder of 5.
        myDatabase seed = seedDb();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 35; i++) {
            // Two-digit padding keeps name order equal to insertion order, so "m02" sorts before
            // "m10".
            names.add(String.format("m%02d", i));
            add(seed, MEMO, ROOT_ID, names.get(i));
        }
        MainActivity activity = start();
        assertEquals(names.subList(0, 30), shown(activity));

        // The first drag loads the last 5; a second drag at the bottom must not add them again.
        dragToBottom(list(activity));
        assertEquals(names, shown(activity));
        dragToBottom(list(activity));
        assertEquals(names, shown(activity));
    }

    /** After the app was closed and opened again in the same process, a tapped memo still opens. */
    @Test
    public void memoOpensAfterTheAppWasReopened() {
        // The first activity is fully destroyed before the second starts in the same process.
        int m = add(seedDb(), MEMO, ROOT_ID, "m");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        first.pause().stop().destroy();
        MainActivity second = start();
        tap(second, "m");
        // A tapped memo starts ViewModeActivity with its id in the memoId extra.
        assertEquals(m, started(second, ViewModeActivity.class).getIntExtra("memoId", -1));
    }

    /**
     * Works through the menu of one folder and one memo: rename, colour, clipboard, share,
     * shortcut, move, copy, delete and lock.
     */
    @Test
    public void componentMenu() throws Exception {
        myDatabase seed = seedDb();
        int f = add(seed, FOLDER, ROOT_ID, "F");
        // The memo gets a body so clipboard and share have text to carry.
        seed.insertMemo(ROOT_ID, "m", "body");
        int m = seed.selectMaxComponentId();
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        menu(activity, "m", R.id.update_name);
        enter("memo");
        assertEquals("memo", db.selectComponentName(m));
        assertEquals(asList("F", "memo"), shown(activity));

        // Colours: a text colour from the palette.
        menu(activity, "memo", R.id.update_color);
        Dialog colours = ShadowDialog.getLatestDialog();
        // The text-colour button opens the palette; tapping its first swatch then ok sets that
        // colour on the memo.
        colours.findViewById(R.id.textColorButton).performClick();
        idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.colors)).getChildAt(0).performClick();
        colours.findViewById(R.id.ok).performClick();
        idle();
        assertEquals((int) db.selectPaletteColors().get(0), db.selectComponent(m).getTextColor());

        // Clipboard and share carry title and body.
        menu(activity, "memo", R.id.copy_to_clipboard_memo);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The title, a blank line, then the body.
        assertEquals("memo\n\nbody", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        menu(activity, "memo", R.id.share_memo);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT carries the same text as EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("memo\n\nbody", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        menu(activity, "F", R.id.shortcut_register);
        // The folder becomes the first shortcut.
        assertEquals(f, db.selectAllComponentShortcuts().get(0).getComponentId());

        // Move into F with the address picker.
        menu(activity, "memo", R.id.move);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Choosing F from the first separator of the picker's address makes F the destination.
        openFromList(picker.findViewById(R.id.tag_address), 0, "F");
        picker.findViewById(R.id.ok).performClick();
        finishTasks();
        assertEquals(f, db.selectComponent(m).getParentId());
        assertEquals(asList("F"), shown(activity));

        // Copy F with its memo, then put the copy in the trash.
        menu(activity, "F", R.id.copy);
        finishTasks();
        // The copy is named "Fc", listed after F, and holds the one memo moved into F.
        assertEquals(asList("F", "Fc"), shown(activity));
        int copy = db.selectFolders(ROOT_ID).get(1).getId();
        assertEquals(1, db.selectChildCount(copy));
        // Delete moves the copy to the trash rather than erasing it, and the list no longer shows
        // it.
        menu(activity, "Fc", R.id.delete);
        finishTasks();
        assertTrue(db.isTrash(copy));
        assertEquals(asList("F"), shown(activity));

        // Lock: with no password yet, one is set first.
        menu(activity, "F", R.id.lock);
        // Both prompts are answered with 1234; afterwards F and the memo inside it are both
        // locked.
        enter("1234");
        enter("1234");
        assertTrue(db.isLocked(f));
        assertTrue(db.isLocked(m));
        // F's row shows the lock icon.
        assertEquals(View.VISIBLE, row(activity, "F").findViewById(R.id.lockView).getVisibility());
    }

    /** Renames and moves are refused on a name clash or into the folder's own subtree. */
    @Test
    public void renameAndMoveRefusals() throws Exception {
        // Seeds F with a child folder G and a memo x, plus root memos x and y.
        myDatabase seed = seedDb();
        int f = add(seed, FOLDER, ROOT_ID, "F");
        add(seed, FOLDER, f, "G");
        add(seed, MEMO, f, "x");
        int x = add(seed, MEMO, ROOT_ID, "x");
        int y = add(seed, MEMO, ROOT_ID, "y");
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        menu(activity, "y", R.id.update_name);
        // Renaming y to x, a name already at the root, shows an error, keeps the input open and
        // keeps the old name.
        Dialog input = enter("x");
        assertError(activity, R.string.name_conflict_error_rename_component);
        assertTrue(input.isShowing());
        assertEquals("y", db.selectComponentName(y));
        input.dismiss();

        // Moving F into G, which lies inside F, is refused and F stays at the root.
        menu(activity, "F", R.id.move);
        Dialog picker = ShadowDialog.getLatestDialog();
        openFromList(picker.findViewById(R.id.tag_address), 0, "F");
        openFromList(picker.findViewById(R.id.tag_address), 1, "G");
        picker.findViewById(R.id.ok).performClick();
        finishTasks();
        assertError(activity, R.string.error_move_to_descendant);
        assertEquals(ROOT_ID, db.selectComponent(f).getParentId());

        // Moving the root x into F clashes with the x already there, so it is refused.
        menu(activity, "x", R.id.move);
        picker = ShadowDialog.getLatestDialog();
        openFromList(picker.findViewById(R.id.tag_address), 0, "F");
        picker.findViewById(R.id.ok).performClick();
        finishTasks();
        assertError(activity, R.string.name_conflict_error_move_component);
        assertEquals(ROOT_ID, db.selectComponent(x).getParentId());
        // Both refusals leave the root list as it was.
        assertEquals(asList("F", "x", "y"), shown(activity));
    }

    /**
     * Registers, opens, reorders, deletes and hides shortcuts on the bar, and keeps the bar's
     * visibility across a restart.
     */
    @Test
    public void shortcuts() {
        myDatabase seed = seedDb();
        int f = add(seed, FOLDER, ROOT_ID, "F");
        int n = add(seed, MEMO, ROOT_ID, "n");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        myDatabase db = activity.getDatabase();
        RecyclerView bar = activity.findViewById(R.id.shortcuts_rv);
        View barSwitch = activity.findViewById(R.id.shortcutVisibilitySwitch);
        // With no shortcuts the visibility switch is hidden.
        assertEquals(View.GONE, barSwitch.getVisibility());

        // The current folder from the fragment menu, a memo from its component menu.
        tap(activity, "F");
        // While inside F, the fragment menu registers the current folder; node 0 then returns to
        // the root, where the memo is registered from its row.
        activity.findViewById(R.id.fragment_menu).performClick();
        pick(R.id.shortcut_register);
        node(activity.getAddressBar(), 0).findViewById(R.id.node).performClick();
        idle();
        menu(activity, "n", R.id.shortcut_register);
        // Shortcuts keep registration order, and the bar and switch show once there is at least
        // one.
        assertEquals(asList(f, n), shortcutIds(db));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, barSwitch.getVisibility());
        assertEquals("F", ((TextView) shortcut(bar, 0)).getText().toString());

        // A tap goes there: into a folder, or a memo opens.
        shortcut(bar, 0).performClick();
        idle();
        assertEquals(f, activity.getAddressBar().getCurrentId());
        shortcut(bar, 1).performClick();
        idle();
        assertEquals(n, started(activity, ViewModeActivity.class).getIntExtra("memoId", -1));

        // Dragging item 0 onto position 1 swaps them, and the new order is stored.
        drag(bar, 0, 1);
        assertEquals(asList(n, f), shortcutIds(db));

        // The item menu deletes one.
        shortcut(bar, 0).performLongClick();
        // Delete from the long-press menu asks for confirmation; F is left and moves to position
        // 0.
        pick(R.id.delete);
        confirm();
        assertEquals(asList(f), shortcutIds(db));
        assertEquals("F", ((TextView) shortcut(bar, 0)).getText().toString());

        // The switch hides and shows the bar; the choice is kept.
        barSwitch.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        barSwitch.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first activity is paused before a second is started, and that one also shows the
        // bar.
        controller.pause();
        assertEquals(View.VISIBLE, start().findViewById(R.id.shortcuts_rv).getVisibility());
    }

    private static void assertError(MainActivity activity, int messageId) {
        // Checks the latest alert dialog is showing with the given message, then dismisses it.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(messageId), shadowOf(error).getMessage().toString());
        error.dismiss();
    }

    /** The back key as the activity receives it (out of touch mode the focused address bar would take it first). */
    private static void back(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static List<Integer> shortcutIds(myDatabase db) {
        List<Integer> ids = new ArrayList<>();
        // Ids in the order the database returns the shortcuts, which the assertions read as bar
        // order.
        for (ComponentShortcut s : db.selectAllComponentShortcuts()) ids.add(s.getComponentId());
        return ids;
    }

    private static View shortcut(RecyclerView bar, int position) {
        // findViewByPosition gives null for a position that is not laid out.
        return bar.getLayoutManager().findViewByPosition(position);
    }

    /** A finger drag from the bottom of the list upward, past its end, then lifted at rest. */
    private static void dragToBottom(RecyclerView rv) {
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f;
        // Starts 10 px above the bottom edge so the touch lands inside the list.
        float y = rv.getHeight() - 10;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move goes 40 px up in 20 ms; the loop stops once the list can scroll no further
        // down, or after 400 moves.
        for (int i = 0; i < 400 && rv.canScrollVertically(1); i++) {
            t += 20;
            y -= 40;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A last move a second later at the same spot leaves no recent motion, so the lift carries
        // no fling speed.
        t += 1000;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // idle() after the lift lets the reaction to reaching the bottom run before the list is
        // read.
        idle();
    }
}
