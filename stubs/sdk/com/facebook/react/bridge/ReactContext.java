// Stand-in for React Native's ReactContext. There is no JS here: events emitted to JS are logged
// under the tag "ReactNativeJS" as "<event name> <data>".
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    public static final String JS_LOG_TAG = "ReactNativeJS";

    private final List<NativeModule> nativeModules = new ArrayList<>();
    private Activity currentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    Log.i(JS_LOG_TAG, eventName + " " + data);
                }
            };

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * This stub always returns true, while React Native gives true only while a live JS instance
     * is attached.
     */
    public boolean hasActiveCatalystInstance() {
        return true;
    }

    /**
     * Every interface gets the one logging emitter cast to it, so asking for any JS module other
     * than RCTDeviceEventEmitter throws ClassCastException.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
