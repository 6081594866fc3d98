/*
 * Drives MainActivity under Robolectric to check password locking of components, the
 * change-password flow from settings, the app lock on pause, resume and a fresh start, and the
 * one-time review request. Most tests put the password and components in place through seedDb
 * before start(), then act as a user would: row menus, taps, and the input dialogs that enter()
 * fills and confirms. The app-lock tests keep an ActivityController so one activity can be paused
 * and resumed. They then read the content view's visibility and the window's FLAG_SECURE bit.
 */
package com.valvirel.watasiha.memo2020;

import static com.valvirel.watasiha.memo2020.Component.ROOT_ID;
import static com.valvirel.watasiha.memo2020.Component.Type.FOLDER;
import static com.valvirel.watasiha.memo2020.Component.Type.MEMO;
import static com.valvirel.watasiha.memo2020.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Locking with the password (Lock, Unlock, PasswordAuthenticate, LockedMenu)
 * from Home's component menu, and the app lock (AppLock) as the settings screen and MainActivity
 * use them; the review request after enough launches.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Clicks the settings navigation item and runs the looper, so the settings views such as
     * updatePassword and lock_app exist before they are looked up.
     */
    private static void openSettings(Activity activity) {
        activity.findViewById(R.id.navigation_settings).performClick();
        idle();
    }

    /**
     * FLAG_SECURE on the window keeps its content out of screenshots and the recent-apps
     * thumbnail; the bitwise test reads just that flag from the window's layout parameters.
     */
    private static boolean isSecure(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    /**
     * Locking and unlocking ask for the password; a locked memo opens only with it; nothing inside a
     * locked folder is unlocked on its own.
     */
    @Test
    public void lockAndUnlockWithThePassword() {
        // The password and the already locked folder F are written before start(), so the activity
        // opens on a database where inner sits inside a locked ancestor.
        myDatabase seed = seedDb();
        seed.updatePassword("1234");
        int f = add(seed, FOLDER, ROOT_ID, "F");
        int inner = add(seed, MEMO, f, "inner");
        int m = add(seed, MEMO, ROOT_ID, "m");
        seed.lock(f);
        MainActivity activity = start();
        myDatabase db = activity.getDatabase();

        menu(activity, "m", R.id.lock);
        enter("1234");
        assertTrue(db.isLocked(m));

        // Earlier started intents are dropped, so the null check below sees only what the tap on
        // the locked memo starts.
        shadowOf(activity).clearNextStartedActivities();
        tap(activity, "m");
        // A wrong password keeps the same prompt open and starts nothing; the next enter types
        // into that same latest dialog.
        Dialog prompt = enter("0000");
        assertTrue(prompt.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        enter("1234");
        // started skips any other intents; the ViewModeActivity intent must carry m's id as
        // memoId, with -1 returned if the extra were missing.
        assertEquals(m, started(activity, ViewModeActivity.class).getIntExtra("memoId", -1));

        menu(activity, "m", R.id.unlock);
        enter("1234");
        assertFalse(db.isLocked(m));

        // Opening locked F needs the password. Once inside, unlocking inner is refused with a
        // toast because F is still locked, so inner stays locked.
        tap(activity, "F");
        enter("1234");
        menu(activity, "inner", R.id.unlock);
        assertEquals(activity.getString(R.string.try_unlock_the_component_that_ancestor_is_locked),
                ShadowToast.getTextOfLatestToast());
        assertTrue(db.isLocked(inner));
    }

    @Test
    public void updatePasswordAsksTheCurrentOneFirst() {
        // No password is seeded here; the first one is set straight through the model, with no
        // dialog, and updatePassword must report success.
        MainActivity activity = start();
        MainModel model = activity.getMainModel();
        assertTrue(model.updatePassword("1234"));
        openSettings(activity);

        activity.findViewById(R.id.updatePassword).performClick();
        idle();
        // A wrong password is refused: said so, the prompt stays and no new password is asked.
        Dialog prompt = enter("9999");
        assertEquals(activity.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(prompt.isShowing());
        // No newer dialog was shown after the wrong entry, so the flow did not go on to ask for a
        // new password.
        assertSame(prompt, ShadowDialog.getLatestDialog());

        // The right one goes on to the new password and its confirmation.
        enter("1234");
        assertFalse(prompt.isShowing());
        // After the right password the prompt closes and a different dialog, hinted for a new
        // password, becomes the latest.
        Dialog newPassword = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, newPassword);
        assertEquals(activity.getString(R.string.hint_new_password),
                ((EditText) newPassword.findViewById(R.id.input)).getHint().toString());
        // The new password is typed twice, once into the new-password dialog and once into its
        // confirmation; afterwards only the new one is accepted.
        enter("5678");
        enter("5678");
        assertTrue(model.isCorrectPassword("5678"));
        assertFalse(model.isCorrectPassword("1234"));
    }

    @Test
    public void appLockHidesOnPauseAndAsksOnResume() {
        // Built without start(), and the controller is kept so this very activity can be paused
        // and resumed below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Context context = RuntimeEnvironment.getApplication();
        openSettings(activity);
        CheckBox lockApp = activity.findViewById(R.id.lock_app);
        assertFalse(lockApp.isChecked());
        assertFalse(isSecure(activity));

        // With no password yet, turning the lock on first sets one.
        lockApp.performClick();
        idle();
        // The click alone leaves the box unchecked; it turns checked, with the preference and
        // FLAG_SECURE set, only after a password is set through the two dialogs.
        assertFalse(lockApp.isChecked());
        enter("1234");
        enter("1234");
        assertTrue(lockApp.isChecked());
        assertTrue(myPreferences.getInstance().readLockAppEnabled(context));
        assertTrue(isSecure(activity));

        View content = activity.findViewById(android.R.id.content);
        // Pausing hides the content view. Resuming shows a password prompt, a wrong entry keeps
        // the content hidden, and the right one closes the prompt and shows it again.
        controller.pause();
        assertEquals(View.INVISIBLE, content.getVisibility());
        controller.resume();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        enter("0000");
        assertEquals(View.INVISIBLE, content.getVisibility());
        enter("1234");
        assertFalse(prompt.isShowing());
        assertEquals(View.VISIBLE, content.getVisibility());

        // A new start keeps the screen out of the recent-apps screenshot from the beginning.
        assertTrue(isSecure(Robolectric.buildActivity(MainActivity.class).setup().get()));

        // Turning it off lets the screenshot be taken and no longer hides or asks.
        lockApp.performClick();
        idle();
        // Turning the lock off takes one click and no password: the preference and FLAG_SECURE are
        // both cleared at once.
        assertFalse(myPreferences.getInstance().readLockAppEnabled(context));
        assertFalse(isSecure(activity));
        controller.pause();
        assertEquals(View.VISIBLE, content.getVisibility());
        controller.resume();
        idle();
        // With the lock off, pause no longer hides the content and resume must not make any dialog
        // newer than the earlier prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    /** A fresh process with the lock on shows nothing until the password; the field masks it. */
    @Test
    public void appLockAsksOnAFreshStart() {
        // The password and the lock preference are written before start(), as a new process would
        // find them on disk.
        seedDb().updatePassword("1234");
        myPreferences.getInstance().writeLockAppEnabled(RuntimeEnvironment.getApplication(), true);
        MainActivity activity = start();
        View content = activity.findViewById(android.R.id.content);
        // The content is hidden from the start, and the prompt's field masks typed characters with
        // PasswordTransformationMethod; a wrong entry keeps it hidden.
        assertEquals(View.INVISIBLE, content.getVisibility());
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.input);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        enter("0000");
        assertEquals(View.INVISIBLE, content.getVisibility());
        enter("1234");
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void reviewIsRequestedOnceAfterEnoughLaunches() {
        Context context = RuntimeEnvironment.getApplication();
        // The first launch shows no alert dialog, but it does request POST_NOTIFICATIONS as the
        // first permission.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The start also asks for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);

        // The tenth launch asks.
        for (int i = 1; i < 9; i++) myPreferences.getInstance().increaseAppLaunchCount(context);
        // Worked count: the first launch gives 1 and the loop adds 8, making 9, so this setup is
        // launch 10, the one that shows the review request.
        MainActivity tenth = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(review.isShowing());
        assertEquals(context.getString(R.string.review_request), shadowOf(review).getMessage().toString());
        // The positive button starts an ACTION_VIEW intent; the loop keeps the last such intent
        // among those started, and its data must be the store details link for this package.
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = null;
        for (Intent i = shadowOf(tenth).getNextStartedActivity(); i != null; i = shadowOf(tenth).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) store = i;
        }
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());

        // Only once.
        Robolectric.buildActivity(MainActivity.class).setup();
        // One more launch must show no newer alert dialog, so the review is asked for only once.
        assertSame(review, ShadowAlertDialog.getLatestAlertDialog());
    }
}
