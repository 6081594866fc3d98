package com.valvirel.watasiha.memo2020.tab;

import java.util.List;

/**
 * The indexes in these callbacks are positions in the list last passed to onLoadTabs, counted
 * after the change has been made. removedIndex is the closed tab's position before it.
 */
public interface TabObserver {
    void onLoadTabs(List<Tab> tabList);

    void onInit(List<Tab> tabList);

    void onSelectTabGroup(List<Tab> tabList);

    void onOpenTabForMemo(int mid, int tabId, int currentIndex, int textColor, int bgColor);

    /**
     * closedCurrent is true when the removed tab was the selected one; a new selection may come
     * next through onSelectTab.
     */
    void onCloseTabForMemo(int removedIndex, boolean closedCurrent);

    void onOpenTabForWeb(int webId, int tabId, int currentIndex, String name, String url);

    void onCloseTabForWeb(int removedIndex, boolean closedCurrent);

    void onCloseAllTabs();

    void onMoveTab(int fromIndex, int toIndex);

    void onChangeTabName(int index, String name);

    void onSelectTabForMemo(int tabId, int mid, int currentIndex, boolean isLocked, int textColor, int bgColor);

    void onSelectTabForWeb(int tabId, int webId, int currentIndex, String name, String url);
}
