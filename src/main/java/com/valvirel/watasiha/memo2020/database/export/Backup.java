/*
 * Gives subclasses the live database file path and a sibling temp path made by appending "temp" to
 * it.
 */
package com.valvirel.watasiha.memo2020.database.export;


import com.valvirel.watasiha.memo2020.database.myDatabase;

/**
 * データベースのバックアップ時に用いられる親クラス
 */

public class Backup {

    protected String getGenuinePath(myDatabase db) {
        return db.getReadableDatabase().getPath();
    }

    protected String getTempPath(myDatabase db) {
        return getGenuinePath(db) + "temp";
    }

}
