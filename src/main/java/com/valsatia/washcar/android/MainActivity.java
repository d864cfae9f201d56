package com.valsatia.washcar.android;

import android.os.Bundle;

import com.valsatia.washcar.android.utils.AppManager;

import org.apache.cordova.CordovaActivity;

/**
 * The web pages' activity. The page asks MapPlugin which page to show (see MapDataSingle).
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the stack so that MapPlugin's gotoMapVC closes this page and not the map under it.
        AppManager.getAppManager().addActivity(this);
        loadUrl(launchUrl);
    }
}
