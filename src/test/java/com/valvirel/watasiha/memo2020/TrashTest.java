/*
 * Exercises deleting to the trash, restoring and emptying it through MainActivity, checking each
 * step against the activity's database. Tests seed components with seedDb and add, and toss some
 * into the trash, before start(). They then act through row menus, the multi-choice command bar or
 * the trash screen's buttons. After each action finishTasks() or idle() runs before shown() reads
 * the visible titles, so background work and posted updates are finished. positions() reads stored
 * positions to check that what stays behind is numbered without gaps.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.Component.ROOT_ID;
import static com.valvirel.watasiha.memo2020.Component.TRASH_BOX_ID;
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
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-choice and the trash from the app's start; then the rules of deleting and restoring they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashTest {

    @Test
    public void multiChoiceMoveColourDeleteRestore() throws Exception {
        myDatabase seed = seedDb();
        int d = add(seed, FOLDER, ROOT_ID, "D");
        int a = add(seed, MEMO, ROOT_ID, "a");
        int b = add(seed, MEMO, ROOT_ID, "b");
        int c = add(seed, MEMO, ROOT_ID, "c");
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();
        View commands = activity.findViewById(R.id.multichoicecommands);

        check(activity, "a");
        check(activity, "b");
        assertEquals(View.VISIBLE, commands.getVisibility());
        // The bar counts the two ticked rows.
        assertEquals("2", ((TextView) commands.findViewById(R.id.selectedSize)).getText().toString());
        commands.findViewById(R.id.move).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // D is chosen in the move picker's folder list as the destination.
        openFromList(picker.findViewById(R.id.tag_address), 0, "D");
        picker.findViewById(R.id.ok).performClick();
        // The move is finished with finishTasks() before reading parents, so the check sees the
        // moved rows.
        finishTasks();
        assertEquals(d, db.selectComponent(a).getParentId());
        assertEquals(d, db.selectComponent(b).getParentId());
        // Home now lists only D and c, since a and b moved into D.
        assertEquals(asList("D", "c"), shown(activity));
        // The bar hides itself once the command is done.
        assertEquals(View.GONE, commands.getVisibility());

        // One background colour for both.
        check(activity, "D");
        check(activity, "c");
        commands.findViewById(R.id.update_color).performClick();
        idle();
        Dialog colours = ShadowDialog.getLatestDialog();
        colours.findViewById(R.id.bgColorButton).performClick();
        idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.colors)).getChildAt(1).performClick();
        colours.findViewById(R.id.ok).performClick();
        idle();
        int colour = db.selectPaletteColors().get(1);
        assertEquals(colour, db.selectComponent(d).getBgColor());
        assertEquals(colour, db.selectComponent(c).getBgColor());

        // Both to the trash, D with what it holds.
        check(activity, "D");
        check(activity, "c");
        commands.findViewById(R.id.delete).performClick();
        finishTasks();
        // a is trashed too, though only D and c were ticked, because a lives inside D.
        assertTrue(db.isTrash(d) && db.isTrash(c) && db.isTrash(a));
        assertEquals(asList(), shown(activity));

        // And back from the trash.
        activity.findViewById(R.id.navigation_trash).performClick();
        idle();
        // The trash lists only the two that were sent there; a stays inside D.
        assertEquals(asList("D", "c"), shown(activity));
        check(activity, "D");
        check(activity, "c");
        activity.findViewById(R.id.multichoicecommands).findViewById(R.id.restore).performClick();
        finishTasks();
        assertEquals(asList(), shown(activity));
        // Restoring D brings a back with it.
        assertFalse(db.isTrash(d) || db.isTrash(c) || db.isTrash(a));
        // c returns to the root it came from.
        assertEquals(ROOT_ID, db.selectComponent(c).getParentId());
    }

    @Test
    public void trashListRestoreDeleteSortEmpty() throws Exception {
        myDatabase seed = seedDb();
        int f = add(seed, FOLDER, ROOT_ID, "F");
        int s = add(seed, MEMO, f, "s");
        // nextMillis gives s an older update time than p and q, and them older than r.
        nextMillis();
        int p = add(seed, MEMO, ROOT_ID, "p");
        int q = add(seed, MEMO, ROOT_ID, "q");
        nextMillis();
        int r = add(seed, MEMO, ROOT_ID, "r");
        // Tossed in the order p, q, r, s, which is the order the trash lists them in.
        for (int id : new int[]{p, q, r, s}) toss(seed, id);
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        activity.findViewById(R.id.navigation_trash).performClick();
        idle();
        assertEquals(TRASH_BOX_ID, activity.getAddressBar().getCurrentId());
        assertEquals(asList("p", "q", "r", "s"), shown(activity));
        // Each shows where it came from.
        assertEquals("/root/F", ((TextView) row(activity, "s").findViewById(R.id.path)).getText().toString());

        menu(activity, "p", R.id.restore);
        finishTasks();
        assertFalse(db.isTrash(p));
        assertEquals(ROOT_ID, db.selectComponent(p).getParentId());
        assertEquals(asList("q", "r", "s"), shown(activity));

        // Deleting for good asks three times.
        menu(activity, "q", R.id.delete);
        confirm();
        finishTasks();
        // Deleting for good removes q from the database, not only from the trash.
        assertFalse(db.existComponent(q));
        assertEquals(asList("r", "s"), shown(activity));

        // Sort by update time, oldest first; the choice is kept for the trash.
        activity.findViewById(R.id.sort).performClick();
        idle();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioGroup) sort.findViewById(R.id.order_by_column)).getChildAt(OrderByPicker.Column.UPDATE_TIME.ordinal()).performClick();
        sort.findViewById(R.id.ok).performClick();
        idle();
        // With p and q gone, oldest update first gives s before r, though r was tossed first.
        assertEquals(asList("s", "r"), shown(activity));
        // The choice is stored under the trash's own preference, while Home's column stays USER.
        assertEquals(OrderByPicker.Column.UPDATE_TIME.ordinal(), myPreferences.getInstance().readSortByColumnTrash(activity));
        assertEquals(OrderByPicker.Column.USER, activity.getMainModel().getHomeColumn());

        activity.findViewById(R.id.empty_trash).performClick();
        idle();
        confirm();
        finishTasks();
        assertEquals(asList(), shown(activity));
        assertFalse(db.existComponent(r) || db.existComponent(s));
        // Emptying removes only what was trashed: the trash box itself stays, and so does F, since
        // only s inside it was tossed.
        assertTrue(db.existComponent(TRASH_BOX_ID) && db.existComponent(f));
    }

    /**
     * A memo whose folder went to the trash after it can go back into that folder or be placed
     * elsewhere; with multi-choice, what can go back does, the rest is asked about.
     */
    @Test
    public void restoreWhenTheParentIsInTheTrash() throws Exception {
        myDatabase seed = seedDb();
        int f = add(seed, FOLDER, ROOT_ID, "F");
        int m = add(seed, MEMO, f, "m");
        int k = add(seed, MEMO, f, "k");
        int p = add(seed, MEMO, ROOT_ID, "p");
        // m and k are tossed before their parent F, so F is trashed after them and they keep F as
        // parent.
        for (int id : new int[]{m, k, f, p}) toss(seed, id);
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();
        activity.findViewById(R.id.navigation_trash).performClick();
        idle();
        assertEquals(asList("m", "k", "F", "p"), shown(activity));

        menu(activity, "m", R.id.restore);
        // Restoring m asks first, because its parent F is itself in the trash.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.parent_is_in_the_trash), shadowOf(ask).getTitle().toString());
        // The positive answer puts m back into F.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishTasks();
        assertEquals(f, db.selectComponent(m).getParentId());
        // m is still counted as trash because F is, but it leaves the trash's top-level list.
        assertTrue(db.isTrash(m));
        assertEquals(asList("k", "F", "p"), shown(activity));

        check(activity, "k");
        check(activity, "p");
        activity.findViewById(R.id.multichoicecommands).findViewById(R.id.restore).performClick();
        finishTasks();
        // p can go back, so it is restored without asking; k, whose parent is trashed, waits.
        assertFalse(db.isTrash(p));
        assertTrue(db.isTrash(k));
        ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question counts only what could not go back, here k alone.
        assertEquals("1 items", shadowOf(ask).getMessage().toString());
        // The negative answer opens a folder picker instead; OK there places k in Home's root.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        finishTasks();
        assertFalse(db.isTrash(k));
        assertEquals(ROOT_ID, db.selectComponent(k).getParentId());

        // The folder goes back with the memo inside it.
        menu(activity, "F", R.id.restore);
        finishTasks();
        // Restoring F brings m, now inside it, out of the trash as well.
        assertFalse(db.isTrash(f) || db.isTrash(m));
        assertEquals(asList(), shown(activity));
    }

    /** A memo taken back out of a trashed folder leaves that folder and the trash in order. */
    @Test
    public void restoreFromInsideATrashedFolder() throws Exception {
        myDatabase seed = seedDb();
        int x = add(seed, FOLDER, ROOT_ID, "X");
        int a = add(seed, MEMO, x, "a");
        int b = add(seed, MEMO, x, "b");
        int c = add(seed, MEMO, x, "c");
        int y = add(seed, MEMO, ROOT_ID, "y");
        int z = add(seed, MEMO, ROOT_ID, "z");
        // Only X, y and z are tossed, so a, b and c stay inside X with positions 0, 1, 2.
        for (int id : new int[]{x, y, z}) toss(seed, id);
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();
        activity.findViewById(R.id.navigation_trash).performClick();
        idle();
        tap(activity, "X");
        assertEquals(asList("a", "b", "c"), shown(activity));

        // No parent to go back to: a folder is picked (Home's root here).
        menu(activity, "b", R.id.restore);
        // The negative answer opens the folder picker; its OK places b at the root.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        finishTasks();
        assertEquals(ROOT_ID, db.selectComponent(b).getParentId());
        assertFalse(db.isTrash(b));
        assertEquals(asList("a", "c"), shown(activity));
        // a and c are renumbered 0 and 1 in X, closing the gap b left.
        assertEquals(asList(0, 1), positions(db, a, c));
        // The trash's own list keeps 0, 1, 2 for X, y and z.
        assertEquals(asList(0, 1, 2), positions(db, x, y, z));
    }

    /** Nothing locked is deleted, from the menu or with multi-choice. */
    @Test
    public void deleteRefusesLockedContent() throws Exception {
        myDatabase seed = seedDb();
        int f = add(seed, FOLDER, ROOT_ID, "F");
        // The locked memo sits inside F, so deleting F is refused through its descendant.
        seed.lock(add(seed, MEMO, f, "x"));
        int g = add(seed, FOLDER, ROOT_ID, "G");
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();
        String refused = activity.getString(R.string.try_delete_the_component_that_descendant_is_locked);

        menu(activity, "F", R.id.delete);
        finishTasks();
        // The refusal is reported by a toast and F stays out of the trash.
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(db.isTrash(f));

        // The toast record is cleared so the second check cannot pass on the first toast.
        ShadowToast.reset();
        check(activity, "F");
        check(activity, "G");
        activity.findViewById(R.id.multichoicecommands).findViewById(R.id.delete).performClick();
        finishTasks();
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // G holds nothing locked yet is refused too: one locked descendant stops the whole
        // multi-choice delete.
        assertFalse(db.isTrash(f) || db.isTrash(g));
        assertEquals(asList("F", "G"), shown(activity));
    }

    /** The trash keeps its own sort: sorted by hand it can be reordered, whatever Home uses. */
    @Test
    public void trashOrderIsItsOwn() {
        myDatabase seed = seedDb();
        int a = add(seed, MEMO, ROOT_ID, "a");
        int b = add(seed, MEMO, ROOT_ID, "b");
        toss(seed, a);
        toss(seed, b);
        // Home is set to sort by update time before start; the trash below still shows its hand
        // order.
        myPreferences.getInstance().writeSortByColumnHome(RuntimeEnvironment.getApplication(),
                OrderByPicker.Column.UPDATE_TIME.ordinal());
        MainActivity activity = start();
        activity.findViewById(R.id.navigation_trash).performClick();
        idle();
        assertEquals(asList("a", "b"), shown(activity));

        // Dragging row 0 onto row 1 reorders the list and stores the new positions.
        drag(list(activity), 0, 1);
        assertEquals(asList("b", "a"), shown(activity));
        // The stored positions swap to match: b 0, a 1.
        assertEquals(0, activity.getDatabase().selectComponent(b).getPosition());
        assertEquals(1, activity.getDatabase().selectComponent(a).getPosition());
    }

    private static List<Integer> positions(myDatabase db, int... ids) {
        List<Integer> positions = new ArrayList<>();
        for (int id : ids) positions.add(db.selectComponent(id).getPosition());
        return positions;
    }

    private static void toss(myDatabase db, int id) {
        Component c = db.selectComponent(id);
        // The toss is asserted, so a failed seed stops the test here rather than showing up later
        // as a wrong list.
        assertTrue(db.tossInTheTrash(c.getParentId(), id, c.getPosition()));
    }
}
