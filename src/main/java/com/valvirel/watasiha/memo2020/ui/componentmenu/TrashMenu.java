/*
 * Popup menu for components in the trash box, using MainActivity as its Context. show inflates the
 * trash box menu and maps each item id to an inherited action, with restore receiving the activity
 * that RestoreFromTheTrashBox needs. Lock, shortcut, move and rename have no branch here, and
 * restore is offered without the trash check that SearchMenu makes.
 */
package com.valvirel.watasiha.memo2020.ui.componentmenu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;

public class TrashMenu extends ComponentMenu {

    /**
     * Serves both as the Context and as the activity passed to restore.
     */
    private MainActivity mainActivity;

    public TrashMenu(MainModel mainModel, MainActivity mainActivity, Tags.Observer tagsObserver) {
        super(mainModel, tagsObserver);

        this.mainActivity = mainActivity;
    }

    @Override Context getContext() {
        return mainActivity;
    }

    @Override
    public void show(View clickedView, final Component component) {

        PopupMenu popup = new PopupMenu(getContext(), clickedView);

        popup.getMenuInflater().inflate(R.menu.component_trash_box_menu, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                if (id == R.id.restore) {
                    TrashMenu.this.restore(mainActivity, component);

                } else if (id == R.id.copy) {
                    TrashMenu.this.copy(component);

                } else if (id == R.id.delete) {
                    // Delete still goes through the shared check that refuses a component whose
                    // descendants or self are locked.
                    TrashMenu.this.delete(component);

                } else if (id == R.id.tag) {
                    TrashMenu.this.selectOrEditTag(component);

                } else if (id == R.id.copy_to_clipboard_memo) {
                    TrashMenu.this.copyMemo(component);

                } else if (id == R.id.share_memo) {
                    TrashMenu.this.shareMemo(component);

                } else if (id == R.id.col_num_1) {
                    // The column items set 1, 2 or 3 columns, as in the other menus.
                    TrashMenu.this.setComponentColumnNum(1);

                }  else if (id == R.id.col_num_2) {
                    TrashMenu.this.setComponentColumnNum(2);


                }  else if (id == R.id.col_num_3) {
                    TrashMenu.this.setComponentColumnNum(3);

                }  else if (id == R.id.font_size) {
                    TrashMenu.this.fontSize();
                }
                // false is returned for every id, matched or not.
                return false;
            }
        });
    }

}
