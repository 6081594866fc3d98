/*
 * Shared base for the popup menus opened on a component. onClick sends a locked component to a
 * LockedMenu and any other component to the subclass's show, whose item handlers call the
 * package-private actions here. Each action works through the shared MainModel, a dialog or a
 * component processor, using the Context that the subclass returns from getContext. Lock and
 * unlock change the model only from a password callback. Unlock and delete first refuse, with a
 * toast, components whose ancestors are locked, or whose descendants or self are locked.
 */
package com.valvirel.watasiha.memo2020.ui.componentmenu;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.MainActivity;
import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.Tags;
import com.valvirel.watasiha.memo2020.ui.AddressBarModel;
import com.valvirel.watasiha.memo2020.ui.TagEditor;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.DeleteOrMoveToTrash;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.Lock;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.RestoreFromTheTrashBox;
import com.valvirel.watasiha.memo2020.ui.componentprocessor.Unlock;
import com.valvirel.watasiha.memo2020.ui.dialog.AddressPickerDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.FontSizePickerDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.util.mUtil;

public abstract class ComponentMenu {

    /**
     * Package-private so that subclasses and their anonymous listeners can reach the model
     * directly.
     */
    MainModel mainModel;
    /**
     * Attached to every Tags object that selectOrEditTag creates; LockedMenu passes null here.
     */
    private final Tags.Observer tagsObserver;

    public ComponentMenu(MainModel mainModel, Tags.Observer tagsObserver){
        this.mainModel = mainModel;
        this.tagsObserver = tagsObserver;
    }

    public void onClick(View clickedView, final Component component) {
        // A locked component gets a new LockedMenu on the same model and context instead of this
        // menu, so its only choice is unlock.
        if (mainModel.isLocked(component.getId())) {
            new LockedMenu(mainModel, getContext()).show(clickedView, component);
        } else {
            show(clickedView, component);
        }
    }

    public abstract void show(View clickedView, final Component component);

    abstract Context getContext();

    public void setComponentColumnNum(int num){
        mainModel.setComponentColumnNum(getContext(), num);
    }

    public void fontSize(){
        // The picker opens on the value from selectFontSizeList, and the model changes only when
        // OK is pressed.
        new FontSizePickerDialog(getContext(), mainModel.selectFontSizeList(),
                new FontSizePickerDialog.Callback(){
                    @Override public void onOkClick(int fontSize) {
                        mainModel.setFontSizeList(fontSize);
                    }
                }).show();

    }

    public void registerShortCut(int id){
        mainModel.registerShortcut(id);
    }

    public void selectOrEditTag(Component component) {
        // A fresh Tags is built on each call, and the observer is added before the editor runs so
        // that it is in place for any edit made there.
        Tags tags = new Tags(getContext(), mainModel.getDatabase());
        tags.addObserver(tagsObserver);
        new TagEditor().execute(getContext(), tags, component);
    }

    public void lock(Component component) {
        // The model is locked only from onPasswordCorrect, never directly by this method.
        Lock lock = new Lock(getContext(), mainModel, new Lock.Callback(){
            @Override
            public void onPasswordCorrect() {
                mainModel.lock(component);
            }
        });
        lock.execute();
    }

    public void unlock(Component component) {
        // Unlocking beneath a locked ancestor is refused before any password prompt, so the
        // component stays locked.
        if(mainModel.isAncestorsLocked(component.getId())){
            Toast.makeText(getContext(),
                    R.string.try_unlock_the_component_that_ancestor_is_locked,
                    Toast.LENGTH_LONG).show();
        } else{
            Unlock unlock = new Unlock(getContext(), mainModel, new PasswordAuthenticate.Callback(){
                @Override
                public void onPasswordCorrect() {
                    mainModel.unlock(component);
                }
            });
            unlock.execute();
        }
    }

    void restore(MainActivity mainActivity, Component component) {
        RestoreFromTheTrashBox restore = new RestoreFromTheTrashBox(mainModel, mainActivity);
        // RestoreFromTheTrashBox takes the activity itself rather than a plain Context, which is
        // why callers pass MainActivity.
        restore.execute(component, null);
    }

    void delete(Component component) { // delete comp or move comp to the trash box.
        // Refused with a toast when the component itself or any descendant is locked; only
        // otherwise does DeleteOrMoveToTrash run.
        if(mainModel.isDescendantOrSelfLocked(component.getId())){
            Toast.makeText(getContext(),
                    R.string.try_delete_the_component_that_descendant_is_locked,
                    Toast.LENGTH_LONG).show();
        } else{
            new DeleteOrMoveToTrash(mainModel, getContext()).execute(component, null);
        }
    }

    void copy(Component component) {
        mainModel.copyComponent(getContext(), component);
    }

    void shareMemo(Component component) {
        // shareMemo and copyMemo take the same title-and-body text from the model; one hands it to
        // a share and the other to the clipboard.
        mUtil.share(getContext(), mainModel.selectMemoTitleAndBody(component.getId()));
    }

    void copyMemo(Component component) {
        mUtil.copyToClipboard(getContext(), mainModel.selectMemoTitleAndBody(component.getId()));
    }

    void move(final Component component) {
        // The picker starts at the current address and is given the component being moved; on OK
        // the model moves it to the picked id and this callback dismisses the dialog itself.
        AddressPickerDialog dialog = new AddressPickerDialog(
                getContext(),
                mainModel.getDatabase(),
                new AddressBarModel(mainModel.getDatabase()),
                mainModel.getCurrentAddressId(),
                component, new AddressPickerDialog.Callback() {

            @Override public void onOkClick(Dialog dialog, int id) {
                ComponentMenu.this.mainModel.moveComponentTo(getContext(), id, component);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
