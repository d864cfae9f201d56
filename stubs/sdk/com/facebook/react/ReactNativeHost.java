// Stand-in for React Native's ReactNativeHost: the app gives its packages; one instance manager.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Lazily makes one instance manager from getPackages, then reuses it.
 */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();
}
