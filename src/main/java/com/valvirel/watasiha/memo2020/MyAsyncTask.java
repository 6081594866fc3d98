/*
 * Runs a callback's doInBackground on a new thread while a non-cancelable progress dialog is
 * shown, then hands the result to onPostExecute on the main thread. execute shows the dialog and
 * calls onPreExecute on the calling thread, so it belongs on the main thread. Every dismissal of
 * the dialog goes through cancel(), which clears the stored result and drops any pending delivery;
 * this includes the normal dismissal after onPostExecute.
 */
package com.valvirel.watasiha.memo2020;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class MyAsyncTask {
  private ProgressDialog progressDialog;
  /**
   * Written by the worker thread, and read by postTask on the main thread only after the worker
   * has posted it.
   */
  private Object backgroundTaskResult;
  private Callback callback;
  private Handler handler;

  public MyAsyncTask(Callback callback) {
    this.callback = callback;
    this.handler = new Handler(Looper.getMainLooper());
  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void execute(Context context) {
    // Without a callback nothing happens: no dialog is shown and no thread is started.
    if (callback == null) {
      return;
    }

    backgroundTaskResult = null;
    progressDialog = createProgressDialog(context);
    progressDialog.show();
    callback.onPreExecute();
    new Thread(new Runnable() {
      @Override
      public void run() {
        backgroundTaskResult = callback.doInBackground();
        // cancel() removes postTask if it is still waiting, and postTask does nothing once the
        // dialog was closed, so onPostExecute never runs after a cancel.
        handler.post(postTask);
      }
    }).start();
  }

  protected ProgressDialog createProgressDialog(Context context) {
    ProgressDialog progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(context.getString(R.string.processing));
    progressDialog.setCancelable(false);
    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        cancel();
      }
    });
    
    return progressDialog;
  }

  private Runnable postTask = new Runnable() {
    @Override
    public void run() {
      // onPostExecute runs before dismiss because dismissing invokes cancel(), which would null
      // the result.
      if (!progressDialog.isShowing()) return;
      callback.onPostExecute(backgroundTaskResult);
      progressDialog.dismiss();
    }
  };

  public void cancel() {
    backgroundTaskResult = null;
    handler.removeCallbacks(postTask);
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  public interface Callback {
    public void onPreExecute();
    public Object doInBackground();
    public void onPostExecute(Object result);
  }
}
