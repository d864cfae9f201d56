/*
 * Application subclass whose onCreate stores itself in a static field and initializes the Baidu
 * map SDK with the application context; getSingleton returns that stored instance.
 */
package com.valsatia.main;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    private static MyApplication app ;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        SDKInitializer.initialize(getApplicationContext());
    }

    public static MyApplication getSingleton() {
        if (app == null) {
            app = new MyApplication();
        }
        return app;
    }
}
