/*
 * Handles the delete action for a component. A locked item only gets a short toast. An item
 * already in the trash is deleted after a confirmation dialog. Any other item is moved to the
 * trash at once. The model does the data work. The optional callback fires after each completed
 * move or delete, but not when the user answers no or the item is locked.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Context;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.ConfirmationDialog;

public class DeleteOrMoveToTrash {
    private MainModel mainModel;
    private Context context;

    public DeleteOrMoveToTrash(MainModel mainModel,
                               Context context) {
        this.mainModel = mainModel;
        this.context = context;
    }

    public void execute(Component component, Callback callback) {
        // The lock check comes first, so a locked item is neither trashed nor deleted, wherever it
        // is.
        if (component.isLocked()) {
            Toast.makeText(context, R.string.locked, Toast.LENGTH_SHORT).show();

        } else {
            // The branch depends on where the model reports the id to be, not on any state kept in
            // this class.
            if (mainModel.isTrash(component.getId())) {
                executeTrash(component, callback);

            } else {
                executeNotTrash(component, callback);
            }
        }
    }

    private void executeNotTrash(Component component, Callback callback ) {
        // No confirmation is asked for this move, and the callback runs right after the model call
        // returns.
        mainModel.tossInTheTrash(context, component);

        if (callback != null) {
            callback.onExecute();
        }
    }

    private void executeTrash( Component component, Callback callback ) {
        showDeletingConfirmationDialog(component, new ConfirmationDialog.Callback() {
            @Override
            public void yes() {
                // Deletion and the callback run only from the yes answer, so no leaves everything
                // unchanged.
                mainModel.deleteComponent(context, component);
                if (callback != null) {
                    callback.onExecute();
                }
            }

            @Override
            public void no() {

            }
        });
    }

    /*
     * move to the trash box
     */
    void showTossingConfirmationDialog(Component component,
                                       ConfirmationDialog.Callback callback) {
        String name = component.getName();
        ConfirmationDialog dialog = new ConfirmationDialog(
                context,
                name,
                component.getTextColor(),
                component.getBgColor(),
                context.getString(R.string.toss_in_the_trash_box),
                1,
                callback
        );
        dialog.show();
    }

    /**
     * Notified after a move or delete has been handed to the model, and may be passed as null.
     */
    public interface Callback {
        void onExecute();
    }

    /*
     * delete in the trash box
     */
    void showDeletingConfirmationDialog(Component component,
                                        ConfirmationDialog.Callback callback) {
        // The message puts the item name, then a blank line, then a formatted confirmation text,
        // which keeps the name apart from the warning.
        ConfirmationDialog dialog = new ConfirmationDialog(
                context,
                component.getName()
                        + "\n\n"
                        + context.getString(R.string.confirmation_delete_component, 3),
                component.getTextColor(),
                component.getBgColor(),
                context.getString(R.string.delete),
                3,
                callback
        );
        dialog.show();
    }
}
