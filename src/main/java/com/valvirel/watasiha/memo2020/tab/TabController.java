package com.valvirel.watasiha.memo2020.tab;

import android.app.Activity;
import android.content.Context;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.tab.historyselector.TabHistory;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.MemoProcessorFactory;

import java.util.List;

/**
 * What the tab screen, the tab bar and the history dialog ask of TabModel.
 */
public class TabController {
    private final TabModel tabModel;

    public TabController(TabModel tabModel) {
        this.tabModel = tabModel;
    }

    public void init() {
        tabModel.init();
    }

    public void init(int memoId) {
        tabModel.init(memoId);
    }

    public void selectTabGroup(int groupId) {
        tabModel.selectTabGroup(groupId);
    }

    /**
     * Creates a memo in the root folder, opens it in a tab and starts editing it. As with the
     * view screen's edit button, the screen closes first, so it never shows the memo unedited.
     */
    public void createMemo(Context context) {
        myDatabase mdb = tabModel.getMdb();
        // If the insert fails, no tab is opened and no message is shown.
        if (!mdb.insertComponent(Component.Type.MEMO, Component.ROOT_ID, Component.DEFAULT_MEMO_NAME)) return;
        // The new memo is taken to be the component with the highest id, read right after the
        // insert.
        int memoId = mdb.selectMaxComponentId();
        tabModel.openTabForMemo(memoId);
        // finish() only marks the screen to close, so the edit screen below still starts. A
        // non-Activity context closes nothing.
        if (context instanceof Activity) ((Activity) context).finish();
        MemoProcessorFactory.getInstance().getEditMode(context).showContent(null, memoId);
    }

    public void openTabForMemo(int memoId) {
        tabModel.openTabForMemo(memoId);
    }

    public void openTabForWeb(String url) {
        tabModel.openTabForWeb(url);
    }

    public void openTabForWeb(int webId) {
        tabModel.openTabForWeb(webId);
    }

    public boolean selectTabIfExist(Tab.Type type, int contentId) {
        return tabModel.selectTabIfExist(type, contentId);
    }

    /**
     * Selecting a tab only sets the model's current tab id.
     */
    void selectTab(int tabId) {
        tabModel.setCurrentTabId(tabId);
    }

    void closeTabForMemo(int tabId) {
        tabModel.closeTabForMemo(tabId);
    }

    void closeTabForWeb(int tabId) {
        tabModel.closeTabForWeb(tabId);
    }

    /**
     * fromIndex and toIndex are positions in the tab bar's list; tabId names the tab being moved.
     */
    void moveTab(int tabId, int fromIndex, int toIndex) {
        tabModel.moveTab(tabId, fromIndex, toIndex);
    }

    /**
     * Stores the page shown in the current web tab and renames the tab after it.
     */
    void updateUrl(String title, String url) {
        tabModel.updateUrl(title, url);
    }

    public void clearClosedHistory() {
        tabModel.clearClosedHistory();
    }

    public List<TabHistory> selectTabClosedHistory() {
        return tabModel.selectTabClosedHistory();
    }

    myDatabase getMdb() {
        return tabModel.getMdb();
    }
}
