package com.valvirel.watasiha.memo2020.tab;

/**
 * An open tab: a row of table tabs with the name and colours of the memo or web page it shows.
 * contentId is the component id of a memo tab, or the web id of a web tab.
 */
public class Tab {
    public enum Type {
        MEMO, WEB
    }

    private final int tabId;
    private final boolean isLocked;
    private final Type type;
    private final int contentId;
    /**
     * The name is the only field that can change after construction. setName writes nothing to the
     * table.
     */
    private String name;
    private final int textColor;
    private final int bgColor;

    /**
     * The group id and the fixed flag are not kept; nothing reads them.
     */
    public Tab(int tabGroupId, int tabId, boolean fixed, boolean isLocked, Type type, int contentId, String name, int textColor, int bgColor) {
        this.tabId = tabId;
        this.isLocked = isLocked;
        this.type = type;
        this.contentId = contentId;
        this.name = name;
        this.textColor = textColor;
        this.bgColor = bgColor;
    }

    public int getId() {
        return tabId;
    }

    public Type getType() {
        return type;
    }

    public int getContentId() {
        return contentId;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
