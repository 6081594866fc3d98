package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The cloud backup screen, opened from MainActivity's menu. Google's services cannot be
 * reached here, so the Drive call fails and the toast says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    @Test
    public void signInThenCreateOrUpdateReportsTheDriveOutcome() throws Exception {
        MainActivity main = start();
        // The fragment menu opens as a popup; pick taps the item in it, and that item should start
        // CloudBackupActivity.
        main.findViewById(R.id.fragment_menu).performClick();
        pick(R.id.start_cloud_backup);
        // Building the screen from the intent MainActivity sent gives it the same extras a real
        // start would.
        Intent open = started(main, CloudBackupActivity.class);

        // Opens signed out.
        CloudBackupActivity activity = Robolectric.buildActivity(CloudBackupActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttons).getVisibility());

        // The button (SignInButton passes on the taps of the button inside it) launches Google's
        // sign-in screen.
        ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        // receiveResult later uses the request code recorded here to reach onActivityResult.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // What Google's sign-in screen does on success: keeps the account (SignInHubActivity's own
        // call, obfuscated name) and returns it.
        GoogleSignInAccount account = GoogleSignInAccount.fromAccount(new Account("user@example.com", "com.google"));
        zbn.zba(activity).zbc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        Intent result = new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Matching on the earlier intent delivers the result under that request's code; idle then
        // runs whatever the result handler posts.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons).getVisibility());

        // Create/update: the encrypted copy is made, the Drive call fails offline, the toast says so
        // and the progress dialog is closed.
        createOrUpdateFails(activity);

        // A folder in the way of the encrypted copy: nothing is uploaded, and the dialog closes too.
        assertTrue(new File(activity.getDatabasePath("ANotepad.db").getPath() + "temp", "in the way").mkdirs());
        // With the directory in place, the run must still end in the failure toast and a closed
        // dialog.
        createOrUpdateFails(activity);
    }

    private static void createOrUpdateFails(CloudBackupActivity activity) throws InterruptedException {
        // Cleared so that the wait below stops on this run's toast and not on one left from an
        // earlier run.
        ShadowToast.reset();
        activity.findViewById(R.id.create_or_update).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // "Yes" has shown the progress dialog (it may already be closed again).
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The Drive call finishes off the main thread. The main looper is idled every 50 ms until
        // a toast appears, for at most 60 s (about 1,200 rounds).
        long end = System.currentTimeMillis() + 60_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(activity.getString(R.string.fail), ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }
}
