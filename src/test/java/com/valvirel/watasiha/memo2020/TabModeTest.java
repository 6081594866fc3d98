package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.tab.EditActivityWithTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * With tab mode on, a memo opened from Home lands in a tab of ViewModeActivityWithTab;
 * then the rules of TabModel that switching tabs rests on, driven through the tab bar.
 */
@RunWith(RobolectricTestRunner.class)
public class TabModeTest {
    /**
     * A new database handle for each test, closed in tearDown.
     */
    private myDatabase db;

    @Before
    public void setUp() {
        db = new myDatabase(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
    }

    private int memo(String title) {
        db.insertMemo(Component.ROOT_ID, title, "body of " + title);
        // Relies on the memo just inserted having the highest component id.
        return db.selectMaxComponentId();
    }

    private ViewModeActivityWithTab open(int memoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewModeActivityWithTab.class);
        intent.putExtra("memoId", memoId);
        return Robolectric.buildActivity(ViewModeActivityWithTab.class, intent).setup().get();
    }

    private static String shownTitle(ViewModeActivityWithTab activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private static RecyclerView tabBar(ViewModeActivityWithTab activity) {
        RecyclerView bar = activity.findViewById(R.id.rv);
        // A RecyclerView binds rows only once laid out; without a fixed 2000 by 200 px layout
        // findViewHolderForAdapterPosition returns null.
        bar.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 2000, 200);
        return bar;
    }

    private static void clickTab(ViewModeActivityWithTab activity, int index, int viewId) {
        tabBar(activity).findViewHolderForAdapterPosition(index).itemView.findViewById(viewId).performClick();
        idle();
    }

    /** Picks an item of the tab bar's menu and returns the dialog it opens. */
    private static Dialog menu(ViewModeActivityWithTab activity, int itemId) {
        activity.findViewById(R.id.tab_general_menu).performClick();
        pick(itemId);
        return ShadowDialog.getLatestDialog();
    }

    private static void clickRow(Dialog dialog, int index) {
        RecyclerView items = dialog.findViewById(R.id.items);
        // Both specs 0 mean UNSPECIFIED, so the list measures to its content before the 1000 by
        // 1000 layout binds the rows.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.textView).performClick();
        idle();
    }

    @Test
    public void memoOpenedFromHomeLandsInATab() {
        MainActivity main = start();
        main.findViewById(R.id.navigation_settings).performClick();
        idle();
        main.findViewById(R.id.enableTabMode).performClick();
        main.findViewById(R.id.navigation_home).performClick();
        idle();

        // Home's create button makes a memo and opens the tab-mode editor on it.
        main.findViewById(R.id.create_memo).performClick();
        idle();
        int memoId = db.selectMaxComponentId();
        // A default of -1 makes a missing extra fail here instead of matching an id.
        assertEquals(memoId, started(main, EditActivityWithTab.class).getIntExtra("component_id", -1));

        tap(main, Component.DEFAULT_MEMO_NAME);
        Intent view = started(main, ViewModeActivityWithTab.class);

        ViewModeActivityWithTab tabs = Robolectric.buildActivity(ViewModeActivityWithTab.class, view).setup().get();
        assertEquals(1, tabBar(tabs).getAdapter().getItemCount());
        // The single tab of the selected group holds the memo that was tapped.
        assertEquals(memoId, db.selectTabs(db.selectSelectedTabGroupId()).get(0).getContentId());
        assertEquals(Component.DEFAULT_MEMO_NAME, shownTitle(tabs));
    }

    @Test
    public void closingTheCurrentTabSelectsTheTabInItsPlace() {
        int a = memo("a"), b = memo("b"), c = memo("c"), d = memo("d");
        // Group 1 is the Default group, the first row of the group list below.
        for (int id : new int[]{a, b, c, d}) db.openTabForMemo(1, id);
        ViewModeActivityWithTab activity = open(b);
        assertEquals("b", shownTitle(activity));

        // [a, b*, c, d]: the closed current tab's place goes to its right neighbour.
        clickTab(activity, 1, R.id.tab_close);
        assertEquals("c", shownTitle(activity));
        // Closing another tab leaves the selection alone.
        clickTab(activity, 0, R.id.tab_close);
        assertEquals("c", shownTitle(activity));
        // [c, d*]: closing the last tab selects the new last one.
        clickTab(activity, 1, R.id.tab_name);
        assertEquals("d", shownTitle(activity));
        clickTab(activity, 1, R.id.tab_close);
        assertEquals("c", shownTitle(activity));
        // The stored selection follows the screen: the first remaining tab is the selected one.
        assertEquals(db.selectTabs(1).get(0).getId(), db.selectSelectedTabId(1));
        // No tab left: the screen closes.
        clickTab(activity, 0, R.id.tab_close);
        assertEquals(0, db.selectTabs(1).size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedTabsGoToTheHistoryAndReopenFromIt() {
        int a = memo("a"), b = memo("b");
        db.openTabForMemo(1, a);
        db.openTabForMemo(1, b);
        ViewModeActivityWithTab activity = open(a);

        clickTab(activity, 1, R.id.tab_close);
        // A closed tab is recorded with the memo it showed.
        assertEquals(b, db.selectTabClosedHistory().get(0).getContentId());

        // Picking the entry reopens the memo in a new, selected tab.
        clickRow(menu(activity, R.id.menu_closed_tab_history), 0);
        assertEquals(2, tabBar(activity).getAdapter().getItemCount());
        assertEquals("b", shownTitle(activity));
        // Picking it again while its tab is open only selects that tab.
        clickTab(activity, 0, R.id.tab_name);
        clickRow(menu(activity, R.id.menu_closed_tab_history), 0);
        // Still two tabs: an open memo is not given a second tab.
        assertEquals(2, db.selectTabs(1).size());
        assertEquals("b", shownTitle(activity));

        menu(activity, R.id.menu_closed_tab_history).findViewById(R.id.clear).performClick();
        assertEquals(0, db.selectTabClosedHistory().size());
    }

    @Test
    public void selectingAGroupLoadsItsTabs() {
        int a = memo("a"), b = memo("b"), c = memo("c");
        db.openTabForMemo(1, a);
        db.openTabForMemo(1, c);
        db.createTabGroup("Work");
        // The new group's id is read back before tabs are opened in it.
        int work = db.selectRecentlyCreatedTabGroupId();
        db.openTabForMemo(work, b);
        ViewModeActivityWithTab activity = open(a);

        // The list is in position order: Default, Work.
        clickRow(menu(activity, R.id.menu_tab_group_list), 1);
        assertEquals(work, db.selectSelectedTabGroupId());
        assertEquals(1, tabBar(activity).getAdapter().getItemCount());
        assertEquals("b", shownTitle(activity));

        clickRow(menu(activity, R.id.menu_tab_group_list), 0);
        assertEquals(1, db.selectSelectedTabGroupId());
        assertEquals("a", shownTitle(activity));

        // Picking the group that is already current keeps its tab current: closing it shows the next.
        clickRow(menu(activity, R.id.menu_tab_group_list), 0);
        clickTab(activity, 0, R.id.tab_close);
        assertEquals("c", shownTitle(activity));
    }
}
