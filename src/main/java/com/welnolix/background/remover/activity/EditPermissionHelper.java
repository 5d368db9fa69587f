/*
 * Handles the result of permission request code 0 for the edit screen. On a full grant it runs any
 * pending request. On denial it shows the activity's storage-permission tip. Either way it clears
 * the pending request.
 */
package com.welnolix.background.remover.activity;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class EditPermissionHelper {

    private static GrantableRequest pendingCallback;

    static void handlePermissionResult(EditActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != 0) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallback != null) {
                pendingCallback.grant();
            }
        } else {
            activity.showStoragePermissionTip();
        }
        // Cleared after both outcomes, so one result can never run the same request twice.
        pendingCallback = null;
    }

}
