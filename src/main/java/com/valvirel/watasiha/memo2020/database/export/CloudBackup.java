/*
 * Encrypts the live database into the temp path for cloud backup, reports whether that file
 * exists, and deletes it; callers create the file, read getBackupTempPath, then delete it.
 */
package com.valvirel.watasiha.memo2020.database.export;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.util.mFile;

public class CloudBackup extends Backup {

    public String getBackupTempPath(myDatabase db) {
        return getTempPath(db);
    }

    public boolean createEncryptDbFile(myDatabase db) {
        String password = myCrypt.pass;
        String source = db.getReadableDatabase().getPath();
        String result = mFile.getInstance().encryptFileCopy(password, source, getTempPath(db));
        // Only the exact string "success copying" counts as success; any other result, such as an
        // error text, gives false.
        return "success copying".equals(result);
    }

    public void deleteTempFile(myDatabase db) {
        mFile.getInstance().deleteDirectory(getTempPath(db));
    }

    public boolean existTempFile(myDatabase db) {
        return mFile.getInstance().exist(getTempPath(db));
    }

}
