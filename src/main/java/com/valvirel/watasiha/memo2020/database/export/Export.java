/*
 * Common contract for writing the database out to a user-chosen Uri and reporting success.
 */
package com.valvirel.watasiha.memo2020.database.export;

import android.content.Context;
import android.net.Uri;

import com.valvirel.watasiha.memo2020.database.myDatabase;

public interface Export {
    boolean write(Context context, myDatabase db, Uri uri);
}
