/*
 * Holds the tab list of the current tab group and keeps it, the selected tab and myDatabase in
 * step, telling every registered TabObserver about each change. Opening, closing, moving and
 * switching groups first write to the database, and tabList changes only when that write reports
 * success. Selection always goes through setCurrentTabId, which stores the chosen tab for the
 * group and then sends a memo or web selection callback with the tab's index. The current group id
 * lives in TabGroupModel. tabList is only set by loadTabsInGroup, so init or selectTabGroup has to
 * run before lookups such as existMemo, toMemoTabId or getTab.
 */
package com.valvirel.watasiha.memo2020.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Pair;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.Time;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.tab.historyselector.TabHistory;
import com.valvirel.watasiha.memo2020.util.mUtil;

import java.util.ArrayList;
import java.util.List;

public class TabModel {
    private myDatabase mdb;
    private TabGroupModel tabGroupModel;
    /**
     * Tabs of the current group in display order. loadTabsInGroup replaces the whole list, and
     * every index sent to observers is a position in this list.
     */
    private List<Tab> tabList;
    private List<TabObserver> observers;
    /**
     * -1 means no tab is selected. setCurrentTabId skips everything when the id is unchanged, so
     * callers reset this to -1 when they need a selection to go through again.
     */
    private int currentTabId = -1;

    public TabModel(myDatabase mdb, TabGroupModel tabGroupModel) {
        this.mdb = mdb;
        this.tabGroupModel = tabGroupModel;
        this.observers = new ArrayList<>();
    }

    /**
     * Duplicates are ignored, so an observer gets each callback only once.
     */
    public void addObserver(TabObserver observer) {
        if (observers.contains(observer)) return;
        observers.add(observer);
    }

    public void removeObserver(TabObserver observer) {
        observers.remove(observer);
    }

    /**
     * Loads the current group's tabs, then selects the memo's tab if it is already open there;
     * otherwise it opens a new tab, which also selects it. onInit fires last, so observers see the
     * final list.
     */
    void init(int openingMemoId) {
        loadTabsInGroup(getCurrentGroupId());

        if (existMemo(getCurrentGroupId(), openingMemoId)) {
            setCurrentTabId(toMemoTabId(openingMemoId));
        } else {
            openTabForMemo(openingMemoId);
        }

        notifyInit();
    }

    /**
     * Restores the group's stored selection instead of opening a memo.
     */
    void init() {
        loadTabsInGroup(getCurrentGroupId());
        restoreSelectedTabIfTabListNotEmpty(getCurrentGroupId());
        notifyInit();
    }

    /**
     * A stored id of -1 means no selection was saved, so the first tab is picked. With an empty
     * list nothing is selected and currentTabId keeps its value.
     */
    private void restoreSelectedTabIfTabListNotEmpty(int selectedGroupId) {
        if (tabList.size() > 0) {
            int selectedTabId = mdb.selectSelectedTabId(selectedGroupId);
            setCurrentTabId(selectedTabId == -1 ? tabList.get(0).getId() : selectedTabId);
        }
    }

    private void notifyInit() {
        for (TabObserver observer : observers) {
            observer.onInit(tabList);
        }
    }

    private int getCurrentGroupId() {
        return tabGroupModel.getCurrentId();
    }

    public int getCurrentTabId() {
        return currentTabId;
    }

    /**
     * The memo id is first mapped to a tab id; a miss gives -1, which no loaded MEMO tab id
     * matched here. Only the loaded tabList is searched, and groupId is only checked for existence
     * in TabGroupModel.
     */
    boolean existMemo(int groupId, int memoId) {
        if (!tabGroupModel.exist(groupId)) return false;

        int targetId = toMemoTabId(memoId);
        for (Tab tab : tabList) {
            if (tab.getType() == Tab.Type.MEMO && tab.getId() == targetId) return true;
        }
        return false;
    }

    boolean existWeb(int groupId, int webId) {
        if (!tabGroupModel.exist(groupId)) return false;

        int targetId = toWebTabId(webId);
        for (Tab tab : tabList) {
            if (tab.getType() == Tab.Type.WEB && tab.getId() == targetId) return true;
        }
        return false;
    }

    /**
     * Returns the id of the first MEMO tab showing memo mid, or -1 if there is none; toWebTabId
     * does the same for WEB tabs.
     */
    int toMemoTabId(int mid) {
        for (Tab tab : tabList) {
            if (tab.getType() == Tab.Type.MEMO && tab.getContentId() == mid)
                return tab.getId();
        }
        return -1;
    }

    int toWebTabId(int wid) {
        for (Tab tab : tabList) {
            if (tab.getType() == Tab.Type.WEB && tab.getContentId() == wid)
                return tab.getId();
        }
        return -1;
    }

    void selectTabGroup(int groupId) {
        // Picking the current group changes nothing, the selected tab included.
        if (this.getCurrentGroupId() == groupId) return;
        boolean ok = mdb.updateSelectedTabGroup(groupId);
        // If the database update fails, the group, the tab list, the selected tab and the
        // observers all stay as they were.
        if (!ok) return;
        // Cleared so that restoring the new group's selection is not taken for the same tab.
        currentTabId = -1;
        setCurrentGroupId(groupId);
        loadTabsInGroup(groupId);
        restoreSelectedTabIfTabListNotEmpty(groupId);
        for (TabObserver observer : observers) {
            observer.onSelectTabGroup(tabList);
        }
    }

    private void setCurrentGroupId(int groupId) {
        tabGroupModel.setCurrentId(groupId);
    }

    /**
     * The id is written to the database for the current group even if it matches no loaded tab.
     * Observers are only told when the tab is found, and they get its index in tabList.
     */
    void setCurrentTabId(int tabId) {
        if (this.getCurrentTabId() == tabId) return;
        this.currentTabId = tabId;
        mdb.updateSelectedTab(this.getCurrentGroupId(), tabId);

        Tab tab = getTab(tabId);
        if (tab == null) return;

        int currentIndex = tabList.indexOf(tab);

        if (tab.getType() == Tab.Type.MEMO) {
            for (TabObserver observer : observers) {
                observer.onSelectTabForMemo(tabId, tab.getContentId(), currentIndex, tab.isLocked(), tab.getTextColor(), tab.getBgColor());
            }
        } else {
            // For a web tab, p.first is passed on as the name and p.second as the URL.
            Pair<String, String> p = mdb.selectWebByTabId(tabId);
            for (TabObserver observer : observers) {
                observer.onSelectTabForWeb(tabId, tab.getContentId(), currentIndex, p.first, p.second);
            }
        }
    }

    private Tab getTab(int tabId) {
        for (Tab tab : tabList) {
            if (tab.getId() == tabId) return tab;
        }
        return null;
    }

    /**
     * Returns true after selecting an existing tab of the given type for contentId in the current
     * group. Returns false, with nothing changed, when there is no such tab.
     */
    boolean selectTabIfExist(Tab.Type type, int contentId) {
        if(type == Tab.Type.MEMO && existMemo(getCurrentGroupId(), contentId)) {
            setCurrentTabId(toMemoTabId(contentId));
            return true;
        }
        if(type == Tab.Type.WEB && existWeb(getCurrentGroupId(), contentId)) {
            setCurrentTabId(toWebTabId(contentId));
            return true;
        }
        return false;
    }

    /**
     * Hands the new list to observers before any selection is made; currentTabId is not touched
     * here.
     */
    void loadTabsInGroup(int groupId) {
        tabList = mdb.selectTabs(groupId);
        for (TabObserver observer : observers) {
            observer.onLoadTabs(tabList);
        }
    }

    /**
     * After the database adds the tab, its id is read back as the most recently opened tab, and
     * the Tab is built from the memo's component name and colours. The tab is appended, so
     * observers get index tabList.size() - 1 (for example 3 for a fourth tab), and then it is
     * selected.
     */
    void openTabForMemo(int memoId) {
        boolean ok = mdb.openTabForMemo(this.getCurrentGroupId(), memoId);
        if (!ok) return;

        int selectedTabId = mdb.selectRecentlyOpenedTabId();
        Component component = mdb.selectComponent(memoId);
        Tab tab = new Tab(this.getCurrentGroupId(), selectedTabId, false, mdb.isLocked(memoId), Tab.Type.MEMO, memoId, component.getName(), component.getTextColor(), component.getBgColor());
        tabList.add(tab);
        for (TabObserver observer : observers) {
            observer.onOpenTabForMemo(memoId, selectedTabId, tabList.size() - 1, tab.getTextColor(), tab.getBgColor());
        }
        setCurrentTabId(selectedTabId);
    }

    /**
     * The database close happens first. If the tab id is not in tabList, that change stands but no
     * observer is told.
     */
    void closeTabForMemo(int tabId) {
        boolean ok = mdb.closeTabForMemo(tabId);
        if (!ok) return;
        Tab removed = null;
        for (Tab t : tabList) {
            if (tabId == t.getId()) {
                removed = t;
                break;
            }
        }
        if (removed == null) return;

        onCloseTab(removed, Tab.Type.MEMO);
    }

    /**
     * The tab goes right after the selected tab, or at index 0 when none is selected. For example,
     * a selected tab at index 2 puts the new tab at index 3, and every later tab shifts down one.
     */
    void openTabForWeb(int webId) {
        boolean ok = mdb.openTabForWeb(this.getCurrentGroupId(), webId);
        if (!ok) return;

        Pair<String, String> p = mdb.selectWeb(webId);
        String webName = p.first;
        String url = p.second;

        int selectedTabId = mdb.selectRecentlyOpenedTabId();
        Tab tab = new Tab(this.getCurrentGroupId(), selectedTabId, false, false, Tab.Type.WEB, webId, webName, Color.WHITE, Color.BLACK);
        Tab currentTab = getTab(getCurrentTabId());
        int index = currentTab == null ? 0 : tabList.indexOf(currentTab) + 1;
        tabList.add(index, tab);
        for (TabObserver observer : observers) {
            // 現在のtabの隣りに追加する
            observer.onOpenTabForWeb(webId, selectedTabId, index, webName, url);
        }
        setCurrentTabId(selectedTabId);
    }

    /**
     * A null or empty URL is replaced by a default one. A new web record is created and opened in
     * the current group by its newest id.
     */
    void openTabForWeb(String urlString) {
        if (urlString == null || urlString.equals("")) {
            urlString = "https://google.com";
        }
        boolean ok = mdb.createWeb("google", urlString);
        if (!ok) return;
        openTabForWeb(mdb.selectRecentlyCreatedWebId());
    }

    /**
     * groupId may differ from the current group. The database opens the tab there and then
     * TabGroupModel is notified with that id.
     */
    void openTabForWeb(int groupId, String urlString) {
        if (urlString == null || urlString.equals("")) {
            urlString = "https://google.com";
        }
        boolean ok = mdb.createWeb("google", urlString);
        if (!ok) return;

        int webId = mdb.selectRecentlyCreatedWebId();
        // Unlike the other overloads, this opens the tab in another group without touching
        // tabList; the tab shows once that group is selected.
        mdb.openTabForWeb(groupId, webId);
        tabGroupModel.notifySelected(groupId);
    }

    void closeTabForWeb(int tabId) {
        boolean ok = mdb.closeTabForWeb(tabId);
        if (!ok) return;
        Tab removed = null;
        for (Tab t : tabList) {
            if (tabId == t.getId()) {
                removed = t;
                break;
            }
        }
        if (removed == null) return;

        onCloseTab(removed, Tab.Type.WEB);
    }

    /**
     * The index is read before removal, so observers get the closed tab's old position. Observers
     * first hear about the close, then get onCloseAllTabs if the list is now empty, and only after
     * that is a neighbour selected.
     */
    private void onCloseTab(Tab removed, Tab.Type type) {
        int removedIndex = tabList.indexOf(removed);
        tabList.remove(removed);
        boolean closedCurrent;

        if (removed.getId() == this.getCurrentTabId()) {
            closedCurrent = true;
        } else {
            closedCurrent = false;
        }
        for (TabObserver observer : observers) {
            if (type == Tab.Type.MEMO) {
                observer.onCloseTabForMemo(removedIndex, closedCurrent);
            } else if (type == Tab.Type.WEB) {
                observer.onCloseTabForWeb(removedIndex, closedCurrent);
            }
        }

        if (tabList.size() == 0) {
            for (TabObserver observer : observers) {
                observer.onCloseAllTabs();
            }
        }

        // 開いているタブを閉じた場合
        if (closedCurrent) {
            // Clearing the id first stops setCurrentTabId from returning early.
            currentTabId = -1;
            selectNeighborTabIfExist(removedIndex);
        }
    }

    /**
     * Picks the tab that slid into the closed slot, or the new last tab when the closed one was
     * last. For example, closing index 2 of 3 tabs gives min(2, 1) = 1. With no tabs left the
     * index is -1, so nothing is selected and currentTabId stays -1.
     */
    private void selectNeighborTabIfExist(int index) {
        int neighborIndex = Math.min(index, tabList.size() - 1);
        if (neighborIndex < 0) return;
        setCurrentTabId(tabList.get(neighborIndex).getId());
    }

    /**
     * tabId only goes to the database. The in-memory list is reordered by the two indexes, which
     * must be positions in tabList.
     */
    void moveTab(int tabId, int fromIndex, int toIndex) {
        boolean ok = mdb.moveTab(this.getCurrentGroupId(), tabId, fromIndex, toIndex);
        if (!ok) return;
        mUtil.move(tabList, fromIndex, toIndex);
        for (TabObserver observer : observers) {
            observer.onMoveTab(fromIndex, toIndex);
        }
    }

    /**
     * After the database move, the tab leaves this group through onCloseTab. Observers get the
     * usual close callbacks, and a neighbour is selected if it was the current tab.
     */
    void moveToAnotherGroup(int tabId, int destGroupId) {
        // 同じグループ内に移動する場合は何もしない
        if (this.getCurrentGroupId() == destGroupId) return;
        Tab tab = this.getTab(tabId);

        // 別グループに移動させた場合は、そのタブは閉じる
        if (tab.getType() == Tab.Type.MEMO) {
            boolean ok = mdb.moveTabForMemoToAnotherGroup(tabId, tab.getContentId(), destGroupId);
            if (!ok) return;
            onCloseTab(tab, Tab.Type.MEMO);
            tabGroupModel.notifySelected(destGroupId);
        } else if (tab.getType() == Tab.Type.WEB) {
            boolean ok = mdb.moveTabForWebToAnotherGroup(tabId, tab.getContentId(), destGroupId);
            if (!ok) return;
            onCloseTab(tab, Tab.Type.WEB);
            tabGroupModel.notifySelected(destGroupId);
        }
    }

    /**
     * Only the in-memory Tab and the observers change; this method writes nothing to the database.
     */
    void setCurrentTabName(String name) {
        int selectedTabId = this.getCurrentTabId();
        Tab tab = getTab(selectedTabId);
        if (tab != null) {
            tab.setName(name);
            int index = tabList.indexOf(tab);
            for (TabObserver observer : observers) {
                observer.onChangeTabName(index, name);
            }

        }
    }

    /**
     * Does nothing unless the selected tab is a web tab. The database web record is updated first,
     * then the tab's shown name follows webName.
     */
    void updateUrl(String webName, String url) {
        Tab tab = getTab(getCurrentTabId());
        if (tab != null && tab.getType() == Tab.Type.WEB) {
            mdb.updateWeb(tab.getContentId(), webName, url);
            setCurrentTabName(webName);
        }
    }

    /**
     * For a memo, the dialog message lists its full name, its created and updated times and its
     * tags; for a web tab it shows the stored name and URL.
     */
    void showInfo(Context context, int tabId) {
        String msg = "";
        Tab tab = this.getTab(tabId);
        if (tab == null) return;
        int contentId = tab.getContentId();
        if (tab.getType() == Tab.Type.MEMO) {

            msg += mdb.selectComponentFullName(contentId);
            msg += "\n\n";
            Component component = mdb.selectComponent(contentId);
            msg += "created at\n";
            msg += Time.format(context, component.getCreatedTime());
            msg += "\n";
            msg += "updated at\n";
            msg += Time.format(context, component.getUpdatedTime());
            msg += "\n\n";
            msg += mdb.selectTags(contentId).toString();

        } else {
            Pair<String, String> p = mdb.selectWeb(contentId);
            msg += p.first;
            msg += "\n\n";
            msg += p.second;
        }

        new AlertDialog.Builder(context)
                .setTitle("Info")
                .setMessage(msg)
                .show();
    }

    void clearClosedHistory() {
        mdb.clearTabClosedHistory();
    }

    List<TabHistory> selectTabClosedHistory() {
        return mdb.selectTabClosedHistory();
    }

    myDatabase getMdb() {
        return mdb;
    }
}
