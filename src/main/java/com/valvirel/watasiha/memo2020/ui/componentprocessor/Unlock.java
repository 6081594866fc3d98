/*
 * Asks for the existing password with an unlock prompt and passes the caller's callback straight
 * to the authentication dialog, so success handling is left entirely to the caller. Unlike
 * locking, it has no path for setting a password when none exists.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Context;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;

public class Unlock {
    private Context context;
    private PasswordAuthenticate.Callback callback;
    private MainModel mainModel;

    public Unlock(Context context,
                  MainModel mainModel,
                  PasswordAuthenticate.Callback callback) {
        this.context = context;
        this.mainModel = mainModel;
        this.callback = callback;
    }

    public void execute() {
        PasswordAuthenticate authenticate = new PasswordAuthenticate(
                context,
                mainModel,
                callback
        );
        authenticate.setMessage(context.getString(R.string.message_unlock));
        authenticate.execute();
    }
}
