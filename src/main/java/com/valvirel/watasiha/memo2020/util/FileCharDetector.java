/*
 * Guesses the character encoding of the content behind a Uri by feeding its bytes to
 * juniversalchardet's UniversalDetector. Reading stops as soon as the detector is sure.
 * mFile.getTextFileBody uses the result to decode the text.
 */
package com.valvirel.watasiha.memo2020.util;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.universalchardet.UniversalDetector;

public class FileCharDetector {

    private Context mContext;
    private Uri mUri;
    public FileCharDetector(Context context,Uri uri){
        mContext = context;
        mUri = uri;
    }

    public String detect() throws IOException {
        InputStream is = null;
        String encoding = null;
        byte[] buf = new byte[4096];

        is = mContext.getContentResolver().openInputStream(mUri);

        UniversalDetector detector = new UniversalDetector(null);

        int nread;
        try {
            // The loop ends at end of stream or once isDone is true. If no charset was recognised,
            // getDetectedCharset returns null and so does this method.
            while ((nread = is.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
        } finally {
            is.close();
        }

        detector.dataEnd();
        encoding = detector.getDetectedCharset();
        detector.reset();

        return encoding;
    }
}
