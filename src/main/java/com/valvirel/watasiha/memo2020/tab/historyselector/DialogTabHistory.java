/*
 * Builds and shows a full-width dialog of closed tab history. The constructor inflates the layout
 * and creates a HistoryController whose listener dismisses the dialog after an entry is picked or
 * the history is cleared. It then finds the list view, hooks up the close and clear buttons, and
 * fills the list from the TabController's closed-history query. findViews must run before the list
 * is filled, because items is null until then.
 */
package com.valvirel.watasiha.memo2020.tab.historyselector;

import android.app.Dialog;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.tab.TabController;
import com.valvirel.watasiha.memo2020.util.mView;

public class DialogTabHistory {

  private RecyclerView items;
  private final Dialog dialog;
  private final HistoryController historyController;

  public DialogTabHistory(Context context, TabController tabController) {
    dialog = new Dialog(context);
    dialog.setContentView(R.layout.dialog_tab_history);
    // Both callbacks dismiss the dialog, so picking an entry or clearing the history ends the
    // dialog.
    historyController = new HistoryController(
        tabController,
        new HistoryController.Listener() {
          @Override
          public void onSelect() {
            dialog.dismiss();
          }

          @Override
          public void onClear() {
            dialog.dismiss();
          }
        });

    mView.setDialogWidth(dialog, 1.0);
    findViews();
    setListener();
    // The closed-tab list is queried only once, at construction; the helper attaches the adapter
    // and layout manager to items.
    new HistoryRecyclerView(items, tabController.selectTabClosedHistory(), historyController);
  }

  public void show() {
    dialog.show();
  }

  private void findViews() {
    items = dialog.findViewById(R.id.items);
  }

  private void setListener() {
    dialog.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
    dialog.findViewById(R.id.clear).setOnClickListener(v -> historyController.clear());
  }

}
