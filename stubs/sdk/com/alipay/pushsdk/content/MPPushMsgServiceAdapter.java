// Stand-in for the mPaaS push SDK's service base class. The SDK (here a test or the start command)
// calls these callbacks when a token or a message arrives.
package com.alipay.pushsdk.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.data.PushOsType;

public abstract class MPPushMsgServiceAdapter extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onTokenReceive(String token) {
    }

    protected void onChannelTokenReceive(String token, PushOsType type) {
    }

    protected boolean onMessageReceive(MPPushMsg msg) {
        return false;
    }

    protected boolean onChannelMessageClick(MPPushMsg msg) {
        return false;
    }
}
