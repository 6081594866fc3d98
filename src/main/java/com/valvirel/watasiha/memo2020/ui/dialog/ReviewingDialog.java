package com.valvirel.watasiha.memo2020.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.valvirel.watasiha.memo2020.R;
import com.valvirel.watasiha.memo2020.database.myPreferences;

/**
 * Asks once for a review after enough launches; yes opens the app's page in the store app.
 */
public class ReviewingDialog {
    // The app must have been started at least this many times (MainActivity counts the launches).
    private static final int LAUNCH_COUNT_TO_REQUEST = 10;

    public void showIfMeetCondition(Activity activity) {
        myPreferences preferences = myPreferences.getInstance();
        // With a limit of 10, the prompt first appears on the tenth counted launch. Once a request
        // is recorded, it never appears again.
        if (preferences.readAppLaunchCount(activity) < LAUNCH_COUNT_TO_REQUEST
                || preferences.readNumRequestingReview(activity) > 0) {
            return;
        }
        // Counted when asked, whatever the answer, so the request is made only once.
        preferences.increaseNumOfRequestingReview(activity);
        preferences.updateLatestTimeOfRequestingReview(activity);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.review_request)
                .setPositiveButton(R.string.review_yes, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))))
                .setNegativeButton(R.string.review_no, null)
                .show();
    }
}
