package com.valvirel.watasiha.memo2020.tab;

import com.valvirel.watasiha.memo2020.database.myDatabase;

/**
 * Holds the id of the current tab group, as stored in table selectedTabGroup.
 */
public class TabGroupModel {
    private final myDatabase mdb;
    /**
     * -1 until init reads the stored id.
     */
    private int currentId = -1;

    public TabGroupModel(myDatabase mdb) {
        this.mdb = mdb;
    }

    /**
     * Reads the stored group; TabModel needs it before it loads any tab.
     */
    void init() {
        currentId = mdb.selectSelectedTabGroupId();
    }

    int getCurrentId() {
        return currentId;
    }

    /**
     * Only keeps the id; TabModel has already stored it with updateSelectedTabGroup.
     */
    void setCurrentId(int groupId) {
        currentId = groupId;
    }

    boolean exist(int groupId) {
        // Reads every group from the database on each call.
        for (TabGroup tabGroup : mdb.selectTabGroups()) {
            if (tabGroup.getId() == groupId) return true;
        }
        return false;
    }

    /**
     * TabModel calls this after a tab was put into another group. Nothing in the app observes
     * group selections, so there is no one to tell.
     */
    void notifySelected(int groupId) {
    }

    myDatabase getMdb() {
        return mdb;
    }
}
