/*
 * Holds key names for values kept through SharedPreferencesUtil. MyPushMsgService reads UserMobile
 * to decide whether to bind the push token, and reads IsReceiveNotifications while binding.
 */
package com.valsatia.washcar.android.constants;

// 使用常量集中管理SharedPreferences键名，可以避免在代码中硬编码键名，提高代码的可维护性
// 这样，如果需要更改键名，只需在constants中修改一次，而不必在代码的多个地方进行更改。
public class SharedPreferencesConstants {
    public static final String UserMobile = "userMobile";
    public static final String IsReceiveNotifications = "isReceiveNotifications";
    public static final String MPaaSPushToken = "mPaaSPushToken";

    // 私有构造函数，防止实例化
    private SharedPreferencesConstants() {
        // Throwing here, on top of being private, stops construction even when the constructor is
        // reached through reflection.
        throw new UnsupportedOperationException("Cannot be instantiated");
    }
}
