package com.valvirel.watasiha.memo2020;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.WindowManager;

import com.valvirel.watasiha.memo2020.database.myDatabase;
import com.valvirel.watasiha.memo2020.database.myPreferences;
import com.valvirel.watasiha.memo2020.ui.dialog.PasswordAuthenticate;

/**
 * App lock: while it is enabled, the screen is kept out of the recent-apps screenshot, the content
 * is hidden on pause and the password is asked on resume before it is shown again.
 * The enabled flag lives in the preferences ("lock_app_enabled", see MainModel.updateLockAppEnabled);
 * the database is only used for the password.
 */
public class AppLock {
    private static AppLock instance;
    // The application (one per process) in which the password was given or the lock was off.
    private Application passedIn;

    public static AppLock getInstance() {
        if (instance == null) {
            instance = new AppLock();
        }
        return instance;
    }

    private AppLock() {
    }

    public boolean isLockEnabled(Activity activity, myDatabase db) {
        return myPreferences.getInstance().readLockAppEnabled(activity);
    }

    public void hideScreenshotOnRecentIfEnabled(Activity activity, myDatabase db) {
        if (isLockEnabled(activity, db)) {
            // FLAG_SECURE also blocks screenshots and screen recording of this window. It stays
            // set until showScreenshotOnRecent clears it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void showScreenshotOnRecent(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Hides the whole content view (not only a part of it that the screens show and hide
     * themselves), so nothing is visible until the password is given again.
     */
    public void hideViewIfEnabled(Activity activity, myDatabase db) {
        if (isLockEnabled(activity, db)) {
            // INVISIBLE rather than GONE keeps the views' sizes, so the content comes back in
            // place.
            getContentView(activity).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks on the first screen after the process started and when the content was hidden on
     * pause; the content is shown again once the right password is given. A wrong password keeps
     * it hidden.
     */
    public void showConfirmationScreenIfNeeded(Activity activity, myDatabase db) {
        final View content = getContentView(activity);
        // A new process has a new Application object, so the password is asked again after a
        // restart. Content hidden on pause is asked for even in the same process.
        if (!isLockEnabled(activity, db)
                || (passedIn == activity.getApplication() && content.getVisibility() == View.VISIBLE)) {
            // Lock off, or already passed in this process and not hidden: nothing to ask.
            passedIn = activity.getApplication();
            content.setVisibility(View.VISIBLE);
            return;
        }
        // Hidden before the dialog opens, so nothing shows behind it while it is open.
        content.setVisibility(View.INVISIBLE);
        // Only this success callback marks the process as passed; a cancelled or failed dialog
        // leaves the content hidden.
        new PasswordAuthenticate(activity, db, () -> {
            passedIn = activity.getApplication();
            content.setVisibility(View.VISIBLE);
        }).execute();
    }

    private View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
