/*
 * Popup menu for a locked component, created by ComponentMenu.onClick, whose only handled item is
 * unlock.
 */
package com.valvirel.watasiha.memo2020.ui.componentmenu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;

public class LockedMenu extends ComponentMenu {

    private Context context;

    public LockedMenu(MainModel mainModel, Context context) {
        // No tag observer is needed because this menu never opens the tag editor; the Context
        // comes from the caller.
        super(mainModel, null);

        this.context = context;
    }

    @Override Context getContext() {
        return context;
    }

    @Override
    public void show(View clickedView, final Component component) {
        PopupMenu popup = new PopupMenu(getContext(), clickedView);

        popup.getMenuInflater().inflate(R.menu.component_locked_menu, popup.getMenu());
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                // Unlock still checks for a locked ancestor and asks for the password before
                // anything changes.
                if (id == R.id.unlock) {
                    LockedMenu.this.unlock(component);
                }
                // false is returned whether or not unlock was chosen.
                return false;
            }
        });
    }
}
