/*
 * Popup menu for components shown in the home fragment, taking its Context from that fragment.
 * show inflates the home component menu and maps each item id either to an inherited action or to
 * rename and updateColor, which are defined only in this class. Both dialogs start from the
 * component's current name or colors and write back through the shared model.
 */
package com.valvirel.watasiha.memo2020.ui.componentmenu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;
import com.valvirel.watasiha.memo2020.ui.dialog.CreateComponentDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.InputStringDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerTextBgDialog;
import com.valvirel.watasiha.memo2020.ui.hometrash.home.HomeFragment;

public class HomeMenu extends ComponentMenu {

    /**
     * Source of the Context; getContext returns whatever this fragment currently reports.
     */
    private HomeFragment homeFragment;

    public HomeMenu(MainModel mainModel, HomeFragment fragment, Tags.Observer tagsObserver) {
        super(mainModel, tagsObserver);

        this.homeFragment = fragment;
    }

    @Override Context getContext() {
        return homeFragment.getContext();
    }

    @Override
    public void show(View clickedView, final Component component) {
        PopupMenu popup = new PopupMenu(getContext(), clickedView);

        popup.getMenuInflater().inflate(R.menu.component_menu, popup.getMenu());
        popup.show();

        // Item ids are compared in order and the first match runs; an id with no branch does
        // nothing.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                int id = item.getItemId();

                if (id == R.id.update_name) {
                    rename(component);

                } else if (id == R.id.update_color) {
                    updateColor(component);

                } else if (id == R.id.move) {
                    HomeMenu.this.move(component);

                } else if (id == R.id.copy) {
                    HomeMenu.this.copy(component);

                } else if (id == R.id.delete) {
                    HomeMenu.this.delete(component);

                } else if (id == R.id.copy_to_clipboard_memo) {
                    HomeMenu.this.copyMemo(component);

                } else if (id == R.id.share_memo) {
                    HomeMenu.this.shareMemo(component);

                }  else if (id == R.id.tag ) {
                    HomeMenu.this.selectOrEditTag(component);

                }  else if (id == R.id.lock ) {
                    HomeMenu.this.lock(component);

                }  else if (id == R.id.shortcut_register) {
                    // Shortcuts are registered by component id, not by the component object.
                    HomeMenu.this.registerShortCut(component.getId());

                }  else if (id == R.id.col_num_1) {
                    // The three column items set 1, 2 or 3 columns directly.
                    HomeMenu.this.setComponentColumnNum(1);

                }  else if (id == R.id.col_num_2) {
                    HomeMenu.this.setComponentColumnNum(2);


                }  else if (id == R.id.col_num_3) {
                    HomeMenu.this.setComponentColumnNum(3);

                }  else if (id == R.id.font_size) {
                    HomeMenu.this.fontSize();
                }
                // false is returned for every id, matched ones included, so the popup is told the
                // click was not consumed.
                return false;
            }

        });
    }

    private void updateColor(final Component component){
        // The callback writes the text and background colors to the model together in one call.
        ColorPickerTextBgDialog.Callback callback = new ColorPickerTextBgDialog.Callback() {
            @Override public void onColorsSelected(int textColor, int bgColor) {
                HomeMenu.this.mainModel.updateComponentColor(component, textColor, bgColor);
            }
        };

        // The dialog is given the component's toString text along with its current text and
        // background colors.
        ColorPickerTextBgDialog dialog = new ColorPickerTextBgDialog(getContext(),
                component.toString(), component.getTextColor(),
                component.getBgColor(), mainModel, callback);

        dialog.show();
    }

    public void rename(final Component component) {
        // The hint follows the type: a MEMO gets the memo hint, and any other type gets the folder
        // hint.
        int resourceId;

        if(component.getType() == Component.Type.MEMO){
            resourceId = R.string.hint_memo;
        } else {
            resourceId = R.string.hint_folder;
        }

        CreateComponentDialog dialog = new CreateComponentDialog();

        // The input is prefilled with the current name and given the component's current text and
        // background colors.
        dialog.show(getContext(), resourceId, component.getName(),
                component.getTextColor(), component.getBgColor(), new InputStringDialog.Callback() {

                    @Override public boolean onOkClick(String inputString) {
                        // The dialog closes only when the rename succeeds.
                        return HomeMenu.this.mainModel.renameComponent(component, inputString);
                    }
                });
    }
}
