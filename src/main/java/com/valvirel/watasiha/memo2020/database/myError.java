/*
 * Classifies database exceptions by their message so callers can react to name or color uniqueness
 * conflicts, forbidden name characters and illegal folder moves.
 */
package com.valvirel.watasiha.memo2020.database;

import android.database.sqlite.SQLiteConstraintException;

public class myError {

    // エラーメッセージ
    static final String ERROR_MOVE_TO_DESCENDANT = "move to self or descendants";
    static final String ERROR_MOVE_TO_LOCKED = "can't move to the locked folder";
    static final String ERROR_NAME_CONTAIN_PROHIBIT_CHAR = "name contains prohibit char";

    /**
     * Only SQLiteConstraintException counts, and any constraint message that mentions "name"
     * matches, so the check depends on the column name appearing in the SQLite text.
     */
    boolean isNameConflictException(Exception e) {
        //  unique制約に違反 指定のnameが既に他で使用されている
        return e instanceof SQLiteConstraintException && e.getMessage() != null && e.getMessage().contains("name");
    }

    /**
     * Matches any exception type whose message equals the constant exactly; the two move checks
     * below work the same way.
     */
    boolean isNameContainProhibitCharException(Exception e) {
        // prohibit charが含まれている
        return e.getMessage() != null && e.getMessage().equals(ERROR_NAME_CONTAIN_PROHIBIT_CHAR);
    }

    boolean isColorConflictException(Exception e) {
        // color制約に違反
        return e instanceof SQLiteConstraintException && e.getMessage() != null && e.getMessage().contains("color");
    }

    boolean isMoveToDescendantError(Exception e) {
        // 自分や自分の子孫に移動しようとしたエラー
        return e.getMessage() != null && e.getMessage().equals(ERROR_MOVE_TO_DESCENDANT);
    }

    boolean isMoveToLockedError(Exception e) {
        // ロックされたフォルダに移動しようとしたエラー
        return e.getMessage() != null && e.getMessage().equals(ERROR_MOVE_TO_LOCKED);
    }


}
