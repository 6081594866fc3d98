/*
 * Popup menu for components in search results, using MainActivity as its Context. show inflates
 * the search menu, shows or hides the restore item according to whether the model reports the
 * component as trash, and then maps item ids to the inherited actions. Restore passes the activity
 * along because RestoreFromTheTrashBox takes it.
 */
package com.valvirel.watasiha.memo2020.ui.componentmenu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;

public class SearchMenu extends ComponentMenu {

    /**
     * Serves both as the Context and as the activity that restore needs.
     */
    private MainActivity mainActivity;

    public SearchMenu(MainModel mainModel, MainActivity mainActivity, Tags.Observer tagsObserver) {
        super(mainModel, tagsObserver);

        this.mainActivity = mainActivity;
    }

    @Override Context getContext() {
        return mainActivity;
    }

    @Override
    public void show(View clickedView, final Component component) {
        PopupMenu popup = new PopupMenu(getContext(), clickedView);

        popup.getMenuInflater().inflate(R.menu.component_for_search_menu, popup.getMenu());
        popup.show();
        // Runs after show, on the popup already displayed, so that the restore entry matches the
        // component's trash state.
        setRestoreCommandVisibility(popup, component);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                // Unlike the home menu, this menu has no rename, color or move branches, and
                // restore can only be chosen when its item is visible.
                if (id == R.id.restore) {
                    SearchMenu.this.restore(mainActivity, component);

                } else if (id == R.id.copy) {
                    SearchMenu.this.copy(component);

                } else if (id == R.id.delete) {
                    SearchMenu.this.delete(component);

                } else if (id == R.id.copy_to_clipboard_memo) {
                    SearchMenu.this.copyMemo(component);

                } else if (id == R.id.share_memo) {
                    SearchMenu.this.shareMemo(component);

                }  else if (id == R.id.tag ) {
                    SearchMenu.this.selectOrEditTag(component);

                }  else if (id == R.id.lock ) {
                    SearchMenu.this.lock(component);

                }  else if (id == R.id.shortcut_register) {
                    SearchMenu.this.registerShortCut(component.getId());
                }

                else if (id == R.id.col_num_1) {
                    SearchMenu.this.setComponentColumnNum(1);

                }  else if (id == R.id.col_num_2) {
                    SearchMenu.this.setComponentColumnNum(2);


                }  else if (id == R.id.col_num_3) {
                    SearchMenu.this.setComponentColumnNum(3);

                }  else if (id == R.id.font_size) {
                    SearchMenu.this.fontSize();
                }
                // false is returned for every id, matched or not.
                return false;
            }
        });
    }


    private void setRestoreCommandVisibility(PopupMenu popup, Component component){
        // Looks up the restore item in the inflated search menu and makes it visible only for
        // components the model reports as trash; findItem needs that item to exist in the layout.
        Menu menu = popup.getMenu();
        MenuItem restore = menu.findItem(R.id.restore);
        boolean restoreVisibility = mainModel.isTrash(component.getId());
        restore.setVisible(restoreVisibility);
    }
}
