/*
 * Checks the grant results of a runtime permission request.
 */
package com.priteno.Utils;

import android.content.pm.PackageManager;

public class PermissionUtil {

    /** True only when there is at least one result and every one is granted. */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array, which an interrupted request produces, counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
