/*
 * Restores a single trashed component by one of three paths, chosen from what the model reports
 * about its restore target. With no target, the user is asked to pick a folder. With a target that
 * is itself in the trash, the user may restore there anyway or pick another folder. Otherwise the
 * item is restored directly. Every completed restore ends in the optional callback stored by
 * execute, and backing out of an alert restores nothing and calls nothing.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.AddressBarModel;
import com.valvirel.watasiha.memo2020.ui.dialog.AddressPickerDialog;

public class RestoreFromTheTrashBox {
    private MainModel mainModel;
    private MainActivity mainActivity;
    /**
     * Set by each execute call and read later from dialog listeners. A second execute before the
     * first one finishes replaces the callback that the first will call.
     */
    private Callback callback;

    public RestoreFromTheTrashBox(MainModel mainModel,
                                  MainActivity mainActivity) {
        this.mainModel = mainModel;
        this.mainActivity = mainActivity;
    }

    public void execute(Component component, Callback callback) {
        this.callback = callback;
        // The two model checks are tried in this order, so only the folder picker is offered when
        // the first holds, even if the second would hold too.
        if (mainModel.isTrashAndRestoreTargetNull(component.getId())) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.parent_is_in_the_trash)
                    .setMessage(component.getName())
                    .setNegativeButton(
                            R.string.select_parent_folder,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showRestoreTargetSelector(component);
                                }
                            }
                    )
                    .show();

        } else if (mainModel.isRestoreTargetTrash(component.getId())) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.parent_is_in_the_trash)
                    .setMessage(component.getName())
                    .setPositiveButton(
                            R.string.parent_folder,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    restoreToParentInTheTrash(component);
                                }
                            }
                    )
                    .setNegativeButton(
                            R.string.select_parent_folder,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showRestoreTargetSelector(component);
                                }
                            }
                    )
                    .show();

        } else {
            restore(component);
        }
    }

    /*
     * execute restore
     */
    private void restoreToParentInTheTrash(Component component) {
        mainModel.restoreToParentInTheTrash(getContext(), component);
        callback();
    }

    private void restore(Component component) {
        mainModel.restoreFromTheTrashBox(getContext(), component);
        callback();
    }

    private void showRestoreTargetSelector(Component component) {
        // The picker starts at the root folder and receives the component being restored, and the
        // chosen folder id goes straight to the model.
        final AddressPickerDialog dialog = new AddressPickerDialog(
                getContext(),
                mainModel.getDatabase(),
                new AddressBarModel(mainModel.getDatabase()),
                Component.ROOT_ID,
                component,
                new AddressPickerDialog.Callback() {
                    @Override
                    public void onOkClick(Dialog dialog, int restoreTargetId) {
                        mainModel.restoreFromTheTrashBox(
                                getContext(),
                                restoreTargetId,
                                component
                        );
                        // The callback runs before the picker is dismissed.
                        callback();

                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Notified after the model has been asked to restore, whichever of the three paths was taken.
     */
    public interface Callback {
        void onExecute();
    }

    /**
     * Always the activity given at construction, used as the Context for dialogs and model calls.
     */
    private Context getContext() {
        return mainActivity;
    }

    /**
     * The null check sits here in one place, which lets execute be called with no callback.
     */
    private void callback() {
        if (callback != null) {
            callback.onExecute();
        }
    }

}
