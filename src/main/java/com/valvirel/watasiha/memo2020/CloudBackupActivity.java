/*
 * Lets the user sign in with a Google account, then back up or restore the local database through
 * one file in the app's Drive appDataFolder. Sign-in results arrive through the startSignIn
 * launcher and go to handleSignInResult. updateUI then builds the Drive client in authenticate and
 * refreshes the last-backup label. Upload and restore each go through wrap, which checks
 * connectivity, shows a non-cancelable progress dialog and starts a worker thread; Drive calls run
 * there inside wrapWithException. Toasts and dialog dismissal from the workers are posted back
 * through mHandler, and both directions pass through the local temp path that onStart fetches from
 * CloudBackup.
 */
package com.valvirel.watasiha.memo2020;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.valvirel.watasiha.memo2020.database.export.CloudBackup;
import com.valvirel.watasiha.memo2020.database.export.LoadBackup;
import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.util.mUtil;
import com.valvirel.watasiha.memo2020.util.mView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class CloudBackupActivity extends AdActivity implements View.OnClickListener {
    /**
     * Created in onCreate and handed to AppLock, CloudBackup and LoadBackup, which use it to
     * locate the database and its temp copy.
     */
    private myDatabase myDatabase;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Null until authenticate runs for a signed-in account; createFile, updateFile, downloadFile
     * and searchInAppFolder all call through it.
     */
    private Drive googleDriveService;
    private CloudBackup cloudBackup;
    /**
     * Registered during construction, since the Activity Result API needs launchers registered
     * before the activity starts. It serves both the first sign-in and the consent intent from
     * UserRecoverableAuthIOException. A cancelled result, or one with no data, is ignored and the
     * UI stays as it was.
     */
    private final ActivityResultLauncher<Intent> startSignIn = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    if (intent != null) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                        handleSignInResult(task);
                    }
                }
            }
    );
    /**
     * Built on the main thread with that thread's looper, so runnables posted from worker threads
     * run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * The same MIME type is sent when a backup is created and when its content is replaced.
     */
    private final String BACKUP_MIME_TYPE = "*/*";
    private final String BACKUP_FILE_NAME = "backup.db";
    /**
     * Empty until onStart asks CloudBackup for it; uploads read from this path and downloads write
     * to it.
     */
    private String backupTempPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cloudBackup = new CloudBackup();
        myDatabase = new myDatabase(this);
        AppLock.getInstance().hideScreenshotOnRecentIfEnabled(this, myDatabase);

        // Only the basic profile and email are requested here; the Drive appdata scope comes from
        // the credential built in authenticate.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(this);

        findViewById(R.id.create_or_update).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        findViewById(R.id.sign_out).setOnClickListener(this);
        // Starts in the signed-out layout; onStart switches it once a cached account is found.
        findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
        findViewById(R.id.buttons).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sign_in_button) {
            signIn();
        } else if (id == R.id.create_or_update) {
            // The upload starts only after the user confirms, because it replaces the content of
            // an existing cloud backup.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.create_or_update_backup)
                    .setMessage(R.string.warning_update_backup)
                    .setPositiveButton("Yes", (dialog, which) -> createOrUpdate())
                    .setNegativeButton("No", (dialog, which) -> {})
                    .show();
        } else if (id == R.id.restore) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.restore)
                    .setMessage(R.string.warning_load_backup)
                    .setPositiveButton("Yes", (dialog, which) -> restore())
                    .setNegativeButton("No", (dialog, which) -> {})
                    .show();
        } else if (id == R.id.sign_out) {
            signOut();
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startSignIn.launch(signInIntent);
    }

    private void signOut() {
        // The completion listener fires whether or not sign-out succeeded, so the user always
        // returns to MainActivity. CLEAR_TOP drops any activities above an existing MainActivity.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(task -> {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so a user who is already signed in goes straight to the backup
        // buttons; null leaves the sign-in layout.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        updateUI(account);
        // Refreshed on each start; the worker threads read this field later.
        backupTempPath = cloudBackup.getBackupTempPath(myDatabase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLock.getInstance().showConfirmationScreenIfNeeded(this, myDatabase);
    }

    /**
     * getResult rethrows a failed sign-in as ApiException. On failure the status code and stack
     * are logged, a toast shows the error and the signed-out layout is restored.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            updateUI(account);
            Log.e("handleSignInResult", "success");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.e("handleSignInResult", "signInResult:failed code=" + e.getStatusCode());
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                Log.e("handleSignInResult", stackTraceElement.toString());
            }
            showToast(getString(R.string.fail) + "\n" + e);
            Log.e("test cloud error", e.toString());
            updateUI(null);
        }
    }

    /**
     * For a non-null account, the Drive client is built first and then the timestamp lookup
     * starts, because that lookup queries Drive through the client authenticate creates.
     */
    private void updateUI(@Nullable GoogleSignInAccount account) {
        if (account != null) {
            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.buttons).setVisibility(View.VISIBLE);
            authenticate();
            showUpdatedTime();
        } else {
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.buttons).setVisibility(View.GONE);
        }
    }

    private void showUpdatedTime() {
        (new Thread(new Runnable() {
            // Kept as the label text when the search fails or returns no files.
            String shownTime = "no cloud backups";
            @Override
            public void run() {
                // Runs on its own thread because the Drive list call does network I/O, which
                // Android forbids on the main thread.
                FileList fileList = searchInAppFolder();
                if (fileList != null && fileList.getFiles().size() > 0) {
                    // Only the first listed file is read. modifiedByMeTime is preferred, with
                    // createdTime as the fallback; both are among the fields searchInAppFolder
                    // requests.
                    DateTime time = fileList.getFiles().get(0).getModifiedByMeTime();
                    if (time == null) {
                        time = fileList.getFiles().get(0).getCreatedTime();
                    }
                    shownTime = getString(R.string.updated_time) + Time.format(CloudBackupActivity.this, time.getValue());
                }
                // The label is set on the UI thread through mHandler.
                mHandler.post(() -> ((TextView) findViewById(R.id.last_update)).setText(shownTime));
            }
        })).start();
    }

    /**
     * Builds a Drive client limited to the app data folder for the last signed-in account, so it
     * needs a completed sign-in to run first.
     */
    private void authenticate() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        GoogleAccountCredential googleAccountCredential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_APPDATA));
        googleAccountCredential.setSelectedAccount(account.getAccount());
        googleDriveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), googleAccountCredential)
                .setApplicationName(getString(R.string.app_name))
                .build();
    }

    /**
     * doSomething holds the Drive work and may throw; wrapWithException runs doFinally afterwards
     * for cleanup and UI updates, even after an exception.
     */
    private interface Callback {
        void doSomething() throws Exception;
        void doFinally();
    }

    // Runs the Drive call; an auth error relaunches sign-in on the main thread.
    private void wrapWithException(@NonNull final Callback callback) {
        try {
            // Other failures are only printed, so callers learn the outcome from their own state
            // in doFinally, such as updateBackup's result staying null.
            callback.doSomething();
        } catch (UserRecoverableAuthIOException e) {
            Intent intent = e.getIntent();
            // The consent intent is launched on the main thread; the operation that failed is not
            // retried.
            mHandler.post(() -> startSignIn.launch(intent));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            callback.doFinally();
        }
    }

    /**
     * When offline, only a toast is shown and the consumer never runs. Otherwise the progress
     * dialog is shown on the calling thread and handed to the consumer on a new thread, which is
     * responsible for dismissing it.
     */
    private void wrap(@NonNull Consumer<ProgressDialog> consumer) {
        if (!mUtil.isConnected(this)) {
            showToast("connect to the internet");
        } else {
            final ProgressDialog progressDialog = showProgressDialog();
            (new Thread(() -> consumer.accept(progressDialog))).start();
        }
    }

    private void createOrUpdate() {
        // Both steps run on the worker in order, so the upload has finished before showUpdatedTime
        // starts its own lookup thread.
        wrap(progressDialog -> {
            createBackupAndUpload(progressDialog);
            showUpdatedTime();
        });
    }

    private void restore() {
        wrap(progressDialog -> {
            // Runs synchronously on this worker thread: the download finishes, or fails and leaves
            // no file, before LoadBackup is given the temp file. Download errors are caught inside
            // downloadBackup, so the restore attempt always follows.
            downloadBackup();

            (new LoadBackup()).execute(this,  cloudBackup.existTempFile(myDatabase), myDatabase, new LoadBackup.Callback() {
                @Override
                public void onSuccess() {
                    // On success this screen is finished and MainActivity is opened, then the
                    // toast and the dialog dismissal are posted to the UI thread.
                    finish();
                    startActivity(new Intent(CloudBackupActivity.this, MainActivity.class));
                    mHandler.post(() -> {
                        showToast(R.string.load_backup);
                        progressDialog.dismiss();
                    });
                }

                @Override
                public void onFail() {
                    mHandler.post(() -> {
                        showToast(R.string.fail);
                        progressDialog.dismiss();
                    });
                }
            });
        });
    }

    private void createBackupAndUpload(@NonNull final ProgressDialog progressDialog) {
        // If the encrypted temp copy cannot be made, nothing is uploaded.
        if (!cloudBackup.createEncryptDbFile(myDatabase)) {
            mHandler.post(() -> {
                showToast(R.string.fail);
                progressDialog.dismiss();
            });
        } else {
            updateBackup(progressDialog);
        }
    }

    /**
     * Runs on the worker thread. result stays null unless a Drive create or update returns a file,
     * and doFinally turns that into the fail or success toast.
     */
    private void updateBackup(@NonNull final ProgressDialog progressDialog) {
        wrapWithException(new Callback() {
            File result;
            @Override
            public void doSomething() throws Exception {
                FileList fileList = searchInAppFolder();
                // With an existing backup, its content is replaced in place so there is still one
                // file; otherwise a new file is created. A failed search uploads nothing.
                if (fileList != null && fileList.getFiles().size() > 0) {
                    List<File> files = fileList.getFiles();
                    // The first listed file is treated as the backup; any other files in the
                    // folder are left untouched.
                    result = updateFile(files.get(0).getId(), BACKUP_MIME_TYPE, backupTempPath);
                } else if (fileList != null) {
                    result = createBackup();
                }
            }
            @Override
            public void doFinally() {
                // The temp copy is deleted whether the upload succeeded, found nothing or threw.
                cloudBackup.deleteTempFile(myDatabase);
                mHandler.post(() -> {
                    Context c = progressDialog.getContext();
                    String message = result == null ? c.getString(R.string.fail) : c.getString(R.string.success);
                    showToast(message);
                    progressDialog.dismiss();
                });
            }
        });
    }

    private void showToast(int mesId) {
        mView.showToast(this, getString(mesId));
    }

    private void showToast(String str) {
        mView.showToast(this, str);
    }

    private File createBackup()
            throws Exception {
        return createFile(BACKUP_MIME_TYPE, BACKUP_FILE_NAME, backupTempPath);
    }

    /**
     * Places the new file in appDataFolder, the hidden per-app space covered by the DRIVE_APPDATA
     * scope. Only the id field is requested, so the returned File carries just that.
     */
    private File createFile(@NonNull String mimeType, @NonNull String name, @NonNull String path)
            throws Exception {
        File fileMetadata = new File();
        fileMetadata.setName(name);
        fileMetadata.setCreatedTime(new DateTime(System.currentTimeMillis()));
        fileMetadata.setParents(Collections.singletonList("appDataFolder"));

        java.io.File filePath = new java.io.File(path);
        FileContent mediaContent = new FileContent(mimeType, filePath);
        return googleDriveService.files().create(fileMetadata, mediaContent)
                .setFields("id")
                .execute();
    }

    /**
     * Null metadata keeps the existing file's name and parents, and replaces only its content with
     * the local file at path.
     */
    private File updateFile(@NonNull String fileId, @NonNull String mimeType, @NonNull String path)
            throws Exception {
        java.io.File tempFile = new java.io.File(path);
        FileContent mediaContent = new FileContent(mimeType, tempFile);
        return googleDriveService.files().update(fileId, null, mediaContent)
                .execute();
    }

    /**
     * Writes the first file found in appDataFolder to backupTempPath. A failed search skips the
     * download, and any exception is caught by wrapWithException.
     */
    private void downloadBackup() {
        wrapWithException(new Callback() {
            @Override
            public void doSomething() throws Exception {
                FileList fileList = searchInAppFolder();
                if (fileList != null) {
                    File backup = fileList.getFiles().get(0);
                    downloadFile(new java.io.File(backupTempPath), backup.getId());
                }
            }
            @Override
            public void doFinally() {
            }
        });
    }

    /**
     * A download that fails partway leaves no file, so nothing half-written is restored.
     */
    private void downloadFile(@NonNull java.io.File file, @NonNull String fileId)
            throws Exception {
        // try-with-resources closes the stream before the catch block runs, so the delete below
        // acts on a closed file, and the original exception is rethrown.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            googleDriveService.files().get(fileId)
                    .executeMediaAndDownloadTo(outputStream);
        } catch (Exception e) {
            file.delete();
            throw e;
        }
    }

    /**
     * Returns null on any failure, which callers treat as a failed search rather than as no
     * backup. The result is one page of at most 10 files, carrying only the fields read elsewhere.
     */
    private FileList searchInAppFolder() {
        FileList result = null;
        try {
            result = googleDriveService.files().list()
                    .setSpaces("appDataFolder")
                    .setFields("nextPageToken, files(id, name,createdTime,modifiedByMeTime)")
                    .setPageSize(10)
                    .execute();
        } catch (Exception e) {
            Log.e("test ", e.toString());
        }
        return result;
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while the worker runs; each path must dismiss
     * it itself on the UI thread.
     */
    private ProgressDialog showProgressDialog() {
        ProgressDialog result = new ProgressDialog(this);
        result.setMessage(getString(R.string.processing));
        result.setCancelable(false);
        result.show();
        return result;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_cloud_backup;
    }
}
