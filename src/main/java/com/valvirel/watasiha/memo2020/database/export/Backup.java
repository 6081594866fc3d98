package com.valvirel.watasiha.memo2020.database.export;

import android.database.sqlite.SQLiteDatabase;

import com.valvirel.watasiha.memo2020.database.myDatabase;

/**
 * データベースのバックアップ時に用いられる親クラス
 */

public class Backup {

    protected String getGenuinePath(myDatabase db) {
        SQLiteDatabase sqlDb = db.getReadableDatabase();
        return sqlDb.getPath();
    }

    protected String getTempPath(myDatabase db) {
        return getGenuinePath(db) + "temp";
    }

}
