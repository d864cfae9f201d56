package com.valsatia.washcar.android.push;

public class NotificationHelper {
    // 在 MyPushMsgService 中用作通知 Intent 的附加数据键名，存放推送消息的json字符串；
    // 在 MyPushClickActivity 中用同一键名取出该消息。
    public static final String PUSH_MSG_VALUE = "com.valsatia.washcar.android.push.PUSH_MSG_VALUE";

    /**
     * Channel tags passed to handleMsg to mark which path delivered the tapped message.
     */
    public static class PushChannel {
        public static final String MPS = "MPS"; // MPS(mpaas推送)通道
        public static final String NOTIFY = "notify";   // 通知栏通道
    }
}
