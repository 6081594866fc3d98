/*
 * Wires a RecyclerView for the history list by attaching a HistoryAdapter over the given entries
 * and a LinearLayoutManager. The object keeps no reference to the view or the list after
 * construction.
 */
package com.valvirel.watasiha.memo2020.tab.historyselector;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class HistoryRecyclerView {

  HistoryRecyclerView(
      RecyclerView recyclerView,
      List<TabHistory> tabHistoryList,
      HistoryController historyController) {

    recyclerView.setAdapter(new HistoryAdapter(tabHistoryList, historyController));
    setLayoutManager(recyclerView);
  }

  public void setLayoutManager(RecyclerView recyclerView) {
    // A LinearLayoutManager built from a context alone lays items out vertically.
    LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
    recyclerView.setLayoutManager(layoutManager);
  }

}
