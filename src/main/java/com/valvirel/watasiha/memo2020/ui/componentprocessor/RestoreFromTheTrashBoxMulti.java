/*
 * Restores a batch of trashed components in two stages. The model first gets a copy of the list
 * and a callback through which it hands back a list of components. If that list is not empty, an
 * alert offers to pick one target folder, and all of those components are then restored into it.
 * The caller's list is copied before use, so the model works on its own LinkedList.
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

import java.util.LinkedList;
import java.util.List;

public class RestoreFromTheTrashBoxMulti {
    private MainModel mainModel;
    private MainActivity mainActivity;

    public RestoreFromTheTrashBoxMulti(MainModel mainModel,
                                       MainActivity mainActivity) {
        this.mainModel = mainModel;
        this.mainActivity = mainActivity;
    }

    public void execute(final List<Component> restoreTargetComponents) {
        // The copy keeps the caller's list apart from anything the model does to the list it
        // receives.
        final List<Component> yetRestoredTargetComponents = new LinkedList<>(restoreTargetComponents);

        mainModel.restoreTrashWhoseRestoreTargetIsOutsideTheTrashBox(
                getContext(),
                yetRestoredTargetComponents,
                new RestoreCallback() {
                    @Override
                    public void onPostExecute(final List<Component> yetRestoredTargetComponents) {
                        // An empty list ends the flow with no dialog. For example, if three items
                        // are passed in and one is reported back, the message reads 1 items.
                        if (yetRestoredTargetComponents.size() > 0) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.parent_is_in_the_trash)
                                    .setMessage(yetRestoredTargetComponents.size() + " items")
                                    .setNegativeButton(
                                            R.string.select_parent_folder,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    showRestoreTargetSelector(yetRestoredTargetComponents);
                                                }
                                            }
                                    )
                                    .show();
                        }

                    }
                }
        );
    }

    /**
     * Receives the components still left to restore, which execute then offers for folder
     * selection.
     */
    public interface RestoreCallback {
        void onPostExecute(List<Component> yetRestoredComponents);
    }

    /*
     * restore to the selected folder
     */
    private void showRestoreTargetSelector(final List<Component> restoredTargetComponents) {
        // The picker gets null in place of a component, and the folder id it returns is applied to
        // the whole list in one model call.
        final AddressPickerDialog dialog = new AddressPickerDialog(
                getContext(),
                mainModel.getDatabase(),
                new AddressBarModel(mainModel.getDatabase()),
                Component.ROOT_ID,
                null,
                new AddressPickerDialog.Callback() {
                    @Override
                    public void onOkClick(Dialog dialog, int restoreTargetId) {
                        mainModel.restoreFromTheTrashBox(
                                getContext(),
                                restoreTargetId,
                                restoredTargetComponents
                        );

                        // The picker is dismissed only after the model call returns.
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    /**
     * The activity given at construction, used as the Context for dialogs and model calls.
     */
    private Context getContext() {
        return mainActivity;
    }

}
