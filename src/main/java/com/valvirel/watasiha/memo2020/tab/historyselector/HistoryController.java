/*
 * Turns a picked history entry into tab actions. It first tries to focus an open tab with the same
 * type and content id; if there is none, it opens a memo or web tab, then notifies the listener.
 * clear empties the closed history and notifies too.
 */
package com.valvirel.watasiha.memo2020.tab.historyselector;

import com.valvirel.watasiha.memo2020.tab.Tab;
import com.valvirel.watasiha.memo2020.tab.TabController;

class HistoryController {

  interface Listener {
    void onSelect();
    void onClear();
  }

  private final TabController tabController;
  private final Listener listener;

  HistoryController(TabController tabController, Listener listener) {
    this.tabController = tabController;
    this.listener = listener;
  }

  void onClick(TabHistory tabHistory) {
    if (!selectIfExist(tabHistory)) {
      open(tabHistory);
    }

    // The listener may be null; the tab action still runs and only the notification is skipped.
    if (listener != null) {
      listener.onSelect();
    }
  }

  private boolean selectIfExist(TabHistory tabHistory) {
    return tabController.selectTabIfExist(tabHistory.getType(), tabHistory.getContentId());
  }

  private void open(TabHistory tabHistory) {
    if (tabHistory.getType() == Tab.Type.MEMO) {
      tabController.openTabForMemo(tabHistory.getContentId());
    } else {
      tabController.openTabForWeb(tabHistory.getContentId());
    }
  }

  void clear() {
    tabController.clearClosedHistory();
    if (listener != null) {
      listener.onClear();
    }
  }

}
