/*
 * Holds the address bar's current component id and reads the hierarchy from myDatabase.
 * setCurrentId falls back to the root for an id that does not exist, then loads the ancestry list
 * and whether the current component has child folders, and pushes both to the listener. The
 * listener must be set before the first setCurrentId.
 */
package com.valvirel.watasiha.memo2020.ui;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.database.myDatabase;

import java.util.List;

public class AddressBarModel {

    interface AddressListener {
        void onCurrentIdChange(int id, List<Component> addressInfo, boolean isLastAddressEmpty);
    }

    private myDatabase myDatabase;
    private int currentId;
    private String addressFullName;
    private AddressListener listener;

    public AddressBarModel(myDatabase myDatabase) {
        this.myDatabase = myDatabase;
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    public void setCurrentId(int componentId) {
        this.currentId = getRootIfNotExist(componentId);
        // With the cache null, getFullName reads the full name for the new id from the database.
        this.addressFullName = null;
        List<Component> addressInfo = myDatabase.selectAddress(currentId);
        // selectAddress must return at least one element, with the current component first; its
        // child-folder count decides whether the last separator is shown.
        boolean isLastAddressEmpty = myDatabase.selectChildFolderCount(addressInfo.get(0).getId()) == 0;

        listener.onCurrentIdChange(currentId, addressInfo, isLastAddressEmpty);
    }

    private int getRootIfNotExist(int componentId) {
        // Example: if id 42 was deleted, it becomes ROOT_ID and the bar shows the root.
        return myDatabase.existComponent(componentId) ? componentId : Component.ROOT_ID;
    }

    public String getFullName() {
        return addressFullName == null ? myDatabase.selectComponentFullName(currentId) : addressFullName;
    }

    public int getCurrentId() {
        return currentId;
    }

    public List<Component> selectFolders(int id) {
        return myDatabase.selectFolders(id);
    }

    public boolean isRootOrTrash() {
        return currentId == Component.ROOT_ID || currentId == Component.TRASH_BOX_ID;
    }

    /**
     * Root and trash are top levels with no parent to move to, so the call does nothing there.
     */
    public void moveToParent() {
        if (isRootOrTrash()) {
            return;
        }
        setCurrentId(myDatabase.selectComponent(currentId).getParentId());
    }

}
