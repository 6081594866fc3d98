/*
 * Drives the trash screen on top of the shared home/trash controller by supplying the trash paging
 * query, the trash sort column and order, and the trash box as the starting address. It also adds
 * the empty-trash confirmation, whose yes callback alone asks the model to empty the trash. Every
 * context here comes from the owning fragment, so dialogs, toasts and saves need the fragment to
 * be attached.
 */
package com.valvirel.watasiha.memo2020.ui.hometrash.trash;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ComponentShortcut;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;
import com.valvirel.watasiha.memo2020.ui.hometrash.HomeTrashController;

import java.util.List;

public class TrashController extends HomeTrashController {

    private TrashFragment trashFragment;

    @Override
    protected Context getContext() {
        // Fragment.getContext returns null while the fragment is detached, and every dialog, toast
        // and order save in this class goes through this method.
        return trashFragment.getContext();
    }

    public TrashController(TrashFragment trashFragment, MainModel model) {
        super(trashFragment, model);
        // The field is assigned only after the superclass constructor has returned.
        this.trashFragment = trashFragment;
    }

    void showEmptyTrashConfirmationDialog() {
        String emptyTrashConfirmationMessage = trashFragment.getString(R.string.empty_trash_confirmation, 3);
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(getContext(), emptyTrashConfirmationMessage, Color.WHITE, Color.BLACK, getContext().getString(R.string.empty_trash), 3, new ConfirmationDialog.Callback() {
            @Override
            public void yes() {
                // Only the yes branch acts; answering no leaves the trash as it was.
                mainModel.emptyTrash(getContext());
            }

            @Override
            public void no() {
            }
        });
        confirmationDialog.show();
    }

    @Override
    public void onComponentShortcutClick(boolean isTrash, ComponentShortcut shortcut) {
        // Any multi-selection in progress is dropped first, whichever branch runs next.
        cancelMultiChoice();
        // A shortcut can only be followed when its target is in the trash; otherwise the user gets
        // a toast.
        if (isTrash) {
            onComponentClick(shortcut.getType(), shortcut.getComponentId());
        } else {
            Toast.makeText(getContext(), R.string.on_click_not_trash_shortcut, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One page of the trash: select(30, 0) asks for thirty items from the first.
     */
    @Override
    protected List<Component> select(int limit, int offset) {
        return mainModel.selectCurrentAddressBlockForTrash(limit, offset);
    }

    @Override
    protected void saveOrder(OrderByPicker.Column column, OrderByPicker.Order order) {
        // Saving goes through saveTrashOrder, while reading goes through getTrashColumn and
        // getTrashOrder below, so all three use the model's trash-specific entries.
        mainModel.saveTrashOrder(getContext(), column, order);
    }

    @Override
    protected OrderByPicker.Column getColumn() {
        return mainModel.getTrashColumn();
    }

    @Override
    protected OrderByPicker.Order getOrder() {
        return mainModel.getTrashOrder();
    }

    /**
     * The trash address bar always starts at the trash.
     */
    int getInitialAddressId() {
        return Component.TRASH_BOX_ID;
    }
}
