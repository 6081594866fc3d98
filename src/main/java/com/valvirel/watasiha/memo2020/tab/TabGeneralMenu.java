/*
 * Builds the tab bar's popup from the tab_general_menu resource and hands each item to the
 * controllers. Group listing and editing use tabGroupController, but the chosen group is passed to
 * tabController. The web item first asks for a url in a one-line input dialog.
 */
package com.valvirel.watasiha.memo2020.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupMenu;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.tab.groupselector.DialogTabGroupList;
import com.valvirel.watasiha.memo2020.tab.historyselector.DialogTabHistory;
import com.valvirel.watasiha.memo2020.ui.dialog.InputStringDialog;

/**
 * The tab bar's menu: the tab group list, the closed-tab history, a new memo and a web tab.
 */
class TabGeneralMenu {
    private final TabController tabController;
    private final TabGroupController tabGroupController;
    private final Context context;

    TabGeneralMenu(TabController tabController, TabGroupController tabGroupController, TabRecyclerView tabRecyclerView) {
        this.tabController = tabController;
        this.tabGroupController = tabGroupController;
        // The context comes from the tab bar's view, so the popup and every dialog opened from it
        // use the bar's context.
        this.context = tabRecyclerView.getContext();
    }

    void show(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.tab_general_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.menu_tab_group_list) {
                // The group controller is handed to the dialog only for listing and editing; the
                // choice itself goes to tabController.
                new DialogTabGroupList(context, tabGroupController, tabGroup -> {
                    tabController.selectTabGroup(tabGroup.getId());
                }).show();
            } else if (id == R.id.menu_closed_tab_history) {
                new DialogTabHistory(context, tabController).show();
            } else if (id == R.id.menu_create_memo) {
                tabController.createMemo(context);
            } else if (id == R.id.menu_open_web) {
                openWebTab();
            }
            // Every click is reported as handled, including ids that match no branch above.
            return true;
        });
        popup.show();
    }

    private void openWebTab() {
        InputStringDialog dialog = new InputStringDialog(context, context.getString(R.string.open_web_browser),
                Color.LTGRAY, Color.BLACK, "https://", R.string.hint_url, input -> {
            // An empty input opens the default search page (TabModel.openTabForWeb).
            tabController.openTabForWeb(input);
            return true;
        });
        // A url is a single line, so line breaks are refused in the input.
        dialog.prohibitLineBreak();
        dialog.show();
    }
}
