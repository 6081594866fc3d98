/*
 * Puts locking a component behind a password step and reports success through a single callback.
 * When the model reports no current password, the user is sent to set one, and setting it counts
 * as success. Otherwise the existing password must be entered, with a lock-specific prompt. This
 * class itself reports only success.
 */
package com.valvirel.watasiha.memo2020.ui.componentprocessor;

import android.content.Context;

import com.valvirel.watasiha.memo2020.MainModel;
import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;
import com.valvirel.watasiha.memo2020.ui.dialog.UpdatePassword;

public class Lock {

    private Context context;
    private MainModel mainModel;
    /**
     * It is called directly from both password paths, so it must not be null.
     */
    private Callback callback;

    public Lock(Context context,
                MainModel mainModel,
                Callback callback) {
        this.context = context;
        this.mainModel = mainModel;
        this.callback = callback;
    }

    public interface Callback {
        void onPasswordCorrect();
    }

    public void execute() {
        // The check runs on each call, so once an earlier call has set a password, the next call
        // takes the authenticate path.
        if (mainModel.isCurrentPasswordEmpty()) {
            UpdatePassword updatePassword = new UpdatePassword(
                    context,
                    mainModel,
                    new UpdatePassword.Callback() {
                        @Override
                        public void onPasswordUpdate() {
                            callback.onPasswordCorrect();
                        }
                    }
            );
            updatePassword.execute();

        } else {
            PasswordAuthenticate passwordAuthenticate = new PasswordAuthenticate(
                    context,
                    mainModel,
                    new PasswordAuthenticate.Callback() {
                        @Override
                        public void onPasswordCorrect() {
                            callback.onPasswordCorrect();
                        }
                    }
            );
            passwordAuthenticate.setMessage(context.getString(R.string.message_lock));
            passwordAuthenticate.execute();
        }

    }
}
