/*
 * Supplies the permission and reason text that CheckPermission uses, and receives its outcome.
 */
package com.valvirel.watasiha.memo2020.checkPermission;

public interface CheckPermissionInterface {
    String getPermission();
    String getReasonMessage();
    void onPermissionAllowed();
    void onPermissionDenied();
}
