/*
 * Checks how the app takes in content from other apps, run under Robolectric. Each test first
 * builds an implicit intent and asserts, through the package manager, which single activity of the
 * app resolves it. It then launches that activity with the intent and reads the editor's views.
 * Shared text is checked again in the database after a pause. Viewed files are written into a
 * per-test temporary folder in Shift_JIS, UTF-8 or EUC-JP.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.Component.ROOT_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.valvirel.watasiha.memo2020.database.myDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Text shared into the app becomes a memo; a text file opened from another app is shown. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoAppTest {
    /**
     * Non-ASCII sample, so each of the three encodings yields different bytes and a wrong charset
     * guess shows up as a text mismatch.
     */
    private static final String JAPANESE =
            "これは別のアプリから開かれたテキストファイルです。文字コードを判定して正しく表示します。";

    /**
     * JUnit makes a fresh folder before each test and removes it afterwards, so files written by
     * file() do not carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** ACTION_SEND with text reaches ImplicitIntentProcessActivity, which keeps it as a new memo. */
    @Test
    public void sharedTextBecomesMemo() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        // Resolving through the manifest first makes the test fail if the filter is lost or if a
        // second activity also claims ACTION_SEND text/plain.
        assertEquals(ImplicitIntentProcessActivity.class.getName(), handler(send));

        ActivityController<ImplicitIntentProcessActivity> controller =
                Robolectric.buildActivity(ImplicitIntentProcessActivity.class, send).setup();
        // The launched activity is held as EditActivity, so the share handler is used through the
        // same editor views as the file viewer.
        EditActivity editor = controller.get();
        assertEquals("shared words", body(editor).getText().toString());
        // The database is read only after pause, so the checks below depend on the memo being
        // written by then.
        controller.pause();

        myDatabase db = new myDatabase(RuntimeEnvironment.getApplication());
        // The newest component id is taken to be the shared memo, which holds only while nothing
        // else inserts a component in this test.
        int id = db.selectMaxComponentId();
        assertEquals(ROOT_ID, db.selectComponent(id).getParentId());
        assertEquals("share", db.selectMemo(id).getTitle());
        assertEquals("shared words", db.selectMemo(id).getBody());
        db.close();
    }

    /** ACTION_VIEW of a text file reaches ViewTxtActivity, which shows it titled by its file name. */
    @Test
    public void openedTextFileIsShown() throws Exception {
        Uri file = file("note.txt", JAPANESE.getBytes(Charset.forName("Shift_JIS")));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "text/plain");
        assertEquals(ViewTxtActivity.class.getName(), handler(view));

        ActivityController<ViewTxtActivity> controller = Robolectric.buildActivity(ViewTxtActivity.class, view).setup();
        EditActivity viewer = controller.get();
        assertEquals("note", ((EditText) viewer.findViewById(R.id.title)).getText().toString());
        // The body ends with an added newline after the one line of the file.
        assertEquals(JAPANESE + "\n", body(viewer).getText().toString());
        controller.pause();
        // After pause the viewer is expected to finish itself.
        assertTrue(viewer.isFinishing());
    }

    /** The charset is detected: the same text in UTF-8 and EUC-JP (Shift_JIS above) reads the same. */
    @Test
    public void charsetIsDetected() throws Exception {
        List<String> bodies = new ArrayList<>();
        for (String charset : new String[]{"UTF-8", "EUC-JP"}) {
            // Each file is named after its charset and has a second line, so line splitting is
            // decoded too.
            Uri file = file(charset + ".txt", (JAPANESE + "\n二行目").getBytes(Charset.forName(charset)));
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "text/plain");
            bodies.add(body(Robolectric.buildActivity(ViewTxtActivity.class, view).setup().get()).getText().toString());
        }
        // Both decode to the same text, each line followed by a newline, matching the Shift_JIS
        // case above.
        for (String body : bodies) assertEquals(JAPANESE + "\n二行目\n", body);
    }

    private Uri file(String name, byte[] data) throws Exception {
        File file = new File(temp.getRoot(), name);
        Files.write(file.toPath(), data);
        return Uri.fromFile(file);
    }

    private static EditText body(EditActivity activity) {
        return activity.findViewById(R.id.body);
    }

    /** The app's activity the manifest picks for an implicit intent. */
    private static String handler(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one match is required: zero means no filter matches, two means the handler would
        // be ambiguous.
        assertEquals(1, found.size());
        return found.get(0).activityInfo.name;
    }
}
