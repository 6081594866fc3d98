/*
 * Turns main-screen menu actions into work. It asks MainActivity to open pickers, receives the
 * chosen URIs back, and hands them to MainModel, ExportService or LoadBackup. The exportAction
 * field links the two halves of an export: createBackup or exportTxtAll sets it before launching
 * the document creator, and createExportFile reads it when the URI returns. The file is therefore
 * written for the most recently chosen action.
 */
package com.valvirel.watasiha.memo2020;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.valvirel.watasiha.memo2020.database.export.ExportService;
import com.valvirel.watasiha.memo2020.database.export.ExportTxt;
import com.valvirel.watasiha.memo2020.database.export.LoadBackup;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.ui.dialog.ExportDialog;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;

import java.util.List;

public class MainController {

    MainActivity mainActivity;
    MainModel mainModel;
    /**
     * Null until the first backup or text export is chosen.
     */
    private String exportAction;

    public MainController(MainActivity activity, MainModel model){
        mainActivity = activity;
        mainModel = model;
    }

    /**
     * Must run after the activity's addressBar is set, since initViews reads it. It then registers
     * the activity to receive the model's edit results.
     */
    public void init(){
        mainActivity.initViews();
        mainModel.registerComponentEditObserver(mainActivity);
    }

    public myDatabase getDatabase(){
        return mainModel.getDatabase();
    }

    public void registerShortCut(){
        // Registers the folder currently shown in the address bar as a shortcut.
        mainModel.registerShortcut(mainModel.getCurrentAddressId());
    }

    public void switchShortcutVisibility(){
        mainActivity.switchShortcutVisibility();
    }

    public void createBackup(){
        exportAction = ExportService.ACTION_CREATE_BACKUP;
        // The database name is used as the suggested backup file name.
        mainActivity.launchExportFile(getDatabase().getDatabaseName());
    }

    public void loadBackup(){
        // The picker offers every MIME type.
        mainActivity.launchLoadBackup("*/*");
    }

    public void importFiles(){
        mainActivity.launchImportFiles();
    }

    public void importDirectory(){
        mainActivity.launchImportDirectory();
    }

    public void importDirectory(Uri directoryUri){
        // A cancelled picker returns null, and then nothing is imported.
        if(directoryUri == null) return;
        // The import runs in doInBackground, and the running task itself is handed to the model
        // along with the URI. The pre and post steps do nothing.
        MyAsyncTaskStopable importTask = new MyAsyncTaskStopable(null);
        importTask.setCallback(new MyAsyncTask.Callback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public Object doInBackground() {
                mainActivity.getMainModel().importDirectory(mainActivity, directoryUri, importTask);
                return null;
            }

            @Override
            public void onPostExecute(Object result) {

            }
        });
        importTask.execute(mainActivity);
    }

    public void importFiles(List<Uri> uriList){
        // Called with the picker's list and passed straight to the model, with no background task
        // created here.
        mainActivity.getMainModel().importFiles(mainActivity, uriList);
    }

    public void exportTxtAllAfterPassAuthIfNeeded(){
        // When any component is locked, export waits for the correct password; otherwise it starts
        // at once.
        if(mainModel.existLockedComponent()) {
            new PasswordAuthenticate(mainActivity, mainModel, new PasswordAuthenticate.Callback(){
                @Override
                public void onPasswordCorrect() {
                    exportTxtAll();
                }
            }).execute();
        }else{
            this.exportTxtAll();
        }
    }

    private void exportTxtAll(){
        exportAction = ExportService.ACTION_EXPORT_TXT;
        final String zipFileName =  mainActivity.getString(R.string.app_name);
        // The dialog's choice sets ExportTxt's encoding and the suggested file name. With app name
        // X, UTF-8 gives "X utf8.zip" and the other choice gives "X sjis.zip".
        new ExportDialog(mainActivity, isUTF8 -> {
            if(isUTF8){
                ExportTxt.setUTF8();
                mainActivity.launchExportFile(zipFileName + " utf8.zip");
            }else{
                ExportTxt.setShiftJis();
                mainActivity.launchExportFile(zipFileName + " sjis.zip");
            }
        }).show();
    }

    void createExportFile(Uri uri){
        // Uses the action set by the latest createBackup or exportTxtAll call.
        ExportService.startAction(mainActivity, uri, exportAction);
    }

    void loadBackupFile(Uri uri){
        if(uri == null) return;

        // The query only checks that the URI resolves to at least one row; its columns are not
        // read.
        Cursor cursor = mainActivity.getContentResolver().query(uri, null, null, null, null, null);
        try {
            // A null or empty cursor, or any exception, ends without loading or showing a message.
            // The cursor is closed in every case.
            if(cursor != null && cursor.moveToFirst()) {
                new LoadBackup().execute(mainActivity, uri, getDatabase(), new LoadBackup.Callback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mainActivity, R.string.success, Toast.LENGTH_SHORT).show();
                        // After a successful load the database is notified, then the activity
                        // finishes.
                        getDatabase().onLoadBackup(mainActivity);
                        mainActivity.finish();
                    }

                    @Override
                    public void onFail() {
                        Toast.makeText(mainActivity, R.string.fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch(Exception e) {
            return;
        } finally {
            if(cursor != null) cursor.close();
        }
    }

    public void startCloudBackup(){
        mainActivity.startActivity(new Intent(mainActivity, CloudBackupActivity.class));
    }
}
