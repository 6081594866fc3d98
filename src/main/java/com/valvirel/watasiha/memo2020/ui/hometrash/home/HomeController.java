/*
 * Drives the home screen on top of the shared HomeTrashController. It supplies home-specific data:
 * paged blocks of the current address's children, the saved sort column and order, and the initial
 * and saved address ids, all kept in MainModel. It also creates folders and memos, opens
 * shortcuts, starts the memo viewer activity, and gates entry behind a password when the initial
 * address is locked.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ViewModeActivityWithTab;
import com.valvirel.watasiha.memo2020.ui.dialog.CreateComponentDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.InputStringDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.ui.hometrash.HomeTrashController;

import java.util.List;

public class HomeController extends HomeTrashController {
    private HomeFragment homeFragment;

    public HomeController(HomeFragment homeFragment, MainModel mainModel) {
        super(homeFragment, mainModel);
        this.homeFragment = homeFragment;
    }

    @Override
    protected Context getContext() {
        return homeFragment.getContext();
    }

    /*
    When entering the home fragment, the password is authenticated first if the initial address is locked.
    If no authentication is needed, the callback is invoked directly.
     */
    void authenticatePasswordIfInitialAddressLocked(PasswordAuthenticate.Callback callback) {
        // If the address is not locked, the callback runs at once, so HomeFragment's init happens
        // inside onResume.
        if (mainModel.isLocked(getInitialAddressId())) {
            new PasswordAuthenticate(getContext(), mainModel, callback).execute();
        } else {
            callback.onPasswordCorrect();
        }
    }

    public void viewOpenedMemo() {
        Intent intent = new Intent(homeFragment.getMainActivity(), ViewModeActivityWithTab.class);
        // The edit font size from the database goes to the viewer under the "fontSize" extra.
        intent.putExtra("fontSize", mainModel.getDatabase().selectFontSizeEdit());
        homeFragment.getMainActivity().launchActivityForResult(intent);
    }

    /*
    create a component from fragment.
     */
    public void createFolder() {
        createComponent(Component.Type.FOLDER, R.string.hint_folder);
    }

    public void createMemo() {
        createComponent(Component.Type.MEMO, R.string.hint_memo);
    }

    private void createComponent(final Component.Type type, int hintId) {
        // Any multi-choice selection is cancelled before anything else; under a locked current
        // address, only a toast is shown and nothing is created.
        cancelMultiChoice();
        if (mainModel.isLocked(mainModel.getCurrentAddressId())) {
            Toast.makeText(getContext(), R.string.fail_creating_component_ancestor_is_locked, Toast.LENGTH_SHORT).show();
        } else if (type == Component.Type.FOLDER) {
            new CreateComponentDialog().show(
                    getContext(), hintId, "", Color.BLACK, Color.WHITE, new InputStringDialog.Callback() {
                        @Override
                        public boolean onOkClick(String name) {
                            return mainModel.createComponent(type, name);
                        }
                    });
        } else {
            // A memo needs no dialog; it is created with the default name.
            if (mainModel.createComponent(Component.Type.MEMO, Component.DEFAULT_MEMO_NAME)) {
                // The new memo's id is taken as the largest component id, which assumes the row
                // just inserted has the highest id.
                int id = mainModel.getDatabase().selectMaxComponentId();
                // Edit mode is set just for this click so that the new memo opens for editing, and
                // view mode is set again right after.
                setCurrentMemoProcessorEditMode();
                onComponentClick(Component.Type.MEMO, id);
                setCurrentMemoProcessorViewMode();
            }
        }
    }

    @Override
    public void onComponentShortcutClick(boolean isTrash, ComponentShortcut shortcut) {
        cancelMultiChoice();
        // Shortcuts from the trash are not opened; they only give a toast.
        if (isTrash) {
            Toast.makeText(getContext(), R.string.on_click_trash_shortcut, Toast.LENGTH_SHORT).show();
        } else {
            onComponentClick(shortcut.getType(), shortcut.getComponentId());
        }
    }
    /*
    get address from the model to show on the addressbar.
     */

    int getInitialAddressId() {
        return mainModel.getHomeAddressInitialId(getContext());
    }

    void saveCurrentAddressId() {
        mainModel.saveHomeAddressId(getContext());
    }

    @Override
    protected List<Component> select(int limit, int offset) {
        // Returns at most limit children of the current address after skipping offset rows, for
        // loading one page of the list.
        return mainModel.selectCurrentAddressBlockForHome(limit, offset);
    }

    @Override
     protected void saveOrder(OrderByPicker.Column column, OrderByPicker.Order order) {
        mainModel.saveHomeOrder(getContext(), column, order);
    }

    @Override
    protected OrderByPicker.Column getColumn() {
        return mainModel.getHomeColumn();
    }

    @Override
    protected OrderByPicker.Order getOrder() {
        return mainModel.getHomeOrder();
    }
}
