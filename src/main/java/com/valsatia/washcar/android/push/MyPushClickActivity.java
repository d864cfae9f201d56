/*
 * Handles a tap on a notification built by MyPushMsgService.showNotification, then finishes at
 * once. It starts React context creation in the background, parses the JSON message carried in the
 * intent extra, converts it with transformPushMsgJson, and hands it to handleMsg on the MPS
 * channel. handleMsg either opens the URL in a browser or brings MainActivity forward and passes
 * the message on toward JS.
 */
package com.valsatia.washcar.android.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.WritableMap;
import com.valsatia.washcar.android.MainActivity;
import com.valsatia.washcar.android.MainApplication;

import org.json.JSONException;
import org.json.JSONObject;

//处理消息
public class MyPushClickActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication mainApplication = (MainApplication) MyPushClickActivity.this.getApplication();
        // Starts building the React context, so that one may exist by the time handleMsg sends the
        // message. If it is not yet active, MessageStore queues the message.
        mainApplication.getReactNativeHost().getReactInstanceManager().createReactContextInBackground();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent originalIntent = this.getIntent();
        if (originalIntent != null) {
            // Holds the message that showNotification serialized. transformPushMsgJson requires
            // keys such as id, silent and url, and throws JSONException if any is missing.
            String pushMsgValue = originalIntent.getStringExtra(NotificationHelper.PUSH_MSG_VALUE);
            try {
                //通知中携带的消息是json字符串
                JSONObject pushMsgJson = new JSONObject(pushMsgValue);
                MyPushMsgService msgService = new MyPushMsgService();
                //在handleMsg中统一处理消息
                //json---->WritableMap
                WritableMap pushMessage = msgService.transformPushMsgJson(pushMsgJson,"ManualMessage");
                // action and url are read again from the raw JSON because handleMsg takes them as
                // separate arguments.
                String action =  pushMsgJson.getString("action");
                String uri =  pushMsgJson.getString("url");
                // Passes this activity as the target context; handleMsg adds
                // FLAG_ACTIVITY_NEW_TASK, so the started activity does not rely on this one, which
                // finishes immediately after.
                msgService.handleMsg(mainApplication,MyPushClickActivity.this,pushMessage,action,uri,NotificationHelper.PushChannel.MPS);
            } catch (JSONException e) {
                // A malformed message or a missing required key is rethrown unchecked, so the
                // exception leaves onCreate before finish is reached.
                throw new RuntimeException(e);
            }
        }

        this.finish(); // 结束当前Activity

    }
}
