/*
 * Stores user settings in the private SharedPreferences file "settings" through one lazily made
 * instance. Each public reader or writer pairs a key constant with one of three typed helpers, for
 * int, String or long. Booleans are stored as int 1 or 0 and read back as true only when the
 * stored value is exactly 1. A key must always be written and read with the same type, since
 * SharedPreferences throws ClassCastException when, for example, getInt meets a stored long or
 * String.
 */
package com.valvirel.watasiha.memo2020.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvirel.watasiha.memo2020.CharacterCounter;
import com.valvirel.watasiha.memo2020.Component;
import com.valvirel.watasiha.memo2020.ui.dialog.OrderByPicker;

/**
 * UserのPreferenceを管理するクラス
 */

public class myPreferences {

    private static myPreferences instance;
    /**
     * Created on the first call and reused; the instance holds no state, since every helper
     * reopens the preferences from the given Context.
     */
    public static myPreferences getInstance() {
        if (instance == null) {
            instance = new myPreferences();
        }
        return instance;
    }

    private myPreferences() {}

    /**
     * Changing this file name or any key string below leaves earlier saved values unread, because
     * these strings are the stored identifiers.
     */
    private static final String FILE_NAME = "settings";

    private final String SHORTCUT_VISIBLE = "shortcut_visible";
    private final String AUTO_CAPITALIZE = "auto_capitalize";
    /**
     * This key contains spaces; SharedPreferences accepts any string as a key, and it must stay as
     * it is to find saved values.
     */
    private final String IS_TAB_MODE = "is tab mode";
    private final String ADD_TAGS_TO_EXPORT = "add_tags_to_export";
    private final String ADD_DATETIME_TO_EXPORT = "add_datetime_to_export";
    private final String LOCK_APP_ENABLED = "lock_app_enabled";
    private final String HOME_ADDRESS_ID = "home_address_id";
    private final String COMPONENT_COLUMN_NUMBER = "component_column_number";
    private final String SORT_BY_COLUMN_HOME = "sort_by_column_home";
    private final String SORT_ORDER_HOME = "sort_order_home";
    private final String SORT_BY_COLUMN_SEARCH = "sort_by_column_search";
    private final String SORT_ORDER_SEARCH = "sort_order_search";
    private final String SORT_BY_COLUMN_TRASH = "sort_by_column_trash";
    private final String SORT_ORDER_TRASH = "sort_order_trash";
    private final String CHARACTER_COUNTER_TYPE = "character_counter_type";
    private final String ASCEND_BY_BACK_KEY = "ascend_by_back_key";
    private final String REMOVE_ADS_EXPIRE = "remove_ads_expire";
    private final String APP_LAUNCH_COUNT = "app_launch_count";
    private final String LATEST_TIME_OF_REQUESTING_REVIEW = "latest_time_of_requesting_review";
    private final String NUM_OF_REQUESTING_REVIEW = "num_of_requesting_review";


    /**
     * Read then write: the new count is the stored count, or 0 when absent, plus one, so the first
     * launch stores 1.
     */
    public void increaseAppLaunchCount(Context context) {
        write(context, APP_LAUNCH_COUNT, readAppLaunchCount(context) + 1);
    }

    public int readAppLaunchCount(Context context) {
        return read(context, APP_LAUNCH_COUNT, 0);
    }

    public void writeLockAppEnabled(Context context, boolean bool) {
        write(context, LOCK_APP_ENABLED, bool ? 1 : 0);
    }

    public void writeAddTagsToExport(Context context, boolean bool) {
        write(context, ADD_TAGS_TO_EXPORT, bool ? 1 : 0);
    }

    public void writeAddDatetimeToExport(Context context, boolean bool) {
        write(context, ADD_DATETIME_TO_EXPORT, bool ? 1 : 0);
    }

    public void writeTabMode(Context context, boolean bool) {
        write(context, IS_TAB_MODE, bool ? 1 : 0);
    }

    public void writeAscendByBackKey(Context context, boolean bool) {
        write(context, ASCEND_BY_BACK_KEY, bool ? 1 : 0);
    }

    public void writeCharacterCounterType(Context context, String value) {
        write(context, CHARACTER_COUNTER_TYPE, value);
    }

    public void writeHomeAddressId(Context context, int id) {
        write(context, HOME_ADDRESS_ID, id);
    }

    public void writeShortcutVisibility(Context context, boolean b) {
        write(context, SHORTCUT_VISIBLE, b ? 1 : 0);
    }

    public void writeComponentColumnNumber(Context context, int i) {
        write(context, COMPONENT_COLUMN_NUMBER, i);
    }

    public void writeSortByColumnHome(Context context, int i) {
        write(context, SORT_BY_COLUMN_HOME, i);
    }

    public void writeSortOrderHome(Context context, int i) {
        write(context, SORT_ORDER_HOME, i);
    }

    public void writeSortByColumnSearch(Context context, int i) {
        write(context, SORT_BY_COLUMN_SEARCH, i);
    }

    public void writeSortOrderSearch(Context context, int i) {
        write(context, SORT_ORDER_SEARCH, i);
    }

    public void writeSortByColumnTrash(Context context, int i) {
        write(context, SORT_BY_COLUMN_TRASH, i);
    }

    public void writeSortOrderTrash(Context context, int i) {
        write(context, SORT_ORDER_TRASH, i);
    }

    /**
     * Stores the value as a long; readRemoveAdsExpire returns -1 when nothing has been stored.
     */
    public void writeRemoveAdsExpire(Context context, long time) { write(context, REMOVE_ADS_EXPIRE, time); }

    public void writeAutoCapitalize(Context context, boolean bool) {
        write(context, AUTO_CAPITALIZE, bool ? 1 : 0);
    }

    /**
     * Same pattern as the launch count: the stored value, default 0, plus one.
     */
    public void increaseNumOfRequestingReview(Context context) {
        write(context, NUM_OF_REQUESTING_REVIEW, readNumRequestingReview(context) + 1);
    }

    public int readNumRequestingReview(Context context) {
        return read(context, NUM_OF_REQUESTING_REVIEW, 0);
    }

    public void updateLatestTimeOfRequestingReview(Context context) {
        // Saves the current time as epoch milliseconds; readLatestTimeOfRequestingReview returns 0
        // until the first call.
        write(context, LATEST_TIME_OF_REQUESTING_REVIEW, System.currentTimeMillis());
    }

    public long readLatestTimeOfRequestingReview(Context context) {
        return read(context, LATEST_TIME_OF_REQUESTING_REVIEW, 0L);
    }

    public boolean readLockAppEnabled(Context context) {
        // Only a stored 1 reads as enabled, so the default 0 leaves the app lock off.
        return 1 == read(context, LOCK_APP_ENABLED, 0);
    }

    public boolean readAddTagsToExport(Context context) {
        // Defaults to 1, so tags are added to exports until the user turns this off; the datetime
        // flag below and ascendByBackKey also default to true this way, while the other flags
        // default to false.
        return 1 == read(context, ADD_TAGS_TO_EXPORT, 1);
    }

    public boolean readAddDatetimeToExport(Context context) {
        return 1 == read(context, ADD_DATETIME_TO_EXPORT, 1);
    }

    public boolean readTabMode(Context context) {
        return 1 == read(context, IS_TAB_MODE, 0);
    }

    public boolean readAscendByBackKey(Context context) {
        return 1 == read(context, ASCEND_BY_BACK_KEY, 1);
    }

    public String readCharacterCounterType(Context context) {
        // Stored as the enum constant's name, defaulting to the name of CharacterCounter.Type.ALL;
        // a stored name stays as written even if the constant is later renamed.
        return read(context, CHARACTER_COUNTER_TYPE, CharacterCounter.Type.ALL.name());
    }

    public int readHomeAddressId(Context context) {
        // Defaults to Component.ROOT_ID when no home folder id has been saved.
        return read(context, HOME_ADDRESS_ID, Component.ROOT_ID);
    }

    public boolean readShortcutVisible(Context context) {
        return 1 == read(context, SHORTCUT_VISIBLE, 0);
    }

    public int readComponentColumnNumber(Context context) {
        // Defaults to a single column.
        return read(context, COMPONENT_COLUMN_NUMBER, 1);
    }

    public int readSortByColumnHome(Context context) {
        // The sort settings hold enum ordinals, so reordering OrderByPicker.Column or Order
        // changes what a saved number means; home and trash default to USER ascending, and search
        // to OPENED_TIME descending.
        return read(context, SORT_BY_COLUMN_HOME, OrderByPicker.Column.USER.ordinal());
    }

    public int readSortOrderHome(Context context) {
        return read(context, SORT_ORDER_HOME, OrderByPicker.Order.ASC.ordinal());
    }

    public int readSortByColumnTrash(Context context) {
        return read(context, SORT_BY_COLUMN_TRASH, OrderByPicker.Column.USER.ordinal());
    }

    public int readSortOrderTrash(Context context) {
        return read(context, SORT_ORDER_TRASH, OrderByPicker.Order.ASC.ordinal());
    }

    public int readSortByColumnSearch(Context context) {
        return read(context, SORT_BY_COLUMN_SEARCH, OrderByPicker.Column.OPENED_TIME.ordinal());
    }

    public int readSortOrderSearch(Context context) {
        return read(context, SORT_ORDER_SEARCH, OrderByPicker.Order.DESC.ordinal());
    }

    public long readRemoveAdsExpire(Context context) {
        // -1 marks that no expiry has been saved.
        return read(context, REMOVE_ADS_EXPIRE, -1L);
    }

    public boolean readAutoCapitalize(Context context) {
        return 1 == read(context, AUTO_CAPITALIZE, 0);
    }

    //
    //  Int
    //

    private static int read(Context context, String key, int defaultValue) {
        // Fetches the preferences by name on every call; getInt returns defaultValue when the key
        // is absent.
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    private void write(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value, but no write error is reported.
        editor.apply();
    }

    //
    //  String
    //

    private String read(Context context, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    private void write(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    //
    //  long
    //

    private long read(Context context, String key, long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // getLong serves REMOVE_ADS_EXPIRE and the review time, and both are written only through
        // the long write helper, so their stored types stay consistent.
        return pref.getLong(key, defaultValue);
    }

    private void write(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

}
