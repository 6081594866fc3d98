/*
 * Runs a text export or an encrypted backup in a started service. startAction stores the target
 * Uri in a static field and starts the service with an action, and onStartCommand picks the Export
 * implementation and the notification title. A worker thread then writes, posts a toast through
 * the main-thread Handler, updates the notification and stops the service. The Uri must be set
 * before the intent arrives, and it is cleared once the work ends.
 */
package com.valvirel.watasiha.memo2020.database.export;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myDatabase;

public class ExportService extends Service {

    public static final String ACTION_CREATE_BACKUP= "com.valvirel.watasiha.memo2020.database.action.CREATE_BACKUP";
    public static final String ACTION_EXPORT_TXT = "com.valvirel.watasiha.memo2020.database.action.EXPORT_TXT";

    /**
     * Static so the value set by startAction reaches the service instance; only one target is
     * held, so a second call before the work starts replaces the first.
     */
    private static Uri uri;

    private myNotification myNotification;
    private Handler mHandler;
    /** 処理の進行状況をNotificationに表示する際に、処理内容の部分 */
    private String notificationTitle;
    /** バックアップ等の処理が終了時に成功したか失敗したかのメッセージを文字列で保持する変数 */
    private String result;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here on the main thread, so toast can post Toast calls to it from the worker
        // thread.
        mHandler = new Handler();
        myNotification = new myNotification(this);
    }

    public ExportService() {}

    public static void startAction(Context context, Uri firstDocumentUri, String action) {
        uri = firstDocumentUri;
        Intent intent = new Intent(context, ExportService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, in which case nothing runs.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CREATE_BACKUP.equals(action)) {
                // The title is set before handleActionExport because both the progress
                // notification and the result notification read it.
                notificationTitle = getString(R.string.backup);
                handleActionExport(new ExportBackup());
            } else if (ACTION_EXPORT_TXT.equals(action)) {
                notificationTitle = getString(R.string.export_txt_all);
                handleActionExport(new ExportTxt());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleActionExport(Export export) {
        String message = getString(R.string.processing);
        myNotification.notify(notificationTitle, message);

        if (export != null && uri != null) {
            // Encryption, compression and copying run off the main thread; the service stops
            // itself when they are done.
            new Thread(() -> {
                boolean success = export.write(this, new myDatabase(this), uri);
                if (success) {
                    toast(getString(R.string.success));
                    result = getString(R.string.success);
                } else {
                    toast(getString(R.string.fail));
                    result = getString(R.string.fail);
                }

                myNotification.notify(notificationTitle, result);

                // Cleared before stopSelf so that a later startAction starts from an empty target.
                uri = null;
                stopSelf();
            }).start();
        }
    }

    private void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myNotification.notify(notificationTitle, result);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
