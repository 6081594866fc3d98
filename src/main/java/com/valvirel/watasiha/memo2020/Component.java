/*
 * Holds one node of a folder and memo tree: its kind, its own id and its parent's id, lock and
 * trash flags, name, position, colours, tags, and creation and update times. The Type enum maps
 * each kind to the integer code the constructors take, and can list all codes as a parenthesised
 * list. Tags start unset and the tag methods create the list lazily, so each tag operation accepts
 * a null list.
 */
package com.valvirel.watasiha.memo2020;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Component {
    /**
     * Integer codes for each kind; toType reverses the mapping.
     */
    public enum Type {
        FOLDER(0),
        MEMO(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * With FOLDER(0) and MEMO(1) the loop builds "0,1,", the trailing comma is cut off, and
         * the result is "(0,1)". The substring step relies on the enum having at least one
         * constant.
         */
        public static String getValuesString() {
            String temp = "";
            for (Type p : Type.values()) {
                temp += p.value + ",";
            }
            return "(" + temp.substring(0, temp.length() - 1) + ")";
        }

        public static Type toType(int value)
        {
            for (Type type : Type.values()) {
                if (type.getValue() == value)
                    return type;
            }
            // An unknown code returns null instead of throwing, so getType can return null.
            return null;
        }
    }
    private Type type;
    private int id;
    private int parentId;
    private boolean isLocked;
    private boolean isTrash;
    private String name;
    private int position;
    private int textColor;
    private int bgColor;
    private List<String> tags;
    private long createdTime;
    private long updatedTime = 0;

    /**
     * Fixed ids; a memo created from the widget uses ROOT_ID as its parent.
     */
    public static final int ROOT_ID = 0;
    public static final int TRASH_BOX_ID = 1;
    public static final String DEFAULT_MEMO_NAME = "new";

    /**
     * Base constructor; the public one delegates here and then sets the two timestamps.
     */
    private Component(int typeValue, boolean isLocked, boolean isTrash, int parentId, int id, String name, int position, int textColor, int bgColor) {
        this.type = Type.toType(typeValue);
        this.isLocked = isLocked;
        this.isTrash = isTrash;
        this.parentId = parentId;
        this.id = id;
        this.name = name;
        this.position = position;
        this.textColor = textColor;
        this.bgColor = bgColor;
    }

    public Component(int typeValue, boolean isLocked, boolean isTrash, int parentId, int id, String name, int position, int textColor, int bgColor, long createdTime, long updatedTime) {
        this(typeValue, isLocked, isTrash, parentId, id, name, position, textColor, bgColor);
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
    }

    public Type getType() {
        return type;
    }

    public int getParentId() {
        return parentId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isTrash() {
        return isTrash;
    }

    /**
     * Returns "" when tags are unset or empty, otherwise the List.toString form, for example
     * "[work, home]".
     */
    public String getTags() {
        if (tags == null || tags.size() == 0) {
            return "";
        }
        return tags.toString();
    }

    /**
     * Replaces the current tags, rather than merging, with the elements of newTags.
     */
    public void setTags(@NonNull Collection<String> newTags) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.clear();
        tags.addAll(newTags);
    }

    public void detachTag(String tag) {
        if (tags == null) {
            return;
        }
        // List.remove(Object) drops only the first matching entry.
        tags.remove(tag);
    }

    public void attachTag(String tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        // Duplicates are not checked, so attaching the same tag twice stores it twice.
        tags.add(tag);
    }

    public boolean hasTag(String tag) {
        if (tags == null) {
            return false;
        }
        return tags.contains(tag);
    }

    @NonNull
    @Override
    public String toString() {
        return getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
