/*
 * Drives EditActivity under Robolectric by tapping its views, then checks both the screen and what
 * a separate myDatabase on the application context reads back. Each test seeds a memo with memo()
 * and opens it with open(), which builds an EditActivity from intent() carrying the component_id
 * extra. It then acts through the toolbar buttons, the dialogs they raise and the search panel.
 * Dialogs are found as the latest one shown through ShadowDialog or ShadowAlertDialog, so a tap
 * that opens one is followed by idle() before the lookup. The static helpers at the end wrap the
 * repeated taps and view lookups.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.Component.ROOT_ID;
import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.dialog.historypicker.HistoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Editing a memo in EditActivity, then the rules the editor rests on. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** A memo made on Home opens in the editor; save keeps a history entry, leaving saves too. */
    @Test
    public void editAndSaveFromHome() {
        MainActivity main = start();
        main.findViewById(R.id.create_memo).performClick();
        idle();
        // The new memo is taken to be the one with the highest component id, so nothing else may
        // insert a component between the tap and this query.
        int id = main.getDatabase().selectMaxComponentId();
        // Builds the editor from the same intent MainActivity started, so the component id reaches
        // it the way it does in the app.
        ActivityController<EditActivity> controller =
                Robolectric.buildActivity(EditActivity.class, started(main, EditActivity.class)).setup();
        EditActivity editor = controller.get();
        // A memo created from Home starts with the title "new".
        assertEquals("new", title(editor).getText().toString());

        title(editor).setText("Plan");
        body(editor).setText("first line");
        editor.findViewById(R.id.save).performClick();
        idle();
        // Saving asks for a history comment; entering "draft" finishes the save and stores it as
        // that entry's comment.
        enter("draft");
        // A second myDatabase reads what the editor wrote, rather than trusting the editor's own
        // state.
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        assertEquals("Plan", db.selectMemo(id).getTitle());
        assertEquals("first line", db.selectMemo(id).getBody());
        List<HistoryData> histories = db.selectHistories(id);
        assertEquals(1, histories.size());
        assertEquals("draft", histories.get(0).getComment());

        // Leaving also saves: after one more edit, pausing must store the new body and add a
        // second history entry with no comment entered.
        body(editor).append("\nsecond");
        controller.pause();
        assertEquals("first line\nsecond", db.selectMemo(id).getBody());
        assertEquals(2, db.selectHistories(id).size());
        db.close();
    }

    /** Undo steps back through the edits newest first, redo forward; a new edit drops the redo. */
    @Test
    public void undoAndRedoOrder() {
        EditActivity editor = open(memo("u", ""));
        EditText body = body(editor);
        // Three edits, each its own undo step: "a" at 0 gives "a", "b" at 1 gives "ab", and
        // replacing index 0 with "X" gives "Xb".
        body.getText().insert(0, "a");
        body.getText().insert(1, "b");
        body.getText().replace(0, 1, "X");
        assertEquals("Xb", body.getText().toString());

        // Undo walks back Xb, ab, a; the two redos then walk forward a, ab, Xb.
        undo(editor);
        assertEquals("ab", body.getText().toString());
        undo(editor);
        assertEquals("a", body.getText().toString());
        redo(editor);
        assertEquals("ab", body.getText().toString());
        redo(editor);
        assertEquals("Xb", body.getText().toString());

        // Undo to "ab", then appending "c" is a new edit, so the pending redo to "Xb" is gone:
        // redo leaves "abc", and the next undo removes only the "c".
        undo(editor);
        body.getText().append("c");
        redo(editor);
        assertEquals("abc", body.getText().toString());
        undo(editor);
        assertEquals("ab", body.getText().toString());
    }

    /** History picker: restore an older entry, edit its comment, delete it; same text is not saved again. */
    @Test
    public void historyRestoreCommentDelete() {
        int id = memo("h", "");
        EditActivity editor = open(id);
        body(editor).setText("v1");
        // Two saves with different text give two history entries: "one" holding v1 and "two"
        // holding v2.
        save(editor, "one");
        body(editor).setText("v2");
        save(editor, "two");
        // Saving again with the body unchanged shows the not-modified toast, and the history count
        // checked below stays 2.
        editor.findViewById(R.id.save).performClick();
        idle();
        assertEquals(editor.getString(R.string.memo_is_not_modified),
                ShadowToast.getTextOfLatestToast());

        // Newest first: row 1 is "one".
        historyRow(editor, 1).performClick();
        idle();
        // The row's tap opens a viewer that shows that entry's body, v1.
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertEquals("v1", ((TextView) viewer.findViewById(R.id.body)).getText().toString());
        // Restore puts v1 back into the editor's body but writes no history entry: the count stays
        // 2.
        viewer.findViewById(R.id.restore).performClick();
        idle();
        assertEquals("v1", body(editor).getText().toString());
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        assertEquals(2, db.selectHistories(id).size());

        historyRow(editor, 1).performClick();
        idle();
        // Tapping the date and comment edits the comment; the entry stays at index 1, so the new
        // comment is read from get(1).
        ShadowDialog.getLatestDialog().findViewById(R.id.date_and_comment).performClick();
        idle();
        enter("first try");
        assertEquals("first try", db.selectHistories(id).get(1).getComment());

        historyRow(editor, 1).performClick();
        idle();
        // Delete asks for confirmation first; after confirm only the newer entry, "two", is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idle();
        confirm();
        assertEquals(1, db.selectHistories(id).size());
        assertEquals("two", db.selectHistories(id).get(0).getComment());
        db.close();
    }

    /** Cancelling an input asks to discard only when its text was changed. */
    @Test
    public void discardConfirmationOnlyWhenChanged() {
        int id = memo("d", "x");
        EditActivity editor = open(id);
        // A changed body makes save open the comment input.
        body(editor).setText("changed");
        editor.findViewById(R.id.save).performClick();
        idle();
        Dialog input = ShadowDialog.getLatestDialog();
        // With the input still empty, cancel closes it at once and no other dialog is raised: the
        // latest dialog is still the input.
        input.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(input.isShowing());
        assertEquals(input, ShadowDialog.getLatestDialog());

        editor.findViewById(R.id.save).performClick();
        idle();
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input)).setText("half a comment");
        input.findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(input.isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotSame(input, ask);
        // Confirming the discard closes the input and saves nothing: the memo has no history
        // entries.
        confirm();
        assertFalse(input.isShowing());
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        assertEquals(0, db.selectHistories(id).size());
        db.close();
    }

    /**
     * Search and replace: case-insensitive by default (the word is taken literally), then plain
     * and regex from the selector.
     */
    @Test
    public void searchAndReplaceModes() {
        // Indices in the text: "Cat" 0 to 2, "(cat)" 4 to 8, "CAT" 10 to 12, "dog" 14 to 16.
        EditActivity editor = open(memo("s", "Cat (cat) CAT dog"));
        editor.findViewById(R.id.search).performClick();
        idle();
        // The parentheses are matched as characters, not as a group, so Next from 0 selects the
        // one match at 4 and the count cell (child 3 of the row) shows 1.
        field(editor, 0).setText("(cat)");
        field(editor, 1).setText("x");
        body(editor).setSelection(0);
        button(editor, R.string.next).performClick();
        assertEquals(4, body(editor).getSelectionStart());
        assertEquals("1", ((TextView) words(editor).getChildAt(3)).getText().toString());
        // Replace swaps only the selected match, leaving "Cat" and "CAT".
        button(editor, R.string.replace).performClick();
        assertEquals("Cat x CAT dog", body(editor).getText().toString());
        // Case-insensitive replace-all turns "Cat", "cat" and "CAT" into x, leaving "dog".
        replaceAll(editor, "cat", "x");
        assertEquals("x x x dog", body(editor).getText().toString());

        body(editor).setText("Cat cat dig dog");
        editor.findViewById(R.id.search).performClick();
        idle();
        // After the positive choice in the mode dialog, matching is case-sensitive: only lowercase
        // "cat" is replaced, "Cat" stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        replaceAll(editor, "cat", "y");
        assertEquals("Cat y dig dog", body(editor).getText().toString());

        editor.findViewById(R.id.search).performClick();
        idle();
        // The neutral choice turns on regex, where "d.g" matches both "dig" and "dog".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        replaceAll(editor, "d.g", "Z");
        assertEquals("Cat y Z Z", body(editor).getText().toString());

        // Next selects the following match.
        field(editor, 0).setText("Z");
        // In "Cat y Z Z" the Zs sit at 6 and 8, so two taps select them in turn.
        button(editor, R.string.next).performClick();
        assertEquals(6, body(editor).getSelectionStart());
        button(editor, R.string.next).performClick();
        assertEquals(8, body(editor).getSelectionStart());

        // A pattern that doesn't compile replaces nothing, and choosing regex again with it left
        // in the field doesn't crash.
        field(editor, 0).setText("\\d");
        body(editor).setText("ab12cd");
        // The unclosed group and class keep "([0-" from compiling, so replace-all leaves "ab12cd"
        // as it was.
        replaceAll(editor, "([0-", "X");
        assertEquals("ab12cd", body(editor).getText().toString());
        find(editor.findViewById(R.id.replacementContainer), ImageButton.class).performClick();
        editor.findViewById(R.id.search).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // With "([0-" still in the search field, choosing regex counts zero matches.
        assertEquals("0", ((TextView) words(editor).getChildAt(3)).getText().toString());
    }

    /** The settings menu: title visibility, font size, character counter and its type, auto-capitalize. */
    @Test
    public void settingsMenu() {
        EditActivity editor = open(memo("t", "a b\nc"));
        TextView counter = editor.findViewById(R.id.counter);
        // By default the counter counts every character of "a b\nc", space and newline included:
        // 5.
        assertEquals("5", counter.getText().toString());

        settings(editor, R.id.titleVisibility);
        assertEquals(View.GONE, title(editor).getVisibility());
        // The first tap on the counter item hides the counter; the second opens the selector for
        // the counting type.
        settings(editor, R.id.character_counter);
        assertEquals(View.GONE, counter.getVisibility());
        settings(editor, R.id.character_counter);
        Dialog selector = ShadowDialog.getLatestDialog();
        // Excluding newlines and spaces leaves a, b and c, so 3; picking a type also shows the
        // counter again.
        selector.findViewById(R.id.exclude_newline_and_space).performClick();
        selector.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("3", counter.getText().toString());

        settings(editor, R.id.font_size);
        Dialog font = ShadowDialog.getLatestDialog();
        // plus2 then ok sets the editor font to 21 sp; dividing the text size in pixels by one sp
        // in pixels gives 21 back.
        font.findViewById(R.id.plus2).performClick();
        font.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(21, Math.round(body(editor).getTextSize()
                / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, editor.getResources().getDisplayMetrics())));

        // With auto-capitalize on, the first letter of the text and the first after ". " are
        // capitalized.
        settings(editor, R.id.auto_capitalize);
        body(editor).setText("hello. world");
        assertEquals("Hello. World", body(editor).getText().toString());

        // All four settings are read back from the database, where the next editor finds them.
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        assertFalse(db.selectIsTitleVisible());
        assertTrue(db.selectCharacterCountability());
        assertEquals(21, db.selectFontSizeEdit());
        db.close();
        // A second editor opens with the stored settings: the title hidden, and the counter, still
        // leaving out spaces, shows 2 for "x y".
        EditActivity again = open(memo("t2", "x y"));
        assertEquals(View.GONE, title(again).getVisibility());
        assertEquals("2", ((TextView) again.findViewById(R.id.counter)).getText().toString());
    }

    /** Jump, start and end of the line, the line menu, current time, copy, paste, share and tags. */
    @Test
    public void cursorLineMenuAndClipboard() {
        EditActivity editor = open(memo("c", "ab\ncd\nef"));
        EditText body = body(editor);
        // In "ab\ncd\nef", index 4 lies inside "cd", whose line runs from 3 to 5.
        body.setSelection(4);
        editor.findViewById(R.id.startOfSentence).performClick();
        assertEquals(3, body.getSelectionStart());
        editor.findViewById(R.id.endOfSentence).performClick();
        assertEquals(5, body.getSelectionStart());

        // Item 10 of the jump list moves the cursor to 8, the length of the text.
        editor.findViewById(R.id.jump).performClick();
        idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        items.performItemClick(null, 10, 10);
        assertEquals(8, body.getSelectionStart());

        body.setSelection(4);
        // The line menu selects the current line; its negative button cuts it, removing the
        // newline before it too and putting "\ncd" on the clipboard.
        editor.findViewById(R.id.sentenceMenu).performClick();
        idle();
        assertEquals("cd", body.getText().subSequence(body.getSelectionStart(), body.getSelectionEnd()).toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("ab\nef", body.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("\ncd", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Copy joins the title "c", a blank line and the body.
        editor.findViewById(R.id.copy).performClick();
        assertEquals("c\n\nab\nef", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        body.setSelection(0);
        // Paste at 0 puts the whole clipboard text in front of the body.
        editor.findViewById(R.id.paste).performClick();
        assertEquals("c\n\nab\nefab\nef", body.getText().toString());

        body.setText("");
        long before = System.currentTimeMillis();
        editor.findViewById(R.id.current_time).performClick();
        String inserted = body.getText().toString();
        // The clock may pass a second between the tap and the check.
        assertTrue(inserted, inserted.equals(Time.format(editor, before))
                || inserted.equals(Time.format(editor, System.currentTimeMillis())));

        // The share intent may come wrapped in a chooser; the ACTION_SEND intent is then its
        // EXTRA_INTENT.
        editor.findViewById(R.id.share).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, (inner == null ? share : inner).getAction());

        // The tag button opens a dialog, and only its showing is checked.
        editor.findViewById(R.id.tag).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An untouched new memo is removed on leaving; a memo with text is kept. */
    @Test
    public void untouchedNewMemoIsDroppedOnLeaving() {
        // Pausing an editor on a memo titled "new" with an empty body finishes the activity and
        // deletes the component.
        int empty = memo("new", "");
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, intent(empty)).setup();
        c.pause();
        assertTrue(c.get().isFinishing());
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        assertFalse(db.existComponent(empty));
        int kept = memo("new", "");
        ActivityController<EditActivity> d = Robolectric.buildActivity(EditActivity.class, intent(kept)).setup();
        // Once the body has text, the same pause saves the memo instead of deleting it.
        body(d.get()).setText("text");
        d.pause();
        assertEquals("text", db.selectMemo(kept).getBody());
        db.close();
    }

    // --- helpers ---

    static int memo(String title, String body) {
        // Inserts under the root and returns the highest component id as the new memo's id; its
        // own myDatabase is closed before returning.
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        db.insertMemo(ROOT_ID, title, body);
        int id = db.selectMaxComponentId();
        db.close();
        return id;
    }

    static Intent intent(int id) {
        // The editor takes the memo's id from the "component_id" extra.
        return new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("component_id", id);
    }

    static EditActivity open(int id) {
        // setup() takes the activity through create, start and resume before the test touches it.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent(id)).setup().get();
        idle();
        return editor;
    }

    static EditText title(EditActivity editor) {
        return editor.findViewById(R.id.title);
    }

    static EditText body(EditActivity editor) {
        return editor.findViewById(R.id.body);
    }

    private static void save(EditActivity editor, String comment) {
        // Tap save, then answer the comment prompt with the given text.
        editor.findViewById(R.id.save).performClick();
        idle();
        enter(comment);
    }

    private static void undo(EditActivity editor) {
        editor.findViewById(R.id.undo).performClick();
    }

    private static void redo(EditActivity editor) {
        editor.findViewById(R.id.redo).performClick();
    }

    private static View historyRow(EditActivity editor, int index) {
        editor.findViewById(R.id.history).performClick();
        idle();
        // Opens the history list and returns one row; rows are newest first, so index 0 is the
        // latest save.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.histories)).getChildAt(index);
    }

    private static void settings(EditActivity editor, int itemId) {
        // Opens the settings menu and picks the item with that id.
        editor.findViewById(R.id.settings).performClick();
        pick(itemId);
    }

    /** The open panel's row of search field, replacement field, position and count. */
    private static ViewGroup words(EditActivity editor) {
        ViewGroup panel = editor.findViewById(R.id.replacementContainer);
        // The row is the first child of the panel's first child; field() and the count checks
        // index into it.
        return (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
    }

    /** The search field (0) or the replacement field (1) of the open panel. */
    private static EditText field(EditActivity editor, int index) {
        return (EditText) words(editor).getChildAt(index);
    }

    private static Button button(EditActivity editor, int labelId) {
        // Finds the panel's button by its label text, so a changed label string changes which
        // button is found.
        return HomeTestSupport.button(editor.findViewById(R.id.replacementContainer), editor.getString(labelId));
    }

    /**
     * Both fields are set before the tap, so replace-all uses exactly these words.
     */
    private static void replaceAll(EditActivity editor, String word, String replacement) {
        field(editor, 0).setText(word);
        field(editor, 1).setText(replacement);
        button(editor, R.string.replace_all).performClick();
    }
}
