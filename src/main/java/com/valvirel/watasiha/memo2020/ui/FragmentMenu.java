/*
 * Overflow-menu icon: createMenu inflates a popup and makes a tap on the icon show it. Each menu
 * item forwards to one MainController method. createMenu must run before disableImport or
 * enableImport, because the popup menu is only created there.
 */
package com.valvirel.watasiha.memo2020.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainController;
import com.valvirel.watasiha.memo2020.R;

public class FragmentMenu extends AppCompatImageView {

    private PopupMenu popupMenu;

    public FragmentMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Shows the vertical three-dot icon from the start, before any menu exists.
        setImageResource(R.drawable.ic_baseline_more_vert_24);
    }

    public void createMenu(MainActivity activity, MainController controller) {
        popupMenu = new PopupMenu(activity, this);
        popupMenu.getMenuInflater().inflate(R.menu.fragment_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem menuItem) {
                final int id = menuItem.getItemId();
                // Ids not listed here are ignored, and the listener always returns false.
                if (id == R.id.shortcut_register) {
                    controller.registerShortCut();
                } else if (id == R.id.create_backup) {
                    controller.createBackup();
                } else if (id == R.id.restore_backup) {
                    controller.loadBackup();
                } else if (id == R.id.start_cloud_backup) {
                    controller.startCloudBackup();
                } else if (id == R.id.export_txt_all) {
                    controller.exportTxtAllAfterPassAuthIfNeeded();
                } else if (id == R.id.import_files) {
                    controller.importFiles();
                } else if (id == R.id.import_directory) {
                    controller.importDirectory();
                }
                return false;
            }
        });

        // The click listener is only set here, so before createMenu a tap does nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupMenu.show();
            }
        });
    }

    public void disableImport() {
        getImport().setEnabled(false);
    }

    public void enableImport() {
        getImport().setEnabled(true);
    }

    private MenuItem getImport() {
        // Looks up the import_txt item, which is not one of the import ids handled by the click
        // listener above.
        return popupMenu.getMenu().findItem(R.id.import_txt);
    }
}
