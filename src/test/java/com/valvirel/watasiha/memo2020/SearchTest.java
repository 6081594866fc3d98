package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.HomeJobsSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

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
 * Job 10: search from the search tab through the conditions dialog, and the rules of the search
 * query that the dialog's conditions feed.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    private MainModel model;
    private myDatabase db;

    @Before
    public void setUp() {
        activity = start();
        model = activity.getMainModel();
        db = model.getDatabase();
    }

    private int memo(int parentId, String title, String body) {
        db.insertMemo(parentId, title, body);
        return db.selectMaxComponentId();
    }

    /** Runs the search as ComponentForSearchController.select() does and returns the names. */
    private List<String> search(SearchConditions c) {
        List<String> names = new ArrayList<>();
        for (Component component : model.select(c.isSearchInsideSubFolder(), c.isSearchInsideTrash(),
                c.isColorFilterOn(), c.isCaseInsensitive(), c.getColorFilter(), model.getCurrentAddressId(),
                c.getTitleFilter(), c.isTitleAnd(), c.getBodyFilter(), c.isBodyAnd(),
                c.getTags(), c.isTagAnd(), c.getTimeType(), c.getStartTime(), c.getEndTime(), 30, 0)) {
            names.add(component.getName());
        }
        Collections.sort(names);
        return names;
    }

    /** Results sort by time only: ordering by hand is not offered. */
    @Test
    public void searchFromTheSearchTab() {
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
        assertEquals(View.GONE, columns.getChildAt(OrderByPicker.Column.USER.ordinal()).getVisibility());
        columns.getChildAt(OrderByPicker.Column.CREATED_TIME.ordinal()).performClick();
        ((RadioGroup) sort.findViewById(R.id.order_by_order)).getChildAt(OrderByPicker.Order.DESC.ordinal()).performClick();
        sort.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(Arrays.asList("apple tart", "Apple pie"), shown(activity));
    }

    @Test
    public void wordsAndOr() {
        memo(0, "red apple", "sweet juicy");
        memo(0, "red cherry", "sour");
        memo(0, "green apple", "sour juicy");
        SearchConditions c = new SearchConditions();
        c.setTitle("red apple");
        assertEquals(Arrays.asList("red apple"), search(c));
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
        db.tossInTheTrash(Collections.singletonList(db.selectComponent(thrown)));

        SearchConditions c = new SearchConditions();
        assertEquals(Arrays.asList("deep", "folder", "top"), search(c));
        c.setSubFolder(false);
        assertEquals(Arrays.asList("folder", "top"), search(c));

        // Searching the trash starts from the trash folder, as onTrashCheckedChanged sets it.
        c.setTrash(true);
        model.setAddress(1);
        assertEquals(Arrays.asList("thrown"), search(c));
    }

    @Test
    public void tagCondition() {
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
    }

    @Test
    public void timeRange() {
        long before = System.currentTimeMillis();
        memo(0, "memo", "");
        SearchConditions c = new SearchConditions();
        c.setTitle("memo");
        c.setStartTime(before);
        assertEquals(Arrays.asList("memo"), search(c));
        c.setEndTime(before - 1);
        assertEquals(Collections.emptyList(), search(c));
        c.setTimeType(SearchConditionsDialog.TimeType.CREATED_TIME);
        assertEquals(Collections.emptyList(), search(c));
        c.setEndTime(Long.MAX_VALUE);
        assertEquals(Arrays.asList("memo"), search(c));
    }
}
