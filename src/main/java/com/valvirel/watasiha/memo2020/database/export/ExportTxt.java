/*
 * Exports every memo as text: db.exportTxtAll writes into the app files directory, that directory
 * is zipped into temp.zip, and the zip is copied to the Uri. The files directory is then handed to
 * deleteDirectory whether or not those steps succeeded.
 */
package com.valvirel.watasiha.memo2020.database.export;

import android.content.Context;
import android.net.Uri;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.util.ZipCompressUtils;
import com.valvirel.watasiha.memo2020.util.mFile;

public class ExportTxt implements Export {

    /**
     * Static, so setUTF8 or setShiftJis chooses the zip name encoding for every later export;
     * UTF-8 is the default.
     */
    private static boolean isUtf8 = true;

    @Override
    public boolean write(Context context, myDatabase db, Uri uri) {
        boolean result = false;
        boolean success_copy = db.exportTxtAll(context);

        if (success_copy) {
            // The zip is written inside the same directory that is being compressed.
            String outFile = context.getFilesDir().getAbsolutePath() + "/" + "temp.zip";
            String dirPath = context.getFilesDir().getAbsolutePath() + "/";

            boolean success_compress = compressDirectory(outFile, dirPath);

            if (success_compress) {
                result = mFile.getInstance().copy(context, outFile, uri);
            }
        }

        mFile.getInstance().deleteDirectory(context.getFilesDir().getAbsolutePath());

        return result;
    }

    public static void setUTF8() {
        isUtf8 = true;
    }

    public static void setShiftJis() {
        isUtf8 = false;
    }

    private boolean compressDirectory(String outFilePath, String dirPath) {
        return isUtf8 ?
                ZipCompressUtils.compressDirectoryUTF8(outFilePath, dirPath) :
                ZipCompressUtils.compressDirectoryShiftJis(outFilePath, dirPath);
    }

}
