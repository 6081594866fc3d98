/*
 * Adds a "stop" button to the progress dialog of MyAsyncTask and records any cancel in a volatile
 * flag, which doInBackground can poll through isStopped() from its worker thread. The button
 * cancels the dialog, and that dismissal reaches the overridden cancel(). A normal finish also
 * dismisses the dialog, so isStopped() is true afterward as well.
 */
package com.valvirel.watasiha.memo2020;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyAsyncTaskStopable extends MyAsyncTask {
  private volatile boolean isStopped = false;

  public MyAsyncTaskStopable(Callback callback) {
    super(callback);
  }

  @Override
  public void execute(Context context) {
    // A new run starts unstopped, also when this task ran or was stopped before.
    isStopped = false;
    super.execute(context);
  }

  @Override
  protected ProgressDialog createProgressDialog(Context context) {
    ProgressDialog progressDialog = super.createProgressDialog(context);
    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "stop", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
      }
    });
    return progressDialog;
  }

  @Override
  public void cancel() {
    isStopped = true;
    super.cancel();
  }

  public boolean isStopped() {
    return isStopped;
  }
}
