/*
 * Drives the tag picker dialog through MainActivity's screens and checks each outcome in the
 * activity's database and in the list rows. Each test seeds the database before start(), then
 * opens the picker from a row's menu, the multi-choice bar or the search conditions dialog. The
 * picker is taken as the latest dialog, and tag() finds a tag's row by its checkbox text. Ticks,
 * the per-tag menu and OK are then pressed, with idle() after each step so posted work is done
 * before asserting.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.Component.ROOT_ID;
import static com.valvirel.watasiha.memo2020.Component.Type.MEMO;
import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.database.myDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The tag picker from a memo's menu (create, tick, rename, delete tags), and its rules. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Test
    public void tagAMemoAndEditTags() {
        myDatabase seed = seedDb();
        int m = add(seed, MEMO, ROOT_ID, "m");
        seed.createTag("old");
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        // Create "work" (ticked at once) and tick "old".
        menu(activity, "m", R.id.tag);
        // Captured at once, since any later dialog would become the latest one.
        Dialog picker = ShadowDialog.getLatestDialog();
        EditText name = picker.findViewById(R.id.editText);
        name.setText("work");
        picker.findViewById(R.id.createTag).performClick();
        idle();
        assertTrue(db.selectAllTags().contains("work"));
        name.setText("");
        idle();
        // A tag created from the picker starts ticked, so only "old" needs a click.
        assertTrue(((CheckBox) tag(picker, "work").findViewById(R.id.nameView)).isChecked());
        tag(picker, "old").findViewById(R.id.nameView).performClick();
        picker.findViewById(R.id.ok).performClick();
        idle();
        // Compared as sets, so the order selectTags returns does not matter.
        assertEquals(new HashSet<>(asList("work", "old")), new HashSet<>(db.selectTags(m)));
        String onRow = ((TextView) row(activity, "m").findViewById(R.id.tags)).getText().toString();
        // contains() is used, with the text as the failure message, so the order the row shows
        // them in is free.
        assertTrue(onRow, onRow.contains("work") && onRow.contains("old"));

        // Rename "old" and delete "work" from the picker's tag menu.
        menu(activity, "m", R.id.tag);
        picker = ShadowDialog.getLatestDialog();
        // menuView opens the tag's own menu; pick() then chooses the action and enter() types into
        // the input that follows.
        tag(picker, "old").findViewById(R.id.menuView).performClick();
        pick(R.id.update_name);
        enter("older");
        tag(picker, "work").findViewById(R.id.menuView).performClick();
        pick(R.id.delete);
        // The delete only takes effect once confirm() answers the question.
        confirm();
        assertEquals(asList("older"), db.selectAllTags());
        // Rename and delete reach the database before OK, and the memo's own tags follow them.
        assertEquals(asList("older"), db.selectTags(m));
        picker.findViewById(R.id.ok).performClick();
        idle();
        // OK then saves the ticks, leaving "older" as the memo's only tag.
        assertEquals(asList("older"), db.selectTags(m));
        // The row shows its tags in bracketed list form.
        assertEquals("[older]", ((TextView) row(activity, "m").findViewById(R.id.tags)).getText().toString());
    }

    /** A tag cannot take another tag's name; the rename input stays open and nothing changes. */
    @Test
    public void renameToATakenNameIsRefused() {
        myDatabase seed = seedDb();
        add(seed, MEMO, ROOT_ID, "m");
        seed.createTag("a");
        seed.createTag("b");
        MainActivity activity = start();

        menu(activity, "m", R.id.tag);
        Dialog picker = ShadowDialog.getLatestDialog();
        tag(picker, "a").findViewById(R.id.menuView).performClick();
        pick(R.id.update_name);
        // enter() returns the input dialog; it must still be showing, since a taken name keeps it
        // open for another try.
        Dialog input = enter("b");
        assertTrue(input.isShowing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.name_conflict_error_rename_tag), shadowOf(error).getMessage().toString());
        // Both names are unchanged, in the order they were created.
        assertEquals(asList("a", "b"), activity.getDatabase().selectAllTags());
        // The picker still lists both as they are.
        error.dismiss();
        input.dismiss();
        idle();
        // Checked again after both dialogs close, so the picker's list was not changed by the
        // refused rename.
        assertEquals(asList("a", "b"), tagNames(picker));
    }

    /** Tags picked for several components are added to each; tags they had stay. */
    @Test
    public void tagsAreAddedToSeveral() {
        myDatabase seed = seedDb();
        int x = add(seed, MEMO, ROOT_ID, "x");
        int y = add(seed, MEMO, ROOT_ID, "y");
        // x starts with "keep"; y has no tags.
        seed.updateTags(x, new HashSet<>(asList("keep")));
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        check(activity, "x");
        check(activity, "y");
        activity.findViewById(R.id.multichoicecommands).findViewById(R.id.tag).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // With several components chosen, no box starts ticked even though x has "keep".
        assertFalse(((CheckBox) tag(picker, "keep").findViewById(R.id.nameView)).isChecked());
        ((EditText) picker.findViewById(R.id.editText)).setText("new");
        picker.findViewById(R.id.ok).performClick();
        idle();
        // x keeps "keep" and gains "new", y only gains "new": picked tags are added, not put in
        // place of the old ones.
        assertEquals(new HashSet<>(asList("keep", "new")), new HashSet<>(db.selectTags(x)));
        assertEquals(asList("new"), db.selectTags(y));
        // The multi-choice bar is hidden once the command is done.
        assertEquals(View.GONE, activity.findViewById(R.id.multichoicecommands).getVisibility());
    }

    /** The picker opened again from the search conditions renames a tag; the earlier one is gone. */
    @Test
    public void pickerOpenedAgainFromTheSearchRenamesATag() {
        seedDb().createTag("old");
        MainActivity activity = start();
        activity.findViewById(R.id.navigation_search).performClick();
        idle();
        activity.findViewById(R.id.setConditions).performClick();
        Dialog conditions = ShadowDialog.getLatestDialog();
        conditions.findViewById(R.id.selectTags).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.editText)).setText("new");
        picker.findViewById(R.id.createTag).performClick();
        // Cancel closes the picker but does not undo the tag created in it: "new" is still listed
        // below.
        picker.findViewById(R.id.cancel).performClick();
        idle();

        conditions.findViewById(R.id.selectTags).performClick();
        idle();
        // The picker is taken again as the latest dialog, so the checks below read the one opened
        // now.
        picker = ShadowDialog.getLatestDialog();
        tag(picker, "old").findViewById(R.id.menuView).performClick();
        pick(R.id.update_name);
        enter("older");
        // The order is creation order, not alphabetical: "old" was made first, so "older" still
        // comes before "new" although it sorts after it.
        assertEquals(asList("older", "new"), activity.getDatabase().selectAllTags());
        // The reopened picker's own list follows the rename.
        assertEquals(asList("older", "new"), tagNames(picker));
    }

    /**
     * getChildCount counts only rows laid out, so the names are those on screen, in display order.
     */
    private static List<String> tagNames(Dialog picker) {
        RecyclerView tags = picker.findViewById(R.id.tags);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            names.add(((CheckBox) tags.getChildAt(i).findViewById(R.id.nameView)).getText().toString());
        }
        return names;
    }

    /** The picker's row for a tag. */
    private static View tag(Dialog picker, String name) {
        RecyclerView tags = picker.findViewById(R.id.tags);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View row = tags.getChildAt(i);
            if (name.equals(((CheckBox) row.findViewById(R.id.nameView)).getText().toString())) return row;
        }
        // fail() throws; the return is there only so the method compiles.
        fail("no tag " + name);
        return null;
    }
}
