/*
 * Drives the memo viewer under Robolectric: each test seeds one tagged memo titled Trip, opens it
 * by tapping it on Home or by a direct intent, and checks what the viewer shows and does. When the
 * viewer was started from Home, its result goes back to MainActivity through answer, and the
 * delete and tag-search checks are made only after that. Helpers such as start, tap, idle,
 * started, button and seedDb come from HomeTestSupport.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.Component.ROOT_ID;
import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.database.myDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** A memo opened from Home in the read-only viewer, then what the viewer offers. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * One body covers several checks: it has a link for the URL span, and the word in two cases
     * for case-insensitive search, lowercase at index 24 and capitalised at 29; its length, 33, is
     * what the counter must show.
     */
    private static final String BODY = "see https://example.com now, Now!";

    /** Tapping a memo shows it read-only with its link; delete sends it to the trash. */
    @Test
    public void viewAndDeleteFromHome() {
        int id = seed();
        MainActivity main = start();
        tap(main, "Trip");
        // Tapping the memo on Home starts the viewer for a result, so the request intent is kept
        // to build the viewer and later to return its result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ViewModeActivity viewer = Robolectric.buildActivity(ViewModeActivity.class, request).setup().get();

        assertEquals("Trip", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        EditText body = viewer.findViewById(R.id.body);
        assertEquals(BODY, body.getText().toString());
        // No key listener means the body cannot be typed into, which is how read-only is checked.
        assertNull(body.getKeyListener());
        // The bare address in the body must come back as a URLSpan carrying it unchanged.
        URLSpan[] links = body.getText().getSpans(0, body.length(), URLSpan.class);
        assertEquals("https://example.com", links[0].getURL());
        assertEquals(String.valueOf(BODY.length()), ((TextView) viewer.findViewById(R.id.counter)).getText().toString());

        // Delete finishes the viewer; the trash check waits until answer has handed the result to
        // MainActivity.
        viewer.findViewById(R.id.delete).performClick();
        assertTrue(viewer.isFinishing());
        answer(main, request, viewer);
        assertTrue(main.getDatabase().isTrash(id));
    }

    /** A tag button searches by that tag on the search tab; edit opens the editor at the cursor. */
    @Test
    public void tagSearchesAndEditOpensEditor() {
        int id = seed();
        MainActivity main = start();
        tap(main, "Trip");
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ViewModeActivity viewer = Robolectric.buildActivity(ViewModeActivity.class, request).setup().get();
        ViewGroup tags = viewer.findViewById(R.id.tags_container);
        assertEquals("travel", ((Button) tags.getChildAt(0)).getText().toString());
        // After the tag click and answer, MainActivity must be on the search tab with exactly one
        // hit, the seeded memo.
        tags.getChildAt(0).performClick();
        answer(main, request, viewer);
        assertEquals(R.id.navigation_search,
                Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        RecyclerView results = main.findViewById(R.id.components);
        assertEquals(1, results.getAdapter().getItemCount());

        // The first viewer has finished, so a new one is built from the same request to test
        // editing.
        viewer = Robolectric.buildActivity(ViewModeActivity.class, request).setup().get();
        ((EditText) viewer.findViewById(R.id.body)).setSelection(4);
        // Edit finishes the viewer, starts EditActivity with the memo id as component_id, and
        // stores the selection start, 4, as the memo's cursor position.
        viewer.findViewById(R.id.edit).performClick();
        assertTrue(viewer.isFinishing());
        Intent edit = started(viewer, EditActivity.class);
        assertEquals(id, edit.getIntExtra("component_id", -1));
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        assertEquals(4, db.selectMemo(id).getCursorPosition());
        db.close();
    }

    /** Font size is kept; search steps through matches ignoring case; search words arrive highlighted; share. */
    @Test
    public void fontSizeSearchAndShare() {
        int id = seed();
        // With bodyFilter set, the viewer highlights every match of the filter and puts the cursor
        // on the first one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewModeActivity.class)
                .putExtra("memoId", id).putExtra("bodyFilter", "now");
        ViewModeActivity viewer = Robolectric.buildActivity(ViewModeActivity.class, intent).setup().get();
        idle();
        EditText body = viewer.findViewById(R.id.body);
        Spanned shown = body.getText();
        // Two highlights, for now at 24 and Now at 29, show the filter matching regardless of
        // case.
        assertEquals(2, shown.getSpans(0, shown.length(), BackgroundColorSpan.class).length);
        assertEquals(BODY.indexOf("now"), body.getSelectionStart());

        viewer.findViewById(R.id.font_size).performClick();
        Dialog font = ShadowDialog.getLatestDialog();
        // One press of plus and OK gives 17; the text sizes are in pixels, so they are divided by
        // one sp in pixels and rounded before comparing.
        font.findViewById(R.id.plus).performClick();
        font.findViewById(R.id.ok).performClick();
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, viewer.getResources().getDisplayMetrics());
        assertEquals(17, Math.round(body.getTextSize() / sp));
        assertEquals(17, Math.round(((TextView) viewer.findViewById(R.id.title)).getTextSize() / sp));
        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        assertEquals(17, db.selectFontSizeEdit());
        db.close();

        viewer.findViewById(R.id.search).performClick();
        idle();
        // Search first raises an alert; its negative button is pressed, and the panel is then
        // expected with one word field showing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ViewGroup panel = viewer.findViewById(R.id.search_container);
        // The word fields sit two levels down in the panel; the second one is hidden.
        ViewGroup words = (ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
        assertEquals(View.GONE, words.getChildAt(1).getVisibility());
        ((EditText) words.getChildAt(0)).setText("NOW");
        body.setSelection(0);
        Button next = button(panel, viewer.getString(R.string.next));
        next.performClick();
        assertEquals(BODY.indexOf("now"), body.getSelectionStart());
        next.performClick();
        assertEquals(BODY.indexOf("Now"), body.getSelectionStart());

        // A body that starts with the word: the steps land on each match's start.
        db = new myDatabase(RuntimeEnvironment.getApplication());
        // A second memo, now and now, has matches at 0 and 8; the reused intent keeps bodyFilter,
        // and only the memo id changes.
        db.insertMemo(ROOT_ID, "Start", "now and now");
        intent.putExtra("memoId", db.selectMaxComponentId());
        db.close();
        ViewModeActivity second = Robolectric.buildActivity(ViewModeActivity.class, intent).setup().get();
        idle();
        EditText secondBody = second.findViewById(R.id.body);
        // A match at the very start leaves the cursor at 0, and next must move on to 8 rather than
        // stay on the first match.
        assertEquals(0, secondBody.getSelectionStart());
        button(second.findViewById(R.id.search_container), second.getString(R.string.next)).performClick();
        assertEquals(8, secondBody.getSelectionStart());

        // Share starts a chooser wrapping an ACTION_SEND intent whose text is the title, a newline
        // and the body.
        viewer.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Trip\n" + BODY, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Seeds through seedDb, inserts Trip under the root, takes the highest component id as its id
     * since it was inserted last, and tags it travel.
     */
    private static int seed() {
        myDatabase db = seedDb();
        db.insertMemo(ROOT_ID, "Trip", BODY);
        int id = db.selectMaxComponentId();
        db.createTag("travel");
        db.updateTags(id, Collections.singleton("travel"));
        return id;
    }

    /** Hands the viewer's result back to MainActivity as the result API would. */
    private static void answer(MainActivity main, Intent request, Activity viewer) {
        // Idling lets MainActivity finish handling the result before the test checks it.
        shadowOf(main).receiveResult(request, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        idle();
    }
}
