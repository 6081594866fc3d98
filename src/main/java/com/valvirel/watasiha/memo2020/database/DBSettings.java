/*
 * Holds the app's preferences as one row of a settings table: the password, edit and list font
 * sizes, default folder and memo colors, widget font sizes and three 0/1 flags. insertInitialValue
 * writes that row when the table is created. Every update method changes its column across all
 * rows, and every read method takes the value from the last row the cursor returns. Flags are
 * stored as integers, limited to 0 or 1 by check constraints, and turned into booleans on read.
 * The password passes through myCrypt with ENCRYPT_KEY on both write and read.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Pair;

import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.database.export.myCrypt;

class DBSettings extends DBAbstract {

    public static final String TABLE_NAME="settings";
    private static final String ENCRYPT_KEY="8d1d7198cf93b7ca7e3293a7088fdc7a33d74f0a225a68dc6d15cd8995b52e67";
    /**
     * Each check clause limits one flag column to 0 or 1, so the boolean updaters below must write
     * only those two values, which their ternaries do.
     */
    private final String[] ATTRIBUTES={
            "password text",
            "font_size_edit integer",
            "font_size_list integer",
            "default_color_folder_bg integer",
            "default_color_folder_text integer",
            "default_color_memo_bg integer",
            "default_color_memo_text integer",
            "default_font_size_widget_title integer",
            "default_font_size_widget_body integer",
            "is_title_visible integer",
            "character_countability integer",
            "is_widgets_body_color_black_white integer",
            String.format("check(%s %s %s)","is_title_visible", "IN", "(0,1)"),
            String.format("check(%s %s %s)","character_countability", "IN", "(0,1)"),
            String.format("check(%s %s %s)","is_widgets_body_color_black_white", "IN", "(0,1)")
            };
    @Override
    void createTableAndInsertInitialValues(SQLiteDatabase instance) {
        createTable(instance,TABLE_NAME,ATTRIBUTES);
        insertInitialValue(instance);
    }

    public void updatePassword(SQLiteDatabase instance, String pass) throws Exception {
        myCrypt crypt = new myCrypt();
        // The stored value is the encrypt output for this key, and selectPassword reverses it with
        // the same key, so both methods must keep using ENCRYPT_KEY.
        String encrypted = crypt.encrypt(ENCRYPT_KEY,pass);
        ContentValues cv = new ContentValues();
        cv.put("password",encrypted);
        instance.update(TABLE_NAME,cv,null,null);
    }

    public String selectPassword(SQLiteDatabase instance) throws Exception {
        String query="select * from "+TABLE_NAME;
        Cursor cursor = instance.rawQuery(query,null);
        myCrypt crypt = new myCrypt();
        // Starts as the encryption of an empty string, so when there is no settings row, the value
        // passed to decrypt is what encrypt produced for an empty password.
        String encrypted = crypt.encrypt(ENCRYPT_KEY,"");
        while (cursor.moveToNext()){
            encrypted = cursor.getString(cursor.getColumnIndex("password"));
        }
        cursor.close();
        // A stored null password would reach decrypt as null.
        return crypt.decrypt(ENCRYPT_KEY,encrypted);
    }

    void updateFontSizeEdit(SQLiteDatabase instance, int fontSize) {
        update(instance, "font_size_edit",fontSize);
    }

    int selectFontSizeEdit(SQLiteDatabase instance) {
        return selectInt(instance, "font_size_edit");
    }

     void updateFontSizeList(SQLiteDatabase instance, int fontSize) {
        update(instance, "font_size_list",fontSize);
    }

    int selectFontSizeList(SQLiteDatabase instance) {
        return selectInt(instance, "font_size_list");
    }

    /**
     * Updates with no where clause, so every row changes; with the single settings row, that is
     * the one setting. columnName is used as a values key, so it must be one of the column names
     * declared in ATTRIBUTES.
     */
    private void update(SQLiteDatabase instance, String columnName, int value){
        ContentValues cv = new ContentValues();
        cv.put(columnName,value);
        instance.update(TABLE_NAME,cv,null,null);
    }

    /**
     * Reads the last row's value for columnName and returns 1 when the table has no row, which the
     * boolean readers then treat as true.
     */
    public int selectInt(SQLiteDatabase instance, String columnName) {
        String query="select * from "+TABLE_NAME;
        Cursor cursor = instance.rawQuery(query,null);
        int result = 1;
        while (cursor.moveToNext()){
            result = cursor.getInt(cursor.getColumnIndex(columnName));
        }
        cursor.close();
        return result;
    }

    int selectDefaultColorBg(SQLiteDatabase instance, Component.Type type) {
        // Every type other than FOLDER reads the memo column, and the text-color and update
        // methods below map types the same way.
        if(type== Component.Type.FOLDER) return selectInt(instance, "default_color_folder_bg");
        else return selectInt(instance, "default_color_memo_bg");
    }

    int selectDefaultColorText(SQLiteDatabase instance, Component.Type type) {
        if(type== Component.Type.FOLDER) return selectInt(instance, "default_color_folder_text");
        else return selectInt(instance, "default_color_memo_text");
    }

    void updateDefaultColorBg(SQLiteDatabase instance, Component.Type type, int color) {
        if(type== Component.Type.FOLDER) update(instance, "default_color_folder_bg",color);
        else update(instance,"default_color_memo_bg",color);
    }
    void updateDefaultColorText(SQLiteDatabase instance, Component.Type type, int color){
        if(type== Component.Type.FOLDER) update(instance, "default_color_folder_text",color);
        else update(instance, "default_color_memo_text",color);
    }

    /**
     * first is the widget title size and second is the body size; each is read by its own query.
     */
    Pair<Integer,Integer> selectDefaultFontSizeWidget(SQLiteDatabase instance){
        return Pair.create(selectInt(instance,"default_font_size_widget_title"),
                selectInt(instance, "default_font_size_widget_body"));
    }
    void updateDefaultFontSizeWidgetTitle(SQLiteDatabase instance, int fontSize) {
        update(instance, "default_font_size_widget_title", fontSize);
    }
    void updateDefaultFontSizeWidgetBody(SQLiteDatabase instance, int fontSize) {
        update(instance, "default_font_size_widget_body", fontSize);
    }

    void updateCharacterCountability(SQLiteDatabase instance, boolean is){
        update(instance,"character_countability",(is)?1:0);
    }
    boolean selectCharacterCountability(SQLiteDatabase instance){
        return selectInt(instance,"character_countability")==1;
    }

    void updateIsTitleVisible(SQLiteDatabase instance, boolean is){
        update(instance,"is_title_visible",(is)?1:0);
    }
    boolean selectIsTitleVisible(SQLiteDatabase instance){
        return selectInt(instance,"is_title_visible")==1;
    }
    void updateAreWidgetBodyColorBlackWhite(SQLiteDatabase instance,boolean is){
        update(instance,"is_widgets_body_color_black_white",(is)?1:0);
    }
    boolean selectAreWidgetBodyColorBlackWhite(SQLiteDatabase instance){
        return selectInt(instance,"is_widgets_body_color_black_white")==1;
    }

    void insertInitialValue(SQLiteDatabase instance){
        ContentValues cv = new ContentValues();
        cv.put("password","");
        // 16 is the starting size for the editor and list text and for both widget text sizes.
        final int FONT_SIZE_INITIAL=16;
        cv.put("font_size_edit",FONT_SIZE_INITIAL);
        cv.put("font_size_list",FONT_SIZE_INITIAL);
        // Colors are stored as packed ARGB ints: parseColor turns the hex strings into that form,
        // and the Color constants are already ints.
        cv.put("default_color_folder_bg",Color.parseColor("#f1c40f"));
        cv.put("default_color_folder_text", Color.parseColor("#2c3e50"));
        cv.put("default_color_memo_bg",Color.BLACK);
        cv.put("default_color_memo_text", Color.LTGRAY);
        cv.put("default_font_size_widget_title", FONT_SIZE_INITIAL);
        cv.put("default_font_size_widget_body", FONT_SIZE_INITIAL);
        // All three flags start at 1, which the select methods read as true.
        cv.put("is_title_visible", 1);
        cv.put("character_countability", 1);
        cv.put("is_widgets_body_color_black_white", 1);
        instance.insertOrThrow(TABLE_NAME,null,cv);
    }
}
