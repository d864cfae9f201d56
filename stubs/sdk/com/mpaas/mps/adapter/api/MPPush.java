// Stand-in for the mPaaS push SDK's API: keeps the user-token bindings and badge settings that the
// push server would keep.
package com.mpaas.mps.adapter.api;

import android.content.Context;
import android.text.TextUtils;

import alipay.yunpushcore.rpc.ResultPbPB;

import java.util.HashMap;
import java.util.Map;

public class MPPush {
    private static final Map<String, String> bindings = new HashMap<>();
    private static boolean badgeAutoClearEnabled;
    private static String badgeActivityClassName;

    /**
     * Context and phone are ignored here, whereas the real SDK sends the binding, phone number
     * included, to the push server.
     */
    public static synchronized ResultPbPB bind(Context context, String userId, String token, String phone) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return new ResultPbPB(false, "3001");
        }
        bindings.put(token, userId);
        return new ResultPbPB(true, "100");
    }

    public static synchronized ResultPbPB unbind(Context context, String userId, String token) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token) || !userId.equals(bindings.get(token))) {
            return new ResultPbPB(false, "3001");
        }
        bindings.remove(token);
        return new ResultPbPB(true, "100");
    }

    /** The user a token is bound to, or null. */
    public static synchronized String getBoundUser(String token) {
        return bindings.get(token);
    }

    public static void setBadgeAutoClearEnabled(Context context, boolean enabled) {
        badgeAutoClearEnabled = enabled;
    }

    public static boolean isBadgeAutoClearEnabled() {
        return badgeAutoClearEnabled;
    }

    public static void setBadgeActivityClassName(Context context, String className) {
        badgeActivityClassName = className;
    }

    public static String getBadgeActivityClassName() {
        return badgeActivityClassName;
    }
}
