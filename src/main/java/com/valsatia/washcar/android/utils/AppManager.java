package com.valsatia.washcar.android.utils;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * The app's activities in the order they were added; finishActivity closes the top one
 * (MapPlugin's gotoMapVC closes the web page this way and the map under it shows again).
 */
public class AppManager {

    private static AppManager instance;

    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        dropFinished();
        activityStack.push(activity);
    }

    /**
     * Finishes the last activity added that is still open and drops it from the stack.
     */
    public void finishActivity() {
        dropFinished();
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    // Activities closed some other way (back key) are not held on to.
    private void dropFinished() {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
    }
}
