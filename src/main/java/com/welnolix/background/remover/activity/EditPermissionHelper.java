package com.welnolix.background.remover.activity;

import i.a.a_2;
import i.a.b_2;

final class EditPermissionHelper {

    private static a_2 pendingCallback;

    static void handlePermissionResult(EditActivity activity, int requestCode, int[] grantResults) {
        // Only request code 0 is handled here; other codes are ignored.
        if (requestCode != 0) {
            return;
        }
        if (b_2.b(grantResults)) {
            if (pendingCallback != null) {
                ((MainPermissionHelper.PermissionCallback) pendingCallback).grant();
            }
        } else {
            activity.showStoragePermissionTip();
        }
        // The callback is cleared after each result, so a later grant cannot rerun an old action.
        pendingCallback = null;
    }

}
