/*
 * Holds the names of database columns, together with SQL fragments that the table classes
 * concatenate with those names into column definitions, so one constant serves both schema
 * creation and queries. Type and constraint fragments carry their own spaces, so COLOR + INTEGER +
 * UNIQUE + NOT_NULL yields "color integer unique not null ". Constants without an access modifier
 * are visible only inside this package, while the public ones can also be read from outside it.
 */
package com.valvirel.watasiha.memo2020.database;

public class Columns {
    static final String COMMENT = "comment";
    static final String TITLE = "title";
    static final String PASSWORD = "password";
    static final String URL = "url";
    static final String PARENT_COMPONENT_ID = "parent_component_id";
    static final String IS_TRASH = "is_trash";
    static final String TYPE = "type";
    static final String RESTORE_TARGET_ID = "restore_target_id";
    /**
     * Spaces on both sides let this fragment follow a type or constraint and be followed by
     * another.
     */
    static final String NOT_NULL = " not null ";
    static final String TEXT = " text";
    static final String INTEGER = " integer";
    static final String UNIQUE = " unique";
    /**
     * The trailing space lets a default value be appended directly after it.
     */
    static final String DEFAULT = " default ";
    static final String FIXED = "fixed";
    static final String PRIMARY_KEY = " primary key";
    static final String FONT_SIZE_LIST = "font_size_list";
    static final String FONT_SIZE_EDIT = "font_size_edit";
    static final String CHARACTER_COUNTABILITY = "character_countability";
    static final String IS_TITLE_VISIBLE = "is_title_visible";
    static final String COLOR = "color";
    static final String TAG_ID = "tag_id";
    static final String WEB_ID = "web_id";
    static final String TAB_GROUP_ID = "tab_group_id";
    static final String TAB_ID = "tab_id";
    static final String SHORTCUT_ID = "shortcut_id";
    static final String WIDGET_ID = "widget_id";
    static final String PARENT_FULL_NAME = "parent_full_name";
    /**
     * From here on the column names are public, except ROW_ID.
     */
    public static final String IS_LOCKED = "is_locked";
    public static final String FULL_NAME = "full_name";
    public static final String COMPONENT_ID  ="component_id";
    public static final String NAME  ="name";
    public static final String MEMO  ="memo";
    public static final String POSITION  ="position";
    public static final String TIME  ="time";
    public static final String WORD  ="word";
    /**
     * SQLite's implicit row id column, which needs no declaration.
     */
    static final String ROW_ID  ="rowid";
    public static final String ARE_WIDGETS_BODY_COLOR_BLACK_WHITE  ="is_widgets_body_color_black_white";
    public static final String DEFAULT_COLOR_FOLDER_BG  ="default_color_folder_bg";
    public static final String DEFAULT_COLOR_FOLDER_TEXT  ="default_color_folder_text";
    public static final String DEFAULT_COLOR_MEMO_BG  ="default_color_memo_bg";
    public static final String DEFAULT_COLOR_MEMO_TEXT  ="default_color_memo_text";
    public static final String FONT_SIZE_TITLE  ="font_size_title";
    public static final String FONT_SIZE_BODY  ="font_size_body";
    public static final String DEFAULT_FONT_SIZE_WIDGET_TITLE  ="default_font_size_widget_title";
    public static final String DEFAULT_FONT_SIZE_WIDGET_BODY  ="default_font_size_widget_body";
    public static final String CREATED_TIME = "created_time";
    public static final String UPDATE_TIME = "update_time";
    public static final String OPENED_TIME = "opened_time";
    public static final String CURSOR_POSITION = "cursor_position";
    public static final String TEXT_COLOR = "text_color";
    public static final String BGCOLOR = "bgcolor";
}
