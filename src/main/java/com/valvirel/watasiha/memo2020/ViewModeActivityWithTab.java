/*
 * Shows memos and web pages in tabs. onCreate builds the tab and tab-group models and controllers,
 * registers this activity and the tab strip as observers, prepares the shared viewer helper, and
 * initializes the controllers last. Tab callbacks then drive the screen. Selecting a memo tab
 * swaps in the memo layout and loads the memo through the helper. Selecting a web tab swaps in the
 * web layout and loads its URL. An empty tab list hides both layouts and offers choices in a
 * dialog, and closing all tabs ends the activity.
 */
package com.valvirel.watasiha.memo2020;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.tab.Tab;
import com.valvirel.watasiha.memo2020.tab.TabController;
import com.valvirel.watasiha.memo2020.tab.TabGroupController;
import com.valvirel.watasiha.memo2020.tab.TabGroupModel;
import com.valvirel.watasiha.memo2020.tab.TabModel;
import com.valvirel.watasiha.memo2020.tab.TabObserver;
import com.valvirel.watasiha.memo2020.tab.TabRecyclerView;
import com.valvirel.watasiha.memo2020.tab.groupselector.DialogTabGroupList;
import com.valvirel.watasiha.memo2020.tab.mWeb;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.util.mView;

import java.util.List;

public class ViewModeActivityWithTab extends AdActivity implements TabObserver {
    public static String TagForSearch;
    private ViewModeActivityCommon viewModeActivityCommon;
    private TextView counterView;
    private TextView titleView;
    private EditText bodyView;
    private mWeb web;
    private TabController tabController;
    private TabGroupController tabGroupController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because getDatabase below delegates to this helper.
        viewModeActivityCommon = new ViewModeActivityCommon(this, getIntent());

        TabGroupModel tabGroupModel = new TabGroupModel(getDatabase());
        TabModel tabModel = new TabModel(getDatabase(), tabGroupModel);
        tabGroupController = new TabGroupController(tabGroupModel);
        tabController = new TabController(tabModel);

        TabRecyclerView tabRecyclerView = findViewById(R.id.tabsRecyclerview);
        tabRecyclerView.init(tabGroupController, tabController);
        // Both observers are added before the controllers' init calls at the end of onCreate, so
        // the first callbacks reach them.
        tabModel.addObserver(tabRecyclerView);
        tabModel.addObserver(this);
        web = new mWeb(this, tabController, tabGroupController);

        mView.hideActionBar(this);

        counterView = findViewById(R.id.counter);
        titleView = findViewById(R.id.title);
        bodyView = findViewById(R.id.body);
        titleView.setTextIsSelectable(true);
        bodyView.setTextIsSelectable(true);
        // The body keeps a fixed light gray; load applies the memo's own font and background
        // colors only to the title.
        bodyView.setTextColor(Color.LTGRAY);
        int fontSize = viewModeActivityCommon.getFontSize();
        titleView.setTextSize(fontSize);
        bodyView.setTextSize(fontSize);
        // These run before the controllers are initialized, because selecting a memo tab loads the
        // memo, and loading the body text needs the replacement controller.
        viewModeActivityCommon.setLink(bodyView);
        viewModeActivityCommon.setListener(this, titleView, bodyView, findViewById(R.id.close), findViewById(R.id.font_size));
        viewModeActivityCommon.initReplacementController(bodyView, findViewById(R.id.search_container), findViewById(R.id.search));

        // Integer.MIN_VALUE marks a missing memoId extra, which selects the default init instead
        // of opening that memo.
        int memoId = getIntent().getIntExtra("memoId", Integer.MIN_VALUE);
        tabGroupController.init();
        if (memoId == Integer.MIN_VALUE) {
            tabController.init();
        } else {
            tabController.init(memoId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock check runs on every resume, not only at creation.
        viewModeActivityCommon.showAppUnlockDialogIfNeeded(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewModeActivityCommon.hideIfAppLockEnabled(this);
    }

    private void load(int memoId, int fontColor, int backgroundColor) {
        // The action buttons are looked up on each load and rebound to the memo being shown.
        viewModeActivityCommon.load(this, memoId, counterView, titleView, bodyView, fontColor, backgroundColor, findViewById(R.id.delete), findViewById(R.id.edit), findViewById(R.id.share));
    }

    private void clear() {
        // clear resets the title colors, empties the texts, tags and count, and drops the button
        // listeners, so delete, edit and share do nothing while no memo is shown.
        titleView.setTextColor(Color.LTGRAY);
        titleView.setBackgroundColor(Color.BLACK);
        viewModeActivityCommon.setText(titleView, "", "");
        viewModeActivityCommon.setBodyText(bodyView, "", "");
        viewModeActivityCommon.setTagsView(this, -1);
        viewModeActivityCommon.showCount(counterView, "");
        findViewById(R.id.delete).setOnClickListener(null);
        findViewById(R.id.edit).setOnClickListener(null);
        findViewById(R.id.share).setOnClickListener(null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_view_mode_with_tab;
    }

    private myDatabase getDatabase() {
        return viewModeActivityCommon.getDatabase(this);
    }

    private void showMemoLayout() {
        findViewById(R.id.memoLayout).setVisibility(View.VISIBLE);
    }

    private void showWebLayout() {
        findViewById(R.id.webLayout).setVisibility(View.VISIBLE);
    }

    private void hideMemoLayout() {
        findViewById(R.id.memoLayout).setVisibility(View.GONE);
    }

    private void hideWebLayout() {
        findViewById(R.id.webLayout).setVisibility(View.GONE);
    }

    @Override
    public void onSelectTabForMemo(int tabId, int memoId, int currentIndex, boolean isLocked, int fontColor, int backgroundColor) {
        // The web view is paused whenever a memo tab takes the screen.
        web.viewOnPause();
        hideWebLayout();
        showMemoLayout();
        if (isLocked) {
            // A locked memo first clears the previous content. Loading happens only in the
            // callback run after the password is accepted.
            clear();
            new PasswordAuthenticate(this, getDatabase(), () -> {
                load(memoId, fontColor, backgroundColor);
            }).execute();
        } else {
            load(memoId, fontColor, backgroundColor);
        }
    }

    @Override
    public void onSelectTabForWeb(int tabId, int webId, int currentIndex, String title, String url) {
        web.viewOnResume();
        hideMemoLayout();
        showWebLayout();
        // The URL loads under this tab's id after the web view is resumed and made visible.
        web.loadUrl(tabId, url);
    }

    private void showAlertIfEmpty(List<Tab> tabs) {
        // Only an empty list acts. The dialog offers three routes: pick a tab group, create a
        // memo, or open a web tab at a fixed URL.
        if (tabs.size() == 0) {
            clear();
            hideMemoLayout();
            hideWebLayout();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.No_memo_is_opened)
                    .setPositiveButton(R.string.tab_group, (dialog, which) -> {
                        new DialogTabGroupList(this, tabGroupController, tabGroup -> {
                            tabController.selectTabGroup(tabGroup.getId());
                        }).show();
                    }).setNegativeButton(R.string.create_memo, (dialog, which) -> {
                tabController.createMemo(this);
            }).setNeutralButton(R.string.open_web_browser, (dialog, which) -> {
                tabController.openTabForWeb("https://google.com");
            }).show();
        }
    }

    @Override
    public void onInit(List<Tab> tabs) {
        showAlertIfEmpty(tabs);
    }

    @Override
    public void onSelectTabGroup(List<Tab> tabs) {
        showAlertIfEmpty(tabs);
    }

    @Override
    public void onChangeTabName(int index, String name) {
        //ここでは何もしない
    }

    @Override
    public void onLoadTabs(List<Tab> tabs) {
        Log.e("test", "onLoadTab");
    }

    @Override
    public void onOpenTabForMemo(int memoId, int tabId, int currentIndex, int fontColor, int backgroundColor) {
        //表示切替はonSelectTabForMemoで行う
    }

    @Override
    public void onOpenTabForWeb(int webId, int tabId, int currentIndex, String title, String url) {
        //表示切替はonSelectTabForWebで行う
    }

    @Override
    public void onMoveTab(int from, int to) {
        //ここでは何もしない
    }

    @Override
    public void onCloseTabForMemo(int position, boolean isCurrentTab) {
        // Only closing the tab on screen clears the memo views; closing any other memo tab leaves
        // them as they are.
        if (isCurrentTab) {
            clear();
        }
    }

    @Override
    public void onCloseTabForWeb(int position, boolean isCurrentTab) {
        // Pauses the web view whichever web tab is closed.
        web.viewOnPause();
    }

    @Override
    public void onCloseAllTabs() {
        finish();
    }
}
