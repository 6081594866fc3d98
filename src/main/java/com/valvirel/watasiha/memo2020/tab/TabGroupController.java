package com.valvirel.watasiha.memo2020.tab;

import com.valvirel.watasiha.memo2020.database.myDatabase;

import java.util.List;

/**
 * The tab-group operations of the group list. Selecting a group goes through
 * TabController.selectTabGroup, which also reloads the tabs.
 */
public class TabGroupController {
    private final TabGroupModel tabGroupModel;

    public TabGroupController(TabGroupModel tabGroupModel) {
        this.tabGroupModel = tabGroupModel;
    }

    public void init() {
        tabGroupModel.init();
    }

    public int getCurrentId() {
        return tabGroupModel.getCurrentId();
    }

    /**
     * In position order.
     */
    public List<TabGroup> selectTabGroups() {
        // Read from the database on each call, so the list reflects changes made since the last
        // call.
        return getMdb().selectTabGroups();
    }

    public boolean create(String name) {
        return getMdb().createTabGroup(name);
    }

    public boolean rename(int groupId, String name) {
        return getMdb().renameTabGroup(groupId, name);
    }

    /**
     * Deleting a group also deletes its tabs.
     */
    public boolean delete(int groupId) {
        // There is no check for the current group here; DialogTabGroupList refuses to delete it
        // before calling this.
        return getMdb().deleteTabGroup(groupId);
    }

    public boolean move(int groupId, int fromPosition, int toPosition) {
        // false when the stored positions did not move. The caller then keeps its own list as it
        // was.
        return getMdb().moveTabGroup(groupId, fromPosition, toPosition);
    }

    private myDatabase getMdb() {
        return tabGroupModel.getMdb();
    }
}
