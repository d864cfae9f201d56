/*
 * Reads single values from the app's default SharedPreferences, fetched again from
 * MainApplication's context on each call.
 */
package com.valsatia.washcar.android.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valsatia.washcar.android.MainApplication;

/**
 * Reads the app's preferences (keys in SharedPreferencesConstants).
 */
public class SharedPreferencesUtil {

    private static SharedPreferences preferences() {
        // MainApplication.getContext() is null until the application's onCreate has run, so these
        // reads need the application to have started.
        return PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
    }

    public static String getString(String key, String defValue) {
        // defValue comes back when the key is absent; a value stored under the key with another
        // type makes SharedPreferences throw ClassCastException.
        return preferences().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }
}
