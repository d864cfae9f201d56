/*
 * Holds the event names that native code emits to JS; MyPushMsgService sends
 * SendEventPushNotification through MessageStore when a push is handled.
 */
package com.valsatia.washcar.android.constants;

public final class RNSendEventConstants {
    //原生发送事件给js
    public static final String SendEventLogout="SendEventLogout";//退出登录
    public static final String SendEventPushNotification="SendEventPushNotification";//推送消息
    public static final String SendEventNavigateTo="SendEventNavigateTo";//跳转

    private RNSendEventConstants() {
        // 防止实例化
    }
}
