/*
 * Writes an encrypted copy of the database to a Uri by encrypting into the temp path, copying that
 * file to the Uri, then deleting the temp file.
 */
package com.valvirel.watasiha.memo2020.database.export;

import android.content.Context;
import android.net.Uri;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.util.mFile;

public class ExportBackup extends Backup implements Export {

    @Override
    public boolean write(Context context, myDatabase db, Uri uri) {
        // データベースファイルを暗号化してtempフォルダに作成
        String pass = myCrypt.pass;
        String result = mFile.getInstance().encryptFileCopy(pass, getGenuinePath(db), getTempPath(db));

        // When encryption fails, the partial temp file is removed before returning, so nothing is
        // copied out.
        if (!"success copying".equals(result)) {
            mFile.getInstance().deleteDirectory(getTempPath(db));
            return false;
        }

        // tempフォルダの暗号化データベースファイルを指定パスにコピー
        boolean copy = mFile.getInstance().copy(context, getTempPath(db), uri);

        // tempフォルダ削除
        mFile.getInstance().deleteDirectory(getTempPath(db));

        return copy;
    }

}
