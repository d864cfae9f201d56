/*
 * Groups of Android permission names: camera, storage, and all of them together. A static
 * initializer fills the groups once, when the class loads, based on the device's API level.
 */
package com.valsatia.washcar.android.permission;

import android.Manifest;
import android.os.Build;

public final class Permission {
    public static String[] ALLPERMISSIONS;
    public static String[] CAMERA;
    public static String[] STORAGE;

    static {
        // Below API level M, permissions are granted at install time, so each group stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ALLPERMISSIONS = new String[]{};
            CAMERA = new String[]{};
            STORAGE = new String[]{};
        } else {
            ALLPERMISSIONS = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            CAMERA = new String[]{
                    Manifest.permission.CAMERA
            };
            STORAGE = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }
    }
}
