/*
 * Tests search in two ways: through the search tab's UI (conditions dialog, sort picker, result
 * rows) and straight through MainModel.select fed from a SearchConditions. setUp starts a fresh
 * MainActivity for each test and keeps its model and database, so rows written through db are what
 * the screen and the query see. Further tests cover keeping found words across a schema upgrade,
 * result paths under a folder whose name holds regex characters, and a search screen whose view is
 * torn down and rebuilt.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.ui.dialog.SearchConditionsDialog;
import com.valvirel.watasiha.memo2020.ui.search.SearchConditions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Search from the search tab through the conditions dialog, and the rules of the search
 * query that the dialog's conditions feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set anew by setUp before each test; db is the model's own database rather than a separate
     * helper on the same file.
     */
    private MainActivity activity;
    private MainModel model;
    private myDatabase db;

    @Before
    public void setUp() {
        activity = start();
        model = activity.getMainModel();
        db = model.getDatabase();
    }

    /**
     * The new memo's id is read back as the largest component id, which holds only if insertMemo
     * gives the newest row the largest id.
     */
    private int memo(int parentId, String title, String body) {
        db.insertMemo(parentId, title, body);
        return db.selectMaxComponentId();
    }

    /** Runs the search as ComponentForSearchController.select() does and returns the names. */
    private List<String> search(SearchConditions c) {
        // Searches from the model's current address, limit 30 and offset 0, so every test case
        // here fits in one block.
        List<String> names = new ArrayList<>();
        for (Component component : model.select(c.isSearchInsideSubFolder(), c.isSearchInsideTrash(),
                c.isColorFilterOn(), c.isCaseInsensitive(), c.getColorFilter(), model.getCurrentAddressId(),
                c.getTitleFilter(), c.isTitleAnd(), c.getBodyFilter(), c.isBodyAnd(),
                c.getTags(), c.isTagAnd(), c.getTimeType(), c.getStartTime(), c.getEndTime(), 30, 0)) {
            names.add(component.getName());
        }
        // Sorting drops the query's own order, so assertions compare which names came back, not
        // their order.
        Collections.sort(names);
        return names;
    }

    /** Results sort by time only: ordering by hand is not offered. */
    @Test
    public void searchFromTheSearchTab() {
        // nextMillis makes "apple tart" created strictly later than "Apple pie", so the
        // created-time descending sort below has one definite order; Banana never matches "apple".
        memo(0, "Apple pie", "sweet");
        nextMillis();
        memo(0, "apple tart", "sweet");
        memo(0, "Banana", "yellow");
        activity.findViewById(R.id.navigation_search).performClick();
        idle();

        activity.findViewById(R.id.setConditions).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.titleFilter).findViewById(R.id.editText);
        title.setText("apple");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(Arrays.asList("Apple pie", "apple tart"), shown(activity));

        activity.findViewById(R.id.sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        RadioGroup columns = sort.findViewById(R.id.order_by_column);
        // The USER column's button is hidden. CREATED_TIME and DESC are clicked by ordinal as
        // child indexes, so each radio group's children must follow its enum's order.
        assertEquals(View.GONE, columns.getChildAt(OrderByPicker.Column.USER.ordinal()).getVisibility());
        columns.getChildAt(OrderByPicker.Column.CREATED_TIME.ordinal()).performClick();
        ((RadioGroup) sort.findViewById(R.id.order_by_order)).getChildAt(OrderByPicker.Order.DESC.ordinal()).performClick();
        sort.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(Arrays.asList("apple tart", "Apple pie"), shown(activity));

        // The word searched in titles, then in bodies, is offered in both lists.
        activity.findViewById(R.id.setConditions).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.bodyFilter).findViewById(R.id.editText)).setText("apple");
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(Arrays.asList("apple"), db.selectAllFoundWordForTitle());
        assertEquals(Arrays.asList("apple"), db.selectAllFoundWordForBody());
    }

    /** A database from before the words were kept apart by type keeps its words on the upgrade. */
    @Test
    public void foundWordsAfterAnUpgrade() {
        // Rebuilds foundWords in the old shape, with word unique across both types and type
        // limited to 'title' or 'memo', and marks the file as version 2 for the next open.
        SQLiteDatabase old = db.getWritableDatabase();
        old.execSQL("drop table foundWords");
        old.execSQL("create table foundWords(type text, word text unique not null, update_time integer,"
                + " check(type in ('title','memo')))");
        db.insertFoundWordTitle("pear");
        old.setVersion(2);
        db.close();
        // After reopening, "pear" can also be saved as a body word, which the old unique word
        // column would have refused, and the title copy is still there.
        myDatabase upgraded = new myDatabase(activity);
        upgraded.insertFoundWordBody("pear");
        assertEquals(Arrays.asList("pear"), upgraded.selectAllFoundWordForTitle());
        assertEquals(Arrays.asList("pear"), upgraded.selectAllFoundWordForBody());
        upgraded.close();
    }

    /** Inside a folder whose name has regex characters, a result's path starts from that folder. */
    @Test
    public void resultPathInsideAFolderWithSymbols() {
        // The name holds '+' and '(' which are regex metacharacters; sub goes inside it and inner
        // inside sub, since the max id after the insert is sub's.
        model.createComponent(Component.Type.FOLDER, "C++ (draft");
        int folder = db.selectMaxComponentId();
        db.insertComponent(Component.Type.FOLDER, folder, "sub");
        memo(db.selectMaxComponentId(), "inner", "");
        activity.findViewById(R.id.navigation_search).performClick();
        idle();
        // Tapping the folder among the results moves the address bar to it, and inner's path is
        // then shown from that folder down: "/sub/".
        tap(activity, "C++ (draft");
        assertEquals(folder, activity.getAddressBar().getCurrentId());
        assertEquals("/sub/", ((TextView) row(activity, "inner").findViewById(R.id.path)).getText().toString());
    }

    /** When the screen's view is made again (as on coming back through the back stack), it works on the new one. */
    @Test
    public void resultsShowAfterTheViewIsMadeAgain() {
        memo(0, "kept", "");
        activity.findViewById(R.id.navigation_search).performClick();
        idle();
        // The search screen is the nav host's primary navigation fragment; detaching then
        // attaching with commitNow tears down and rebuilds its view at once.
        FragmentManager fragments = activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        Fragment search = fragments.getPrimaryNavigationFragment();
        fragments.beginTransaction().detach(search).commitNow();
        fragments.beginTransaction().attach(search).commitNow();
        idle();
        assertEquals(Arrays.asList("kept"), shown(activity));
        check(activity, "kept");
        // Checking a row on the rebuilt view must still bring up the multi-choice command bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.multichoicecommands).getVisibility());
    }

    @Test
    public void wordsAndOr() {
        memo(0, "red apple", "sweet juicy");
        memo(0, "red cherry", "sour");
        memo(0, "green apple", "sour juicy");
        SearchConditions c = new SearchConditions();
        c.setTitle("red apple");
        assertEquals(Arrays.asList("red apple"), search(c));
        // With AND a title needs both "red" and "apple", so only "red apple". With OR either word
        // is enough, so all three match. Bodies work alike: "sour juicy" under AND matches only
        // green apple, and under OR each body has one of the words.
        c.setTitleAnd(false);
        assertEquals(Arrays.asList("green apple", "red apple", "red cherry"), search(c));

        c.setTitle("");
        c.setBody("sour juicy");
        assertEquals(Arrays.asList("green apple"), search(c));
        c.setBodyAnd(false);
        assertEquals(Arrays.asList("green apple", "red apple", "red cherry"), search(c));
    }

    @Test
    public void caseInsensitiveFlag() {
        memo(0, "Apple", "Pie");
        SearchConditions c = new SearchConditions();
        c.setTitle("aPPLE");
        // Matching ignores case by default, so "aPPLE" finds "Apple". Once set case-sensitive,
        // "aPPLE" and "pie" miss, and only the exact "Pie" finds the memo.
        assertEquals(Arrays.asList("Apple"), search(c));
        c.setCaseInsensitive(false);
        assertEquals(Collections.emptyList(), search(c));
        c.setTitle("");
        c.setBody("pie");
        assertEquals(Collections.emptyList(), search(c));
        c.setBody("Pie");
        assertEquals(Arrays.asList("Apple"), search(c));
    }

    @Test
    public void trashAndSubFolderScope() {
        model.createComponent(Component.Type.FOLDER, "folder");
        int folder = db.selectMaxComponentId();
        memo(folder, "deep", "");
        memo(0, "top", "");
        int thrown = memo(0, "thrown", "");
        // thrown goes to the trash, so it is outside every search started from the root.
        db.tossInTheTrash(Collections.singletonList(db.selectComponent(thrown)));

        SearchConditions c = new SearchConditions();
        // With no filters the search returns everything below the current folder, sub-folders
        // included: the folder itself, deep inside it, and top. Turning sub-folders off leaves
        // only the root's direct children.
        assertEquals(Arrays.asList("deep", "folder", "top"), search(c));
        c.setSubFolder(false);
        assertEquals(Arrays.asList("folder", "top"), search(c));

        // Searching the trash starts from the trash folder, as onTrashCheckedChanged sets it.
        c.setTrash(true);
        model.setAddress(Component.TRASH_BOX_ID);
        assertEquals(Arrays.asList("thrown"), search(c));
    }

    @Test
    public void tagCondition() {
        // With AND a memo needs every chosen tag, so only both. With OR any one tag is enough, so
        // onlyRed joins; none never matches.
        int both = memo(0, "both", "");
        int onlyRed = memo(0, "onlyRed", "");
        memo(0, "none", "");
        db.createTag("red");
        db.createTag("blue");
        db.updateTags(both, new HashSet<>(Arrays.asList("red", "blue")));
        db.updateTags(onlyRed, new HashSet<>(Arrays.asList("red")));

        SearchConditions c = new SearchConditions();
        c.setTags(new HashSet<>(Arrays.asList("red", "blue")));
        assertEquals(Arrays.asList("both"), search(c));
        c.setTagAnd(false);
        assertEquals(Arrays.asList("both", "onlyRed"), search(c));
        // Names that no tag has select nothing.
        assertEquals(Collections.emptyList(), db.selectComponentIdsFromTagNames(Arrays.asList("green")));
    }

    @Test
    public void timeRange() {
        // Read before the insert, so the memo's stamp is at least this value and a start of before
        // includes it.
        long before = System.currentTimeMillis();
        memo(0, "memo", "");
        SearchConditions c = new SearchConditions();
        c.setTitle("memo");
        c.setStartTime(before);
        assertEquals(Arrays.asList("memo"), search(c));
        // An end of before - 1 lies before the memo's stamp, so nothing matches, under the default
        // time type and then under CREATED_TIME. Raising the end to Long.MAX_VALUE brings the memo
        // back.
        c.setEndTime(before - 1);
        assertEquals(Collections.emptyList(), search(c));
        c.setTimeType(SearchConditionsDialog.TimeType.CREATED_TIME);
        assertEquals(Collections.emptyList(), search(c));
        c.setEndTime(Long.MAX_VALUE);
        assertEquals(Arrays.asList("memo"), search(c));
    }
}
