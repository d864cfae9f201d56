/*
 * Filters a list of permissions down to the ones the app does not hold yet, for ZbPermission to
 * request.
 */
package com.valsatia.washcar.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ZbPermissionUtils {

    /**
     * The permissions of the list that the app does not hold yet.
     */
    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        // Keeps the input order and any duplicates; an empty input gives an empty list.
        // Activity.checkSelfPermission needs API level 23 or higher.
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
