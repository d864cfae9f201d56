package com.valsatia.washcar.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Asks for runtime permissions and reports the outcome, either to the callback given to
 * needPermission or, when none was given, to the activity's method annotated
 * {@link ZbPermissionSuccess} or {@link ZbPermissionFail} with the same request code.
 */
public class ZbPermission {

    public interface ZbPermissionCallback {
        void permissionSuccess(int requestCode);

        void permissionFail(int requestCode);
    }

    // The callback of the latest request; null means the annotated methods are called.
    private static ZbPermissionCallback callback;

    public static void needPermission(Activity activity, int requestCode, String[] permissions,
                                      ZbPermissionCallback permissionCallback) {
        callback = permissionCallback;
        List<String> denied = ZbPermissionUtils.findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            report(activity, requestCode, true);
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Success when every asked permission was granted; an empty result (the request was
     * cancelled) counts as a failure.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        report(activity, requestCode, granted);
    }

    private static void report(Activity activity, int requestCode, boolean granted) {
        if (callback != null) {
            if (granted) {
                callback.permissionSuccess(requestCode);
            } else {
                callback.permissionFail(requestCode);
            }
            return;
        }
        for (Method method : activity.getClass().getDeclaredMethods()) {
            ZbPermissionSuccess success = method.getAnnotation(ZbPermissionSuccess.class);
            ZbPermissionFail fail = method.getAnnotation(ZbPermissionFail.class);
            if ((granted && success != null && success.requestCode() == requestCode)
                    || (!granted && fail != null && fail.requestCode() == requestCode)) {
                try {
                    method.setAccessible(true);
                    method.invoke(activity);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
