/*
 * Checks a runtime permission for one activity and reports the outcome through a
 * CheckPermissionInterface. check calls onPermissionAllowed at once when the permission is already
 * granted. Otherwise it requests the permission, and when the platform asks for a rationale it
 * first shows the reason in a dialog whose OK button sends the request. The single shared instance
 * keeps the interface from the latest check, so the activity must pass its permission result to
 * onRequestPermissionsResult, and each new check replaces the earlier callbacks.
 */
package com.valvirel.watasiha.memo2020.checkPermission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class CheckPermission {
    private static CheckPermission instance;
    /**
     * Set by each check call, and read later by onRequestPermissionsResult and getRequestCode.
     */
    private CheckPermissionInterface checkPermissionInterface;

    public static CheckPermission getInstance() {
        if (instance == null) {
            instance =  new CheckPermission();
        }
        return instance;
    }

    private CheckPermission() {
    }

    public void check(AppCompatActivity activity, CheckPermissionInterface checkPermissionInterface) {
        this.checkPermissionInterface = checkPermissionInterface;
        if (ActivityCompat.checkSelfPermission(activity, this.checkPermissionInterface.getPermission()) == PackageManager.PERMISSION_GRANTED) {
            this.checkPermissionInterface.onPermissionAllowed();
        } else {
            requestPermission(activity, this.checkPermissionInterface.getPermission());
        }
    }

    private void requestPermission(AppCompatActivity activity, String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog
                    .Builder(activity)
                    .setMessage(checkPermissionInterface.getReasonMessage())
                    .setPositiveButton("OK", (dialog, which) -> {
                        requestPermissionSub(activity, permission);
                        dialog.dismiss();
                    })
                    .show();
        } else {
            requestPermissionSub(activity, permission);
        }
    }

    private void requestPermissionSub(AppCompatActivity activity, String permission) {
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permission},
                getRequestCode());
    }

    public void onRequestPermissionsResult(AppCompatActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != getRequestCode()) {
            return;
        }
        // An empty result array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissionInterface.onPermissionAllowed();
        } else {
            checkPermissionInterface.onPermissionDenied();
        }
    }

    /**
     * The request and the result both derive this code from the stored permission, so a result
     * matches only while that permission is unchanged; any permission not listed maps to 0.
     */
    private int getRequestCode() {
        switch (checkPermissionInterface.getPermission()) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return 1;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return 2;
            case Manifest.permission.VIBRATE:
                return 3;
            case Manifest.permission.POST_NOTIFICATIONS:
                return 4;
            case Manifest.permission.READ_MEDIA_AUDIO:
                return 5;
            default:
                return 0;
        }
    }

}
