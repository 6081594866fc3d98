/*
 * Asks for the permission to post notifications through CheckPermission, with the reason text
 * taken from string resources; the allowed and denied outcomes trigger no action here.
 */
package com.valvirel.watasiha.memo2020.checkPermission;

import android.Manifest;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.memo2020.R;

public class PostNotifications {
    public void checkPermission(AppCompatActivity activity) {
        // Runs only from Android 13 (TIRAMISU), where posting notifications became a runtime
        // permission; on older versions nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CheckPermission.getInstance().check(activity, new CheckPermissionInterface() {
                @Override
                public String getReasonMessage() {
                    return activity.getString(R.string.message_permission_reason_post_notifications);
                }

                @Override
                public String getPermission() {
                    return Manifest.permission.POST_NOTIFICATIONS;
                }

                @Override
                public void onPermissionAllowed() {

                }

                @Override
                public void onPermissionDenied() {

                }
            });
        }
    }
}
