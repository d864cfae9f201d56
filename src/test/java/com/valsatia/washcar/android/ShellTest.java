/*
 * Robolectric tests of the app shell: the application object with its React Native host, and the
 * Cordova MainActivity whose MapPlugin serves the page the map chose. The second test clicks a map
 * button, builds MainActivity from the intent that the click started, and calls the plug-in
 * through exec. exec reaches private fields of CordovaActivity and CordovaWebViewImpl by
 * reflection and reads the plug-in's reply directly from the native-to-JS message queue.
 */
package com.valsatia.washcar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.valsatia.main.MyApplication;
import com.valsatia.washcar.android.downloadApk.DownloadApkModule;
import com.valsatia.washcar.android.model.MapDataSingle;
import com.valsatia.washcar.android.reactlibrary.SendEventModule;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void appStartsItsSdkAndItsReactModules() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getContext());
        // The same instance is returned by both the app's own accessor and the shared
        // MyApplication singleton.
        assertSame(app, MyApplication.getSingleton());
        assertTrue(SDKInitializer.isInitialized());

        ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
        // No React context exists before createReactContextInBackground; the lines below read it
        // right after the call, so creation has finished by then here.
        assertNull(manager.getCurrentReactContext());
        manager.createReactContextInBackground();
        ReactContext reactContext = manager.getCurrentReactContext();
        assertNotNull(reactContext.getNativeModule(SendEventModule.class));
        assertNotNull(reactContext.getNativeModule(DownloadApkModule.class));
    }

    @Test
    public void mapPluginServesThePageTheMapSetAndGoesBackToTheMap() throws Exception {
        ActivityController<MapNavActivity> map = Robolectric.buildActivity(MapNavActivity.class).setup();
        map.get().findViewById(R.id.ll_mycenter).performClick();
        Intent started = shadowOf(map.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity page = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        String reply = exec(page, "getPageType");
        // The reply is the encoded message, checked for the page type the map set and an empty
        // message.
        assertTrue(reply, reply.contains("\"type\":\"mapMyCenter\""));
        assertTrue(reply, reply.contains("\"message\":\"\""));

        exec(page, "reloadPageType");
        // reloadPageType puts the shared page state back to PageType_Main with empty data.
        assertEquals(MapDataSingle.PageType_Main, MapDataSingle.getInstance().getPageType());
        assertEquals("", MapDataSingle.getInstance().getPageData());

        exec(page, "gotoMapVC");
        // gotoMapVC finishes only the page, leaving the map activity running.
        assertTrue(page.isFinishing());
        assertFalse(map.get().isFinishing());
    }

    /** Calls the plug-in through the activity's plug-in manager, as the page's JS does. */
    private static String exec(CordovaActivity page, String action) throws Exception {
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        CordovaWebViewImpl webView = (CordovaWebViewImpl) appView.get(page);
        Field queueField = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        queueField.setAccessible(true);
        NativeToJsMessageQueue queue = (NativeToJsMessageQueue) queueField.get(webView);
        queue.setBridgeMode(0);
        // exec takes the service, the action, a callback id and a JSON array of arguments, here
        // empty.
        webView.getPluginManager().exec("MapPlugin", action, "MapPlugin1", "[]");
        // popAndEncode returns the queued reply as one encoded string; a null becomes "null"
        // through String.valueOf.
        return String.valueOf(queue.popAndEncode(false));
    }
}
