package com.valvirel.watasiha.memo2020.tab;

/**
 * A named group of tabs (a row of table tabGroups).
 */
public class TabGroup {
    private final int tabGroupId;
    private final String name;

    /**
     * Immutable; after a rename, read the group again through selectTabGroups.
     */
    public TabGroup(int tabGroupId, String name) {
        this.tabGroupId = tabGroupId;
        this.name = name;
    }

    public int getId() {
        return tabGroupId;
    }

    public String getName() {
        return name;
    }
}
