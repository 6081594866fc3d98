/*
 * Carries out the bulk commands of multi-selection mode on whatever components the manager holds.
 * The view forwards check changes and button clicks here. A check change updates the manager,
 * whose callback updates the count and shows or hides the command bar, and then switches the bar
 * between all commands and unlock only. Most commands read the selection only when they finally
 * run, inside dialog or password callbacks, so the list at that moment is what gets changed.
 * Delete and toss refuse the whole selection if any item or descendant is reported locked, and
 * unlock refuses it if any item has a locked ancestor.
 */
package com.valvirel.watasiha.memo2020.ui.multichoice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;
import com.valvirel.watasiha.memo2020.ui.AddressBarModel;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.Lock;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.RestoreFromTheTrashBoxMulti;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.Unlock;
import com.valvirel.watasiha.memo2020.ui.dialog.AddressPickerDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.ConfirmationDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.ui.dialog.TagPickerDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.color.ColorPickerTextBgDialog;

import java.util.ArrayList;
import java.util.Set;

public class MultiChoiceController {

    private MainActivity mainActivity;
    private MultiChoiceManager multiChoiceManager;
    private MultiChoiceView multiChoiceView;

    MultiChoiceController(MultiChoiceView multiChoiceView, MainActivity mainActivity) {
        this.multiChoiceView = multiChoiceView;
        this.mainActivity = mainActivity;
        // Each add or remove pushes the new count to the view, the first selection shows the
        // commands, and an empty selection or a clear hides them.
        multiChoiceManager = new MultiChoiceManager(new MultiChoiceManager.Callback() {
            @Override
            public void onChangeCount(int count) {
                multiChoiceView.setSelectedItemCount(count);
            }

            @Override
            public void start() {
                multiChoiceView.showMultiChoiceCommands();
            }

            @Override
            public void end() {
                multiChoiceView.hideMultiChoiceCommands();
            }
        });
    }

    private MainModel getMainModel() {
        // Resolved through the activity on every call rather than cached.
        return mainActivity.getMainModel();
    }

    private Context getContext() {
        // The activity itself is the context for every dialog and toast here.
        return mainActivity;
    }

    public boolean isSelected(Component component) {
        return multiChoiceManager.isSelected(component);
    }

    public void onCheckedChanged(Component component, boolean checked) {

        // The manager is updated first so the locked check below sees the new selection.
        if (checked) {
            multiChoiceManager.add(component);
        } else {
            multiChoiceManager.remove(component);
        }

        // A single locked component reduces the bar to unlock alone; once the last locked one is
        // unchecked, all commands return.
        if (multiChoiceManager.isContainLocked()) {
            multiChoiceView.setMultiChoiceCommandsOnlyUnlock();
        } else {
            multiChoiceView.setMultiChoiceCommandsAll();
        }

    }

    public void cancel() {
        // clear already ends the mode through the manager callback; the bar is hidden again
        // directly and every row is unchecked.
        multiChoiceManager.clear();
        multiChoiceView.hideMultiChoiceCommands();
        multiChoiceView.unselectAll();
    }

    // 選択したコンポーネントの色をすべて変更する
    public void updateSelectedComponentsColor() {
        // The picker is seeded with the default memo text and background colours, and the
        // selection is read when colours are chosen, not when the dialog opens.
        ColorPickerTextBgDialog colorPickerTextBgDialog = new ColorPickerTextBgDialog(getContext(), "Sample", getMainModel().selectDefaultColorText(Component.Type.MEMO), getMainModel().selectDefaultColorBg(Component.Type.MEMO), getMainModel(), new ColorPickerTextBgDialog.Callback() {
            @Override
            public void onColorsSelected(int textColor, int bgColor) {
                getMainModel().updateComponentColor(multiChoiceManager.getSelectedComponents(), textColor, bgColor);
            }
        });
        colorPickerTextBgDialog.show();
    }

    public void moveSelected() {
        // The picker opens at the model's current address, and destinationId is the folder the
        // user confirms.
        AddressPickerDialog addressPickerDialog = new AddressPickerDialog(getContext(), getMainModel().getDatabase(),
                new AddressBarModel(getMainModel().getDatabase()),
                getMainModel().getCurrentAddressId(), null, new AddressPickerDialog.Callback() {
            @Override
            public void onOkClick(Dialog dialog, int destinationId) {
                // The dialog closes only after the move has been handed to the model.
                getMainModel().moveComponentsTo(getContext(), destinationId, multiChoiceManager.getSelectedComponents());
                dialog.dismiss();
            }
        });
        addressPickerDialog.show();
    }

    public void copySelected() {
        getMainModel().copyComponents(getContext(), multiChoiceManager.getSelectedComponents());
    }

    public void tossSelectedInTheTrash() {
        // Stops at the first item reported as locked itself or below; for example, with three
        // items where the second is locked, the third is never checked and nothing is tossed.
        Boolean containLockedDescendant = false;
        for (Component selected : multiChoiceManager.getSelectedComponents()) {
            if (getMainModel().isDescendantOrSelfLocked(selected.getId())) {
                containLockedDescendant = true;
                break;
            }
        }
        if (containLockedDescendant) {
            Toast.makeText(getContext(), R.string.try_delete_the_component_that_descendant_is_locked, Toast.LENGTH_LONG).show();
        } else {
            getMainModel().tossInTheTrash(getContext(), multiChoiceManager.getSelectedComponents());
        }
    }

    public void deleteSelectedInTheTrash() {
        Boolean containLockedDescendant = false;
        for (Component selected : multiChoiceManager.getSelectedComponents()) {
            if (getMainModel().isDescendantOrSelfLocked(selected.getId())) {
                containLockedDescendant = true;
                break;
            }
        }
        if (containLockedDescendant) {
            Toast.makeText(getContext(), R.string.try_delete_the_component_that_descendant_is_locked, Toast.LENGTH_LONG).show();
        } else {
            // Passing the lock check still needs a confirmation, and nothing is deleted on no.
            showDeletingConfirmationDialog(new ConfirmationDialog.Callback() {
                @Override
                public void yes() {
                    getMainModel().deleteComponentsInTheTrash(getContext(), multiChoiceManager.getSelectedComponents());
                }

                @Override
                public void no() {
                }
            });
        }
    }

    void showDeletingConfirmationDialog(ConfirmationDialog.Callback callback) {
        // The message starts with the live count; for example, two selected items give "2 items",
        // then a blank line, then the localised text.
        String confirmationMessage = multiChoiceManager.getSelectedComponents().size() + " items \n\n" + getContext().getString(R.string.confirmation_delete_component, 3);
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(getContext(), confirmationMessage, Color.WHITE, Color.BLACK, getContext().getString(R.string.delete), 3, callback);
        confirmationDialog.show();

    }

    public void appendTags() {
        Tags tags = new Tags(getContext(), getMainModel().getDatabase());
        // The recycler view is registered with this Tags instance before any tag is added.
        tags.addObserver(multiChoiceView.getComponentRecyclerView());
        // The picker starts with nothing preselected; after the tags are added, cancel unchecks
        // every row and hides the bar.
        TagPickerDialog tagPickerDialog = new com.valvirel.watasiha.memo2020.ui.dialog.TagPickerDialog(getContext(), tags, new ArrayList<>(), (Set<String> selectedTag) -> {
            tags.addTagsToComponents(selectedTag, multiChoiceManager.getSelectedComponents());
            cancel();
        });

        tagPickerDialog.show();
    }

    public void lockSelected() {
        // The model locks the selection only after Lock reports a correct password, and the
        // selection is read at that point.
        Lock lock = new Lock(getContext(), getMainModel(), new Lock.Callback() {
            @Override
            public void onPasswordCorrect() {
                getMainModel().lock(multiChoiceManager.getSelectedComponents());
            }
        });
        lock.execute();
    }

    public void unlockSelected() {
        // One item with a locked ancestor blocks the whole batch, and no password is asked for.
        Boolean containLockedAncestor = false;
        for (Component selected : multiChoiceManager.getSelectedComponents()) {
            if (getMainModel().isAncestorsLocked(selected.getId())) {
                containLockedAncestor = true;
                break;
            }
        }
        if (containLockedAncestor) {
            Toast.makeText(getContext(), R.string.try_unlock_the_component_that_ancestor_is_locked, Toast.LENGTH_LONG).show();
        } else {
            Unlock unlock = new Unlock(getContext(), getMainModel(), new PasswordAuthenticate.Callback() {
                @Override
                public void onPasswordCorrect() {
                    getMainModel().unlock(multiChoiceManager.getSelectedComponents());
                }
            });
            unlock.execute();
        }
    }

    public void restoreSelected() {
        // Restoring is delegated to RestoreFromTheTrashBoxMulti with the manager's current list,
        // and the selection is not cleared here.
        new RestoreFromTheTrashBoxMulti(getMainModel(), mainActivity).execute(multiChoiceManager.getSelectedComponents());
    }

}
