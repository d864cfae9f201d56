/*
 * Application class: after MyApplication's onCreate it keeps the application context in a static
 * field for getContext(), and it gives React Native one host whose single package registers
 * SendEventModule and DownloadApkModule.
 */
package com.valsatia.washcar.android;

import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.valsatia.main.MyApplication;
import com.valsatia.washcar.android.downloadApk.DownloadApkModule;
import com.valsatia.washcar.android.reactlibrary.SendEventModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's Application: MyApplication's SDK start-up, the application context for getContext(),
 * and the React Native host with the app's modules.
 */
public class MainApplication extends MyApplication implements ReactApplication {

    /**
     * Set in onCreate and null until then, so getContext() and SharedPreferencesUtil need the
     * application to have started.
     */
    private static Context context;

    /**
     * One host for the application's whole life; React Native calls getPackages on it to learn
     * which native modules JS can reach.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new ReactPackage() {
                @Override
                public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                    // Builds new module objects bound to the given context each time React Native
                    // asks for them.
                    return Arrays.<NativeModule>asList(new SendEventModule(reactContext), new DownloadApkModule(reactContext));
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
