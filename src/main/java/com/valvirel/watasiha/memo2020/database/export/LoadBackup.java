/*
 * Restores the database from a backup Uri: the file is copied to the temp path, decrypted in
 * place, and its schema compared with the live database, and only then is it copied over the live
 * file. The chain uses &&, so a failed step skips the rest, and the live database is untouched
 * unless decryption and the schema check both pass. Either way the callback fires once, and the
 * databases directory is handed to deleteFilesInDirectory along with the live path.
 */
package com.valvirel.watasiha.memo2020.database.export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.valvirel.watasiha.memo2020.MyAsyncTask;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.util.mFile;

public class LoadBackup extends Backup {

    public interface Callback {
        void onSuccess();
        void onFail();
    }

    /**
     * バックアップをリストアする処理
     */
    public void execute(final Context context, final Uri uri, final myDatabase db, final Callback callback) {

        // 指定のバックアップファイルを一時フォルダにコピー
        boolean success = createTempFile(context, uri, db);

        // 実際の処理
        executeAsync(context, success, db, callback);
    }

    /**
     * Synchronous variant that takes the copy outcome directly and runs every step and the
     * callback on the calling thread.
     */
    public void execute(final Context context, final boolean success, final myDatabase db, final Callback callback) {
        // 同期的にリストアを行う
        if (success && decryptTempFile(db) && checkSchema(db) && copyTempToGenuine(db)) {
            callback.onSuccess();
        } else {
            callback.onFail();
        }
        // For a temp path ending in "databases/x.dbtemp", replaceAll keeps everything up to
        // "databases/", giving the directory to clean; the live path is passed alongside it.
        mFile.getInstance().deleteFilesInDirectory(getTempPath(db).replaceAll("databases/.*", "databases/"), getGenuinePath(db));
    }

    /**
     * 実際のリストア処理を行うメソッド
     * @param context コンテキスト
     * @param callback 終了時に上位クラスでの処理を行うコールバック
     */
    private void executeAsync(final Context context, final boolean success, final myDatabase db, final Callback callback) {
        new MyAsyncTask(new MyAsyncTask.Callback() {
            @Override
            public void onPreExecute() {  }
            @Override
            public Object doInBackground() {
                // A failed copy from the Uri skips decryption and reports failure.
                if (success) {
                    boolean restored = decryptTempFile(db)  // 暗号を解読
                            && checkSchema(db)             // SQLiteDatabaseを取り出して比較
                            && copyTempToGenuine(db);       // データベースファイルを本来のパスにコピー
                    return restored;
                } else {
                    return false;
                }
            }
            @Override
            public void onPostExecute(Object result) {
                // doInBackground always returns a Boolean, so this unboxing cast holds.
                if ((boolean) result) {
                    callback.onSuccess();
                } else {
                    callback.onFail();
                }
                mFile.getInstance().deleteFilesInDirectory(getTempPath(db).replaceAll("databases/.*", "databases/"), getGenuinePath(db));
            }
        }).execute(context);
    }

    /**
     * 受け取ったUriから、一時フォルダにバックアップファイルをコピーするメソッド
     * @return 成功したらtrue、失敗したらfalseを返す
     */
    private boolean createTempFile(Context context, Uri uri, myDatabase db) {
        return mFile.getInstance().copy(context, uri, getTempPath(db));
    }

    /**
     * 一時フォルダにコピーされたcipherファイルを復号内容でオーバーライドするメソッド
     * @return 成功したらtrue、失敗したらfalseを返す
     */
    private boolean decryptTempFile(myDatabase db) {
        // Decrypts to a sibling "…tempdec" file, then copies it back over the temp path, so the
        // later steps read plaintext from one fixed path.
        final String decryptedPath = getTempPath(db) + "dec";
        boolean success = mFile.getInstance().decryptFileCopy(myCrypt.pass, getTempPath(db), decryptedPath);
        if (success) {
            boolean result = mFile.getInstance().copy(decryptedPath, getTempPath(db));
            mFile.getInstance().deleteDirectory(decryptedPath);
            return result;
        } else {
            return false;
        }
    }

    /**
     * 一時ファイルと自身のデータベースファイルが
     * 互換性がある（schema上で差異がない）かどうかを確認
     * @return 互換性があればtrue、なければfalse
     */
    private boolean checkSchema(myDatabase db) {
        // Opens the decrypted temp file as its own SQLite database so its schema can be compared
        // with the live one.
        SQLiteDatabase tempSql = SQLiteDatabase.openOrCreateDatabase(getTempPath(db), null);

        return db.isSameSchemaAs(tempSql);
    }

    /**
     * 自身のデータベースファイルを一時ファイルの内容でオーバーライドするメソッド
     * @return 成功したらtrue、失敗したらfalseを返す
     */
    private boolean copyTempToGenuine(myDatabase db) {
        return mFile.getInstance().copy(getTempPath(db), getGenuinePath(db));
    }

}
