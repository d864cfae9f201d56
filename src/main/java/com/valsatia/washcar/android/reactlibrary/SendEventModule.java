package com.valsatia.washcar.android.reactlibrary;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valsatia.washcar.android.constants.RNSendEventConstants;
import com.valsatia.washcar.android.push.MessageStore;

/**
 * Emits native events to JS, and hands JS the push messages that MessageStore queued.
 */
public class SendEventModule extends ReactContextBaseJavaModule {

    public SendEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SendEventModule";
    }

    public static void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * JS's index component calls this when it comes up or goes away. When MessageStore's rule then
     * lets messages through, the queued ones are sent and the store is cleared.
     */
    @ReactMethod
    public void setIndexComponentUnmount(boolean unmount) {
        MessageStore.indexComponentUnmount = unmount;
        ReactApplicationContext reactContext = getReactApplicationContext();
        if (unmount && reactContext.hasActiveCatalystInstance()) {
            MessageStore store = MessageStore.getInstance();
            for (WritableMap message : store.getMessages()) {
                sendEvent(reactContext, RNSendEventConstants.SendEventPushNotification, message);
            }
            store.clearMessages();
        }
    }
}
